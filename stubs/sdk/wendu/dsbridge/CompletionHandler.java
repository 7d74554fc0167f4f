// Stands in for DSBridge's wendu.dsbridge.CompletionHandler (JitPack only).
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
