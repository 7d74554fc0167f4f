/*
 * Receives three values in a single call and returns nothing.
 */
package callback;

/** Three-argument callback. */
public interface PageCallback<A, B, C> {
    void invoke(A a, B b, C c);
}
