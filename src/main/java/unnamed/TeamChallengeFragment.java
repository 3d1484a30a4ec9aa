/*
 * Drives a team challenge screen that shows either a create/join-team view or a swipeable pager of
 * the current challenge plus past challenges. Each resume either sends a pending join code or
 * fetches team detail. The detail is reconciled against the cached selected challenge and the
 * stored team id and count, then a LoadMode picks one of three outcomes: fetch history, show a
 * single page, or fall back to the create-team view. Create, join and error paths all lead back
 * into loadChallengeInfo through loadAfterCreateTeam or loadAfterJoinTeam, which open the progress
 * indicator first. The history cache, team id and count live in shared singletons and are reset
 * together whenever the create-team view is shown.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.challenge.MemberInfo;
import jp.co.galrevik.vmapp.api.model.challenge.ChallengeCommonVO;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeCreateTeamVO;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeHistoryVO;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeInfoVO;
import jp.co.galrevik.vmapp.ar.internal.ui.CodeScanActivity;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.ChallengeHintLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.challenge.fragment.TeamChallengeChallengingFragment;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.tutorial.IndicatorLayout;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

public class TeamChallengeFragment extends Fragment implements PayListener {

    /**
     * Kept from onCreateView so showCreateTeamView can inflate its layout later, so
     * showCreateTeamView cannot run before onCreateView has.
     */
    public LayoutInflater inflater;
    public ViewGroup container;
    /**
     * When true, showChallengeContent opens the pager one page before the last and schedules a
     * slide to the last page. reconcileChallengeInfo sets it when the challenge count changes, and
     * a finished or failed history fetch clears it.
     */
    public boolean autoAdvance = false;
    public enum LoadMode {
        FromNormalPath,
        FromJoinTeam,
        FromJoinTeamError101,
        FromCreateTeam,
        FromCreateTeamError101,
        ReloadChallengeInfo,
    }
    /**
     * One-shot flag set by onTeamExited and onTeamError so the next resumeTeamLoad does not reload
     * and replace the create-team view and hint they just showed; resumeTeamLoad clears it.
     */
    public Boolean skipLoad = false;
    /**
     * While true, onResume skips loading and resumeIfPending performs the load instead; onPause
     * clears it so a deferral does not outlive a pause.
     */
    public Boolean pendingResume = false;
    /**
     * Join code to send on the next resumeTeamLoad in place of a normal load; requestJoinTeam
     * nulls it as soon as the request is issued.
     */
    public String pendingJoinCode;
    public View rootView;
    /**
     * Forwarded to the current-challenge page as its create-team hint flag; only the
     * FromCreateTeam path sets it, and showChallengeContent resets it after use.
     */
    public Boolean isNewTeam = false;
    /**
     * Latest team detail, kept so loadChallengeHistory can pass it to showChallengeContent once
     * the history list is available.
     */
    public TeamChallengeInfoVO challengeInfo;
    public Boolean fromJoin = false;
    /**
     * Forwarded to the current-challenge page as its already-joined hint flag; only the
     * FromJoinTeamError101 path sets it true.
     */
    public Boolean fromJoinError = false;
    /**
     * Read from the arguments in onCreate, handed to the first current-challenge page that is
     * built, then cleared.
     */
    public boolean challengeRanking;

    /**
     * Pages in pager order: history pages first and the current challenge last; replaced on each
     * showChallengeContent and nulled by showCreateTeamView.
     */
    public ArrayList<TeamChallengeChallengingFragment> challengeFragments;
    public View challengeView;
    public ViewPager challengePager;
    public ChallengeHintLayout hintLayout;
    public FrameLayout hintContainer;

    public IndicatorLayout indicatorLayout;

    /**
     * One-shot timer for the delayed slide to the last page in auto-advance mode; the task cancels
     * it when it fires.
     */
    public Timer pageTimer;
    public TimerTask pageTimerTask;

    /**
     * Source of a join for analytics: "webView" is reported as the scan source and recorded as a
     * web view join, and any other non-null value is reported as the other source.
     */
    public String joinSource;
    /**
     * Answers the PayListener contract with the fragment's own resumed state.
     */
    @Override
    public boolean isStateResumed() {
        return isResumed();
    }

    /**
     * Arguments are optional; without them the ranking flag stays false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            challengeRanking = getArguments().getBoolean(ChallengeActivity.CHALLENGE_RANKING_EXTRA, false);
            Logger2.d("isChallengeRanking:" + challengeRanking);
        }
    }
    /**
     * The inflater and container are stored for showCreateTeamView, and the view is inflated
     * without attaching because the framework attaches the returned root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        rootView = inflater.inflate(R.layout.fragment_team_challenge, container, false);

        return rootView;
    }


    /**
     * Clearing the flag here means a deferral requested before a pause does not carry into the
     * next resume.
     */
    @Override
    public void onPause() { super.onPause(); pendingResume = false; }

    @Override
    public void onResume() {
        super.onResume();
        // Opening this screen clears the challenge badge flag and refreshes the activity's
        // newly-arrived mark, even when loading is deferred.
        VmApp.getInstance().setChallengeBadgeNewlyArrived(false);
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).updateNewlyArrivedMark();
        }

        // A deferred resume waits for resumeIfPending; otherwise every resume reloads team data.
        if (pendingResume) return;
        resumeTeamLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only codes "101" and "102" change the screen; any other code leaves it as it is.
     */
    private void handleChallengeError(TeamChallengeInfoVO challengeInfoVo) {
        String code = challengeInfoVo.getReason().getCode();
        // Read before showCreateTeamView, which empties the stored team id; reading it afterwards
        // would always find it empty and never show the "102" hint.
        String teamId = VmApp.getInstance().getChallengeTeamId();
        boolean noTeamId = TextUtils.isEmpty(teamId);

        if (code.equals("101")) {
            showCreateTeamView();
            showHint(VmApp.getAppContext().getString(R.string.strChallengeHintTeamIsRemoved), false);
        }
        else if (code.equals("102")) {
            showCreateTeamView();
            if (!noTeamId) {
                showHint(VmApp.getAppContext().getString(R.string.strChallengeHintMemberExitTeam), false);
            }
        }
    }

    /**
     * Decides whether the cached history still fits the fresh team detail and whether the pager
     * should auto-advance. When a selected challenge is cached and the challenge count differs, it
     * clears the cache, stores the new team id and count, and enables auto-advance. When the count
     * is equal, it still clears the cache if the member lists differ in size or a cached member id
     * is missing from the API list. With no cached selection, the stored count is compared
     * instead.
     */
    public final void reconcileChallengeInfo(TeamChallengeInfoVO challengeInfoVo) {
        // caches
        TeamChallengeCache teamChallengeCache = TeamChallengeCache.getInstance();
        TeamChallengeInfoVO cachedChallengeInfo = teamChallengeCache.getSelectedChallenge();
        int challengeCount = challengeInfoVo.getChallengeInfo().getChallengeCount();
        String teamId = challengeInfoVo.getChallengeInfo().getTeamId();
        VmApp vmApp = VmApp.getInstance();

        if (cachedChallengeInfo != null) {
            // cache exists, compare challengeCount
            if (cachedChallengeInfo.getChallengeInfo().getChallengeCount() != challengeCount) {
                // clear if different
                teamChallengeCache.clearTeamChallenges();
                vmApp.setChallengeTeamId(teamId);
                vmApp.setChallengeCount(challengeCount);
                // Example: cached count 3, API count 4, so the cache is cleared, 4 is stored and
                // the pager opens on the second-to-last page.
                autoAdvance = true;
            } else {
                // case: member left, but didn't count up
                List<MemberInfo> memberInfoList = challengeInfoVo.getMemberInfoList();
                List<MemberInfo> cachedList = cachedChallengeInfo.getMemberInfoList();
                // Besides this size check, each cached member id must appear somewhere in the API
                // list, with two null ids counting as a match; this catches one member leaving and
                // another joining while the count stays the same.
                if (cachedList.size() != memberInfoList.size()) {
                    // clear if different
                    teamChallengeCache.clearTeamChallenges();
                } else {
                    // check member
                    for (int cr = 0; cr < cachedList.size(); cr++) {
                        boolean exist = false;
                        for (int c = 0; c < memberInfoList.size(); c++) {
                            // compare member_ids
                            String cachedMemberId = cachedList.get(cr).getEncryptedMemberId();
                            String apiMemberId = memberInfoList.get(c).getEncryptedMemberId();
                            if ((cachedMemberId == null && apiMemberId == null) || (cachedMemberId != null && cachedMemberId.equals(apiMemberId)))
                                exist = true;
                        }
                        if (!exist) {
                            teamChallengeCache.clearTeamChallenges();
                            break;
                        }
                    }
                }
            }
        } else {
            // no cache
            if (vmApp.getChallengeCount() != challengeCount) {
                // clear if different
                if (vmApp.getChallengeCount() != 0) {
                    // A stored count of 0, as left by showCreateTeamView, leaves nothing to
                    // advance from: stored 0 and API 1 only clears the cache, while stored 2 and
                    // API 3 also enables auto-advance.
                    autoAdvance = true;
                }
                // The team id and count are stored only when the counts differ; equal counts leave
                // cache and settings untouched.
                teamChallengeCache.clearTeamChallenges();
                vmApp.setChallengeTeamId(teamId);
                vmApp.setChallengeCount(challengeCount);
            }
        }
    }

    /**
     * Empty hook run before the pager is rebuilt; subclasses can override it.
     */
    public void clearPreviousContent() { };

    /**
     * Rebuilds the pager from the current challenge and an optional history list, falling back to
     * the create-team view when the challenge or its challenge info is null. History entries are
     * inserted at the front one at a time, so [A, B] becomes pages B, A, current. Expects
     * challengeView to be non-null when it is read.
     */
    public void showChallengeContent(TeamChallengeInfoVO challengeInfo, @Nullable List<TeamChallengeInfoVO> list) {
        // Runs before the null check, so the hook is called even when the create-team view is
        // shown instead.
        prepareView();
        if (challengeInfo == null || challengeInfo.getChallengeInfo() == null){
            showCreateTeamView();
            return;
        }

        // ViewPager を一度クリーンアップ
        if (this.challengePager != null) {
            this.challengePager.setAdapter(null);
            this.challengePager = null;
        }

        clearPreviousContent();

        LinearLayout teamChallengeLayout = this.rootView.findViewById(R.id.teamChallengeId);
        // The pager is looked up inside challengeView, not rootView, because challengeView is what
        // gets added to the content area below.
        this.challengePager = (ViewPager) challengeView.findViewById(R.id.team_challenge_viewpager);

        this.challengeFragments = new ArrayList<>();

        // 最新のデータを元に今回のチャレンジを作成
        TeamChallengeChallengingFragment fragment = TeamChallengeChallengingFragment.newInstance(challengeInfo);
        // ランキング表示フラグを引き継ぐ
        if (challengeRanking) {
            // Only the first build after onCreate passes the ranking flag to its current-challenge
            // page; clearing it stops later rebuilds from passing it again.
            Bundle bundle = new Bundle();
            bundle.putBoolean(ChallengeActivity.CHALLENGE_RANKING_EXTRA, challengeRanking);
            fragment.setArguments(bundle);
            challengeRanking = false;
        }

        // Only the current-challenge page gets this fragment as callback and the two hint flags;
        // history pages get only the pager.
        fragment.setCallback(this);
        fragment.setShowCreateTeamHint(this.isNewTeam);
        fragment.setShowAlreadyJoinedHint(this.fromJoinError);
        challengeFragments.add(fragment);
        fragment.setPager(this.challengePager);

        if (list != null) {
            for (TeamChallengeInfoVO vo : list) {
                if (vo != null && vo.getChallengeInfo() != null) {
                    // setHistory is called on each entry before its page is built, and null
                    // entries or entries without challenge info are skipped.
                    vo.setHistory();
                    // history用の情報を元にこれまでの履歴を作成
                    TeamChallengeChallengingFragment fragmentChallenge = TeamChallengeChallengingFragment.newInstance(vo);
                    // Inserting at index 0 reverses the list and keeps the current challenge at
                    // the end.
                    challengeFragments.add(0, fragmentChallenge);
                    fragmentChallenge.setPager(this.challengePager);
                }
            }
        }

        ChallengePagerAdapter adapter = new ChallengePagerAdapter(getChildFragmentManager(), challengeFragments);
        this.challengePager.setAdapter(adapter);

        int position;
        // Example with two history entries: the count is 3, so the pager opens on index 1, and
        // 5000 ms later it slides to index 2 if it is still on index 1.
        if (autoAdvance ) {
            this.challengePager.setCurrentItem(adapter.getCount() - 2);
            position = adapter.getCount() - 2;

            pageTimer = new Timer();
            pageTimerTask = new TimerTask() {
                private void jumpToLast() {
                    // Jumps only if the user is still on the second-to-last page, so a manual
                    // swipe during the delay is not overridden.
                    if (challengePager.getCurrentItem() == challengePager.getAdapter().getCount() - 2) {
                        challengePager.setCurrentItem(challengePager.getAdapter().getCount() - 1, true);
                    }
                }

                @Override
                public void run() {
                    // run executes on the timer's background thread; cancelling makes the timer
                    // one-shot, and the page change is posted to the UI thread, or dropped when
                    // the fragment is detached.
                    pageTimer.cancel();
                    pageTimerTask.cancel();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> jumpToLast());
                    }
                }
            };
            // Delay in milliseconds before the automatic slide.
            pageTimer.schedule(pageTimerTask, 5000);
        } else {
            this.challengePager.setCurrentItem(adapter.getCount() - 1);
            position = adapter.getCount() - 1;
        }

        // Keeps up to four pages on each side of the current one alive, so nearby pages keep their
        // state while swiping.
        this.challengePager.setOffscreenPageLimit(4);

        this.indicatorLayout = challengeView.findViewById(R.id.team_challenge_indicator_layout);
        // The indicator starts at the same index the pager opened on, second-to-last or last.
        indicatorLayout.setIndicatorCount(adapter.getCount());
        indicatorLayout.setCurrentIndicatorForWhiteBlackground(position);

        // Replaces whatever the content area held, such as the create-team view, with the pager
        // layout.
        teamChallengeLayout.removeAllViews();
        teamChallengeLayout.addView(challengeView);

        // Added to each newly looked-up pager; the listener reads challengeFragments, which was
        // just rebuilt.
        this.challengePager.addOnPageChangeListener(pageChangeListener);

        // One-shot: later rebuilds do not show the create-team hint again.
        this.isNewTeam = false;

        // Records a view event for the mission screen through updateSecureData.
        VmApp.getInstance().updateSecureData("team-challenge-mission", "view", null);
    }

    public void prepareView() { }

    /**
     * Resets the shared team state (cache, team id, count 0, device change date) and replaces the
     * content area with the create/join view, so later loads start from an empty local team. Uses
     * the inflater and container from onCreateView and calls getActivity directly, so it needs a
     * created view and an attached activity.
     */
    public final void showCreateTeamView() {
        TeamChallengeCache teamChallengeCache = TeamChallengeCache.getInstance();
        teamChallengeCache.clearTeamChallenges();
        VmApp.getInstance().setChallengeTeamId("");
        VmApp.getInstance().setChallengeCount(0);
        VmApp.getInstance().setDeviceChangeDate("");

        LinearLayout teamChallengeLayout = this.rootView.findViewById(R.id.teamChallengeId);
        // The old pages and pager are released before the content area is emptied.
        if (this.challengeFragments != null) this.challengeFragments = null;
        if (this.challengePager != null) {
            this.challengePager.setAdapter(null);
            this.challengePager = null;
        }
        teamChallengeLayout.removeAllViews();

        View challengeView = this.inflater.inflate(R.layout.layout_team_challenge_create_team, this.container, false);

        String imgUrl = "";
        // Picks the tutorial image by language code: en, zh-CN and ko each have their own image,
        // and every other code gets the fourth one.
        String language = VmApp.getAppContext().getString(R.string.language_code);
        if (language.equals("en")) {
            imgUrl = "https://contents.vendor.example/images/team_challenge/tutorial/challenge_team_tutorial_en.png";
        }
        else if (language.equals("zh-CN")) {
            imgUrl = "https://contents.vendor.example/images/team_challenge/tutorial/challenge_team_tutorial_ch.png";
        }
        else if (language.equals("ko")) {
            imgUrl = "https://contents.vendor.example/images/team_challenge/tutorial/challenge_team_tutorial_kr.png";
        }
        else {
            imgUrl = "https://contents.vendor.example/images/team_challenge/tutorial/challenge_team_tutorial_jp.png";
        }

        // The bundled mipmap is shown while the remote tutorial image loads.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.challenge_team_tutorial);
        ImageLoader.load(challengeView.findViewById(R.id.createTeamBackImage),
                options,
                imgUrl,
                this.getActivity(),
                this.getActivity().getApplicationContext());
        ((TouchScaleLayout)challengeView.findViewById(R.id.createTeamCreateTeamId)).setOnClickListener((View v) -> {
            onCreateTeamClicked(v);
        });
        ((TouchScaleLayout)challengeView.findViewById(R.id.createTeamJoinTeamId)).setOnClickListener((View v) -> {
            onJoinTeamClicked(v);
        });
        challengeView.findViewById(R.id.createTeamHelpId).setOnClickListener((View v) -> {
            onHelpClicked(v);
        });

        teamChallengeLayout.addView(challengeView);

        if (getActivity() != null) {
            // Attaches this tutorial screen's label to the data store only while an activity is
            // present.
            VmApp.getInstance().attachDataStore(getActivity(), "チームチャレンジ - チュートリアル(概要・ベネフィット)");
        }

        // スクリーンAnalyticsを設定
        AnalyticsTracker.trackScreen(getActivity(), AnalyticsScreen2.CHALLENGE_TUTORIAL);

        // Records a view event for the tutorial through updateSecureData.
        VmApp.getInstance().updateSecureData("team-challenge-tutorial", "view", null);
    }

    /**
     * Hides the arrows while dragging. Once scrolling stops, it syncs the indicator and resets
     * every page: the visible page gets resetTeamState and all others get resetChallengeState. It
     * reads challengeFragments and challengePager, which showChallengeContent sets.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        //スクロールの状態が変化すると呼ばれる
        @Override
        public void onPageScrollStateChanged(int state) {
            // スクロール中
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // Arrows are hidden on every page, not only the visible one, as soon as a drag
                // starts.
                for (int i=0; i<challengeFragments.size(); i++) {
                    TeamChallengeChallengingFragment fragment  = challengeFragments.get(i);
                    fragment.hideArrows();
                }
            }
            // スクロール後
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // The indicator is updated when scrolling settles, because onPageSelected is left
                // empty.
                int curIdx = challengePager.getCurrentItem();
                indicatorLayout.setCurrentIndicatorForWhiteBlackground(curIdx);
                for (int c=0; c<challengeFragments.size(); c++) {
                    if (curIdx == c) challengeFragments.get(c).resetTeamState();
                    else challengeFragments.get(c).resetChallengeState();
                }
            }
        }

        //スクロールすると常に呼ばれる
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        //スクロールした上でページが切り替わると呼ばれる
        @Override
        public void onPageSelected(int position) {
        }
    };

    /**
     * Sends the create-team request under a progress indicator. Result 0 reloads in FromCreateTeam
     * mode; other results go to handleCreateTeamError. Screen tracking and the create event run
     * after every response that reaches the end, including failed results and parse errors.
     */
    public final void requestCreateTeam(String teamName){
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        activity.showProgress();

        TeamApiClient client = new TeamApiClient();
        client.createTeam(teamName, new BaseActivityTask(getActivity(), this) {
            @Override
            public void onResponse(int responseCode, ApiResponse response) {
                // Progress is closed before parsing, so a parse failure does not leave it open;
                // loadAfterCreateTeam reopens it.
                if (TeamChallengeFragment.this.getActivity() == null) return;
                ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();

                try {
                    TeamChallengeCreateTeamVO teamCreateTeamVO = new Gson().fromJson(response.getBody(), TeamChallengeCreateTeamVO.class);
                    if (teamCreateTeamVO.getResult() == 0){
                        loadAfterCreateTeam(true);
                    }
                    else {
                        handleCreateTeamError(teamCreateTeamVO);
                    }
                }
                catch (Exception e) {
                    Logger2.e("createTeamRequest json parse Exception");
                }

                // スクリーンAnalyticsを設定
                AnalyticsTracker.trackScreen(TeamChallengeFragment.this.getActivity(), AnalyticsScreen2.CHALLENGE_CREATE);
                VmApp.getInstance().updateSecureData("team-challenge-created", "create", null);
            }

            @Override
            public void onError(int responseCode, HttpAsyncTask task) {
                if (TeamChallengeFragment.this.getActivity() == null) return;
                // Only 408 and 500 close progress here; the base onError runs for every code.
                if (responseCode == 408 || responseCode == 500) {
                    ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();
                }

                super.onError(responseCode, task);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                if (TeamChallengeFragment.this.getActivity() == null) return;
                // The base maintenance handling runs first, then progress is closed.
                super.onMaintenance(maintenanceType);
                ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();
            }
        });
    }

    /**
     * Shows the current challenge with history, using the cached list when one exists; only with
     * no cached list does it fetch the history, cache it and show it. Expects challengeInfo to be
     * set first, as loadChallengeInfo does for the normal and join modes.
     */
    public final void loadChallengeHistory() {

        // キャッシュがあれば、それを使う
        TeamChallengeCache teamChallengeCache = TeamChallengeCache.getInstance();
        List<TeamChallengeInfoVO> cachedList = teamChallengeCache.getTeamChallenges();
        if (cachedList != null) {
            LinearLayout teamChallengeLayout = this.rootView.findViewById(R.id.teamChallengeId);
            teamChallengeLayout.removeAllViews();
            showChallengeContent(challengeInfo, teamChallengeCache.getTeamChallenges());
            // The join flags are cleared after showChallengeContent has read them, so their hints
            // appear once.
            this.fromJoinError = this.fromJoin = false;

            if (getActivity() != null) {
                ((BaseActivity) getActivity()).finishProgress();
            }
            return;
        } else {
            // キャッシュがなければ、APIから取得
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity == null) return;
            activity.showProgress();

            TeamApiClient client = new TeamApiClient();
            client.fetchProfile(new BaseActivityTask(getActivity(), this) {
                @Override
                public void onResponse(int responseCode, ApiResponse response) {
                    if (TeamChallengeFragment.this.getActivity() == null) return;

                    try {
                        TeamChallengeHistoryVO challengeHistoryInfoVO = new Gson().fromJson(response.getBody(), TeamChallengeHistoryVO.class);
                        // Result 0 caches the list, so later loads skip this request until the
                        // cache is cleared; other results close progress and go to
                        // handleHistoryError.
                        if (challengeHistoryInfoVO.getResult() == 0) {
                            LinearLayout teamChallengeLayout = rootView.findViewById(R.id.teamChallengeId);
                            teamChallengeLayout.removeAllViews();
                            TeamChallengeCache.getInstance().setTeamChallenges(challengeHistoryInfoVO.getChallengeHistoryInfoList());
                            showChallengeContent(challengeInfo, challengeHistoryInfoVO.getChallengeHistoryInfoList());
                        } else {
                            // handle error
                            ((BaseActivity)TeamChallengeFragment.this.getActivity()).finishProgress();
                            handleHistoryError(challengeHistoryInfoVO);
                        }
                        // Cleared after any parsed response, once showChallengeContent has already
                        // read it.
                        autoAdvance = false;
                    }
                    catch (Exception e) {
                        ((BaseActivity)TeamChallengeFragment.this.getActivity()).finishProgress();
                        Logger2.e("getChallengeHistoryInfo json parse Exception");
                    }
                }

                @Override
                public void onError(int responseCode, HttpAsyncTask task) {
                    if (TeamChallengeFragment.this.getActivity() == null) return;
                    if (responseCode == 408 || responseCode == 500) {
                        ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();
                    }

                    super.onError(responseCode, task);
                    autoAdvance = false;
                    // Errors and maintenance also clear auto-advance and the join flags, so they
                    // do not carry into the next build.
                    fromJoinError = fromJoin = false;
                }

                @Override
                public void onMaintenance(MaintenanceType maintenanceType) {
                    if (TeamChallengeFragment.this.getActivity() == null) return;
                    super.onMaintenance(maintenanceType);
                    autoAdvance = false;
                    fromJoinError = fromJoin = false;
                    ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();
                }
            });
        }
    }

    /**
     * Fetches team detail for the stored team id and routes the result by loadMode. It does not
     * open progress itself; every caller shown opens it first. A failed result goes to
     * handleChallengeError and a success without challenge info shows the create-team view.
     */
    public final void loadChallengeInfo(LoadMode loadMode) {

        String localTeamId = VmApp.getInstance().getChallengeTeamId();
        TeamApiClient client = new TeamApiClient();
        client.fetchTeamDetail(localTeamId, new BaseActivityTask(getActivity(), this) {
            @Override
            public void onResponse(int responseCode, ApiResponse response) {
                if (TeamChallengeFragment.this.getActivity() == null) return;

                try {
                    TeamChallengeInfoVO challengeInfoVO = new Gson().fromJson(response.getBody(), TeamChallengeInfoVO.class);
                    boolean apiSuccess = (challengeInfoVO.getResult() == 0);
                    boolean noChallengeInfo = (challengeInfoVO.getChallengeInfo() == null);

                    if (!apiSuccess) {
                        // error handling
                        ((BaseActivity)TeamChallengeFragment.this.getActivity()).finishProgress();
                        handleChallengeError(challengeInfoVO);
                    } else if (noChallengeInfo) {
                        // no team
                        ((BaseActivity)TeamChallengeFragment.this.getActivity()).finishProgress();
                        showCreateTeamView();
                    } else {
                        String apiTeamId = challengeInfoVO.getChallengeInfo().getTeamId();
                        boolean hasLocalTeamId = !TextUtils.isEmpty(localTeamId);

                        // When a non-empty stored id differs from the server's team, the stored
                        // id, count and device change date are reset first. A stored-count
                        // comparison in reconcileChallengeInfo then starts from 0 and does not
                        // auto-advance.
                        if (hasLocalTeamId && !localTeamId.equals(apiTeamId)) {
                            VmApp.getInstance().setChallengeTeamId("");
                            VmApp.getInstance().setChallengeCount(0);
                            VmApp.getInstance().setDeviceChangeDate("");
                        }

                        // Runs before setSelectedChallenge, so it compares against the previously
                        // selected challenge rather than the one just received.
                        reconcileChallengeInfo(challengeInfoVO);

                        TeamChallengeCache.getInstance().setSelectedChallenge(challengeInfoVO);
                        // Both join modes store the detail and load history; they differ only in
                        // which hint flag is set, and the team id is stored after the history load
                        // starts.
                        if (loadMode == LoadMode.FromJoinTeamError101) {
                            challengeInfo = challengeInfoVO;
                            fromJoin = false;
                            fromJoinError = true;
                            loadChallengeHistory();
                            VmApp.getInstance().setChallengeTeamId(apiTeamId);

                        } else if (loadMode == LoadMode.FromJoinTeam) {
                            challengeInfo = challengeInfoVO;
                            fromJoin = true;
                            fromJoinError = false;
                            loadChallengeHistory();
                            VmApp.getInstance().setChallengeTeamId(apiTeamId);

                        } else if (loadMode == LoadMode.FromCreateTeam) {
                            // Both create modes show only the current challenge with an empty
                            // history list and fetch no history. FromCreateTeam sets isNewTeam for
                            // the create-team hint, while the error mode passes the response
                            // directly and leaves challengeInfo unchanged.
                            challengeInfo = challengeInfoVO;
                            List<TeamChallengeInfoVO> apiList = new ArrayList<>();
                            isNewTeam = true;
                            showChallengeContent(challengeInfoVO, apiList);
                            VmApp.getInstance().setChallengeTeamId(apiTeamId);

                        } else if (loadMode == LoadMode.FromCreateTeamError101) {
                            List<TeamChallengeInfoVO> apiList = new ArrayList<>();
                            isNewTeam = false;
                            showChallengeContent(challengeInfoVO, apiList);
                            VmApp.getInstance().setChallengeTeamId(apiTeamId);

                        } else if (loadMode == LoadMode.FromNormalPath) {
                            challengeInfo = challengeInfoVO;
                            loadChallengeHistory();
                            VmApp.getInstance().setChallengeTeamId(apiTeamId);
                        }
                    }
                }
                catch (Exception e) {
                    // Parse exceptions are logged and close progress; the screen keeps its
                    // previous content.
                    Logger2.e("getChallengeInfoRequest json parse Exception");
                    ((BaseActivity)TeamChallengeFragment.this.getActivity()).finishProgress();
                }
            }

            @Override
            public void onError(int responseCode, HttpAsyncTask task) {
                if (TeamChallengeFragment.this.getActivity() == null) return;
                if (responseCode == 408 || responseCode == 500) {
                    ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();
                }

                super.onError(responseCode, task);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                if (TeamChallengeFragment.this.getActivity() == null) return;
                super.onMaintenance(maintenanceType);
                ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();
            }
        });
    }

    /**
     * Only code "101" changes the screen, switching to the create-team view without a hint.
     */
    public final void handleHistoryError(TeamChallengeHistoryVO challengeHistoryInfoVO) {
        String code = challengeHistoryInfoVO.getReason().getCode();
        if (code.equals("101")) {
            showCreateTeamView();
        }
    }

    /**
     * Code "101" still reloads the team, in FromCreateTeamError101 mode, which shows the team
     * without the new-team hint; other codes leave the screen unchanged.
     */
    public final void handleCreateTeamError(TeamChallengeCreateTeamVO createTeamVO) {
        String code = createTeamVO.getReason().getCode();
        if (code.equals("101")) {
            loadAfterCreateTeam(false);
        }
    }

    /**
     * "101" reloads in FromJoinTeamError101 mode, which shows the team with the already-joined
     * hint. "102" to "104" show the create-team view with a code-specific hint. Any other code
     * leaves the screen as it is, with progress already closed by the caller.
     */
    public final void handleJoinError(ChallengeCommonVO commonResultVO) {
        String code = commonResultVO.getReason().getCode();
        switch (code) {
            case "101":
                loadAfterJoinTeam(false);
                break;
            case "102":
                showCreateTeamView();
                showHint(VmApp.getAppContext().getString(R.string.strChallengeHintWhenJoinTeamIsExited), false);
                break;
            case "103":
                showCreateTeamView();
                showHint(VmApp.getAppContext().getString(R.string.strChallengeHintMemberNumberIsFull), false);
                break;
            case "104":
                showCreateTeamView();
                showHint(VmApp.getAppContext().getString(R.string.strChallengeHintCanNotJoinTeam), false);
                break;
        }
    }

    /**
     * Called on each resume and deferred resume. skipLoad swallows one call; otherwise a pending
     * join code takes precedence over the normal load. Progress is opened here for the normal
     * load, while requestJoinTeam opens its own.
     */
    public final void resumeTeamLoad() {
        if (!skipLoad){
            if (pendingJoinCode == null) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity == null) return;
                activity.showProgress();
                loadChallengeInfo(LoadMode.FromNormalPath);
            } else {
                requestJoinTeam();
            }
        } else {
            skipLoad = false;
        }
    }
    /**
     * Sends pendingJoinCode: success records the join source and reloads in FromJoinTeam mode, and
     * a failed result goes to handleJoinError. The field is nulled right after the call is issued,
     * before any response, so the next resume does a normal load.
     */
    public final void requestJoinTeam() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        activity.showProgress();

        TeamApiClient client = new TeamApiClient();
        client.joinTeam(pendingJoinCode, new BaseActivityTask(getActivity(), this) {
            @Override
            public void onResponse(int responseCode, ApiResponse response) {
                // Progress is closed before parsing; loadAfterJoinTeam reopens it for the reload.
                if (TeamChallengeFragment.this.getActivity() == null) return;
                ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();

                try {
                    ChallengeCommonVO commonResultVO = new Gson().fromJson(response.getBody(), ChallengeCommonVO.class);
                    if (commonResultVO.getResult() == 0){
                        // The join source is tracked and recorded only on success and only when it
                        // was set.
                        if (joinSource != null) {
                            trackJoinSource(joinSource);
                            if (joinSource.equals("webView")) {
                                VmApp.getInstance().updateSecureData("team-challenge-join-team", "webview", null);
                            } else {
                                VmApp.getInstance().updateSecureData("team-challenge-join-team", "lp", null);
                            }
                        }
                        loadAfterJoinTeam(true);
                    }
                    else {
                        handleJoinError(commonResultVO);
                    }
                }
                catch (Exception e) {
                    Logger2.e("joinTeamRequest json parse Exception");
                }
            }

            @Override
            public void onError(int responseCode, HttpAsyncTask task) {
                if (TeamChallengeFragment.this.getActivity() == null) return;
                // A failed request still reloads in FromJoinTeam mode before the base error
                // handling runs.
                loadAfterJoinTeam(true);
                super.onError(responseCode, task);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                if (TeamChallengeFragment.this.getActivity() == null) return;
                super.onMaintenance(maintenanceType);
                ((BaseActivity) TeamChallengeFragment.this.getActivity()).finishProgress();
            }
        });

        pendingJoinCode = null;
    }

    /**
     * Dialog result 2 ends without a request; any other result sends the entered text as the team
     * name unchanged, even when it is empty.
     */
    public final void onTeamNameDialogResult(BaseDialogFragment3 dialog, int result) {
        if (result == 2) {
            return;
        }
        String teamName = ((EditText)dialog.getView().findViewById(R.id.createTeamNameId)).getText().toString();
        requestCreateTeam(teamName);
    }

    /**
     * Pre-fills the dialog with a default team name formatted from a string resource and the
     * nickname, using an empty string when the nickname is null; the result listener is attached
     * after show.
     */
    public final void onCreateTeamClicked(View v) {
        TeamNameDialog dialogFragment = TeamNameDialog.newInstance();
        String nickName = "";
        if (VmApp.getInstance().getCokeOnNickname() != null) {
            nickName = VmApp.getInstance().getCokeOnNickname();
        }
        dialogFragment.setTeamName(String.format(VmApp.getAppContext().getString(R.string.strChallengeDialogTeamDefaultName), nickName));
        dialogFragment.show(this.getActivity().getFragmentManager(), "VmChallengeTeamNameDialogFragment");

        if (getActivity() != null) {
            VmApp.getInstance().attachDataStore(getActivity(), "チームチャレンジ - チーム作成");
        }
        dialogFragment.setResultListener((dialog, result) -> onTeamNameDialogResult(dialog, result));
    }

    /**
     * Result 2 does nothing; any other result opens the code scan screen with tabIndex passed as
     * the String "1".
     */
    public final void onCodeScanDialogResult(BaseDialogFragment3 dialog, int result) {
        if (result == 2) {
            return;
        }
        Intent intent = new Intent(getActivity(), CodeScanActivity.class);
        intent.putExtra("tabIndex", "1");
        startActivity(intent);
    }

    public final void onJoinTeamClicked(View v) {
        final BaseDialogFragment3 codeScanDialogFragment = CodeScanDialogFactory.create();
        codeScanDialogFragment.show(this.getActivity().getFragmentManager(), "VmChallengeTeamCodeScanDialogFragment");
        codeScanDialogFragment.setResultListener((dialog, result) -> onCodeScanDialogResult(dialog, result));
    }

    /**
     * Opens the help URL in a web view; the title extra is the string resource id, not the
     * resolved text.
     */
    public final void onHelpClicked(View v) {
        String url = ApiEndpoints.getTeamChallengeHelpUrl();
        Intent intentSettings = new Intent(VmApp.getAppContext(), WebViewActivity.class);
        intentSettings.putExtra("url" , url);
        intentSettings.putExtra("title" , R.string.strChallengeHelpTitle);
        getActivity().startActivity(intentSettings);
    }

    /**
     * Removes the hint added by the latest showHint; hintContainer is only assigned there, so this
     * needs a prior showHint call.
     */
    public final void removeHint() {
        hintContainer.removeView(hintLayout);
    }

    /**
     * Manual reload that follows the normal load path without consulting skipLoad, pendingResume
     * or pendingJoinCode.
     */
    public void reloadChallengeInfo() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        activity.showProgress();
        loadChallengeInfo(LoadMode.FromNormalPath);

    }
    /**
     * Switches to the create-team view after leaving a team. A hint appears only when isMine is
     * true: recipientType 2 shows the member-exit text and any other value the exit-team text.
     * Setting skipLoad keeps the next resume from reloading over this view.
     */
    public void onTeamExited(int recipientType, boolean isMine) {

        LinearLayout teamChallengeLayout = this.rootView.findViewById(R.id.teamChallengeId);
        teamChallengeLayout.removeAllViews();
        showCreateTeamView();

        if (isMine) {
            if (recipientType == 2) {
                showHint(VmApp.getAppContext().getString(R.string.strChallengeHintMemberExitTeam), true);
            }
            else {
                showHint(VmApp.getAppContext().getString(R.string.strChallengeHintExitTeam), true);
            }
        }
        skipLoad = true;
    }

    /**
     * Shows the create-team view with a hint for "101" or "102" and no hint for other codes, then
     * sets skipLoad so the next resume keeps this view.
     */
    public void onTeamError(String errorCode) {
        LinearLayout teamChallengeLayout = this.rootView.findViewById(R.id.teamChallengeId);
        teamChallengeLayout.removeAllViews();
        showCreateTeamView();

        if (errorCode.equals("101")) {
            showHint(VmApp.getAppContext().getString(R.string.strChallengeHintTeamIsRemoved), false);
        }
        else if (errorCode.equals("102")) {
            showHint(VmApp.getAppContext().getString(R.string.strChallengeHintMemberExitTeam), false);
        }

        skipLoad = true;
    }

    /**
     * Opens progress before the load, because loadChallengeInfo only closes it; does nothing when
     * detached.
     */
    public final void loadAfterCreateTeam(boolean isSuccess) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        activity.showProgress();

        if (isSuccess) {
            loadChallengeInfo(LoadMode.FromCreateTeam);
        } else {
            loadChallengeInfo(LoadMode.FromCreateTeamError101);
        }
    }

    /**
     * Like loadAfterCreateTeam: false selects FromJoinTeamError101, true selects FromJoinTeam.
     */
    public final void loadAfterJoinTeam(boolean isSuccess) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        activity.showProgress();

        if (!isSuccess) {
            loadChallengeInfo(LoadMode.FromJoinTeamError101);
        } else {
            loadChallengeInfo(LoadMode.FromJoinTeam);
        }
    }

    /**
     * "webView" maps to the scan source and any other value to the other source; source must be
     * non-null, which requestJoinTeam checks first.
     */
    public final void trackJoinSource (String source){
        Map<AnalyticsKey, String> params = new HashMap<>();
        if (source.equals("webView")) {
            params.put(AnalyticsKey.CHALLENGE_FROM, AnalyticsSource.SCAN.getValue());
        } else {
            params.put(AnalyticsKey.CHALLENGE_FROM, AnalyticsSource.LINE.getValue());
        }
        AnalyticsTracker.trackScreenWithParams(getActivity(), AnalyticsScreen2.CHALLENGE_JOIN, params);
    }

    public void setJoinSource(String joinSource) {
        this.joinSource = joinSource;
    }
    public void setPendingResume(Boolean resume) { pendingResume = resume; }
    /**
     * Performs a deferred load once; calls while no deferral is pending do nothing.
     */
    public void resumeIfPending() {
        if (pendingResume) {
            pendingResume = false;
            resumeTeamLoad();
        }
    }
    public void setPendingJoinCode(String code) {
        pendingJoinCode = code;
    }

    /**
     * Builds a new hint layout on each call and adds it to the front area. The one-element array
     * lets the close callback, created before hintLayout is assigned, remove this exact layout
     * even after a later hint replaces the field. When undelayed is false, the mark is hidden and
     * the blank and mark widths are set to 0 before the layout is added.
     */
    public void showHint(String hint, boolean undelayed) {
        final ChallengeHintLayout[] shown = new ChallengeHintLayout[1];
        hintLayout = new ChallengeHintLayout(requireActivity(), null, () -> hintContainer.removeView(shown[0]));
        shown[0] = hintLayout;
        hintLayout.setHintContent(hint);
        if (!undelayed) {
            hintLayout.findViewById(R.id.hintMarkId).setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams blankParam = hintLayout.findViewById(R.id.hintBlankId).getLayoutParams();
            ViewGroup.LayoutParams markParam = hintLayout.findViewById(R.id.hintMarkId).getLayoutParams();
            blankParam.width = 0;
            markParam.width = 0;
        }
        // The container is looked up on each call, so showHint needs rootView from onCreateView.
        hintContainer = rootView.findViewById(R.id.teamManagerFrontArea);
        hintContainer.addView(hintLayout);
    }
}
