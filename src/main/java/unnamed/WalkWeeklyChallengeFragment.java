/*
 * Shows one page of a weekly step challenge: a progress view, step and target labels, the week's
 * dates, a walking figure and a goal-complete sequence. Arguments from newInstance are read in
 * onCreate and onViewCreated, and bindViews must run before any view method, while viewReady and
 * isResumed guard delayed work. On page 3 a click or a 3-second timer calls updateProgressView to
 * flip between weekly and daily mode. When the step controller's animation ends,
 * checkGoalAchievement either chains refreshRunnable, completeRunnable, showRunnable and
 * finishRunnable on the shared handler, or restarts the timer.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltador.cokeon.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.galrevik.vmapp.api.model.walk.WalkInfoVO;
import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;
import jp.co.galrevik.vmapp.ui.walk.WalkTopActivity;
import jp.co.galrevik.vmapp.ui.walk.view.WalkProgressView;

public class WalkWeeklyChallengeFragment extends Fragment {

    private Handler handler;
    /**
     * Reset to WEEKLY by bindViews for each new view; afterwards only switchMode changes it.
     */
    private StepAnimationController.WalkMode mode = StepAnimationController.WalkMode.WEEKLY;
    private WeeklyStepInfo weeklyInfo;
    private int page;
    /**
     * Set by animateSteps and cleared by finishRunnable or by the non-achieved branch of
     * checkGoalAchievement. While it is set, updateSteps resets running animations first and
     * onResume relabels with a count-up.
     */
    private boolean animating = false;
    /**
     * True only between onViewCreated binding the views and onDestroyView.
     */
    private boolean viewReady;
    private final StepAnimationController stepsController = new StepAnimationController();

    // view
    private WalkProgressView progressView;
    private TextView stepsText;
    private TextView headerWeeklyTarget;
    private TextView startDateText;
    private TextView endDateText;
    private ImageView completeAnimationView;
    private ImageView walkAnimationView;
    private View progressArea;
    private View progressTextArea;
    private TextView periodIndicator;
    private TextView progressTargetSteps;
    private ImageView completeImageView;
    private ValueAnimator stepAnimator;
    private WalkInfoVO walkInfo;
    /**
     * resetTimer replaces the timer and the task together, because a cancelled java.util.Timer
     * rejects new tasks and a TimerTask can be scheduled only once.
     */
    private Timer timer;
    private TimerTask timerTask;

    private final View.OnClickListener progressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flip runs animated and the timer restarts, so the next automatic flip comes a
            // full 3 seconds after the tap.
            if (page == 3) {
                updateProgressView(false, true);
                startStepTimer();
            }
        }
    };
    private final View.OnTouchListener touchListener = new TouchListener();
    /**
     * The two fade pairs are kept apart. fadeIn and fadeOut drive the goal-complete crossfade and
     * are reset by resetAnimations; the reset pair drives mode flips and is reset by
     * stopAnimations. Stopping one kind therefore leaves the other running.
     */
    private final Animation fadeInAnimation
        = AnimationUtils.loadAnimation(VmApp.getAppContext(), R.anim.animation_fadein);
    private final Animation fadeOutAnimation
        = AnimationUtils.loadAnimation(VmApp.getAppContext(), R.anim.animation_fadeout);
    private final Animation resetFadeIn
        = AnimationUtils.loadAnimation(VmApp.getAppContext(), R.anim.animation_fadein);
    private final Animation resetFadeOut
        = AnimationUtils.loadAnimation(VmApp.getAppContext(), R.anim.animation_fadeout);

    private final Runnable refreshRunnable = () -> onAchieveGoal();

    /**
     * This is the last step of the goal sequence, run 3200 ms after onAchieveGoal. It clears the
     * header's pending flag for this week's start, records the achievement as shown and hands
     * control back to the flip timer.
     */
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isResumed()) {
                return;
            }

            if (walkStatus() != null) {
                walkStatus().setStepAnimationPending(weeklyInfo.start, false);
            }
            animating = false;
            GoalStateStore.getInstance().setShowAchievement(weeklyInfo.start, false);
            startStepTimer();
        }
    };

    private final Runnable showRunnable = () -> showContent();

    private final Runnable completeRunnable = new Runnable() {
        private void postShow() {
            if (!isResumed()) {
                return;
            }

            // The drawable's finish listener can fire after the fragment pauses, hence the check;
            // the content reappears 500 ms after the drawable ends.
            handler.postDelayed(showRunnable, 500L);
        }

        @Override
        public void run() {
            if (!isResumed()) {
                return;
            }
            // Posted 1000 ms after onGoalAchieved, this hides the walking figure and plays the
            // completion drawable in its place; the drawable's finish listener calls postShow.
            walkAnimationView.setVisibility(View.INVISIBLE);

            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_walk_complete);
            WalkManDrawable walkManDrawable = new WalkManDrawable(animationDrawable);
            walkManDrawable.setOnFinishListener(this::postShow);
            completeAnimationView.setImageDrawable(walkManDrawable);
            walkManDrawable.start();
        }
    };

    private final Runnable resetRunnable = new Runnable() {
        private void attachClickListener() {
            if (!viewReady) {
                return;
            }

            // updateProgressView removed the listener when the flip began, so taps during the
            // transition do nothing until this re-attaches it.
            progressView.setOnClickListener(progressClickListener);
        }

        public void run() {
            if (!viewReady) {
                return;
            }

            // Runs once the fade-out's duration has elapsed, so the mode and the labels change at
            // the end of the fade. updateLabels(false) writes the counts directly, without a
            // count-up.
            switchMode();
            updateLabels(false);

            resetFadeIn.setDuration(StepAnimationController.ANIMATION_DURATION);
            progressTextArea.startAnimation(resetFadeIn);

            handler.postDelayed(this::attachClickListener, StepAnimationController.ANIMATION_DURATION);
        }
    };

    /**
     * 目標達成後の処理
     */
    private void onAchieveGoal() {
        // Reached through refreshRunnable 300 ms after the step animation ends. Measured from that
        // end, the crossfade starts at 300 ms, completeRunnable runs at 1300 ms and finishRunnable
        // at 3500 ms.
        if (!isResumed()) {
            return;
        }

        onGoalAchieved();
        scheduleFinish();
    }

    /**
     * アニメーション完了後に成果物のビューを表示する
     */
    private void showContent() {
        if (!isResumed()) {
            return;
        }

        // show progress view and complete icon
        showViews();
    }

    /**
     * The keys page, walk_info and weekly_info are read back in onCreate and again in
     * onViewCreated.
     */
    public static Fragment newInstance(int page, WalkInfoVO walk, WeeklyStepInfo info) {
        Logger3.log("new instance for info: " + info);
        Fragment fragment = new WalkWeeklyChallengeFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        arguments.putParcelable("walk_info", walk);
        arguments.putParcelable("weekly_info", info);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reverses startCompleteAnimation and swaps the target text for the complete image. The
     * completion view is set GONE only after fadeOutAnimation's duration, so its fade is seen
     * before it leaves the layout.
     */
    private void showViews() {
        // show animation views
        completeAnimationView.setVisibility(View.VISIBLE);
        progressArea.setVisibility(View.VISIBLE);
        walkAnimationView.setVisibility(View.VISIBLE);

        // show completion
        progressTargetSteps.setVisibility(View.GONE);
        completeImageView.setVisibility(View.VISIBLE);

        progressArea.startAnimation(fadeInAnimation);
        walkAnimationView.startAnimation(fadeInAnimation);
        completeAnimationView.startAnimation(fadeOutAnimation);

        // hide complete animation image view after fade out
        handler.postDelayed(() -> hideCompleteAnimation(), fadeOutAnimation.getDuration());
    }

    /**
     * Returns the count for the current mode, narrowed from long to int; a missing info object, or
     * any other mode, gives 0.
     */
    private int getTodaySteps() {
        switch (mode) {
            case DAILY:
                return walkInfo != null ? (int) walkInfo.todaySteps : 0;
            case WEEKLY:
                return weeklyInfo != null ? (int) weeklyInfo.steps : 0;
        }
        return 0;
    }

    private StepAnimationController.WalkMode getOtherMode() {
        switch (mode) {
            case DAILY:
                return StepAnimationController.WalkMode.WEEKLY;
            default:
                return StepAnimationController.WalkMode.DAILY;
        }
    }

    private void bindViews(View parent, int page) {
        // Created on the calling thread, which is the main thread in onViewCreated. Every delayed
        // step shares this handler, so methods that post or remove callbacks need bindViews to
        // have run.
        handler = new Handler();
        // NOTE: reset state
        mode = StepAnimationController.WalkMode.WEEKLY;

        progressView = parent.findViewById(R.id.progress);
        progressView.setMode(mode);

        progressTextArea = parent.findViewById(R.id.progress_text_area);

        Typeface numberTypeface = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
        startDateText = parent.findViewById(R.id.start_date);
        startDateText.setTypeface(numberTypeface);
        endDateText = parent.findViewById(R.id.end_date);
        endDateText.setTypeface(numberTypeface);

        TextView reward = parent.findViewById(R.id.reward_count);
        reward.setText(NumberFormatter.format(1));

        headerWeeklyTarget = parent.findViewById(R.id.header_weekly_target);

        progressTargetSteps = parent.findViewById(R.id.progress_target_steps);
        progressTargetSteps.setTypeface(numberTypeface);
        stepsText = parent.findViewById(R.id.steps);
        stepsText.setTypeface(numberTypeface);
        periodIndicator = parent.findViewById(R.id.period_indicator);
        periodIndicator.setTypeface(numberTypeface);

        completeAnimationView = parent.findViewById(R.id.complete_animation);
        completeImageView = parent.findViewById(R.id.complete_image);
        walkAnimationView = parent.findViewById(R.id.walk_animation);
        // start animating walk man
        startWalkAnimation();

        progressArea = parent.findViewById(R.id.progress_area);

        // タッチ操作を有効にする
        if (page == 3) {
            // Other pages get no click or touch handling, so they never start a mode flip.
            progressView.setOnClickListener(progressClickListener);
            progressView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Does nothing until the views are bound. The margin is fixed before the labels change, and
     * data, dates, target and visibility are updated only when weekly info exists.
     */
    public void refreshUi() {
        if (!viewReady) {
            return;
        }

        // NOTE: adjust progress area's margin before updating labels
        adjustProgressArea();

        if (weeklyInfo != null) {
            updateProgressData();

            refreshDetails();
        }
    }

    /**
     * Posted as a lambda that no removeCallbacks call removes, so it can run after onDestroyView;
     * the viewReady check covers that case.
     */
    private void hideCompleteAnimation() {
        if (!viewReady) {
            return;
        }

        completeAnimationView.setVisibility(View.GONE);
    }

    /**
     * Called from the step controller's animation-end listener. The goal sequence runs only when
     * the week's target is met and the store still reports the achievement as due for this week's
     * start. Otherwise the pending flag and animating are cleared and the timer resumes.
     */
    private void checkGoalAchievement() {
        if (weeklyInfo == null || !isResumed()) {
            return;
        }

        boolean achieved = GoalStateStore.getInstance().shouldShowAchievement(weeklyInfo.start);

        if (weeklyInfo.isTargetAchievement && achieved) {
            // NOTE: wait shortly for 300ms before show
            handler.postDelayed(refreshRunnable, 300L);
        } else {
            if (walkStatus() != null) {
                walkStatus().setStepAnimationPending(weeklyInfo.start, false);
            }
            animating = false;
            startStepTimer();
        }
    }

    private void onStepCountUpdate(ValueAnimator animation) {
        // NOTE: skip updates once the fragment is no longer resumed
        if (!isResumed()) {
            return;
        }

        // ofInt makes the animated value an Integer, so the cast is exact.
        String stepString = NumberFormatter.format((int) animation.getAnimatedValue());
        stepsText.setText(stepString);
    }

    /**
     * A pending header animation becomes updateLabels' animate flag, so the labels count up
     * instead of jumping.
     */
    public void refreshChallengeState() {
        if (weeklyInfo != null) {
            boolean achieved = false;
            if (walkStatus() != null) {
                achieved = walkStatus().isStepAnimationPending(weeklyInfo.start);
            }
            refreshUi();
            updateProgressView(achieved, false);
        }
    }

    private void updateProgressView(boolean achieved, boolean animate) {
        if (!viewReady) {
            return;
        }

        if (animate) {
            // During a flip the text fades out while the progress view animates to the other mode,
            // and resetRunnable swaps the mode and labels after the same delay. The mode field
            // still holds the old mode at this point, so getOtherMode names the target.
            progressView.setOnClickListener(null);

            resetFadeOut.setDuration(StepAnimationController.ANIMATION_DURATION);
            progressTextArea.startAnimation(resetFadeOut);

            handler.postDelayed(resetRunnable, StepAnimationController.ANIMATION_DURATION);

            StepAnimationController.WalkMode nextMode = getOtherMode();
            progressView.setModeWithAnimation(nextMode);
        } else {
            resetFadeOut.setAnimationListener(null);
            updateLabels(achieved);
        }
    }

    /**
     * Stops the goal sequence and any step count-up, then restores the normal layout: completion
     * view gone, progress area and walker visible at full alpha. Mode-flip work is left to
     * stopAnimations.
     */
    public void resetAnimations() {
        progressView.cancelAnimations();

        if (stepAnimator != null) {
            stepAnimator.cancel();
        }

        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(completeRunnable);
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(finishRunnable);

        fadeInAnimation.cancel();
        fadeInAnimation.reset();

        fadeOutAnimation.cancel();
        fadeOutAnimation.reset();

        progressArea.clearAnimation();
        walkAnimationView.clearAnimation();
        completeAnimationView.clearAnimation();

        completeAnimationView.setVisibility(View.GONE);
        progressArea.setVisibility(View.VISIBLE);
        progressArea.setAlpha(1);
        walkAnimationView.setVisibility(View.VISIBLE);
        walkAnimationView.setAlpha(1);
    }

    public void resetTimer() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
        timer = new Timer();
        timerTask = new StepTimerTask();
    }

    /**
     * Stops a mode flip in progress; the timer restarts only under shouldStartTimer's rule.
     */
    public void stopAnimations() {
        handler.removeCallbacks(resetRunnable);

        resetFadeOut.cancel();
        resetFadeOut.reset();
        resetFadeIn.cancel();
        resetFadeIn.reset();

        progressTextArea.clearAnimation();
        progressView.stopHighlight();
        if (shouldStartTimer()) {
            startStepTimer();
        }
    }

    /**
     * Ends the goal sequence 3200 ms later, independent of when the completion drawable finishes.
     */
    private void scheduleFinish() {
        handler.postDelayed(finishRunnable, 3200L);
    }

    /**
     * 歩く人アニメーションのサイズに合わせてProgress領域のサイズを調整する
     */
    private void adjustProgressArea() {
        // The top margin is half the walker's intrinsic height minus the stroke width; for
        // example, height 120 and stroke 10 give 50. The intrinsic height ignores the view scale
        // set by scaleWalkMan, but the stroke width there is scaled. The cast needs progressArea
        // to sit inside a FrameLayout.
        int imageHeight = walkAnimationView.getDrawable().getIntrinsicHeight();

        if (imageHeight == 0) {
            // Imageビューがまだ作成されていない場合は何もしない
            Logger3.log("Image view not created yet, do nothing");
            return;
        }

        int strokeWidth = progressView.getStrokeWidth();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressArea.getLayoutParams();
        int margin = imageHeight / 2 - strokeWidth;
        params.topMargin = margin;
        progressArea.setLayoutParams(params);
        progressArea.invalidate();
        progressArea.requestLayout();
    }

    /**
     * The WEEKLY branch needs weeklyInfo to be non-null with a numeric targetSteps, or parsing
     * throws. DAILY writes the target only when walkInfo exists.
     */
    private void updateLabels(boolean animate) {
        updateVisibility(mode);
        switch (mode) {
            case DAILY:
                periodIndicator.setText(R.string.strWalkProgressIndicatorToday);
                if (this.walkInfo != null) {
                    progressTargetSteps.setText(String.format(getString(R.string.strWalkWeeklyTargetText), NumberFormatter.format(this.walkInfo.targetSteps)));
                }
                break;
            case WEEKLY:
                periodIndicator.setText(R.string.strWalkProgressIndicatorWeekly);
                progressTargetSteps.setText(String.format(getString(R.string.strWalkWeeklyTargetText), NumberFormatter.format(Long.parseLong(weeklyInfo.targetSteps))));
                break;
        }

        if (animate) {
            updateSteps();
        } else {
            stepsText.setText(NumberFormatter.format(getTodaySteps()));
        }
    }

    /**
     * Before the views are bound, refreshUi does nothing, but the info is kept and shown by
     * onResume's refreshUi.
     */
    public void setWeeklyInfo(WeeklyStepInfo info) {
        this.weeklyInfo = info;
        refreshUi();
    }

    /**
     * If the target is met and the achievement is still due, the timer is left for finishRunnable
     * to start.
     */
    private boolean shouldStartTimer() {
        return page == 3 && weeklyInfo != null
            && (!weeklyInfo.isTargetAchievement || !GoalStateStore.getInstance().shouldShowAchievement(weeklyInfo.start));
    }

    /**
     * The crossfade starts at once and the analytics event carries no parameters; completeRunnable
     * follows after 1000 ms.
     */
    private void onGoalAchieved() {
        startCompleteAnimation();
        AnalyticsTracker.trackEvent(VmApp.getAppContext(), AnalyticsEvent.WALK_ACHIEVE_GOAL, (Map<?, ?>) null);

        handler.postDelayed(completeRunnable, 1000L);
    }

    /**
     * First run 3000 ms after scheduling, then every 3000 ms.
     */
    private void startStepTimer() {
        resetTimer();
        timer.schedule(timerTask, 3000L, 3000L);
    }

    /**
     * In daily mode the count-up runs only when the controller allows it; otherwise the count is
     * written directly and no highlight starts.
     */
    private void updateSteps() {
        int todaySteps = getTodaySteps();
        if (mode != StepAnimationController.WalkMode.WEEKLY && !stepsController.shouldAnimateDaily()) {
            stepsText.setText(NumberFormatter.format(todaySteps));
            return;
        }

        if (animating) {
            resetAnimations();
        }

        animateSteps(todaySteps);
        progressView.startHighlightAnimation();
    }

    /**
     * Counts from 0 to steps over ANIMATION_DURATION with deceleration. For example, with 7000
     * steps the text starts at 0 and slows as it nears 7000.
     */
    private void animateSteps(int steps) {
        animating = true;
        stepsText.setText("0");
        stepAnimator = ValueAnimator.ofInt(0, steps);
        stepAnimator.setInterpolator(new DecelerateInterpolator());
        stepAnimator.setDuration(StepAnimationController.ANIMATION_DURATION);
        stepAnimator.addUpdateListener(this::onStepCountUpdate);
        stepAnimator.start();
    }

    /**
     * Requires an attached fragment for getResources.
     */
    private void startWalkAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.animation_walk_man);
        WalkManDrawable walkManDrawable = new WalkManDrawable(animationDrawable);
        walkAnimationView.setImageDrawable(walkManDrawable);
        walkManDrawable.start();
    }

    private void switchMode() {
        mode = this.mode == StepAnimationController.WalkMode.WEEKLY
            ? StepAnimationController.WalkMode.DAILY : StepAnimationController.WalkMode.WEEKLY;
    }

    /**
     * Formats month and day without zero padding for this week's start and end.
     */
    private void bindDates() {
        DateFormat dateFormatter = new SimpleDateFormat("M/d", Locale.JAPAN);

        String startDate = dateFormatter.format(weeklyInfo.start);
        String endDate = dateFormatter.format(weeklyInfo.end);

        startDateText.setText(startDate);
        endDateText.setText(endDate);
    }

    /**
     * Missing walk or weekly info counts as 0.
     */
    private void updateProgressData() {
        long dailySteps = walkInfo == null ? 0 : walkInfo.todaySteps;
        long weeklySteps = 0;
        long weeklyTarget = 0;

        if (weeklyInfo != null) {
            weeklySteps = weeklyInfo.steps;
            weeklyTarget = Long.parseLong(weeklyInfo.targetSteps);
        }
        stepsController.setSteps(dailySteps, weeklySteps, weeklyTarget, false);
    }

    /**
     * The same formatted target goes to the header and, inside the target template, to the
     * progress text.
     */
    private void bindTargetText() {
        String targetSteps = NumberFormatter.format(Long.parseLong(weeklyInfo.targetSteps));
        headerWeeklyTarget.setText(targetSteps);
        String targetText = String.format(VmApp.getAppContext().getString(R.string.strWalkWeeklyTargetText), targetSteps);
        progressTargetSteps.setText(targetText);
    }

    /**
     * The parameter shadows the field. In WEEKLY mode the complete image replaces the target only
     * once the target is met and the store no longer reports the achievement as due; until then
     * showViews does the swap.
     */
    private void updateVisibility(StepAnimationController.WalkMode mode) {
        switch (mode) {
            case DAILY:
                progressTargetSteps.setVisibility(View.VISIBLE);
                completeImageView.setVisibility(View.GONE);
                break;
            case WEEKLY:
                boolean achieved = weeklyInfo.isTargetAchievement;
                if (achieved && !GoalStateStore.getInstance().shouldShowAchievement(weeklyInfo.start)) {
                    progressTargetSteps.setVisibility(View.GONE);
                    completeImageView.setVisibility(View.VISIBLE);
                } else {
                    progressTargetSteps.setVisibility(View.VISIBLE);
                    completeImageView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void refreshDetails() {
        bindDates();
        bindTargetText();
        updateVisibility(mode);
    }

    /**
     * The weekly header's state of the walk top holding this page: ChallengeActivity's walk tab or
     * WalkTopActivity.
     */
    private ChallengeViewHelper walkStatus() {
        // Requires an attached host of one of these two types: any other host fails the cast, and
        // a detached fragment fails on the null activity.
        if (getActivity() instanceof WalkTopActivity) {
            return ((WalkTopActivity) getActivity()).getChallengeViewHolder();
        }
        return ((ChallengeActivity) getActivity()).getWalkStatus();
    }

    /**
     * Only the ChallengeActivity path checks for a null activity.
     */
    private void loadChallengeInfo() {
        if (getActivity() instanceof WalkTopActivity) {
            setWeeklyInfo(((WalkTopActivity) getActivity()).getWeeklyStepInfo(page));
            return;
        }
        ChallengeActivity activity = (ChallengeActivity) getActivity();
        if (activity != null) {
            setWeeklyInfo(activity.getWeeklyStepInfo(page));
        }
    }

    /**
     * onViewCreated has already bound progressView by this point. Scaling runs here because it
     * needs the activity's window.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        stepsController.attach(getActivity(), progressView);
        stepsController.setOnAnimationEndListener(this::checkGoalAchievement);

        scaleWalkMan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            page = getArguments().getInt("page");
            walkInfo = getArguments().getParcelable("walk_info");
            weeklyInfo = getArguments().getParcelable("weekly_info");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_walk_weekly_challenge_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so the controller no longer calls back into this fragment.
        stepsController.setOnAnimationEndListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes every viewReady check fail so that delayed work stops touching released views.
        viewReady = false;
    }

    @Override
    public void onPause() {
        if (timer != null) {
            timer.cancel();
        }

        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(completeRunnable);
        handler.removeCallbacks(finishRunnable);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (weeklyInfo == null) {
            loadChallengeInfo();
        } else {
            refreshUi();
        }
        // アニメーション中にバックグランドから復帰する場合などに進捗表示などを更新する
        if (walkStatus() != null && weeklyInfo != null) {
            // Only the host's current page relabels; a pending header animation or a count-up
            // still marked running makes the labels count up again.
            if (walkStatus().isCurrentPage(page)) {
                boolean achieved = walkStatus().isStepAnimationPending(weeklyInfo.start)
                    || this.animating;
                updateProgressView(achieved, false);
            }
        }
        if (shouldStartTimer()) {
            startStepTimer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // page defaults to 0 when the arguments lack it, which leaves click and touch handling
        // off.
        int page = 0;
        if (bundle != null && bundle.containsKey("page")) {
            page = bundle.getInt("page");
            walkInfo = bundle.getParcelable("walk_info");
            weeklyInfo = bundle.getParcelable("weekly_info");
        }
        bindViews(view, page);

        // Set after binding, so guarded methods never see half-bound views.
        viewReady = true;
    }

    private void scaleWalkMan() {
        Logger3.log("adjust walk man");
        Rect screenSize = new Rect();
        getActivity().getWindowManager().getDefaultDisplay().getRectSize(screenSize);
        int width = screenSize.width();
        if (width == 0) {
            Logger3.log("Failed to get window width");
            return;
        }

        // The scale is the screen width times 0.09791667 over the walker's intrinsic width. For
        // example, 1080 px and 150 px give about 0.705, and a stroke width of 20 becomes 14.
        float scale = width * 0.09791667f / walkAnimationView.getDrawable().getIntrinsicWidth();
        float strokeWidth = progressView.getStrokeWidth();

        // NOTE: never scale the images up
        if (scale <= 1.0f) {
            walkAnimationView.setScaleX(scale);
            walkAnimationView.setScaleY(scale);
            progressTextArea.setScaleX(scale);
            progressTextArea.setScaleY(scale);
            progressView.setStrokeWidth((int) (strokeWidth * scale));
        }
    }

    /**
     * progressArea and walkAnimationView fade out while the completion view fades in; showViews
     * later does the reverse.
     */
    private void startCompleteAnimation() {
        completeAnimationView.setVisibility(View.VISIBLE);
        progressArea.setVisibility(View.VISIBLE);
        walkAnimationView.setVisibility(View.VISIBLE);
        progressArea.startAnimation(fadeOutAnimation);
        walkAnimationView.startAnimation(fadeOutAnimation);
        completeAnimationView.startAnimation(fadeInAnimation);
    }

    public class StepTimerTask extends TimerTask {
        private void checkGoal() {
            if (page == 3) {
                updateProgressView(false, true);
            }
        }

        @Override
        public void run() {
            // Runs on the Timer's thread, so the animated flip is posted to the UI thread. Once
            // the fragment is detached, getActivity returns null and the run is skipped.
            Activity act = getActivity();
            if (act != null) {
                act.runOnUiThread(this::checkGoal);
            }
        }
    }
}
