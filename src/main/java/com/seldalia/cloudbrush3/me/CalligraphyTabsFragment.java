/*
 * Shows the user's header card above a two-page tab strip of collected characters and collected
 * posts. onCreateView inflates the layout and binds the header views, onViewCreated fills them,
 * and onLazyLoad later wires a TabLayout to a ViewPager whose pages come from
 * CalligraphyPagerAdapter's factory list. The header is refilled whenever a base event of type 3
 * arrives. Tapping the tab that is already selected asks that page to refresh if it implements
 * Refreshable. Visibility changes of this fragment are passed on to the current page.
 */
package com.seldalia.cloudbrush3.me;

import androidx.annotation.NonNull;

import com.seldalia.cloudbrush3.tiezi.fragment.FavTieFragment;

import app.dict2.WordGalleryFragment;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.Nullable;
import event.EventMessage;
import analytics.Analytics;
import com.bumptech.glide.request.RequestOptions;
import pager.FragmentPagerAdapterBase;

import java.util.ArrayList;

public class CalligraphyTabsFragment extends BaseLazyFragment<BaseActivity> {

    public static final String TAG = "com.seldalia.cloudbrush3.me.n0";

    /**
     * Implemented by pages that can reload themselves; the tab listener calls refresh only when
     * the user taps the tab that is already showing.
     */
    public interface Refreshable {

        void refresh();
    }

    public ViewPager viewPager;
    /**
     * Index of the last tab reported as selected; starts at 0 to match the pager's first page
     * before any selection callback runs.
     */
    public int tabPosition = 0;
    public CalligraphyPagerAdapter pagerAdapter;

    /**
     * Header view about user.
     */
    public ViewGroup appBarView;
    public LinearLayout userCard;
    public TextView nameText;
    public AppCompatImageView avatarView;
    public ImageView vipIcon;

    /**
     * Reads name, avatar and VIP state from UserHelper and writes them into the views bound in
     * onCreateView, so it must not run before that. VIP state drives two things together: with VIP
     * the card is shown and the header may scroll away, otherwise the card is gone and the header
     * is pinned. Glide loads the avatar asynchronously and crops it to a circle.
     */
    private void refreshUserCard(){
        String name = UserHelper.getUserName();
        String avatar = UserHelper.getHeadImage();
        boolean vip = UserHelper.isVipActive();
        setHeaderScrollFlags(vip);

        userCard.setVisibility(vip ? View.VISIBLE : View.GONE);

        nameText.setText(name);
        vipIcon.setImageResource(vip ? R.drawable.icon_circle_vip : R.drawable.icon_circle_dead);
        Glide.with(activity)
                .load(avatar)
                .apply(RequestOptions.circleCropTransform())
                .into(avatarView);
    }

    /**
     * Static with a View parameter so it fits View.OnClickListener as a method reference; the view
     * is ignored.
     */
    public static void openMemberCenter(View view) {
        MemberCenterActivity.start();
    }

    public final void openAbout() {
        Intent about = new Intent(getActivity(), AboutActivity.class);
        about.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(about);
    }

    public final void onAboutClick(View view) {
        openAbout();
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        // Type 3 is the only event this fragment handles beyond the base handling, and it repaints
        // the header card from current UserHelper values.
        if (event.getType() == 3) {
            refreshUserCard();
        }
    }

    public final void setHeaderScrollFlags(boolean scroll){
        // The cast requires header_one to sit directly inside an AppBarLayout; layout params of
        // any other parent throw ClassCastException. SCROLL_FLAG_SCROLL lets the header collapse
        // with the content, while 0 clears all flags and keeps it fixed.
        AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) appBarView.getLayoutParams();
        if (scroll) {
            headerParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            headerParams.setScrollFlags(0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_calligraphy, container, false);

        appBarView = (ViewGroup) view.findViewById(R.id.header_one);
        userCard = (LinearLayout) view.findViewById(R.id.custom_header);

        nameText = (TextView) userCard.findViewById(R.id.user_name);
        avatarView = (AppCompatImageView) userCard.findViewById(R.id.user_avatar);
        vipIcon = (ImageView) userCard.findViewById(R.id.user_vip_icon);

        userCard.setClickable(true);
        userCard.setOnClickListener(CalligraphyTabsFragment::openMemberCenter);

        ImageButton rightButton = (ImageButton) view.findViewById(R.id.hd_btn_one);
        rightButton.setOnClickListener(this::onAboutClick);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has bound every header view, which refreshUserCard depends on.
        refreshUserCard();
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Uses rootView and activity from the base class, so the tabs are built only when the
        // lazy-load callback fires, not in onCreateView.
        TabLayout tabs = (TabLayout) rootView.findViewById(R.id.tabs);

        tabs.setTabMode(TabLayout.MODE_FIXED);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // A limit of 10 is more than the two pages, so neither page is destroyed when the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(10);

        pagerAdapter = new CalligraphyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // setupWithViewPager creates one tab per adapter page and takes each tab's text from
        // getPageTitle.
        tabs.setupWithViewPager(viewPager);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == tabPosition) {
                    // getFragment looks up the page at that index in the adapter; pages that do
                    // not implement Refreshable ignore the reselect.
                    Fragment fragment = pagerAdapter.getFragment(tabPosition);
                    if (fragment instanceof Refreshable) {
                        ((Refreshable) fragment).refresh();
                    }
                }
            }
        });

        // Logged every time onLazyLoad runs.
        Analytics.getInstance().onEvent(activity, "WUM_ACTION_USER_COLLECTION");
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        // viewPager is null until onLazyLoad has run, so visibility changes before that are
        // dropped.
        if (viewPager == null)
            return;
        // findFragment can return null when the current page has not been created yet; only the
        // current page receives the hint.
        Fragment curFragment = this.pagerAdapter.findFragment(viewPager.getCurrentItem());
        if (curFragment == null)
            return;
        curFragment.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Two pages: titles and the creator list share the same index order, so index 0 is
     * WordGalleryFragment and index 1 is FavTieFragment.
     */
    public static class CalligraphyPagerAdapter extends FragmentPagerAdapterBase<Fragment> {

        public final String[] titles = {"书法字", "书法帖"};

        public CalligraphyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0..1 throw ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        private static Fragment createCharacterFragment(int index) {
            return WordGalleryFragment.newInstance();
        }

        private static Fragment createPostFragment(int index) {
            return FavTieFragment.newInstance();
        }

        @Override
        public ArrayList<FragmentCreator<Fragment>> createFragmentFactories() {
            // The order of additions here sets the page order and must match titles.
            ArrayList<FragmentCreator<Fragment>> creators = new ArrayList<>();
            creators.add(CalligraphyTabsFragment.CalligraphyPagerAdapter::createCharacterFragment);
            creators.add(CalligraphyTabsFragment.CalligraphyPagerAdapter::createPostFragment);
            return creators;
        }
    }
}
