package callback;

/**
 * 回调定义接口
 */
public interface TaskCallback extends LifecycleListener {

    void onProgress(String extra);

    /**
     * 正确回调
     */
    void onSuccess(String extra);

    /**
     * Reports a failure with a string code and an integer level.
     */
    void onError(String errCode, int errLevel);
}
