package com.seldalia.cloudbrush3.common;

/**
 * Adds nothing to the core fragment. T is the type of the hosting activity.
 */
public class BaseFragment<T extends com.dalvevel.cloudbrushcore.activity.BaseActivity> extends com.dalvevel.cloudbrushcore.fragment.BaseFragment<T> {

}
