/*
 * Turns a list of image urls into view-pager pages: each position gets a new PhotoViewFragment
 * made from the url at that index and the index itself, and the page count is the list's size.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.seldalia.cloudbrush3.component.PhotoView.PhotoViewFragment;

import java.util.List;

/**
 * Pages of the photo viewer: one PhotoViewFragment per image url.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    public final List<String> urls;

    public PhotoPagerAdapter(FragmentManager fm, List<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PhotoViewFragment.newInstance(urls.get(position), position);
    }

    @Override
    public int getCount() {
        return urls.size();
    }
}
