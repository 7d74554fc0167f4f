/*
 * Full-screen pager of photos, opened from a list of image URLs at a chosen position.
 * startWithAnimation packs the list, the position, an animation code and an indicator flag into
 * the intent. onCreate reads them back, fills a pager with the URLs and keeps a "current/total"
 * indicator in step as pages change. A back press and a photo tap reported by a page both close
 * the activity through finishWithAnimation, which applies the same animation code on exit.
 */
package com.seldalia.cloudbrush3.component.PhotoView;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import adapter.PhotoPagerAdapter;

import app.AppContext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ActivityUtils;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PhotoViewFragment.PhotoTapListener {
    public static final String EXTRA_URLS = "urls";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_HIDE_INDICATOR = "hideIndicator";
    public static final String EXTRA_ANIMATION = "ani";
    public static final int ANIM_NONE = 0;
    public static final int ANIM_DEFAULT = 1;
    public static final int ANIM_FADE = 2;
    public List<String> urls;
    public TextView indicator;

    public static void start(ArrayList<String> urls, int pagerPosition) {
        // Opens with fade transitions and the indicator shown.
        startWithAnimation(urls, pagerPosition, ANIM_FADE, false);
    }

    public static void startWithAnimation(ArrayList<String> urls, int pagerPosition, int anim, boolean hideIndicator) {
        Intent intent = new Intent(AppContext.get(), PhotoViewActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, pagerPosition);
        intent.putExtra(EXTRA_ANIMATION, anim);
        intent.putExtra(EXTRA_HIDE_INDICATOR, hideIndicator);
        ActivityStarter.startActivity(intent);
        // The transition is overridden on whichever activity is on top after the start.
        // ANIM_DEFAULT matches neither branch and keeps the system transition.
        Activity activity = ActivityUtils.getTopActivity();
        if (anim == ANIM_NONE) {
            activity.overridePendingTransition(0, 0);
        } else if (anim == ANIM_FADE) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public boolean handleBackPressed() {
        finishWithAnimation();
        return true;
    }

    public final void finishWithAnimation() {
        // Reads the code passed at start, falling back to ANIM_DEFAULT, so the exit matches the
        // entry. overridePendingTransition is called right after finish so that it applies to this
        // exit.
        final int anim = getIntent().getIntExtra(EXTRA_ANIMATION, ANIM_DEFAULT);
        finish();
        if (anim == ANIM_NONE) {
            overridePendingTransition(0, 0);
        } else if (anim == ANIM_FADE) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onPhotoTapped(int position) {
        finishWithAnimation();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setContentView(R.layout.activity_photo_view);

        ViewPager viewPager = findViewById(R.id.vp_photos);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);

        urls = intent.getStringArrayListExtra(EXTRA_URLS);
        int currentIndex = intent.getIntExtra(EXTRA_INDEX, 0);
        // A missing list becomes empty, and an index past the last entry is reset to 0, so five
        // URLs with index 7 open at the first photo. With no URLs the indicator stays blank.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        if (currentIndex > urls.size() - 1) {
            currentIndex = 0;
        }
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), urls);
        viewPager.setAdapter(adapter);

        indicator = findViewById(R.id.modal_dialog_title);
        indicator.setVisibility(intent.getBooleanExtra(EXTRA_HIDE_INDICATOR, false) ? View.GONE : View.VISIBLE);
        if (urls.isEmpty())
            indicator.setText("");
        else
            indicator.setText((currentIndex + 1) + "/" + urls.size());

        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(this);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onPageSelected(int position) {
        // Positions are zero-based, so position 2 of five reads "3/5".
        indicator.setText((position + 1) + "/" + urls.size());
    }
}
