package callback;

/**
 * 回调定义接口
 */
public interface TaskCallback extends LifecycleListener {

    void onError(String extra);

    /**
     * 正确回调
     */
    void onSuccess(String extra);

    /**
     * Reports progress as text, with a second figure from the task (a total or a frame).
     */
    void onProgress(String progress, int detail);
}
