// Stands in for DSBridge's wendu.dsbridge.OnReturnValue (JitPack only).
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
