/*
 * Process-wide singleton that reports a dictionary search analytics event against the most
 * recently registered Activity, which it holds only weakly.
 */
package app.brush;

import analytics.Analytics;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import search.BaseSearchHolder;

/**
 * 词典搜索状态管理器
 *
 * 注意：该类为单例模式
 *
 */

public class DictSearchHolder extends BaseSearchHolder {

    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile DictSearchHolder instance = null;

    /**
     * The second null check inside the lock stops two threads that passed the first check from
     * each creating an instance.
     */
    public static DictSearchHolder getInstance() {
        if (instance == null) {
            synchronized (DictSearchHolder.class) {
                if (instance == null) {
                    instance = new DictSearchHolder();
                }
            }
        }
        return instance;
    }

    /**
     * A weak reference keeps the holder from keeping a finished Activity alive; after collection
     * getActivity returns null.
     */
    public WeakReference<Activity> activityRef;

    /** 上报词典搜索事件 **/
    @Override
    public void startSearch(){
        // The event is sent even when no Activity is registered or it has been collected, in which
        // case null is passed.
        Analytics.getInstance().onEvent(getActivity(),"WUM_ACTION_DICT_SEARCH");
    }

    @Nullable
    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void setActivity(Activity activity) {
        // Each call replaces the previous reference.
        this.activityRef = new WeakReference<>(activity);
    }

}
