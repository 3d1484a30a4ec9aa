/*
 * Pages framework Fragments in a ViewPager, one page per entry of the given map in its iteration
 * order, with the key as the page title. Adds and detaches from instantiateItem and destroyItem
 * share one lazily begun FragmentTransaction, which finishUpdate commits and executes at once.
 * Fragments are found again by a tag built from the container id and title. setPrimaryItem keeps
 * the menu and user-visible hints on for the current page only.
 */
package unnamed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabFragmentAdapter extends PagerAdapter {
    public final List<PageItem> pages = new ArrayList<>();

    /**
     * While true, getItemPosition reports POSITION_NONE, so every page is rebuilt on the next data
     * change; finishUpdate sets it back to false.
     */
    public boolean refreshRequired;
    public final FragmentManager fragmentManager;
    public FragmentTransaction transaction;
    public Fragment primaryFragment;

    public TabFragmentAdapter(FragmentManager fragmentManager, Map<CharSequence, Fragment> fragments) {
        this.fragmentManager = fragmentManager;

        for (Map.Entry<CharSequence, Fragment> entry : fragments.entrySet()) {
            pages.add(new PageItem(entry.getKey(), entry.getValue()));
        }
    }

    public void ensureTransaction() {
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        ensureTransaction();
        // Detaching rather than removing keeps the fragment in the manager under its tag, so
        // instantiateItem can find it and reattach it.
        this.transaction.detach(fragment);
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        if (this.transaction != null) {
            this.transaction.commitAllowingStateLoss();
            this.transaction = null;
            // Applies the just-committed transaction immediately instead of leaving it queued.
            this.fragmentManager.executePendingTransactions();
        }
        refreshRequired = false;
    }

    @Override // PagerAdapter
    public int getCount() {
        return this.pages.size();
    }

    @Override // PagerAdapter
    public final int getItemPosition(Object object) {
        return this.refreshRequired ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override // PagerAdapter
    public CharSequence getPageTitle(int position) {
        return this.pages.get(position).getTitle();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        if (this.transaction == null) { // ensureTransaction
            this.transaction = this.fragmentManager.beginTransaction();
        }

        PageItem pageItem = this.pages.get(position);
        Fragment registrationFragment = pageItem.getFragment();
        if (registrationFragment == null) {
            Logger2.log("registrationFragment == null, position=" + position);
            // A null page fragment gives a null item, which isViewFromObject and setPrimaryItem
            // both accept.
            return null;
        }

        // For container id 7 and title Home the tag is 7:Home.
        String tag = container.getId() + ":" + pageItem.getTitle();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // The fragment is reattached only when the tagged fragment is this page's own fragment;
        // otherwise the page fragment is added under the tag.
        if (registrationFragment.equals(fragment)) {
            this.transaction.attach(fragment);
        } else {
            // Pages other than the primary start with their menu and user-visible hints off until
            // setPrimaryItem selects them.
            if (!registrationFragment.equals(this.primaryFragment)) {
                registrationFragment.setMenuVisibility(false);
                registrationFragment.setUserVisibleHint(false);
            }
            pageItem.setAdded(true);
            this.transaction.add(container.getId(), registrationFragment, tag);
            fragment = registrationFragment;
        }
        return fragment;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return object != null && ((Fragment) object).getView() == view;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override // PagerAdapter
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }
        Fragment fragment = (Fragment) object;
        // On a page switch, the old primary's hints are turned off before the new one's are turned
        // on.
        if (!fragment.equals(this.primaryFragment)) {
            if (this.primaryFragment != null) {
                this.primaryFragment.setMenuVisibility(false);
                this.primaryFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            this.primaryFragment = fragment;
        }
    }

    public static class PageItem {
        public CharSequence title;
        public Fragment fragment;
        public boolean added;

        public PageItem(CharSequence title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return this.fragment;
        }

        public CharSequence getTitle() {
            return this.title;
        }

        public void setAdded(boolean added) {
            this.added = added;
        }

        @Override // Object
        public String toString() {
            return ((String) title);
        }
    }
}
