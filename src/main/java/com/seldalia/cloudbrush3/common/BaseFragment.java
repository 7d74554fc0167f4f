package com.seldalia.cloudbrush3.common;

/**
 * The core fragment plus reload(). T is the type of the hosting activity.
 */
public class BaseFragment<T extends com.dalvevel.cloudbrushcore.activity.BaseActivity> extends com.dalvevel.cloudbrushcore.fragment.BaseFragment<T> {

    /**
     * Loads the content again; by default the same work as the first lazy load.
     */
    public void reload() {
        lazyLoad();
    }
}
