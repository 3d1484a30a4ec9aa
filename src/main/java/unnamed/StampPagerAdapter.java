/*
 * Supplies a fixed three-page pager whose pages are tutorial fragments created for their position.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class StampPagerAdapter extends FragmentPagerAdapter {

    public final int pageCount = 3;
    public final int itemIdOffset = 200;

    public StampPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = WalkTutorialFragment.newInstance(position);
        return fragment;
    }

    /**
     * Ids are shifted by 200, so position 1 gets 201; FragmentPagerAdapter uses this id to find an
     * already created fragment.
     */
    @Override
    public long getItemId(int position) {
        return position + itemIdOffset;
    }
}
