/*
 * Pager adapter with one SPhotoViewFragment per url. The index of each url is passed to its
 * fragment as the position that it reports on tap. The list is held as given, so the page count
 * follows its size.
 */
package com.seldalia.cloudbrush3.component.PhotoView;

import androidx.fragment.app.FragmentManager;

import pager.FragmentStatePagerAdapterBase;

import java.util.List;

public class SPhotoViewFragmentItemPagerAdapter extends FragmentStatePagerAdapterBase<SPhotoViewFragment> {

    private final List<String> urls;

    public SPhotoViewFragmentItemPagerAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public SPhotoViewFragment createFragment(int position) {
        // The list index becomes the fragment's position, which the fragment returns in tap
        // callbacks.
        return SPhotoViewFragment.newInstance(urls.get(position), position);
    }


    @Override
    public int getCount() {
        return urls.size();
    }
}
