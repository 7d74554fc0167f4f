/*
 * Opens a swipeable pager of poem detail pages. Callers use launchSingle or launch, which cap the
 * list, put it and the start index into the intent and start this activity. onCreate reads them
 * back into poetryList, builds a ViewPagerFix in code and attaches PoetryPageAdapter, which
 * creates one PoetryDetailFragment per list entry on demand. poetryList is read by the adapter's
 * getCount and createFragment, so it must be set before setAdapter.
 */
package com.seldalia.cloudbrush3.poetry;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.seldalia.cloudbrush3.component.ViewPagerFix;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;

import androidx.annotation.Nullable;

import app.AppContext;

import pager.FragmentStatePagerAdapterBase;

import java.util.ArrayList;

import wb.PoetryDetailFragment;

public class PoetryPagerActivity extends BaseActivity {
    public static final String EXTRA_POETRY_LIST = "poetry_list";
    public static final String EXTRA_INDEX = "index";
    public ArrayList<PoetryModel> poetryList;

    /**
     * Wraps one poem in a one-element list, so it opens at index 0.
     */
    public static void launchSingle(PoetryModel poetry) {
        ArrayList<PoetryModel> poetryList = new ArrayList<>();
        poetryList.add(poetry);
        launch(poetryList, 0);
    }

    /**
     * Lists longer than 100 are cut to a 101-item window around index, shifted to stay inside the
     * list, and index is rebased into that window. For example, 300 items at index 10 give
     * fromIndex -40 and toIndex 61, shifted to 0..101 with index 10; at index 290 they give
     * 240..341, shifted to 199..300 with index 91.
     */
    public static void launch(ArrayList<PoetryModel> poetryList, int index) {
        int maxLength = 100;
        int length = poetryList.size();
        // 列表过长时只保留当前位置前后的一段
        if (length > maxLength) {
            int offset = maxLength / 2;
            int fromIndex = index - offset;
            int toIndex = index + offset + 1;
            if (fromIndex < 0) {
                toIndex = toIndex - fromIndex;
                fromIndex = 0;
            } else if (toIndex > length) {
                fromIndex = fromIndex - (toIndex - length);
                toIndex = length;
            }
            // subList returns a List view rather than an ArrayList, and
            // putParcelableArrayListExtra needs an ArrayList, so the window is copied.
            poetryList = new ArrayList(poetryList.subList(fromIndex, toIndex));
            index = index - fromIndex;
        }
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, PoetryPagerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_POETRY_LIST, poetryList);
        intent.putExtra(EXTRA_INDEX, index);
        ActivityStarter.startActivity(intent);
    }

    public class PoetryPageAdapter extends FragmentStatePagerAdapterBase<PoetryDetailFragment> {
        public PoetryPageAdapter() {
            super(PoetryPagerActivity.this.activity.getSupportFragmentManager());
        }

        @Override
        public PoetryDetailFragment createFragment(int position) {
            return PoetryDetailFragment.newInstance(poetryList.get(position));
        }

        @Override
        public int getCount() {
            return poetryList.size();
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        poetryList = intent.getParcelableArrayListExtra(EXTRA_POETRY_LIST);
        // With a missing or empty list the activity returns before setContentView and shows
        // nothing.
        if (poetryList == null || poetryList.isEmpty()) {
            return;
        }
        int index = intent.getIntExtra(EXTRA_INDEX, 0);

        ViewPagerFix viewPager = new ViewPagerFix(activity);
        viewPager.setId(10);
        setContentView(viewPager);
        viewPager.setAdapter(new PoetryPageAdapter());
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(index);
    }
}
