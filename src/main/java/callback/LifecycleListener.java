package callback;

/**
 * 生命周期回调定义接口
 */
public interface LifecycleListener {

    /**
     * Task开始
     */
    void onStart();

    /**
     * Task结束
     */
    void onFinish();

}
