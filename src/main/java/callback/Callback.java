package callback;

/** One-argument callback. */
public interface Callback<T> {
    void invoke(T t);
}
