package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The state variant of FragmentPagerAdapterBase, for pagers with many pages: each page is built by
 * createFragment and dropped with its state saved when it leaves the pager's window.
 */
public abstract class FragmentStatePagerAdapterBase<F extends Fragment> extends FragmentStatePagerAdapter {

    public FragmentStatePagerAdapterBase(@NonNull FragmentManager fm) {
        super(fm);
    }

    public abstract F createFragment(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }
}
