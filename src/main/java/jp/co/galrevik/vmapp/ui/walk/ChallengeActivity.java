/*
 * Hosts a three-page challenge screen (walk, mission, team) in a pager linked to a TabLayout whose
 * tabs use custom icon views. onCreate first reads intent extras into fields. It then inflates the
 * layout, attaches the global navigation fragment and calls setupTabs, which uses those fields to
 * choose the starting page and configure the team fragment. Selecting a tab swaps its icon and
 * background through setTabActive and setTabInactive. The walk-related helpers near the end answer
 * only while the walk page is the adapter's primary fragment.
 */
package jp.co.galrevik.vmapp.ui.walk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.walk.view.CustomViewPager;

import unnamed.ChallengeViewHelper;
import unnamed.FragmentListPagerAdapter;
import unnamed.GlobalNavigationAnimationManager;
import unnamed.GlobalNavigationFragment;
import unnamed.Logger2;
import unnamed.TeamChallengeBingoFragment;
import unnamed.TeamChallengeFragment;
import unnamed.TwoWeeksChallengeFragment;
import unnamed.ViewUtils;
import unnamed.WalkTopFragment;

public class ChallengeActivity extends TeamChallengeActivityBase {

    /**
     * Intent extra keys read in onCreate and onNewIntent. CHALLENGE_RANKING_EXTRA is also reused
     * as the argument key in the bundle given to the team fragment.
     */
    public static String FROM_EXTRA = "from";
    public static String TAB_INDEX_EXTRA = "tabIndex";
    public static String CHALLENGE_RANKING_EXTRA = "challengeRanking";
    public static String HIDE_WALK_TUTORIAL_EXTRA = "hideWalkTutorial";
    public TabLayout tabLayout;
    public CustomViewPager viewPager;
    public GlobalNavigationAnimationManager globalNavigation;
    public FragmentListPagerAdapter pagerAdapter;
    public TeamChallengeFragment teamFragment;
    public WalkTopFragment walkFragment;
    public TwoWeeksChallengeFragment missionFragment;
    public ArrayList<Fragment> fragments;
    /**
     * onCreate overwrites this with the "from" extra, which may be null, so setupTabs checks for
     * null before passing it to the team fragment.
     */
    public String sourceScreen = "";
    /**
     * A join code taken from the intent. setupTabs hands it to the team fragment once and then
     * sets the field to null, so it is applied a single time.
     */
    public String teamId;
    public int initialTab = 0;
    /**
     * Icon resources indexed by tab position: 0 walk, 1 mission, 2 team. They are read with
     * tab.getPosition() and must stay in the same order as the fragments list built in setupTabs.
     */
    public final int[] activeTabIcons = new int[]{
            R.mipmap.challenge_tab_walk_icon_active,
            R.mipmap.challenge_tab_mission_icon_active,
            R.mipmap.challenge_tab_team_icon_active
    };
    public final int[] inactiveTabIcons = new int[]{
            R.mipmap.challenge_tab_walk_icon_inactive,
            R.mipmap.challenge_tab_mission_icon_inactive,
            R.mipmap.challenge_tab_team_icon_inactive
    };
    /**
     * The team tab inflates a different layout with a different icon view id, so tabLayouts and
     * tabIconIds must always be read with the same index.
     */
    public final int[] tabLayouts = new int[]{
            R.layout.tab_challenge,
            R.layout.tab_challenge,
            R.layout.tab_team_challenge
    };
    public final int[] tabIconIds = new int[]{
            R.id.tabIcon,
            R.id.tabIcon,
            R.id.tabIconTeam
    };

    //チームチャレンジ　遷移タイプ
    public int transitionType = 0;

