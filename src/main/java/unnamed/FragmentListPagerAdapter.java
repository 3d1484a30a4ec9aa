/*
 * Serves a caller-supplied list of fragments to a ViewPager by position and remembers which
 * fragment the pager last made primary.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Fragment の List を ViewPager に使用するための Adapter
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Stored by reference, so the page count and items follow any later change the caller makes to
     * this list.
     */
    public final ArrayList<Fragment> fragments;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    public Fragment primaryFragment;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    /** 選択中の Fragment */
    public Fragment getPrimaryFragment() {
        return primaryFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to size minus 1 throw IndexOutOfBoundsException from the list.
        return fragments.get(position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        primaryFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
