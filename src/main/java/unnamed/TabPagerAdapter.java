/*
 * Feeds a ViewPager a fixed list of fragments, copied when the adapter is built, with optional
 * page titles. The list constructor leaves titles null, so getPageTitle returns null. The Map
 * constructor takes fragments from the values and titles from the keys, both in the map's
 * iteration order.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * タブごとのフラグメントを順に表示する ViewPager 用アダプタ。タイトル付きの Map では挿入順がページ順です。
 */
@SuppressWarnings("deprecation")
public class TabPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> fragments;
    public final List<CharSequence> titles;

    public TabPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
        // The FragmentPagerAdapter constructor without a behavior flag is deprecated, which the
        // class-level suppression covers.
        super(fragmentManager);
        this.fragments = new ArrayList<>(fragments);
        this.titles = null;
    }

    public TabPagerAdapter(FragmentManager fragmentManager, Map<CharSequence, ? extends Fragment> tabs) {
        super(fragmentManager);
        this.fragments = new ArrayList<>(tabs.values());
        // values() and keySet() of one map iterate in the same order, so title i belongs to
        // fragment i.
        this.titles = new ArrayList<>(tabs.keySet());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles.get(position);
    }
}
