package ticker;

/**
 * 一个时钟接口，称为Ticker，有滴答的意思
 */
public interface Ticker {
    /**
     * 设置计时结束后是否重新开始
     *
     * @param repeat 是否重新开始
     */
    void setRepeat(boolean repeat);

    /**
     * 获取当前的时间
     *
     * @return 当前时间
     */
    long getCurrentTime();

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    void setListener(Ticker.TickListener listener);

    /**
     * 暂停计时
     */
    void pause();

    /**
     * 开始计时
     */
    void start();

    /**
     * In AnimatorTicker, onTickResume replaces onTickStart when starting after a pause. onCancel replaces
     * onComplete when the end was caused by pause(). onProgress receives elapsed milliseconds.
     */
    interface TickListener {
        /**
         * Ticker开始时触发
         */
        void onTickStart();

        /**
         * 时钟的时间位置改变时触发
         *
         * @param position 目前的时间
         */
        void onProgress(int position);

        /**
         * Ticker暂停后继续，触发此监听
         */
        void onTickResume();

        /**
         * Ticker完成时触发
         */
        void onComplete();

        /**
         * Ticker暂停后动画结束时触发
         */
        void onCancel();
    }
}
