/*
 * Shows the user's favourites page: a profile header at the top and a tabbed pager holding two
 * child fragments, one for calligraphy characters and one for calligraphy posts. onCreateView
 * looks up the header views, onViewCreated fills them from UserInfo, and lazyLoad builds the tabs
 * and pager later. Event id 3 re-reads the user info, and the VIP flag decides whether the header
 * shows and whether it scrolls away. The selected tab index is tracked so that reselecting it asks
 * the child to refresh, and visibility changes are passed down to the current child page.
 */
package com.seldalia.cloudbrush3.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import event.EventMessage;
import app.brush.common.stat.track.Tracker;
import app.brush.common.user.UserInfo;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.dalvevel.cloudbrushcore.adapter.WFragmentPagerAdapter;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.dict.fragment.FavFontFragment;
import com.seldalia.cloudbrush3.tiezi.fragment.FavTieFragment;

import java.util.ArrayList;

public class MyFavFragment extends BaseFragment<BaseActivity> {
    public static final String className = MyFavFragment.class.getName();
    private MyFragmentAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Index of the last selected tab, written by the tab listener and compared when a tab is
     * reselected.
     */
    private int currentTab = 0;
    // 用户信息
    private LinearLayout loginInfo;
    private TextView userName;
    private AppCompatImageView userHead;
    private ImageView vipImage;

    /**
     * Its AppBarLayout scroll flags are switched by setCollapseEnabled; it must sit inside an
     * AppBarLayout for that cast to work.
     */
    private ViewGroup collapseView;
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_fav, container, false);
        this.collapseView = contentView.findViewById(R.id.layout_collapseView);
        // 获取用户资料控件
        LinearLayout loginInfoLayer = contentView.findViewById(R.id.login_info);
        this.loginInfo = loginInfoLayer;
        this.userName = loginInfoLayer.findViewById(R.id.wxUserName);
        this.userHead = loginInfoLayer.findViewById(R.id.wxUserHead);
        this.vipImage = loginInfoLayer.findViewById(R.id.iv_vipImage);
        // Tapping anywhere on the header opens the member centre.
        loginInfoLayer.setClickable(true);
        loginInfoLayer.setOnClickListener(v -> {
            MemberCenterActivity.start();
        });
        // 关于按钮
        contentView.<ImageButton>findViewById(R.id.btn_about).setOnClickListener(this::onAboutClick);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Runs here because the header fields are assigned in onCreateView, which completes before
        // this callback.
        refreshUserInfo();
    }

    private void onAboutClick(View v) {
        this.openAbout();
    }

    public static class MyFragmentAdapter extends WFragmentPagerAdapter<Fragment> {
        /**
         * Titles by page position; their order must match the factories below, with 0 for the
         * character list and 1 for the post list. Any other position throws.
         */
        private final String[] c = {"书法字", "书法帖"};

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public ArrayList<FragmentFactory<Fragment>> createFragmentFactories() {
            ArrayList<FragmentFactory<Fragment>> result = new ArrayList<>();
            // Each factory ignores its index argument and creates a new child fragment.
            result.add(i -> FavFontFragment.newInstance());
            result.add(i -> FavTieFragment.newInstance());

            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.c[position];
        }
    }
    @Override
    public void lazyLoad() {
        super.lazyLoad();

        // Uses the base class's root view, so this relies on the view having been created before
        // lazyLoad is called.
        TabLayout tabLayout = mRootView.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = mRootView.findViewById(R.id.viewpager);
        // With only two pages, a limit of 10 keeps both children alive, so switching tabs does not
        // tear down either list.
        viewPager.setOffscreenPageLimit(10); // 缓存页面数量

        pagerAdapter = new MyFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Builds the tabs from the adapter's page titles, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                //重置选择重新刷新数据
                if (tab.getPosition() == currentTab) {
                    // Only children that implement Refreshable are reloaded; others ignore the
                    // reselect.
                    Fragment f = (Fragment) pagerAdapter.getItem(currentTab);
                    if (f instanceof Refreshable) {
                        ((Refreshable) f).refresh();
                    }
                }
            }
        });

        // Records a collection-page event each time lazyLoad runs.
        Tracker.getInstance().onEvent(mActivity, "WUM_ACTION_USER_COLLECTION");
    }

    // 将可见状态传给当前子页面
    @Override
    public void setCurrentVisible(boolean isVisible) {
        super.setCurrentVisible(isVisible);
        // viewPager stays null until lazyLoad, so earlier calls only reach the base class.
        if (viewPager == null) return;

        // The current child may not exist yet, in which case nothing is forwarded.
        Fragment f = this.pagerAdapter.getFragment(this.viewPager.getCurrentItem());
        if (f == null) return;

        f.setUserVisibleHint(isVisible);
    }

    public interface Refreshable {
        void refresh();
    }
    
    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        int id = event.getId();
        // Only event id 3 is handled here; every event still reaches the base class first.
        if(id == 3) {
            this.refreshUserInfo();
        }
    }

    private void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    private void refreshUserInfo() {
        String name = UserInfo.getName();
        String head = UserInfo.getHeadUrl();
        boolean isVip = UserInfo.isVip();
        
        // Non-VIP users get a fixed header with the login info hidden and the plain vip icon; VIP
        // users get a scrolling header, visible info and the vip_1 icon.
        setCollapseEnabled(isVip);
        loginInfo.setVisibility(isVip ? View.VISIBLE : View.GONE);
        userName.setText(name);
        this.vipImage.setImageResource(isVip ? R.drawable.vip_1 : R.drawable.vip);

        // Loads the avatar bound to the activity's lifecycle and crops it to a circle.
        Glide.with(mActivity)
                .load(head)
                .apply(RequestOptions.circleCropTransform())
                .into(userHead);
    }

    private void setCollapseEnabled(boolean enabled) {
        // 非vip没有滑动渐变效果
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) collapseView.getLayoutParams();

        if (enabled) {
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            // No scroll flags keeps the header pinned while the lists scroll.
            lp.setScrollFlags(0);
        }
    }
}
