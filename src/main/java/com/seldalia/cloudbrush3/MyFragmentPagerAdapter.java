/*
 * Drives a five-page ViewPager, with one BrushPicResultFragment per script title and a row of tab
 * labels it builds itself. The selected label is bold white and the others grey; tapping a label
 * moves the pager. Results arrive through set as one BrushInfo per page index. Only the current
 * page's fragment gets its entry at once, and other pages get theirs in onPageSelected when they
 * become current.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MyFragmentPagerAdapter  extends FragmentPagerAdapter implements OnPageChangeListener, QueryResultHolder, OnClickListener {
	private static String tag = MyFragmentPagerAdapter.class.getName();
    private static final String[] titles = {"篆", "隶", "楷", "行", "草"};
    private Context ctx = null;
    private FragmentManager fm = null;
    /**
     * tvs, fragments and getCount all follow titles, so adding a title adds both a tab and a page.
     */
    private TextView[] tvs = new TextView[titles.length];
    /**
     * -1 means no tab is highlighted yet, which lets the first onPageSelected skip
     * un-highlighting.
     */
    private int curPage = -1;
    private final static int activedColor = 0xFFFFFFFF;
    private final static int unactivedColor = 0xFF888888;
    private BrushInfo[] bis = null;
    private BrushPicResultFragment[] fragments = new BrushPicResultFragment[titles.length];
    private LinearLayout titleLayout = null;
    ViewPager viewPager = null;

	public MyFragmentPagerAdapter(Context ctx, FragmentManager fm, LinearLayout titleLayout, ViewPager viewPager) {
		super(fm);
		this.fm = fm;
		this.ctx = ctx;
		this.titleLayout = titleLayout;
		this.viewPager = viewPager; 
		
		for (int i = 0; i < titles.length; i++) {
			TextView tv = new TextView(titleLayout.getContext());
			tv.setText(titles[i]);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			param.weight=1.0f;
			tv.setLayoutParams(param);
			tv.setGravity( Gravity.CENTER);
			tv.setTextSize(16);
			tv.setTextColor(unactivedColor);
			tv.setOnClickListener(this);
			titleLayout.addView(tv);
			tvs[i] = tv;
		}
		
		// Removes fragments the manager still holds, for example after the activity is recreated,
		// before fresh ones are created below.
		this.reset();
		
		// Highlights the first tab; fragments and bis are still null here, so nothing is shown
		// yet.
		this.onPageSelected(0);
		
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = BrushPicResultFragment.create(R.layout.brush_pic_result_fragment, i);
		}
	}

	@Override
	public Fragment getItem(int position) {
		Log.d(tag, "position " + position);
		
		if (fragments[position] == null) {
			fragments[position] = BrushPicResultFragment.create(R.layout.brush_pic_result_fragment, position);
		}
		
	    return fragments[position];
	}

	@Override
	public int getCount() {
	    return titles.length;
	}
	
	public void reset() {
		// executePendingTransactions applies the removals at once rather than later; when the
		// manager lists no fragments, nothing is committed.
		FragmentTransaction ft = fm.beginTransaction();
		List<Fragment> fragments = fm.getFragments();

		if (fragments != null) {
			for (Fragment f : fragments) {
				if (f != null) {
					ft.remove(f);
				}
			}
		
			ft.commit();
			fm.executePendingTransactions();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		if (curPage >= 0) {
			tvs[curPage].getPaint().setFakeBoldText(false);
			tvs[curPage].setTextColor(unactivedColor);
		}
		
		curPage = page;
		tvs[curPage].getPaint().setFakeBoldText(true);
		tvs[curPage].setTextColor(activedColor);
		if ((this.bis != null)
				&& (this.bis[curPage] != null) 
				&& (curPage >= 0) 
				&& (curPage < fragments.length)
				&& (fragments[curPage] != null)) {
			fragments[curPage].show(this.bis[curPage]);
		}
		
		Log.d(tag, "switch to " + page);
	}

	@Override
	public void set(BrushInfo[] bis) {
		Log.d(tag, "on MyFragmentPagerAdapter set: curPage " + curPage + ", fragments lenth " + fragments.length);
		if (bis == null) {
			Log.e(tag, "bis is null");
			
			return;
		}
		
		this.bis = bis;
		
		if ((bis[curPage] != null) 
				&& (curPage >= 0) 
				&& (curPage < fragments.length)
				&& (fragments[curPage] != null)) {
			fragments[curPage].show(bis[curPage]);
		}
		else {
			if (fragments[curPage] == null) {
				Log.e(tag, "fragements[" + curPage + "] is null");
			}
		}
	}

	/**
	 * After this, pages show nothing on selection until set supplies new results.
	 */
	public void clear() {
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null) {
				fragments[i].clear();
			}
		}
		
		bis = null;
	}
	
	@Override
	public void onClick(View v) {
		int i = 0;
		
		// Finds the tapped label by identity; any other view leaves i equal to the length and is
		// ignored.
		for (i = 0; (i < tvs.length) && (tvs[i] != v); i++);
		
		if (i < tvs.length) {
			viewPager.setCurrentItem(i);
		}
	}
}
