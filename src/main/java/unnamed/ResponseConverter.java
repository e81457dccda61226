package unnamed;

/** Singleton {@link Converter} delegating to {@link ResponseMapper}. */
public final class ResponseConverter implements Converter {

    public static final ResponseConverter INSTANCE = new ResponseConverter();

    public static Converter getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(ContentSource source) {
        return ResponseMapper.map(source);
    }
}
