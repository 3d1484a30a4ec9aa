/*
 * Shows one team challenge in progress: the team name, a member list, a progress circle whose
 * centre text alternates between a running total and a day count, and pager arrows. A one-member
 * team instead gets a tutorial cover with an invite button and an optional hint. The
 * TeamChallengeInfoVO comes in through the constructor, and setPager must be called before
 * onCreateView, which reads the pager's adapter. The centre text loops: refreshCounts writes the
 * total and starts the day fade set, whose end calls updateDayTitle, which starts the total fade
 * set, whose end calls refreshCounts again. onStop detaches both sets and onStart restarts the
 * loop.
 */
package jp.co.galrevik.vmapp.ui.challenge.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.galrevik.vmapp.api.model.challenge.ChallengeInfo;
import jp.co.galrevik.vmapp.api.model.challenge.MemberInfo;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeInfoVO;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeInviteCodeVO;
import jp.co.galrevik.vmapp.api.model.challenge.TimeInfo;
import jp.co.galrevik.vmapp.common.ChallengeHintLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.challenge.TeamChallengeTeamManageActivity;
import jp.co.galrevik.vmapp.ui.challenge.TeamChallengeTeamRankActivity;
import jp.co.galrevik.vmapp.ui.common.CircleView;
import jp.co.galrevik.vmapp.ui.common.GlideImageView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;
import jp.co.galrevik.vmapp.ui.walk.TeamChallengeActivityBase;

import unnamed.ApiEndpoints;
import unnamed.BaseDialogFragment3;
import unnamed.ChallengeQrDialog;
import unnamed.Logger;
import unnamed.PayListener;
import unnamed.TeamChallengeFragment;
import unnamed.TeamMemberAdapter;

/**
 * Also serves as a PayListener, reporting through isStateResumed whether the fragment is resumed.
 */
public class TeamChallengeChallengingFragment extends Fragment implements PayListener {
    /**
     * Taken from teamChallengeInfo in onCreateView; it supplies the team name, the start and
     * achieve dates and the challenge count used in the texts.
     */
    public ChallengeInfo challengeInfo;
    public TextView subTitle;
    /**
     * The three stacked lines in the circle centre. updateTotalText and updateDayTitle each
     * rewrite all three, so whichever ran last decides what is shown.
     */
    public TextView firstCircleText;
    public TextView secondCircleText;
    public TextView thirdCircleText;
    /**
     * Rebuilt on every manage click from the members whose role is not 0, then handed to the
     * management screen.
     */
    public List<MemberInfo> joinedMemberList;
    /**
     * Receives team exit, reload and error reports. It may stay null, which onActivityResult
     * tolerates but handleInviteCodeResult does not.
     */
    public TeamChallengeFragment callback;

    public TeamChallengeInfoVO teamChallengeInfo;
    /**
     * The list returned by the VO, read by updateTotalText, setupCircle and onManageClick; the
     * adapter gets its own copy instead.
     */
    public List<MemberInfo> memberInfoList;

    /**
     * Supplied through setPager, not found in rootView. onCreateView and the arrow handlers read
     * its adapter, so both must be in place before the view is created.
     */
    public ViewPager pager;
    public RecyclerView progressList;

    /**
     * Null until onCreateView finds it, which is why hideArrows checks before use.
     */
    @Nullable
    public ImageView leftButton;

    @Nullable
    public ImageView rightButton;

    public View rootView;

    /**
     * Read only in onCreateView's one-member branch, so the setters must run before the view is
     * created; the create-team hint wins if both flags are true.
     */
    public Boolean showCreateTeamHint = false;
    public Boolean showAlreadyJoinedHint = false;

    /**
     * Set by showHint; removeHintView needs both fields, so it only works after a hint has been
     * shown.
     */
    public ChallengeHintLayout hintLayout;
    public FrameLayout hintContainer;

    /**
     * Non-null while the day phase of the centre-text cycle is live. cancelDayAnimation clears it,
     * and the delayed callbacks check it before advancing the cycle.
     */
    public AnimatorSet dayAnimatorSet;

    public AnimatorSet totalAnimatorSet;

    /**
     * Latest value from the CircleView listener, starting at 0. updateTotalText never shows more
     * than this, so the displayed total climbs with the circle.
     */
    public int circleProgress;

    /**
     * Leaves teamChallengeInfo null, so a fragment built this way renders an empty View.
     */
    public TeamChallengeChallengingFragment() {

    }

    public TeamChallengeChallengingFragment(TeamChallengeInfoVO teamChallengeInfoVO) {
        this.teamChallengeInfo = teamChallengeInfoVO;
    }

