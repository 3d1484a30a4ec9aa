package unnamed;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.galrevik.vmapp.api.model.walk.WalkInfoVO;
import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;
import jp.co.galrevik.vmapp.ui.walk.view.WalkWeeklyChallengeView;

/**
 * ウォークトップの週間歩数チャレンジ（リストのヘッダー）の状態を持つ。表示中の週ページ、週ごとの
 * 歩数、歩数カウントアップが未再生の週を管理し、各週のフラグメントから参照される。
 */
public class ChallengeViewHelper implements WalkController {

    /**
     * The newest week is the last page of the four weekly pages.
     */
    public static final int LAST_PAGE = 3;

    private static final String INACTIVE_IMAGE_URL = "https://contents.example/images/walk/top/walk_top_not_1.png";

    private WalkWeeklyChallengeView weeklyChallengeView;
    private WalkPagerAdapter pagerAdapter;
    private View.OnClickListener helpClickListener;
    private View.OnClickListener refreshClickListener;
    private final Map<Integer, WeeklyStepInfo> weeklyStepInfos = new HashMap<>();
    /**
     * Week starts whose step count-up has not been played yet.
     */
    private final Set<Date> pendingStepAnimations = new HashSet<>();
    private int currentPage = LAST_PAGE;
    private boolean firstLoad = true;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }
    };

    public WalkWeeklyChallengeView getWeeklyChallengeView() {
        return weeklyChallengeView;
    }

    /**
     * Makes the view the weekly header this helper drives. The view asks this helper for the
     * current page when it is attached to or detached from the window.
     */
    public void attachView(WalkWeeklyChallengeView view) {
        weeklyChallengeView = view;
        view.setController(this);
        view.addPageChangeListener(pageChangeListener);
        if (helpClickListener != null) {
            view.setHelpButtonListener(helpClickListener);
        }
        if (refreshClickListener != null) {
            view.setReloadButtonListener(refreshClickListener);
        }
    }

    public WalkPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void setPagerAdapter(WalkPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    public void setOnHelpClickListener(View.OnClickListener listener) {
        helpClickListener = listener;
        if (weeklyChallengeView != null) {
            weeklyChallengeView.setHelpButtonListener(listener);
        }
    }

    public void setOnRefreshClickListener(View.OnClickListener listener) {
        refreshClickListener = listener;
        if (weeklyChallengeView != null) {
            weeklyChallengeView.setReloadButtonListener(listener);
        }
    }

    public void showActiveChallenge() {
        weeklyChallengeView.showActiveMode();
    }

    public void showInactiveChallenge() {
        weeklyChallengeView.setInactiveMode(INACTIVE_IMAGE_URL);
    }

    /**
     * Hands the weeks to the pager. A week whose figures changed since the last update, or every
     * week on the first load, gets its count-up played when its page is shown.
     */
    public void updateChallenge(WalkInfoVO walkInfo, WeeklyStepModel model) {
        weeklyChallengeView.setChallengeInfo(model, false);
        for (Map.Entry<Integer, WeeklyStepInfo> entry : model.stepInfos.entrySet()) {
            WeeklyStepInfo info = entry.getValue();
            if (firstLoad || !info.equals(weeklyStepInfos.get(entry.getKey()))) {
                pendingStepAnimations.add(info.start);
            }
        }
        weeklyStepInfos.clear();
        weeklyStepInfos.putAll(model.stepInfos);

        pagerAdapter.setWalkInfo(walkInfo);
        pagerAdapter.updateWeeklySteps(model.stepInfos);
        weeklyChallengeView.setPagerAdapter(pagerAdapter, currentPage);
        weeklyChallengeView.enableReloadButton();
    }

    public void markFirstLoadDone() {
        firstLoad = false;
    }

    public WeeklyStepInfo getWeeklyStepInfo(int index) {
        return weeklyStepInfos.get(index);
    }

    public boolean isCurrentPage(int page) {
        return currentPage == page;
    }

    @Override
    public boolean isInState(int page) {
        return isCurrentPage(page);
    }

    public boolean isStepAnimationPending(Date weekStart) {
        return pendingStepAnimations.contains(weekStart);
    }

    public void setStepAnimationPending(Date weekStart, boolean pending) {
        if (pending) {
            pendingStepAnimations.add(weekStart);
        } else {
            pendingStepAnimations.remove(weekStart);
        }
    }

    /**
     * Forgets what was shown, so the next update counts every week up again.
     */
    public void reset() {
        pendingStepAnimations.clear();
        weeklyStepInfos.clear();
        firstLoad = true;
    }

    /**
     * Start of a manual refresh: the reload button stays disabled until the refreshed data is
     * shown.
     */
    public void clear() {
        if (weeklyChallengeView != null) {
            weeklyChallengeView.disableReloadButton();
        }
    }

    public void resetScrollState() {
        currentPage = LAST_PAGE;
        if (weeklyChallengeView != null && weeklyChallengeView.slideView.getAdapter() != null) {
            weeklyChallengeView.scrollToLastPage();
        }
    }

    /**
     * Scrolling the list closes the header's popup, as a tap outside it does.
     */
    public void onListScrolled() {
        if (weeklyChallengeView == null) {
            return;
        }
        View popup = weeklyChallengeView.findViewById(R.id.closing_popup);
        if (popup != null && popup.isShown()) {
            popup.setVisibility(View.GONE);
        }
    }
}
