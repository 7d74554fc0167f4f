package pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * FragmentStatePagerAdapter that keeps the live page fragments by position. Pages come either from a creator list
 * (getFragmentCreators / createFragmentFactories / createPageFactories; the count is its size) or
 * from createFragment / createPageFragment with getCount.
 */
public abstract class FragmentStatePagerAdapterBase<F extends Fragment> extends FragmentStatePagerAdapter {

    /** Builds the page at a position. */
    public interface FragmentCreator<F> {
        F create(int position);
    }

    /** The same as FragmentCreator. */
    public interface FragmentFactory<F> extends FragmentCreator<F> {
    }

    private final SparseArray<F> fragments = new SparseArray<>();
    private ArrayList<? extends FragmentCreator<F>> creators;
    private boolean creatorsLoaded = false;

    public FragmentStatePagerAdapterBase(@NonNull FragmentManager fm) {
        super(fm);
    }

    /** List style: the pages in order. null when createFragment is used instead. */
    @Nullable
    public ArrayList<? extends FragmentCreator<F>> getFragmentCreators() {
        return createFragmentFactories();
    }

    @Nullable
    public ArrayList<? extends FragmentCreator<F>> createFragmentFactories() {
        return createPageFactories();
    }

    @Nullable
    public ArrayList<? extends FragmentCreator<F>> createPageFactories() {
        return null;
    }

    @Nullable
    private ArrayList<? extends FragmentCreator<F>> creators() {
        if (!creatorsLoaded) {
            creators = getFragmentCreators();
            creatorsLoaded = true;
        }
        return creators;
    }

    public F createFragment(int position) {
        ArrayList<? extends FragmentCreator<F>> list = creators();
        if (list != null) {
            return list.get(position).create(position);
        }
        return createPageFragment(position);
    }

    public F createPageFragment(int position) {
        throw new UnsupportedOperationException("no page for position " + position);
    }

    /** Called for every page the pager instantiates (new or restored). */
    public void onBindFragment(F fragment, int position) {
        setupFragment(fragment, position);
    }

    public void setupFragment(F fragment, int position) {
        onFragmentInstantiated(fragment, position);
    }

    public void onFragmentInstantiated(F fragment, int position) {
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        ArrayList<? extends FragmentCreator<F>> list = creators();
        return list != null ? list.size() : 0;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        F fragment = (F) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        onBindFragment(fragment, position);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (fragments.get(position) == object) {
            fragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    /** The live pages by position. */
    public SparseArray<F> getFragments() {
        return fragments;
    }

    public SparseArray<F> getCachedFragments() {
        return fragments;
    }

    /** The live page at a position, or null when the pager has not created it. */
    @Nullable
    public F getFragment(int position) {
        return fragments.get(position);
    }

    @Nullable
    public F findFragment(int position) {
        return fragments.get(position);
    }

    @Nullable
    public F getCachedFragment(int position) {
        return fragments.get(position);
    }

    @Nullable
    public F getFragmentAt(int position) {
        return fragments.get(position);
    }
}