    /**
     * The empty Bundle keeps getArguments non-null in onCreateView; the ranking flag reads false
     * unless the caller adds it.
     */
    public static TeamChallengeChallengingFragment newInstance(TeamChallengeInfoVO teamChallengeInfoVO) {
        TeamChallengeChallengingFragment teamChallengeChallengingFragment = new TeamChallengeChallengingFragment(teamChallengeInfoVO);
        teamChallengeChallengingFragment.setArguments(new Bundle());
        return teamChallengeChallengingFragment;
    }

    /**
     * Does nothing, but registering it as a click listener makes the cover clickable, so taps on
     * the cover do not reach the views beneath it.
     */
    public static void onCoverClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter gets this separate list rather than the VO's own list; it stays empty when
        // the VO has no member list.
        List<MemberInfo> memberViewList = new ArrayList<>();
        if (teamChallengeInfo != null) {
            challengeInfo = teamChallengeInfo.getChallengeInfo();
            memberInfoList =  teamChallengeInfo.getMemberInfoList();
        } else {
            // Nothing below can run without data, since every text depends on challengeInfo.
            return new View(getContext());
        }

        if (memberInfoList!= null) {
            memberViewList.addAll(memberInfoList);
        }

        rootView = inflater.inflate(R.layout.fragment_team_challenge_challenging, container, false);
        ImageView helpButton = rootView.findViewById(R.id.createTeamHelpId);
        // A screen reader reaches the help button after the team tab icon.
        helpButton.setAccessibilityTraversalAfter(R.id.tabIconTeam);
        // A team with exactly one member shows the tutorial cover instead of the challenge
        // content. Any other member count shows the content and hides the help button with
        // INVISIBLE, which keeps its space.
        if (teamChallengeInfo == null || teamChallengeInfo.getMemberInfoList().size() != 1) {
            LinearLayout halfCoverLayout = rootView.findViewById(R.id.halfCoverAreaId);
            halfCoverLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.teamChallengeTutorial).setVisibility(View.GONE);
            rootView.findViewById(R.id.teamChallengeContent).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.listTitleId).setVisibility(View.GONE);
            helpButton.setVisibility(View.INVISIBLE);
        } else {
            LinearLayout halfCoverLayout = rootView.findViewById(R.id.halfCoverAreaId);
            halfCoverLayout.setVisibility(View.VISIBLE);
            String tutorialUrl = ApiEndpoints.getTutorialImageUrl();
            GlideImageView tutorial = rootView.findViewById(R.id.teamChallengeTutorial);
            tutorial.loadImage(tutorialUrl, R.mipmap.challenge_team_tutorial);
            tutorial.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.teamChallengeContent).setVisibility(View.GONE);
            halfCoverLayout.setOnClickListener(view -> onCoverClick(view));

            TouchScaleLayout touchScaleLayout = rootView.findViewById(R.id.halfAreaAddFriendId);
            touchScaleLayout.setOnClickListener(view -> onInviteClick(view));
            // The hint is attached to the half back area; the create-team hint shows the pointer
            // triangle, the already-joined hint does not.
            if (showCreateTeamHint) {
                showHint(VmApp.getAppContext().getString(R.string.strChallengeHintCreateTeam),R.id.halfBackAreaId,true);
            } else if (showAlreadyJoinedHint) {
                showHint(VmApp.getAppContext().getString(R.string.strChallengeHintAlreadyJoinedTeam),R.id.halfBackAreaId,false);
            }

            helpButton.setOnClickListener(view -> onHelpClick(view));
        }

        ImageView memberManage = rootView.findViewById(R.id.teamManagerId);
        ImageView rank = rootView.findViewById(R.id.teamRankId);

        // Manage and rank entry points exist only when there is team data; otherwise they are
        // removed from the layout.
        if(teamChallengeInfo != null) {
            memberManage.setOnClickListener(view -> onManageClick(view));
            rank.setOnClickListener(view -> onRankClick(view));
        } else {
            memberManage.setVisibility(View.GONE);
            rank.setVisibility(View.GONE);
        }

        TextView teamName = rootView.findViewById(R.id.teamName);
        teamName.setText(challengeInfo.getTeamName());

        progressList = rootView.findViewById(R.id.progress);
        progressList.setLayoutManager(new LinearLayoutManager(getActivity()));
        TeamMemberAdapter adapter = new TeamMemberAdapter(
                getActivity(),
                memberViewList,
                getActivity().getApplicationContext());

        // History takes precedence: a finished challenge gets the limited adapter even for role 2,
        // and only role 2 on a live challenge gets editing.
        if (teamChallengeInfo.isHistory()) {
            adapter.setLimited(true);
        } else if (teamChallengeInfo.getUserRole() == 2) {
            adapter.setEditing(true);
        }
        adapter.setFragment(this);
        progressList.setAdapter(adapter);
        progressList.setFocusable(false);

        // These must be found before refreshCounts, which writes to all three.
        firstCircleText = rootView.findViewById(R.id.firstCircleTextId);
        secondCircleText = rootView.findViewById(R.id.secondCircleTextId);
        thirdCircleText = rootView.findViewById(R.id.thirdCircleTextId);

        // Starts the centre-text cycle, showing the total first and then running the day fade set.
        refreshCounts();

        // From here on, circle progress callbacks rewrite the total text through onCircleProgress.
        setupCircle();

        leftButton = rootView.findViewById(R.id.leftButtonId);
        leftButton.setOnClickListener(view -> onPrevClick(view));

        rightButton = rootView.findViewById(R.id.rightButtonId);
        rightButton.setOnClickListener(view -> onNextClick(view));

        // Keeps the arrows matched to the page the pager shows.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Logger.log("onPageScrolled. Position: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Logger.log("onPageSelected. Position: " + position);

                // First page hides the left arrow, last page hides the right one, and a single
                // page hides both. For three pages, position 1 shows both arrows and position 2
                // only the left one.
                if (position == 0) {
                    if (pager.getAdapter().getCount() == 1) {
                        leftButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                    } else {
                        leftButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == pager.getAdapter().getCount()-1) {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.GONE);
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Re-applies the same rule when scrolling settles or stops, using the pager's
                // current item, so the arrows follow the page the pager actually lands on.
                if (state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_IDLE) {
                    int pagerCurrentItem = pager.getCurrentItem();
                    if (pagerCurrentItem == 0) {
                        if (pager.getAdapter().getCount() == 1) {
                            leftButton.setVisibility(View.GONE);
                            rightButton.setVisibility(View.GONE);
                        } else {
                            leftButton.setVisibility(View.GONE);
                            rightButton.setVisibility(View.VISIBLE);
                        }
                    } else if (pagerCurrentItem == pager.getAdapter().getCount()-1) {
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.GONE);
                    } else {
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Initial arrows. The single-page test comes first because a lone page at index 0 is also
        // the last index, and it must hide both arrows.
        if (pager.getAdapter().getCount() == 1){
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else if (pager.getCurrentItem() == pager.getAdapter().getCount() -1 ) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else if (pager.getCurrentItem() == 0) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
        }

        // Fills the subtitle with the challenge count and the goal of 100.
        resetProgressText();

        // getYearMonth returns an empty string only when parsing today's date fails, so the rank
        // screen opens whenever the caller set the ranking flag.
        if (getArguments().getBoolean(ChallengeActivity.CHALLENGE_RANKING_EXTRA) && !getYearMonth().equals("")) {
            startActivity(new Intent(getActivity(), TeamChallengeTeamRankActivity.class));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Chooses one of three fixed labels: history, a live challenge with one member, or a live
        // challenge with several. Nothing is attached while the fragment has no activity or no
        // data.
        if (getActivity() != null && teamChallengeInfo != null) {
            if (!teamChallengeInfo.isHistory()) {
                if (teamChallengeInfo.getMemberInfoList().size() == 1) {
                    VmApp.getInstance().attachDataStore(getActivity(), "\u30c1\u30fc\u30e0\u30c1\u30e3\u30ec\u30f3\u30b8 - \u30c1\u30fc\u30e0\u4f5c\u6210\u6e08\u30e1\u30f3\u30d0\u30fc\u672a\u53c2\u52a0");
                } else {
                    VmApp.getInstance().attachDataStore(getActivity(), "\u30c1\u30fc\u30e0\u30c1\u30e3\u30ec\u30f3\u30b8 - \u30c1\u30e3\u30ec\u30f3\u30b8\u4e2d");
                }
            } else {
                VmApp.getInstance().attachDataStore(getActivity(), "\u30c1\u30fc\u30e0\u30c1\u30e3\u30ec\u30f3\u30b8 - \u30c1\u30e3\u30ec\u30f3\u30b8\u5c65\u6b74");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Restarts the title cycle that onStop stopped.
        if (rootView != null && dayAnimatorSet == null && totalAnimatorSet == null) {
            // Both fields are null only after onStop detached them. On the first start,
            // onCreateView's refreshCounts has already set dayAnimatorSet, so no second cycle is
            // started.
            refreshCounts();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaching both sets stops the loop from advancing while the fragment is not visible.
        cancelDayAnimation();
        cancelTotalAnimation();
    }

    /**
     * Cancels any previous day set first, so only one day listener is live. When the new set ends,
     * the title switches to the day count, padded out to at least 3000 ms after the start.
     */
    public final void startDayAnimation() {
        cancelDayAnimation();

        dayAnimatorSet = createFadeAnimator();
        dayAnimatorSet.addListener(new Animator.AnimatorListener() {
            // Wall-clock times around one run of the set; their difference decides whether the
            // switch must wait.
            long startTime;
            long endTime;

            @Override
            public void onAnimationStart(Animator animator) {
                startTime = System.currentTimeMillis();
                // Posted on the main looper, so it runs on the UI thread once the 500 ms appear
                // part of the set has had its time.
                new Handler(Looper.getMainLooper()).postDelayed(() -> fadeIn(), 500);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                endTime = System.currentTimeMillis();
                long elapsed = endTime - startTime;

                // The set is built to run about 3500 ms, so this branch covers an end that arrives
                // early, such as when the system animator duration scale is zero. For example, an
                // elapsed time of 1200 ms waits another 1800 ms before switching.
                if (elapsed < 3000) {
                    animator.pause();
                    new Handler(Looper.getMainLooper())
                            .postDelayed(() -> continueAfterPause(), 3000 - elapsed);
                } else {
                    // A null field means cancelDayAnimation ran, so the cycle stops here.
                    if (dayAnimatorSet != null) {
                        updateDayTitle();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            private void fadeIn() {
                View alphaAreaView = rootView.findViewById(R.id.fadeInOutAreaId);
                // Restores only a fully faded area; a partly faded one is left to the animators.
                if (alphaAreaView.getAlpha() == 0) {
                    alphaAreaView.setAlpha(1);
                }
            }

            private void continueAfterPause() {
                // Re-checks the field because the fragment may have stopped during the delay.
                if (dayAnimatorSet != null) {
                    updateDayTitle();
                }
            }
        });
        dayAnimatorSet.start();
    }

    /**
     * Mirrors startDayAnimation for the total phase. Its end calls refreshCounts, which writes the
     * total and starts the day phase again, closing the loop.
     */
    public final void startTotalAnimation() {
        cancelTotalAnimation();

        totalAnimatorSet = createFadeAnimator();
        totalAnimatorSet.addListener(new Animator.AnimatorListener() {
            long startTime;
            long endTime;

            @Override
            public void onAnimationStart(Animator animator) {
                startTime = System.currentTimeMillis();
                new Handler(Looper.getMainLooper()).postDelayed(() -> fadeIn(), 500);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                endTime = System.currentTimeMillis();
                long elapsed = endTime - startTime;

                // Same padding as the day phase: an end before 3000 ms waits out the remainder
                // before the total is rewritten.
                if (elapsed < 3000) {
                    animator.pause();
                    new Handler(Looper.getMainLooper())
                            .postDelayed(() -> continueAfterPause(), 3000 - elapsed);
                } else {
                    // A null field means cancelTotalAnimation ran, so the loop ends here.
                    if (totalAnimatorSet != null) {
                        refreshCounts();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            private void fadeIn() {
                View alphaAreaView = rootView.findViewById(R.id.fadeInOutAreaId);
                if (alphaAreaView.getAlpha() == 0) {
                    alphaAreaView.setAlpha(1);
                }
            }

            private void continueAfterPause() {
                if (totalAnimatorSet != null) {
                    refreshCounts();
                }
            }
        });

        totalAnimatorSet.start();
    }

    /**
     * Removes the listeners and drops the reference without cancelling the set. A running set
     * still finishes its alpha change but no longer advances the cycle, and delayed posts that
     * check the field see null.
     */
    public final void cancelTotalAnimation() {
        if (totalAnimatorSet != null) {
            totalAnimatorSet.removeAllListeners();
            totalAnimatorSet = null;
        }
    }

    /**
     * Same detachment for the day phase; a later startDayAnimation builds a fresh set.
     */
    public final void cancelDayAnimation() {
        if (dayAnimatorSet != null) {
            dayAnimatorSet.removeAllListeners();
            dayAnimatorSet = null;
        }
    }

    /**
     * Entry point of the loop, also used by onStart to restart it.
     */
    public void refreshCounts() {
        updateTotalText();
        startDayAnimation();
    }

    /**
     * Switches the centre text to the day count and the date range, then starts the total phase.
     */
    public void updateDayTitle() {
        firstCircleText.setText(VmApp.getAppContext().getString(R.string.strChallengeDayTitle));
        firstCircleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

        // Stays 0 if either date fails to parse, including a null start date, so the line then
        // reads 0 plus the unit.
        long diffDate= 0;
        String startDate = challengeInfo.getStartDate();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            Date fromDate = sdf.parse(startDate);
            // With team data the count runs to today; without it, to the achieve date.
            Date toDate = teamChallengeInfo != null ? sdf.parse(getToday()) : sdf.parse(challengeInfo.getAchieveDate());
            diffDate = toDate.getTime() - fromDate.getTime();
            // Whole days between the dates, counting the start day: a start three days before
            // today gives 3 + 1 = 4. Rounding instead of truncating keeps an offset of an hour
            // from dropping a day.
            diffDate = Math.round(diffDate / (1000d * 24 * 60 * 60)) + 1;

        } catch (Exception e){
            Logger.log("displayTimeView Exception");
        }
        String numDayString = diffDate + VmApp.getAppContext().getString(R.string.strChallengeDayUnit);
        SpannableString spannableNumDayString = new SpannableString(numDayString);
        // Only the digits are enlarged threefold and set in the Oswald face; for 12 the span
        // covers indices 0 to 2.
        spannableNumDayString.setSpan(new RelativeSizeSpan(3f), 0, ("" + diffDate).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The font is loaded from assets on every call.
        Typeface segoeui = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
        spannableNumDayString.setSpan(new CustomTypefaceSpan("", segoeui), 0, ("" + diffDate).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondCircleText.setText(spannableNumDayString);
        // A missing start date clears the range line.
        if(startDate == null){
            thirdCircleText.setText("");
        }
        else if(teamChallengeInfo != null) {
            String language = VmApp.getAppContext().getString(R.string.language_code);
            SpannableString localeDateString;

            // Chinese and English put the label before the date, while Korean and every other code
            // put it after. In each case only the label is shrunk to 0.6.
            if (language.equals("zh-CN")) {
                localeDateString = new SpannableString(VmApp.getAppContext().getString(R.string.strChallengingMiddleFromTo) + startDate);
                localeDateString.setSpan(new RelativeSizeSpan(0.6f), 0, VmApp.getAppContext().getString(R.string.strChallengingMiddleFromTo).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (language.equals("en")) {
                localeDateString = new SpannableString(VmApp.getAppContext().getString(R.string.strChallengingMiddleFromTo) + startDate);
                localeDateString.setSpan(new RelativeSizeSpan(0.6f), 0, VmApp.getAppContext().getString(R.string.strChallengingMiddleFromTo).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (language.equals("ko")) {
                localeDateString = new SpannableString(startDate + VmApp.getAppContext().getString(R.string.strChallengingMiddleFromTo));
                localeDateString.setSpan(new RelativeSizeSpan(0.6f), startDate.length(), (startDate + VmApp.getAppContext().getString(R.string.strChallengingMiddleFromTo)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                localeDateString = new SpannableString(startDate + VmApp.getAppContext().getString(R.string.strChallengingMiddleFromTo));
                localeDateString.setSpan(new RelativeSizeSpan(0.6f), startDate.length(), (startDate + VmApp.getAppContext().getString(R.string.strChallengingMiddleFromTo)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The Oswald face covers the whole line, label included.
            localeDateString.setSpan(new CustomTypefaceSpan("", segoeui), 0, localeDateString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            thirdCircleText.setText(localeDateString);
        }
        else{
            // Without team data the line shows the start and achieve dates joined by a dash, all
            // in Oswald.
            SpannableString dateString = new SpannableString(String.format("%s - %s", startDate, challengeInfo.getAchieveDate()));
            dateString.setSpan(new CustomTypefaceSpan("", segoeui), 0, String.format("%s - %s", startDate, challengeInfo.getAchieveDate()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            thirdCircleText.setText(dateString);
        }
        thirdCircleText.setTextColor(VmApp.getInstance().getColor(R.color.black));
        // Hands over to the total phase, which calls refreshCounts after its fade.
        startTotalAnimation();
    }

    public final void onInviteClick(View view){
        loadInviteCode();
    }

    /**
     * Requires the host activity to be a ChallengeActivity. The activity fetches the code for this
     * team name; this callback receives the result and the dialog's actions.
     */
    public void loadInviteCode() {
        ChallengeActivity challengeActivity = (ChallengeActivity) getActivity();
        challengeActivity.requestInviteCode(challengeInfo.getTeamName(), new TeamChallengeActivityBase.InviteCodeCallback() {
            @Override
            public void onInviteCodeReceived(TeamChallengeInviteCodeVO inviteCodeVO) {
                handleInviteCodeResult(inviteCodeVO);
            }
            @Override
            public void onResult(BaseDialogFragment3 dialog, int action) {
                // Action 1 passes the QR dialog's content to the activity's share method, and
                // action 2 recreates the host activity. Other actions are ignored.
                if (action == 1) {
                    ChallengeActivity challengeActivity = (ChallengeActivity) getActivity();
                    ChallengeQrDialog qrDialog = (ChallengeQrDialog)dialog;
                    challengeActivity.shareInviteCodeToLine(qrDialog.getContent());
                } else if (action == 2) {
                    if (getActivity() != null) {
                        getActivity().recreate();
                    }
                }
            }
        });
    }

    /**
     * Reason code 101 reports the team as exited with role 0, and code 102 reloads the challenge;
     * any other code does nothing. callback must be set, because it is used here without a null
     * check.
     */
    public final void handleInviteCodeResult(TeamChallengeInviteCodeVO teamChallengeInviteCodeVO) {
        if (teamChallengeInviteCodeVO.getReason().getCode().equals("101")) {
            callback.onTeamExited(0, true);
        } else if (teamChallengeInviteCodeVO.getReason().getCode().equals("102")) {
            callback.reloadChallengeInfo();
        }
    }

    public final void onHelpClick(View view) {
        Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
        intent.putExtra("url",  ApiEndpoints.getTeamChallengeHelpUrl());
        // The title goes in as a string resource id, an int, not as text.
        intent.putExtra("title",  R.string.strChallengeHelpTitle);
        getActivity().startActivity(intent);
    }

    /**
     * Sends only the members whose role is not 0, plus the user's role and the team name, and
     * waits for the result under request code 100.
     */
    public final void onManageClick(View view) {
        joinedMemberList = new ArrayList<>();
        for (int i = 0; i < memberInfoList.size(); i++) {
            if (memberInfoList.get(i).getRole() != 0) {
                joinedMemberList.add(memberInfoList.get(i));
            }
        }

        Intent intent = new Intent(getActivity(), TeamChallengeTeamManageActivity.class);
        intent.putExtra("list", (Serializable) joinedMemberList);
        if (teamChallengeInfo != null) {
            intent.putExtra("role", teamChallengeInfo.getUserRole());
            intent.putExtra("teamName", teamChallengeInfo.getChallengeInfo().getTeamName());
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only request 100 with data. The five extras are tested in order and the first
        // one equal to "Success" wins. Exit success forwards the returned role (default 0) with
        // true, no-team exits with role 0 and false, a role change reloads, and the two error
        // extras forward codes 101 and 102. Without a callback the result is dropped.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && data != null && data.getStringExtra("ExitTeamSuccess") != null
                && data.getStringExtra("ExitTeamSuccess").equals("Success")) {
            if (callback != null) {
                callback.onTeamExited(data.getIntExtra("role", 0), true);
            }

        } else if (requestCode == 100 && data != null && data.getStringExtra("HaveNoTeamFromManagement") != null
                && data.getStringExtra("HaveNoTeamFromManagement").equals("Success")) {
            if (callback != null) {
                callback.onTeamExited(0, false);
            }

        } else if (requestCode == 100 && data != null && data.getStringExtra("MemberRoleFromManagement") != null
                && data.getStringExtra("MemberRoleFromManagement").equals("Success")) {
            if (callback != null) {
                callback.reloadChallengeInfo();
            }

        } else if (requestCode == 100 && data != null && data.getStringExtra("HaveNoTeam101FromManagement") != null
                && data.getStringExtra("HaveNoTeam101FromManagement").equals("Success")) {
            if (callback != null) {
                callback.onTeamError("101");
            }

        } else if (requestCode == 100 && data != null && data.getStringExtra("HaveNoTeam102FromManagement") != null
                && data.getStringExtra("HaveNoTeam102FromManagement").equals("Success")) {
            if (callback != null) {
                callback.onTeamError("102");
            }
        }
    }

    /**
     * Opens the team ranking screen without extras.
     */
    public final void onRankClick(View view) {
        Intent intent = new Intent(getActivity(), TeamChallengeTeamRankActivity.class);
        startActivity(intent);
    }

    /**
     * Clamped at 0, so pressing on the first page stays there.
     */
    public final void onPrevClick(View view) {
        pager.setCurrentItem(Math.max(pager.getCurrentItem()-1, 0), true);
    }

    /**
     * Clamped at the last index: with 4 pages, index 3 stays at 3.
     */
    public final void onNextClick(View view) {
        pager.setCurrentItem(Math.min(
                pager.getCurrentItem()+1, pager.getAdapter().getCount()-1), true);
    }

    /**
     * Stores the progress even while detached. The text update goes through runOnUiThread and is
     * skipped when there is no activity.
     */
    public final void onCircleProgress(int progress) {
        circleProgress = progress;

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                updateTotalText();
            });
        }
    }

    public final void removeHintView(){

        hintContainer.removeView(hintLayout);
    }

    /**
     * Writes the total phase of the centre text, with the number capped by the circle's current
     * progress.
     */
    public final void updateTotalText(){
        String totalString = VmApp.getAppContext().getString(R.string.strChallengeteam_total);
        SpannableString localeTotalString = new SpannableString(totalString);
        Typeface segoeui = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
        localeTotalString.setSpan(new CustomTypefaceSpan("", segoeui), 0, VmApp.getAppContext().getString(R.string.strChallengeteam_total).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        firstCircleText.setText(localeTotalString );
        firstCircleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        int circleTotal = 0;

        // Total purchases across all members, then capped by circleProgress: members with 30 and
        // 25 give 55, and with circleProgress at 40 the line shows 40.
        for(int i = 0; i < memberInfoList.size(); i++){
            circleTotal += memberInfoList.get(i).getPurchaseNumber();
        }
        if(circleProgress < circleTotal){
            circleTotal = circleProgress;
        }
        String numDayString = circleTotal + VmApp.getAppContext().getString(R.string.strChallengeUnit);
        SpannableString spannableNumDayString = new SpannableString(numDayString);
        spannableNumDayString.setSpan(new RelativeSizeSpan(3f), 0, ("" + circleTotal).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableNumDayString.setSpan(new CustomTypefaceSpan("", segoeui), 0, ("" + circleTotal).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondCircleText.setText(spannableNumDayString);
        thirdCircleText.setText(VmApp.getAppContext().getString(R.string.strChallengingGoalNum));
        thirdCircleText.setTextColor(VmApp.getInstance().getColor(R.color.numberGray));

        // The same total goes into the content description, so screen readers hear the number.
        View hundredDescription = rootView.findViewById(R.id.hundredDescription);
        hundredDescription.setContentDescription(
                String.format(VmApp.getAppContext().getString(R.string.hundredDescription), circleTotal));
    }

    /**
     * A count of 0 switches to the shorter subtitle without the count.
     */
    public final void resetProgressText(){
        subTitle = rootView.findViewById(R.id.subTitleId);
        int start = challengeInfo.getChallengeCount();
        int end = 100;
        if (start == 0){
            updateZeroChallengeSubTitle();
        } else{
            String startString = VmApp.getAppContext().getString(R.string.strChallengingContentStart);
            String middleString = VmApp.getAppContext().getString(R.string.strChallengingContentMid);
            // The count and the goal 100 are bold, Oswald and doubled in size. Span ends come from
            // measuring the joined prefixes: with a start string of length 5 and a count of 3, the
            // count span covers 5 to 6.
            String totalString = startString + start + middleString + end + VmApp.getAppContext().getString(R.string.strChallengingContentEnd);
            SpannableString localeTotalString = new SpannableString(totalString);
            Typeface segoeui = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");

            localeTotalString.setSpan(new StyleSpan(Typeface.BOLD), startString.length(), (startString + start).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            localeTotalString.setSpan(new CustomTypefaceSpan("", segoeui), startString.length(), (startString + start).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            localeTotalString.setSpan(new RelativeSizeSpan(2f), startString.length(), (startString + start).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            localeTotalString.setSpan(new StyleSpan(Typeface.BOLD), (startString + start + middleString).length(), (startString + start + middleString + end).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            localeTotalString.setSpan(new CustomTypefaceSpan("", segoeui), (startString + start + middleString).length(), (startString + start + middleString + end).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            localeTotalString.setSpan(new RelativeSizeSpan(2f),  (startString + start + middleString).length(), (startString + start + middleString + end).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            subTitle.setText(localeTotalString);

        }
    }

    /**
     * Shows only the goal 100 and the end string, with just the three digits styled.
     */
    public final void updateZeroChallengeSubTitle(){
        subTitle = rootView.findViewById(R.id.subTitleId);
        int end = 100;
        String totalString = end + VmApp.getAppContext().getString(R.string.strChallengingContentEnd);
        SpannableString localeTotalString = new SpannableString(totalString);
        Typeface segoeui = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");

        localeTotalString.setSpan(new StyleSpan(Typeface.BOLD), 0, (end + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        localeTotalString.setSpan(new CustomTypefaceSpan("", segoeui), 0, (end + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        localeTotalString.setSpan(new RelativeSizeSpan(2f), 0, (end + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        subTitle.setText(localeTotalString);
    }

    /**
     * At progress 100 this shows the success animation and the complete icon. Any other value
     * hides the animation with INVISIBLE, keeping its space, and shows the playing icon.
     * resetProgress is called before the new progress and member list are set.
     */
    public void setupCircle() {
        CircleView circleView = rootView.findViewById(R.id.circle);

        circleView.setCircleViewListener(this::onCircleProgress);
        circleView.resetProgress();

        int progress = teamChallengeInfo.getProgress();

        if (progress == 100) {
            rootView.findViewById(R.id.successAnimationId).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.successAnimationId).setVisibility(View.INVISIBLE);
        }

        circleView.setProgress(progress);
        circleView.setMemberInfoList(memberInfoList);

        ImageView challengeAnimation = rootView.findViewById(R.id.challenge_animation);
        if (progress == 100) {
            challengeAnimation.setImageResource(R.mipmap.challenge_team_complete_icon);
        } else {
            challengeAnimation.setImageResource(R.mipmap.challenge_team_playing_icon);
        }
    }

    public TeamChallengeInfoVO getTeamChallengeInfo() {
        return teamChallengeInfo;
    }

    public void setShowAlreadyJoinedHint(boolean showAlreadyJoinedHint) {
        this.showAlreadyJoinedHint = showAlreadyJoinedHint;
    }

    public void setShowCreateTeamHint(Boolean showCreateTeamHint) {
        this.showCreateTeamHint = showCreateTeamHint;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public void setCallback(TeamChallengeFragment callback) {
        this.callback = callback;
    }

    /**
     * The one-element array lets the dismiss lambda refer to the layout being constructed, which
     * it cannot name directly. The lambda runs only later, by which time hintContainer is also
     * set.
     */
    public final void showHint(String content, int backgroundLayout, boolean showTriangle) {
        final ChallengeHintLayout[] shown = new ChallengeHintLayout[1];
        hintLayout = new ChallengeHintLayout(requireActivity(), null, () -> hintContainer.removeView(shown[0]));
        shown[0] = hintLayout;
        hintLayout.setHintContent(content);
        // Without the triangle, the mark is hidden and both the mark and the blank beside it get
        // zero width, so neither takes horizontal space.
        if (!showTriangle){
            hintLayout.findViewById(R.id.hintMarkId).setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams placeHolderLayoutParams =  hintLayout.findViewById(R.id.hintBlankId).getLayoutParams();
            ViewGroup.LayoutParams trianglePlaceLayoutParams = hintLayout.findViewById(R.id.hintMarkId).getLayoutParams();
            placeHolderLayoutParams.width = 0;
            trianglePlaceLayoutParams.width = 0;

        }
        // The container is looked up in rootView, so rootView must already be inflated.
        hintContainer = rootView.findViewById(backgroundLayout);
        hintContainer.addView(hintLayout);
    }

    /**
     * INVISIBLE keeps the arrows' space; the page listener can make them visible again on the next
     * page change.
     */
    public void hideArrows(){
        if(leftButton != null){
            leftButton.setVisibility(View.INVISIBLE);
        }
        if(rightButton != null){
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stay (3000 ms at alpha 1) and appear (500 ms, 0 to 1) both start at once, and fade (1 to 0
     * over 500 ms) starts after both. One run therefore lasts about 3500 ms and ends at alpha 0.
     */
    public final AnimatorSet createFadeAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        View alphaAreaView = rootView.findViewById(R.id.fadeInOutAreaId);
        ObjectAnimator stayAnimator = ObjectAnimator.ofFloat(alphaAreaView,
                "alpha", 1f, 1f).setDuration(3000);
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(alphaAreaView,
                "alpha", 1f, 0f).setDuration(500);
        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(alphaAreaView,
                "alpha", 0f, 1f).setDuration(500);
        animatorSet.play(fadeAnimator).after(stayAnimator).after(appearAnimator);
        return animatorSet;
    }

    /**
     * Today as yyyy/MM/dd in the device's default time zone, the same pattern that updateDayTitle
     * and getYearMonth parse.
     */
    public String getToday() {
        Date date = new Date();
        date.toLocaleString();
        return new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(date);
    }

    /**
     * Applies a Typeface object rather than a family name, so a face loaded from assets can be
     * used in a span.
     */
    public static class CustomTypefaceSpan extends TypefaceSpan {
            public final Typeface typeface;

         public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            typeface = type;
        }

            /**
             * Style bits that the paint's old face had but the new face lacks are faked: an old
             * bold-italic face over a plain one sets fake bold and a -0.25 skew. A null old face
             * counts as plain.
             */
            public static void applyTypeface(Paint paint, Typeface tf) {
                Typeface oldTf = paint.getTypeface();
                int oldStyle = oldTf == null ? 0 : oldTf.getStyle();

                int fake = oldStyle & ~tf.getStyle();
                if ((fake & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
                if ((fake & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);

                paint.setTypeface(tf);
            }

            /**
             * Drawing and measuring both apply the face, so measured widths match what is drawn.
             */
            @Override
            public void updateDrawState(TextPaint ds) {
                applyTypeface(ds, typeface);
            }

            @Override
            public void updateMeasureState(TextPaint paint) {
                applyTypeface(paint, typeface);
            }
        }

    /**
     * Date's getYear counts from 1900 and getMonth from 0, so both are adjusted; month index 0
     * gives "1", without zero padding. Returns an empty string if today's date fails to parse.
     */
    private String getYearMonth() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            Date date = sdf.parse(getToday());
            int year = date.getYear();
            int month = date.getMonth();

            TimeInfo ti = new TimeInfo();
            ti.setYear(""  + (year +1900));
            if (month == 12) {
                ti.setMonth("1");
            } else {
                ti.setMonth(""  + (month + 1));
            }

            return ti.getYear() + "-" + ti.getMonth();

        } catch (Exception e){
            Logger.log("displayTimeView Exception");
            return "";
        }
    }

    public void resetTeamState() {
    }

    public void resetChallengeState() {
    }

    /**
     * Reports the fragment's resumed state to the PayListener side.
     */
    @Override
    public boolean isStateResumed() {
        return isResumed();
    }
}
