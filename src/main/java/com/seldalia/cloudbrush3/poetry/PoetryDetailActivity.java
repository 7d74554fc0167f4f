/*
 * Shows one PoetryModel taken from the launch Intent. The title, author and content are filled in,
 * and a four-tab pager holds the appreciation, background, translation and author texts. After the
 * first layout pass, a draggable PoetryDetailGap resizes the detail wrapper. The flow is onCreate,
 * initView, scheduleGapLayout, a post to adjustDetailHeight, and then the gap listener, which
 * calls updateGapLayout on each move.
 */
package com.seldalia.cloudbrush3.poetry;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.PagerAdapter;

import app.AppContext;

import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.tabs.TabLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.component.ViewPagerFix;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;
import com.seldalia.cloudbrush3.poetry.view.PoetryDetailGap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PoetryDetailActivity extends BaseActivity {

    public static final String TAG = PoetryDetailActivity.class.getSimpleName();
    public static final String EXTRA_POETRY = "PARAM_POETRY";

    public AppCompatTextView titleView;
    public AppCompatTextView authorView;
    public AppCompatTextView contentView;
    public TabLayout tabLayout;
    public ViewPagerFix viewPager;
    /**
     * Null when the extra is missing; initView then leaves the inflated views untouched.
     */
    public PoetryModel poetry;

    public static void start(PoetryModel poetry) {
        Application context = AppContext.get();
        Intent intent = new Intent(context, PoetryDetailActivity.class);
        intent.putExtra(EXTRA_POETRY, poetry);
        ActivityStarter.startActivity(intent);
    }

    private void initView() {

        if (this.poetry == null) {
            return;
        }

        setTitle(this.poetry.getName());
        this.titleView.setText(this.poetry.getName());
        this.authorView.setText(this.poetry.getdAuthor());
        this.contentView.setText(this.poetry.getContent());
        this.viewPager.setAdapter(new DetailPagerAdapter());
        // The limit of 10 exceeds the four pages, so pages are kept once created instead of being
        // destroyed while swiping.
        this.viewPager.setOffscreenPageLimit(10);
        this.tabLayout.setupWithViewPager(viewPager);

        scheduleGapLayout();
    }

    /**
     * Captures beginHeight once, so each drag offset is measured from the wrapper's original
     * height, not its current one.
     */
    public final void adjustDetailHeight(View root) {

        View detailWrapper = findViewById(R.id.detail_wrapper);
        PoetryDetailGap gap = findViewById(R.id.detail_gap);

        // The wrapper may grow only until wrapper plus gap equal the root's measured height.
        int maxHeight = root.getMeasuredHeight() - gap.getHeight();

        // The cast requires the wrapper's parent to be a LinearLayoutCompat.
        LinearLayoutCompat.LayoutParams params = (LinearLayoutCompat.LayoutParams) detailWrapper.getLayoutParams();

        final int beginHeight = params.height;

        // Every callback mutates the same params object and reapplies it.
        gap.setListener(offset -> {
            updateGapLayout(beginHeight, 0, maxHeight, params, detailWrapper, offset);
        });
    }

    public final void scheduleGapLayout() {
        View root = findViewById(R.id.root_layout);

        // Posting defers the measurement until after layout, when the measured heights are
        // available.
        root.post(() -> adjustDetailHeight(root));
    }

    public static void updateGapLayout(int beginHeight, int min, int max,
                                       LinearLayoutCompat.LayoutParams params,
                                       View detailWrapper,
                                       float offset) {
        // The float offset is truncated toward zero by the cast.
        int height = (int) (beginHeight + offset);

        // Clamps to the range [min, max]: with min 0 and max 1200, 1300 becomes 1200 and -50
        // becomes 0.
        height = Math.min(Math.max(height, min), max);

        params.height = height;

        // Reapplying the params requests a new layout with the new height.
        detailWrapper.setLayoutParams(params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("");

        if (super.getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        super.setContentView(R.layout.activity_poetry_detail);

        Intent intent = getIntent();
        if (intent != null) {
            // The model must be Parcelable, matching how start() puts it into the Intent.
            this.poetry = intent.getParcelableExtra(EXTRA_POETRY);
        }

        this.titleView = findViewById(R.id.title_text_view);
        this.authorView = findViewById(R.id.text_view_author);
        this.contentView = findViewById(R.id.content_text_view);
        this.tabLayout = findViewById(R.id.tab_layout);
        this.viewPager = findViewById(R.id.view_pager);

        initView();
    }

    public class DetailPagerAdapter extends PagerAdapter {

        public String[] tabTitles = new String[]{
                "赏析", "背景", "译文", "作者"
        };

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching and added manually below; the returned view is the same
            // object used by isViewFromObject and destroyItem.
            View root = LayoutInflater.from(getActivityContext(PoetryDetailActivity.this)).inflate(R.layout.include_poetry_detail_content, container, false);
            TextView textView = root.findViewById(R.id.content_text_view);

            String text = "";
            // Position 0 is appreciation, 1 is background, 2 is translation, and 3 is the author's
            // description when an author exists. Any other case leaves the text empty.
            switch (position) {
                case 0:
                    text = getPoetry(PoetryDetailActivity.this).getShangxi();
                    break;
                case 1:
                    text = getPoetry(PoetryDetailActivity.this).getAbout();
                    break;
                case 2:
                    text = getPoetry(PoetryDetailActivity.this).getFanyi();
                    break;
                case 3:
                    PAuthorModel author = getPoetry(PoetryDetailActivity.this).getAuthor();
                    if (author != null) {
                        text = author.getDesc();
                    }
                    break;
            }
            // Null or whitespace-only text shows the placeholder "暂无相关内容".
            textView.setText(StringUtils.isTrimEmpty(text) ? "暂无相关内容" : text);
            container.addView(root);
            return root;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return this.tabTitles[position];
        }
    }

    /**
     * Static accessors that let the inner adapter read the outer activity's context and poetry.
     */
    public static Context getActivityContext(PoetryDetailActivity activity) {
        return activity.context;
    }

    public static PoetryModel getPoetry(PoetryDetailActivity activity) {
        return activity.poetry;
    }
}
