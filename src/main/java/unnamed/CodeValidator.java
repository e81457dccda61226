package unnamed;

/** Valid codes are items found in ResultCodes. */
public final class CodeValidator implements CodeFilter {

    public static final CodeFilter INSTANCE = new CodeValidator();

    @Override
    public final boolean isValid(int code) {
        return ResultCodes.forNumber(code) != null;
    }
}