    /**
     * Read from the intent and copied into the team fragment's argument bundle in setupTabs.
     */
    public boolean isChallengeRanking;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The extras are read before setContentView and setupTabs because setupTabs depends on
        // teamId, initialTab, transitionType and isChallengeRanking.
        if (getIntent() != null) {
            teamId = getIntent().getStringExtra("teamId");
            sourceScreen = getIntent().getStringExtra(FROM_EXTRA);
            // Objects.equals tolerates a null "from" extra. When the source is "bingoNotice", a
            // missing tab index defaults to 2 (team); otherwise it defaults to 0 (walk).
            if (Objects.equals(sourceScreen, "bingoNotice")) {
                initialTab = getIntent().getIntExtra(TAB_INDEX_EXTRA, 2);
            } else {
                initialTab = getIntent().getIntExtra(TAB_INDEX_EXTRA, 0);
            }
            isChallengeRanking = getIntent().getBooleanExtra(CHALLENGE_RANKING_EXTRA, false);
            Logger2.info("isChallengeRanking:" + isChallengeRanking);
            transitionType = getIntent().getIntExtra("transitionType", 0);
        }

        setContentView(R.layout.activity_walk_challenge);

        // On recreation the fragment manager restores the previously added navigation fragment, so
        // the fragment is added only when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.global_navigation_fragment_container, new GlobalNavigationFragment())
                    .commit();
        }

        tabLayout = findViewById(R.id.challengeCategory);
        viewPager = findViewById(R.id.challengeViewpager);

        View globalNavigationContainerView = findViewById(R.id.global_navigation_fragment_container);
        globalNavigation = new GlobalNavigationAnimationManager(VmApp.getAppContext(), globalNavigationContainerView);

        setupTabs();
    }

    @Override
    public void onStop() {
        // Closes any progress indicator before the screen stops being visible.
        finishProgress();
        super.onStop();
    }

    /**
     * <p>
     * チャレンジタブのセットアップ。
     * </p>
     */
    public final void setupTabs() {
        // The order of additions fixes the page positions 0, 1 and 2 that the icon and layout
        // arrays rely on.
        fragments = new ArrayList<>();
        walkFragment = WalkTopFragment.newInstance();
        missionFragment = TwoWeeksChallengeFragment.newInstance();
        teamFragment = TeamChallengeBingoFragment.newInstance(transitionType);

        // The team fragment's arguments are set to a fresh bundle that holds only the ranking
        // flag, under CHALLENGE_RANKING_EXTRA.
        Bundle args = new Bundle();
        args.putBoolean(CHALLENGE_RANKING_EXTRA, isChallengeRanking);
        teamFragment.setArguments(args);
        fragments.add(walkFragment);
        fragments.add(missionFragment);
        fragments.add(teamFragment);

        // 左右スワイプを無効化する
        viewPager.setSlidingEnable(false);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Without a team id, initialTab chooses the page: 1 or 2 select that page, and any other
        // value, such as 5 or -1, falls back to page 0. With a team id, the team page is shown
        // whatever initialTab says.
        if (teamId == null) {
            if (initialTab == 2) {
                viewPager.setCurrentItem(2);
            } else if (initialTab == 1) {
                viewPager.setCurrentItem(1);
            } else {
                viewPager.setCurrentItem(0);
            }
        } else {
            teamFragment.setPendingJoinCode(teamId);
            teamId = null;
            viewPager.setCurrentItem(2);
        }

        if (sourceScreen != null) {
            teamFragment.setJoinSource(sourceScreen);
        }

        // 各ページをすべて動的に生成（全ページをキャッシュ）
        viewPager.setOffscreenPageLimit(fragments.size());
        // TabLayout と ViewPager を連携
        tabLayout.setupWithViewPager(viewPager);

        // タブ選択時のコールバック
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            /**
             * タブ未選択時のアイコンに変更
             */
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                unselectTabStatic(ChallengeActivity.this, tab);
            }

            /**
             * タブ選択時にグローバルナビを閉じる
             *
             * @param tab 選択されたタブ
             */
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The manager is rebuilt here if it is null, since setGlobalNavigation can replace
                // it with null.
                if (globalNavigation == null) {
                    View globalNavigationContainer =
                            ChallengeActivity.this.findViewById(R.id.global_navigation_fragment_container);
                    globalNavigation = new GlobalNavigationAnimationManager(VmApp.getAppContext(), globalNavigationContainer);
                }

                // Closes the navigation panel when it is open or still animating open, so a tab
                // switch never leaves it covering the page.
                if (globalNavigation.isOpen() || globalNavigation.isOpening()) {
                    globalNavigation.hide();
                }

                // The team page is only flagged here. The actual resume runs in
                // onPageScrollStateChanged once the pager settles idle on page 2.
                if (tab.getPosition() == 2) {
                    teamFragment.setPendingResume(true);
                }

                selectTabStatic(ChallengeActivity.this, tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // ViewPagerのページ変更時のコールバック
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Completes the flag set in onTabSelected. The current item is checked at idle
                // time, so a scroll that ends on another page does not resume the team fragment.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (getViewPager(ChallengeActivity.this).getCurrentItem() == 2) {
                        teamFragment.resumeIfPending();
                    }
                }
            }
        });

        // アイコン設定
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run after setupWithViewPager, which creates the tabs that getTabAt returns. Each
        // position 0 to 2 gets its own custom view.
        initTabView(inflater, 0);
        initTabView(inflater, 1);
        initTabView(inflater, 2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header is rebuilt on every resume. The activity registers itself as the app's
        // current activity, and onDestroy clears that reference.
        String title = getString(R.string.strChallengingTitleName);
        setupHeaderMenu(
                VmHeaderLayout.LeftButton.MENU,
                title,
                null
        );
        VmApp.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // When a new intent arrives while the walk page is the primary fragment, that page is
        // marked for reload and its item states are reset.
        Logger2.debug("onNewIntent");
        super.onNewIntent(intent);

        // 画面が消えている場合にタブがTOPになっていたらリロードする
        if (pagerAdapter.getPrimaryFragment() instanceof WalkTopFragment) {
            ((WalkTopFragment) pagerAdapter.getPrimaryFragment()).needsReload = true;
            ((WalkTopFragment) pagerAdapter.getPrimaryFragment()).resetItemStates();
        }

        // チュートリアル非表示フラグを取得し、ウォークトップへ引き渡す
        final boolean hideWalkTutorial = intent.getBooleanExtra(HIDE_WALK_TUTORIAL_EXTRA, false);
        // The walk fragment's whole argument bundle is replaced by one holding only the tutorial
        // flag, which is false when the extra is absent.
        Bundle arguments = new Bundle();
        arguments.putBoolean(HIDE_WALK_TUTORIAL_EXTRA, hideWalkTutorial);
        walkFragment.setArguments(arguments);
    }

    @Override
    public void onStart() {
        Logger2.debug("onStart");

        super.onStart();
    }

    @Override
    public void onRestart() {
        Logger2.debug("onRestart");

        super.onRestart();
        // インタラプト発生時以外の場合にウォークトップのアイテム状態をリセットする
        if (!VmApp.activityTracker.isInterrupted()) {
            // Unlike onNewIntent, this also sets isFirstLoad. Returning without an interruption
            // therefore reloads the walk page as on its first load.
            if (pagerAdapter.getPrimaryFragment() instanceof WalkTopFragment) {
                ((WalkTopFragment) pagerAdapter.getPrimaryFragment()).needsReload = true;
                ((WalkTopFragment) pagerAdapter.getPrimaryFragment()).isFirstLoad = true;
                ((WalkTopFragment) pagerAdapter.getPrimaryFragment()).resetItemStates();
            }
        }
    }

    public final void initTabView(LayoutInflater inflater, int tab) {

        final TabLayout.Tab _tab = tabLayout.getTabAt(tab);
        // Inflated without a parent; the view is attached to the tab by setCustomView at the end.
        View tabView = inflater.inflate(tabLayouts[tab], null);

        final ImageView icon = tabView.findViewById(tabIconIds[tab]);
        RelativeLayout tabContainer = tabView.findViewById(R.id.tab_container);
        // A selected tab gets its active icon and background image whatever its position.
        // Unselected tabs are handled per position, and each gets a content description.
        if (_tab.isSelected()) {
            // 選択時のアイコン
            icon.setImageResource(activeTabIcons[tab]);
            tabContainer.setBackgroundResource(R.mipmap.challenge_tab);
            icon.setContentDescription(getString(tab == 2 ? R.string.teamDescription
                    : tab == 1 ? R.string.missionDescription : R.string.walkDescription));
        } else if (tab == 2) {
            // 未選択時、かつBudgeアイコンを表示する場合のアイコン
            if(VmApp.getInstance().isChallengeBadgeNewlyArrived()){
                // In the badge case the container background is left as inflated instead of white.
                // Once the tab is selected and then unselected, setTabInactive shows the plain
                // inactive icon, so the badge icon lasts only until then.
                icon.setImageResource(R.mipmap.challenge_tab_team_icon_inactive_budge);
            }else{
                // 未選択時のアイコン
                icon.setImageResource(inactiveTabIcons[tab]);
                tabContainer.setBackgroundColor(getColor(R.color.white));
            }
            icon.setContentDescription(getString(R.string.teamDescription));
        } else if (tab == 1) {
            icon.setImageResource(inactiveTabIcons[tab]);
            tabContainer.setBackgroundColor(getColor(R.color.white));
            icon.setContentDescription(getString(R.string.missionDescription));
        } else {
            // 未選択時のアイコン
            icon.setImageResource(inactiveTabIcons[tab]);
            tabContainer.setBackgroundColor(getColor(R.color.white));
            icon.setContentDescription(getString(R.string.walkDescription));
        }

        // 反映
        _tab.setCustomView(tabView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down outside a visible closing popup hides the popup. The event is still passed
        // on to super, so the same tap also reaches the views underneath.
        View closingPopup = findViewById(R.id.closing_popup);
        if (closingPopup != null) {
            boolean isShown = closingPopup.isShown();
            if (isShown && ev.getAction() == MotionEvent.ACTION_DOWN && !ViewUtils.isTouchInView(ev, closingPopup)) {
                closingPopup.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // While the walk fragment is shown and its tutorial is visible, back is consumed and does
        // nothing. Otherwise normal back handling runs and the task is moved to the background.
        if (this.walkFragment != null) {
            if (this.walkFragment != null && !this.walkFragment.isHidden()) {
                if (this.walkFragment.isTutorialVisible()) {
                    return;
                }
            }
        }
        super.onBackPressed();
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VmApp.getInstance().setCurrentActivity(null);
    }

    /**
     * <p>
     * ウォークトップへの外部メッセージ・ボタンから参照されるメソッド。
     * メッセージ・ボタンの状態を更新するメソッド
     * </p>
     *
     * @param objectId    更新するオブジェクトのオブジェクトID
     * @param isAvailable 有効かどうかのフラグ
     */
    public void updateWalkFragment(int objectId, boolean isAvailable) {
        // Forwarded only while the walk page is current; on other tabs the call is ignored.
        if (getCurrentTabIndex() == 0) {
            walkFragment.setItemVisibility(objectId, isAvailable);
        }
    }

    /**
     * <p>
     * ウォークトップのアイテムがスクロール可能かどうかを判定するメソッド。
     * メッセージ・ボタンの状態をViewPagerの画面を同時にスクロールする必要があるため、
     * その必要のない場合にViewPagerの画面スクロールをせずメッセージ・ボタンの表示・非表示のみ切り替えを行う。
     *
     * @param objectId アイテムのオブジェクトID
     * @return 指定されたアイテムがスクロール可能な場合は、trueを返却
     */
    public boolean canScrollToPage(int objectId) {
        // Stays false whenever a tab other than the walk page is current.
        Boolean scrollable = false;
        if (getCurrentTabIndex() == 0) {
            scrollable = walkFragment.isItemVisible(objectId);
        }
        return scrollable;
    }

    /**
     * The index is derived from the adapter's primary fragment, not from the pager's current item.
     * Anything that is neither a walk nor a mission fragment, including no primary fragment at
     * all, counts as 2.
     */
    public int getCurrentTabIndex() {
        if (pagerAdapter.getPrimaryFragment() instanceof WalkTopFragment) {
            return 0;
        } else if (pagerAdapter.getPrimaryFragment() instanceof TwoWeeksChallengeFragment) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * コントローラークラスへウォーク状態を提供するためのメソッド。
     *
     * @return ウォーク状態コントローラークラス
     */
    public ChallengeViewHelper getWalkStatus() {
        // Returns null unless the walk page is current, so callers have to handle null.
        return (getCurrentTabIndex() == 0) ? walkFragment.getChallengeViewHelper() : null;
    }

    /**
     * <p>
     * 表示されているウォークトップの歩数情報を取得するメソッド。
     * コントローラークラスから参照される。
     * </p>
     *
     * @param itemObjectId アイテムのオブジェクトID
     * @return 歩数情報
     */
    public WeeklyStepInfo getWeeklyStepInfo(int itemObjectId) {
        return (getCurrentTabIndex() == 0) ? walkFragment.getWeeklyStepInfo(itemObjectId) : null;
    }

    /**
     * グローバルナビゲーションの表示・非表示を切り替えるメソッド。
     * ウォークトップのチュートリアル表示・非表示に応じて、グローバルナビゲーション
     * エリアにもタッチが移り、操作できてしまうので表示・非表示を制御する必要がある。
     *
     * @param showing trueの場合は表示、falseの場合は非表示になる。
     */
    public void setNavigationShown(boolean showing) {
        // Uses the manager field directly, without the null rebuild done in onTabSelected.
        if (showing) {
            globalNavigation.show();
        } else {
            globalNavigation.hide();
        }
    }


    /**
     * Static forwarders; the tab listener in setupTabs calls these with ChallengeActivity.this.
     */
    public static void selectTabStatic(ChallengeActivity activity, TabLayout.Tab tab) {
        activity.setTabActive(tab);
    }

    public static void unselectTabStatic(ChallengeActivity activity, TabLayout.Tab tab) {
        activity.setTabInactive(tab);
    }

    public static CustomViewPager getViewPager(ChallengeActivity activity) {
        return activity.viewPager;
    }

    public static TeamChallengeFragment getTeamFragment(ChallengeActivity activity) {
        return activity.teamFragment;
    }

    public static GlobalNavigationAnimationManager getGlobalNavigation(ChallengeActivity activity) {
        return activity.globalNavigation;
    }

    /**
     * Can replace the manager or set it to null; onTabSelected rebuilds it if it finds null.
     */
    public static void setGlobalNavigation(ChallengeActivity activity, GlobalNavigationAnimationManager value) {
        activity.globalNavigation = value;
    }

    /**
     * Reads the custom view installed by initTabView and finds the icon with the same
     * position-indexed id that was used when the view was inflated.
     */
    public final void setTabInactive(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        ImageView icon = tabView.findViewById(tabIconIds[tab.getPosition()]);
        RelativeLayout tabContainer = tabView.findViewById(R.id.tab_container);
        tabContainer.setBackgroundColor(getColor(R.color.white));
        icon.setImageResource(inactiveTabIcons[tab.getPosition()]);
    }

    public final void setTabActive(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        ImageView icon = tabView.findViewById(tabIconIds[tab.getPosition()]);
        RelativeLayout tabContainer = tabView.findViewById(R.id.tab_container);
        tabContainer.setBackgroundResource(R.mipmap.challenge_tab);
        icon.setImageResource(activeTabIcons[tab.getPosition()]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result to every non-null fragment held by the support fragment
        // manager, so each fragment checks the request code itself.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList == null) return;
        for (Fragment fragment : fragmentList) {
            if (fragment == null) {
                continue;
            }
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
