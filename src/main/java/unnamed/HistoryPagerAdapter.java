package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages of the usage history: one fragment per tab, titled by its key, attached while its page is
 * kept and detached otherwise.
 */
public class HistoryPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<CharSequence> titles;
    private final List<Fragment> fragments;
    private FragmentTransaction transaction;

    public HistoryPagerAdapter(FragmentManager fragmentManager, Map<CharSequence, Fragment> tabFragments) {
        this.fragmentManager = fragmentManager;
        this.titles = new ArrayList<>(tabFragments.keySet());
        this.fragments = new ArrayList<>(tabFragments.values());
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        if (fragment.isAdded()) {
            transaction.attach(fragment);
        } else {
            transaction.add(container.getId(), fragment, "history:" + position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
