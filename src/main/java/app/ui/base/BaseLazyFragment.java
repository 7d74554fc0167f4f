/*
 * Fragment base class that runs onLazyLoad once, the first time its view exists and the fragment
 * is truly visible, and then reports later visibility changes through onUserVisibleChanged. Attach
 * stores the host activity and context. The fragment is registered with the default EventBus from
 * onViewCreated to onDestroyView. Resume, pause, hide and user-visible-hint changes all call
 * checkVisibility, which compares the live visibility against visibleFlag. Setting viewCached lets
 * the first root view be reused when the view is created again, without calling initView again.
 */
package app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import event.EventMessage;

/**
 * 带有懒加载功能的Fragment基类，重写它的一些lifecycle回调
 */
public class BaseLazyFragment<T extends Activity> extends Fragment {

    /**
     * The host activity is cast to T without a check, so a host of another type fails at its first
     * use as T.
     */
    public T activity;

    public Context context;

    /**
     * Starts true and is then kept in step with onResume and onPause; it is one of the three
     * inputs to isVisibleToUser.
     */
    public boolean active = true;

    /**
     * 根View，用于判断是否创建了View
     */
    public View rootView = null;

    /**
     * When true and a root view exists, onCreateView returns that same view and onViewCreated
     * skips initView.
     */
    public boolean viewCached = false;

    /**
     * Fragment是否可以认为数据已被加载完成
     */
    public boolean dataLoaded = false;

    /**
     * 标志位，Fragment是否可见（包括View是否已经被创建）
     */
    public boolean visibleFlag = false;

    public void onAttachContext(Context context) {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        onAttachContext(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = (T) activity;
        // The activity is used as the context only when no context has been stored yet.
        if (context == null) {
            context = activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null && viewCached) {
            return rootView;
        }
        return createContentView(inflater, container, savedInstanceState);
    }

    public @Nullable
    View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // This pairs with the register call in onViewCreated, so every new view registers again
        // without duplicate subscriptions.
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
        updateVisibility(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // active is cleared before the check, so the check already sees the fragment as not
        // visible.
        active = false;
        updateVisibility(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        updateVisibility(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Both branches keep the new view, but only a view that was not reused from cache gets
        // initView.
        if (rootView != null && viewCached) {
            rootView = view;
        } else {
            rootView = view;
            initView(view, savedInstanceState);
        }
        // This runs after rootView is set, so a fragment that is already visible can trigger its
        // lazy load here.
        updateVisibility(true);
        super.onViewCreated(view, savedInstanceState);
    }

    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage eventMessage) {
    }

    public boolean canLoadChildren() {
        return false;
    }

    public boolean hasVisibleChild() {
        // Returns true as soon as a child BaseLazyFragment is visible and, recursively, has a
        // visible child itself. Otherwise it falls back to canLoadChildren, which is false by
        // default.
        List<Fragment> list = getChildFragmentManager().getFragments();
        for (int i = 0; i < list.size(); i++) {
            Fragment fragment = list.get(i);
            if (fragment instanceof BaseLazyFragment) {
                BaseLazyFragment baseActivitys = (BaseLazyFragment) fragment;
                if (baseActivitys.isVisibleFlag() && baseActivitys.hasVisibleChild()) {
                    return true;
                }
            }
        }
        return canLoadChildren();
    }

    /**
     * 判断Fragment是否真的可见
     */
    public boolean isVisibleToUser() {
        // True only when the fragment is resumed, its user-visible hint is set and it is not
        // hidden.
        return active && getUserVisibleHint() && !isHidden();
    }


    /**
     * 子类实现具体加载逻辑
     */
    public void onLazyLoad() {

    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }

    public boolean isVisibleFlag() {
        return visibleFlag;
    }

    public void setViewCached(boolean viewCached) {
        this.viewCached = viewCached;
    }

    public final void checkVisibility() {
        // The first load needs a view. It sets dataLoaded and visibleFlag before onLazyLoad, and
        // it does not call onUserVisibleChanged for that first appearance.
        if (!dataLoaded) {
            if (rootView == null) {
                return;
            }
            if (isVisibleToUser()) {
                dataLoaded = true;
                visibleFlag = true;
                onLazyLoad();
            }
            return;
        }
        boolean visibleUser = isVisibleToUser();
        // Example: with visibleFlag true, onPause makes isVisibleToUser false, so
        // onUserVisibleChanged(false) runs once, and a second pause changes nothing.
        if (visibleUser == visibleFlag) { //可见性状态发生改变才处理
            return;
        }
        setVisibleFlag(visibleUser);
        onUserVisibleChanged(visibleUser);
    }

    /**
     * Called after the first lazy load whenever the real visibility changes.
     */
    public void onUserVisibleChanged(boolean isVisibleToUser) {
    }

    public final void updateVisibility(boolean visible) {
        // Visibility is always recomputed from isVisibleToUser; the argument does not change the
        // result.
        checkVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility(isVisibleToUser);
    }
}
