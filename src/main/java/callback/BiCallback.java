/*
 * Receives two values in a single call and returns nothing.
 */
package callback;

/** Two-argument callback. */
public interface BiCallback<A, B> {
    void invoke(A a, B b);
}
