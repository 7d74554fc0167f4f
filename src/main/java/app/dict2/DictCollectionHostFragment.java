package app.dict2;

import Ad.d_2;

import base.BaseActivity;
import base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.FontQryCollectionActivity;

import e.O_2;
import e.Q_2;

/**
 * 展示收藏字段页面，供点击跳转到完整的收藏页面
 */
public class DictCollectionHostFragment extends BaseFragment<BaseActivity> {

    public static final String TAG = "DictCollectionFragment";
    /**
     * Set in initViews(). Until then, visibility changes are not forwarded.
     */
    public FontCollectionFragment collectionFragment;

    @Q_2
    @Override
    public View createContentView(@d_2 @O_2 LayoutInflater inflater, @Q_2 ViewGroup container, @Q_2 Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dict_collection_host, container, false);
    }

    @Override
    public void initViews() {
        super.initViews();

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.u();
        ft.C(R.id.dict_collection_container_fl, collectionFragment = FontCollectionFragment.newInstance());
        ft.q();

        // The cover view takes the taps, so a tap anywhere on it opens the full collection page.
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
        // Visibility may change before initViews() has created the child fragment.
        if (collectionFragment == null) {
            return;
        }
        // Passes this page's visibility on to the embedded collection fragment.
        collectionFragment.setUserVisibleHint(isVisibleToUser);
    }
}
