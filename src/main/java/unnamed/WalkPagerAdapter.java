/*
 * Serves four weekly step pages to a ViewPager, each a fragment tagged with its position. One
 * shared transaction field is opened lazily by the pager callbacks and committed in finishUpdate,
 * destroyItem, notifyDataSetChanged and detachAllFragments. updateWeeklySteps keeps the previous
 * data in savedSteps, swaps in the new map and forces every page to be rebuilt; instantiateItem
 * then reattaches a page's fragment when its saved and current step info are equal and replaces it
 * otherwise.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.walk.WalkInfoVO;
import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;

public class WalkPagerAdapter extends FragmentPagerAdapter {

    /**
     * 表示当前正在运行的 {@link FragmentTransaction}。如果变量不为 null，我们需要在切换片段时
     * 调用 {@link FragmentTransaction#commitNowAllowingStateLoss()}
     */
    public FragmentTransaction transaction = null;

    /**
     * The page last passed to setPrimaryItem; only it has its menu and user-visible hint turned
     * on.
     */
    public Fragment currentFragment = null;

    public final FragmentManager fragmentManager;

    /**
     * ウォーキング情報
     */
    public WalkInfoVO walkInfo;

    /**
     * 保存済の週間歩数情報
     */
    public final Map<Integer, WeeklyStepInfo> savedSteps = new HashMap<>();

    /**
     * 週間歩数情報
     */
    public final Map<Integer, WeeklyStepInfo> weeklySteps = new HashMap<>();

    public WalkPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    /**
     * アタッチされているFragmentをすべてデタッチします
     */
    public final void detachAllFragments() {
        // Reuses a transaction already begun by a pager callback, so its pending operations are
        // committed together with these detaches.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Four matches getCount; the tags are the position strings "0" to "3" set in
        // instantiateItem.
        for (int i = 0; i < 4; i++) {
            Fragment f = fragmentManager.findFragmentByTag(Integer.toString(i));
            if (f != null) {
                transaction.detach(f);
            }
        }

        // Committing now and clearing the field leaves no open transaction for the next callback
        // to reuse.
        transaction.commitNowAllowingStateLoss();
        transaction = null;
    }

    /**
     * 週間ステップ情報を取得します
     *
     * @param position 取得する位置
     * @return 週間ステップ情報
     */
    public WeeklyStepInfo getStepInfo(int position) {
        return weeklySteps.get(position);
    }

    /**
     * 対象フラグメントの保存されているステップ情報と現在のステップ情報が等しい場合
     * <code>true</code>を返します
     *
     * @param position 対象フラグメントの位置
     * @return 判定結果
     */
    public final boolean isStepUnchanged(int position) {
        // With no saved entry or no current entry the page counts as changed and is rebuilt;
        // otherwise WeeklyStepInfo.equals decides.
        WeeklyStepInfo savedStep = savedSteps.get(position);
        if (savedStep == null) {
            return false; // 保存されているステップ情報なし
        }
        // 週間ステップ情報をチェック
        WeeklyStepInfo currentStep = weeklySteps.get(position);
        return currentStep != null && currentStep.equals(savedStep);
    }

    /**
     * 表示中のフラグメントを再表示します。
     *
     * @param viewPager 対象フラグメントが表示されているViewPager
     * @param position  表示しているフラグメントの位置情報
     */
    public void refreshFragment(ViewPager viewPager, int position) {
        // 表示しているステップフラグメントを取得
        startUpdate(viewPager);
        // startUpdate opens a transaction only so finishUpdate can commit whatever is pending; the
        // refresh itself runs on the fragment directly.
        WalkWeeklyChallengeFragment fragment = (WalkWeeklyChallengeFragment) fragmentManager.findFragmentByTag(
                Integer.toString(position)
        );
        if (fragment != null) {
            fragment.refreshChallengeState();
        }
        finishUpdate(viewPager);
        Logger3.log("refresh fragment: " + fragment);
    }

    @Override
    public int getItemPosition(Object object) {
        // The ViewPager re-instantiates every item when the data set changes.
        return POSITION_NONE;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        String name = Integer.toString(position);

        // Do we already have this fragment?
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // ステップ情報が変化していなければ再利用する
            if (isStepUnchanged(position)) {
                Logger3.log("Attaching item #" + itemId + ": f=" + fragment);
                transaction.attach(fragment);
            } else {
                // Fragmentを再生成
                transaction = transaction.remove(fragment);
                // The new fragment is built from the current data, and savedSteps records that
                // data for the next comparison.
                fragment = getItem(position);
                Logger3.log("Replacing item #" + itemId + ": f=" + fragment);
                transaction.add(container.getId(), fragment,
                        name);
                // 保存
                savedSteps.put(position, weeklySteps.get(position));
            }
        } else {
            fragment = getItem(position);
            Logger3.log("Adding item #" + itemId + ": f=" + fragment);
            transaction.add(container.getId(), fragment,
                    name);
            // 保存
            savedSteps.put(position, weeklySteps.get(position));
        }
        // A newly added or reattached page starts hidden; setPrimaryItem later shows the current
        // one.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        Logger3.log("Detaching item #" + itemId + ": f=" + object
                + " v=" + ((Fragment) object).getView());
        // Fragmentを削除するのではなく、デタッチする
        transaction.detach((Fragment) object);
        // The detach is committed at once instead of waiting for finishUpdate, and clearing the
        // field makes the next callback begin a fresh transaction.
        transaction.commitNowAllowingStateLoss();
        transaction = null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Flags change only when the primary item changes: the previous page is hidden and the new
        // one shown, skipping null on either side.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    /**
     * WeeklyStepInfoを更新します
     *
     * @param stepInfo 新しい週間ステップ情報
     */
    public void updateWeeklySteps(Map<Integer, WeeklyStepInfo> stepInfo) {
        // The outgoing map is copied into savedSteps before clearing, so each page compares its
        // new info with the previous one. Example: page 1 equal before and after is reattached,
        // page 2 changed is recreated; a position missing from the new map reads null as current
        // and is rebuilt.
        savedSteps.putAll(weeklySteps);
        weeklySteps.clear();
        weeklySteps.putAll(stepInfo);
        // This commits any open transaction and detaches all four pages before the pager rebuilds
        // them.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 4;
    }

    /**
     * 歩行情報を設定します
     *
     * @param walkInfo この画面に使用する歩行情報
     */
    public void setWalkInfo(WalkInfoVO walkInfo) {
        this.walkInfo = walkInfo;
    }

    @Override
    public Fragment getItem(int position) {
        // walkInfo is read when each fragment is created, so setWalkInfo affects only pages built
        // afterwards; before it is called newInstance receives null.
        return WalkWeeklyChallengeFragment.newInstance(position, walkInfo,
                weeklySteps.get(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // A transaction left open by a pager callback is committed first, so detachAllFragments
        // starts its own.
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
        // 表示されているFragmentを非表示に、つまりすべてをデタッチする
        detachAllFragments();
        super.notifyDataSetChanged();
    }

    /**
     * レーダーグラフ再度表示
     */
    public void refreshFragmentOnResume() {
        // Both lifecycle hooks act only on the page tagged "3", the last of the four, and only
        // while that fragment is resumed.
        WalkWeeklyChallengeFragment fragment = (WalkWeeklyChallengeFragment) fragmentManager.findFragmentByTag(
                Integer.toString(3));
        if (fragment != null && fragment.isResumed()) {
            fragment.stopAnimations();
        }
    }

    /**
     * レーダーグラフ停止
     */
    public void refreshFragmentOnPause() {
        WalkWeeklyChallengeFragment fragment = (WalkWeeklyChallengeFragment) fragmentManager.findFragmentByTag(
                Integer.toString(3));
        if (fragment != null && fragment.isResumed()) {
            fragment.resetTimer();
        }
    }

}
