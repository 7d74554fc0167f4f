/*
 * Opens a screen of five category tabs, each backed by a fragment factory, in a ViewPagerFix
 * linked to a TabLayout. Tab titles come from tabTitles by position. Factories are returned in the
 * same order, so each title lines up with its page only as long as both lists keep the same order
 * and length.
 */
package com.seldalia.cloudbrush3.poetry;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.AppContext;
import pager.FragmentPagerAdapterBase;

import com.google.android.material.tabs.TabLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.component.ViewPagerFix;

import wb.PoetryCategoryAuthorFragment;
import wb.PoetryCategoryListFragment;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class PoetryCategorySearchActivity extends BaseActivity {

    public static void start() {
        Application context = AppContext.get();
        Intent intent = new Intent(context, PoetryCategorySearchActivity.class);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide tab_layout and view_pager for the lookups below.
        setContentView(R.layout.activity_poetry_category_search);

        initTitleBar();
        initStatusBar();

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPagerFix viewPager = findViewById(R.id.view_pager);

        viewPager.setAdapter(new CategoryPagerAdapter());
        // setupWithViewPager reads each tab's text from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public class CategoryPagerAdapter extends FragmentPagerAdapterBase<Fragment> {

        /**
         * Indexed by page position and parallel to createPageFactories; reorder both together.
         */
        public final String[] tabTitles = new String[]{
                "朝代", "作者", "类型", "诗集", "教材"
        };

        public CategoryPagerAdapter() {
            // Uses the outer activity's support fragment manager.
            super(PoetryCategorySearchActivity.this.activity.getSupportFragmentManager());
        }

        @Override
        public ArrayList<FragmentCreator<Fragment>> createPageFactories() {
            ArrayList<FragmentCreator<Fragment>> result = new ArrayList<>();
            result.add(this::createDynastyPage);
            result.add(this::createAuthorPage);
            result.add(this::createTypePage);
            result.add(this::createAnthologyPage);
            result.add(this::createTextbookPage);
            return result;
        }

        private Fragment createDynastyPage(int position) {
            return PoetryCategoryListFragment.newInstance(2);
        }

        private Fragment createAuthorPage(int position) {
            return PoetryCategoryAuthorFragment.newInstance();
        }

        private Fragment createTypePage(int position) {
            return PoetryCategoryListFragment.newInstance(1);
        }

        private Fragment createAnthologyPage(int position) {
            return PoetryCategoryListFragment.newInstance(3);
        }

        private Fragment createTextbookPage(int position) {
            return PoetryCategoryListFragment.newInstance(4);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Any position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            return this.tabTitles[position];
        }
    }
}
