/*
 * Shows a collection list as a child fragment and opens the full collection screen when a cover
 * view is tapped. When the base class calls onLazyLoad, a new FontCollectionFragment is put into
 * the container and kept in collectionFragment. Later visibility changes are passed on to that
 * child, and are ignored until it exists.
 */
package app.dict2;

import androidx.annotation.NonNull;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.FontQryCollectionActivity;

import androidx.annotation.Nullable;

/**
 * 展示收藏字段页面，供点击跳转到完整的收藏页面
 */
public class DictCollectionHostFragment extends BaseLazyFragment<BaseActivity> {

    public static final String TAG = "DictCollectionFragment";
    /**
     * Null until onLazyLoad runs; onUserVisibleChanged checks for null before forwarding to it.
     */
    public FontCollectionFragment collectionFragment;

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dict_collection_host, container, false);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace rather than add, so the container holds only one child; the same expression also
        // stores the new instance in collectionFragment.
        ft.replace(R.id.dict_collection_container_fl, collectionFragment = FontCollectionFragment.newInstance());
        ft.commit();

        // Taps on the cover view go to the static onCollectionClick, which uses no state of this
        // fragment.
        rootView.findViewById(R.id.dict_collection_cover_view).setOnClickListener(DictCollectionHostFragment::onCollectionClick);
    }

    // 跳转收藏页面
    public static void onCollectionClick(View v) {
        FontQryCollectionActivity.start();
    }

    public void onBindCollection() {
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        if (collectionFragment == null) {
            return;
        }
        collectionFragment.setUserVisibleHint(isVisibleToUser);
    }
}
