/*
 * Runs lazyLoad once, the first time the fragment is shown, then reports later show/hide changes
 * through setCurrentVisible. Resume and pause, the user-visible hint and hidden changes all funnel
 * into checkVisibility, which rereads the shared flags. When reuse is on, onCreateView can hand
 * back the previous root view. The fragment stays registered on the default EventBus from
 * onViewCreated until onDestroyView.
 */
package com.dalvevel.cloudbrushcore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import event.EventMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment<T extends Activity> extends Fragment {

    public Context mContext;
    public T mActivity;

    public View mRootView = null;
    private boolean mReuseRootView = false;
    private boolean mInitialized = false;
    private boolean mVisible = false;
    private boolean mUserVisible = true;

    /**
     * Nothing happens until onViewCreated has stored a root view, so an earlier hint or resume is
     * ignored. The first visible check sets both flags and calls lazyLoad exactly once. After
     * that, setCurrentVisible is called only when the computed state differs from mVisible.
     */
    private void checkVisibility() {

        if (!mInitialized) {
            if (mRootView == null) {
                return;
            }
            if (isFragmentVisible()) {
                mInitialized = true;
                mVisible = true;
                lazyLoad();
            }
        } else {
            boolean isVisible = isFragmentVisible();
            if (isVisible == mVisible) {
                return;
            }
            setCurrentVisible(isVisible);
        }
    }

    /**
     * The argument is not used; visibility is always recomputed from the fragment's own flags.
     */
    private void handleVisibilityChange(boolean isVisible) {
        checkVisibility();
    }

    /**
     * 已恢复、用户可见且未隐藏时认为可见
     */
    public boolean isFragmentVisible() {
        return mUserVisible && getUserVisibleHint() && !isHidden();
    }

    public void onAttachContext(Context context) {
    }

    public void lazyLoad() {
    }

    @Nullable
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                  @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initViews(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }


    /**
     * 是否已完成首次加载
     */
    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * 内部逻辑是否认为目前可见
     */
    public boolean isCurrentlyVisible() {
        return mVisible;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // On API 23 and up onAttachContext runs here, and the Activity overload covers lower
        // levels, so the API check picks one path per attach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onAttachContext(context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // With reuse on and a root already kept, the old view is returned and createContentView is
        // skipped.
        return mRootView != null && mReuseRootView ? mRootView
                : createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so the fragment is on the bus only while
        // its view exists.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        handleVisibilityChange(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        mUserVisible = false;
        handleVisibilityChange(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUserVisible = true;
        handleVisibilityChange(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // With reuse on and an old root present, initViews is skipped so the kept views are not
        // set up twice.
        if (mRootView == null || !mReuseRootView) {
            mRootView = view;
            initViews(mRootView, savedInstanceState);
        } else {
            mRootView = view;
        }
        // Runs after mRootView is set, so the null check in checkVisibility passes and lazyLoad
        // can fire before super.onViewCreated.
        handleVisibilityChange(true);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 存在子的Visible
     */
    public boolean isAnyChildVisible() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        for (int i = 0; i < fragmentList.size(); ++i) {
            Fragment fragment = fragmentList.get(i);
            if (!(fragment instanceof BaseFragment)) {
                continue;
            }
            BaseFragment baseFragment = (BaseFragment) fragment;
            // A child counts only if it is a BaseFragment that is currently visible and whose own
            // subtree also reports visible, so the recursion ends in some descendant's
            // isChildBlockingVisible; otherwise this fragment's hook decides, false by default.
            if (baseFragment.isCurrentlyVisible() && baseFragment.isAnyChildVisible()) {
                return true;
            }
        }
        return isChildBlockingVisible();
    }

    public boolean isChildBlockingVisible() {
        return false;
    }

    public void setCurrentVisible(boolean visible) {
        this.mVisible = visible;
    }

    public void setReuseRootView(boolean reuseRootView) {
        this.mReuseRootView = reuseRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        handleVisibilityChange(isVisibleToUser);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: T is erased, so a host of another type fails only where mActivity is
        // used as T.
        mActivity = (T) activity;
        // Filled only if onAttach(Context) has not already set it.
        if (mContext == null) {
            mContext = activity;
        }
        if (Build.VERSION.SDK_INT < 23) {
            onAttachContext(activity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage event) {
    }

}
