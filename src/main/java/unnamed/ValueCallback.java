package unnamed;

/** Consumes one value. */
public interface ValueCallback<T> {
    /** Performs the operation with the given argument. */
    public void accept(T value);
}
