/*
 * Shows a team challenge ranking for one month and lets the user pick another month. onCreate
 * builds the views and requests the current month's ranking; each successful response is stored in
 * teamInfo, gets tie-aware order numbers from assignRankOrders and is bound to a fresh
 * TeamRankAdapter. The first response also attaches the month picker fragment, fills its month
 * list and selects its first entry. Picking a month stores it in selectedTime, relabels the header
 * and fetches again. While the picker is open the ranking list is hidden from accessibility
 * services, and hiding the picker restores it.
 */
package jp.co.galrevik.vmapp.ui.challenge;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.challenge.RankInfo;
import jp.co.galrevik.vmapp.api.model.challenge.RankMemberInfo;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeRankingInfoVO;
import jp.co.galrevik.vmapp.api.model.challenge.TeamInfo;
import jp.co.galrevik.vmapp.api.model.challenge.TimeInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.challenge.fragment.TeamChallengeChallengingFragment;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.BaseActivityTask;
import unnamed.ClickListener;
import unnamed.HttpAsyncTask;
import com.google.gson.Gson;
import unnamed.Logger2;
import unnamed.RankDateInputFragment;
import unnamed.ApiResponse;
import unnamed.TeamApiClient;
import unnamed.TeamRankAdapter;

public class TeamChallengeTeamRankActivity extends BaseActivity implements RankDateInputFragment.Listener {
    public TextView monthLabel;
    public RankDateInputFragment dateInputFragment;
    public View dateInputView;
    public RecyclerView teamRankList;
    public TimeInfo selectedTime;
    public String teamName;
    public TeamInfo teamInfo;

    /**
     * Reports this screen under a fixed Japanese screen name; called from onResume so every return
     * to the screen is recorded.
     */
    public final void trackScreenView() {
        VmApp.getInstance().attachDataStore(this, "チームチャレンジ - ランキング");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_challenge_team_rank);
        this.initViews();

        // The key is a "yyyy-MM" string and is built before any ranking has loaded, so
        // selectedTime is still null when this first response arrives.
        String nextMonthKey = this.getNextMonthKey();
        fetchTeamRanking(nextMonthKey);
    }

    /**
     * Date.getMonth is zero-based, so adding one gives the calendar month of the current time; for
     * the sixth month the key is the year, a dash and "06". On a parse failure the empty string is
     * returned and still sent as the month.
     */
    public final String getNextMonthKey() {
        String nextMonth = "";
        try {
            final Locale locale = Locale.JAPAN;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
            Date dateFromData = sdf.parse(this.getCurrentDateTime());
            int mYear = dateFromData.getYear();
            int mMonth = dateFromData.getMonth();
            TimeInfo current = new TimeInfo();
            current.setYear("" + (mYear + 1900));
            if (mMonth == 12) {
                current.setMonth("1");
            } else {
                current.setMonth("" + (mMonth + 1));
            }

            nextMonth = current.getYear() + "-" + String.format("%02d", Integer.parseInt(current.getMonth()));
        } catch (Exception e) {
            Logger2.debug("displayTimeView Exception");
        }

        return nextMonth;
    }

    /**
     * Formats now as "yyyy-MM-dd HH:mm:ss", the same pattern the callers parse it back with.
     */
    public String getCurrentDateTime() {
        Date date = new Date();
        date.toLocaleString();

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(date);
    }

    /**
     * teamName is still null on first call, so the team name is only filled in once a ranking
     * response arrives.
     */
    public final void initViews() {
        ((TextView) this.findViewById(R.id.TeamRankTeamName)).setText(this.teamName);
        this.setupHeaderMenu(
                VmHeaderLayout.LeftButton.BACK,
                getString(R.string.strRankingBarTitle),
                VmHeaderLayout.RightButton.NONE);

        ((TextView) findViewById(R.id.headerMenuTitleText)).setTextColor(getColor(R.color.black));

        this.monthLabel = findViewById(R.id.selectMonthId);
        View monthTouchArea = (LinearLayout) findViewById(R.id.monthTouchAreaId);
        this.dateInputView = findViewById(R.id.dateInputFragment);

        // Opening the picker hides the ranking list from accessibility services and focuses the
        // year picker so screen readers land inside it.
        monthTouchArea.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The list and its adapter only exist after the first successful response; before
                // that a tap does nothing, which avoids calling into a missing adapter.
                if (teamRankList == null) {
                    return;
                }
                dateInputView.setVisibility(View.VISIBLE);
                ((TeamRankAdapter) teamRankList.getAdapter()).setAccessibilityImportant(true);
                teamRankList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                dateInputFragment.yearPicker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });

        // Placeholder picker instance; showDateInputFragment replaces it with the one actually
        // attached on the first response.
        dateInputFragment = RankDateInputFragment.newInstance();
    }

    /**
     * Gives each member a competition-style rank: equal records share the previous member's order,
     * and the next different record takes its one-based position. Records 50, 50, 40 give orders
     * 1, 1, 3. The lists are assumed to arrive already sorted by record. A ranking entry with a
     * null member list is left unchanged, and a null argument or list returns null.
     */
    public static TeamInfo assignRankOrders(TeamInfo teamInfos) {
        if (teamInfos == null || teamInfos.getRankingList() == null) {
            return null;
        }

        for (int i = 0; i < teamInfos.getRankingList().size(); i++) {
            RankInfo ranking = teamInfos.getRankingList().get(i);
            List<RankMemberInfo> rankMembers = new ArrayList<>();
            if (ranking.getMemberList() == null) {
                continue;
            }

            for (int j = 0; j < ranking.getMemberList().size(); j++) {
                RankMemberInfo current = ranking.getMemberList().get(j);
                rankMembers.add(current);
                // Order 1 is the default for the first member; later members overwrite it just
                // below.
                current.setOrder(1);
                if (j > 0) {
                    // rankMembers holds exactly the members seen so far in the same order, so
                    // index j - 1 is the previous member.
                    RankMemberInfo previous = rankMembers.get(j - 1);
                    if (previous.getRecord() == current.getRecord()) {
                        current.setOrder(previous.getOrder());
                    } else {
                        current.setOrder(j + 1);
                    }
                }
            }

            ranking.setMemberList(rankMembers);
        }

        return teamInfos;
    }

    @Override
    public void onTimeInfoSelected(TimeInfo x) {
        this.selectedTime = x;
        this.showSelectedMonth(x);

        fetchTeamRanking(x.getYear() + "-" + String.format("%02d", Integer.parseInt(x.getMonth())));
        hideDateInput();
    }

    @Override
    public void onCancelled() {
        hideDateInput();
    }

    /**
     * Shows the empty-data message when there are no ranking entries or when the first three
     * entries hold no members in total; entries after the third are not counted.
     */
    public final void updateNullDataVisibility() {
        TextView nullDataTextView = findViewById(R.id.nullDataTextId);
        List<RankInfo> rankingList = this.teamInfo.getRankingList();
        if (rankingList == null || rankingList.size() == 0) {
            nullDataTextView.setVisibility(View.VISIBLE);
            return;
        }

        List<RankMemberInfo> firstMembers = rankingList.get(0).getMemberList();
        List<RankMemberInfo> SecondMembers = rankingList.size() > 1 ? rankingList.get(1).getMemberList() : null;
        List<RankMemberInfo> ThirdMembers = rankingList.size() > 2 ? rankingList.get(2).getMemberList() : null;

        int members = 0;
        if (firstMembers != null && firstMembers.size() != 0) {
            members += firstMembers.size();
        }

        if (SecondMembers != null && SecondMembers.size() != 0) {
            members += SecondMembers.size();
        }

        if (ThirdMembers != null && ThirdMembers.size() != 0) {
            members += ThirdMembers.size();
        }

        if (members == 0) {
            nullDataTextView.setVisibility(View.VISIBLE);
        } else {
            nullDataTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the picker's month list once: if the fragment already has a list, later fetches keep
     * it. The list starts at the response's target month, or the current time when that is null,
     * and steps back one month at a time, up to 12 entries, stopping after the team's creation
     * month.
     */
    public final void populateMonthList(String previousMonth) {

        if (this.dateInputFragment.getTimeInfos() != null) {
            return;
        }

        // build the month list offered by the picker
        try {
            final Locale locale = Locale.JAPAN;
            SimpleDateFormat faithSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
            SimpleDateFormat sdf;
            Date anchorTime = faithSdf.parse(this.teamInfo.getCreatedDatetime());

            Date pickerDate;
            if (previousMonth != null) {
                sdf = new SimpleDateFormat("yyyy-MM", locale);
                pickerDate = sdf.parse(previousMonth);
            } else {
                pickerDate = faithSdf.parse(this.getCurrentDateTime());
            }

            // Whole days between the picker month and team creation; it is computed once, so when
            // it is 365 or more the loop always emits all 12 months.
            long mDay = (pickerDate.getTime() - anchorTime.getTime()) / (24 * 3600 * 1000);
            int mYear = pickerDate.getYear();
            int mMonth = pickerDate.getMonth();

            int aYear = anchorTime.getYear();
            int aMonth = anchorTime.getMonth();

            int counter = 12;
            List<TimeInfo> times = new ArrayList<>();
            while (counter-- > 0) {
                TimeInfo info = new TimeInfo();
                info.setYear("" + (mYear + 1900));

                // Months are stored one-based as strings; mMonth itself stays zero-based for the
                // arithmetic below.
                if (mMonth == 12) {
                    info.setMonth("1");
                } else {
                    info.setMonth("" + (mMonth + 1));
                }
                times.add(info);

                // Worked case: same year, target month index 4, creation index 1, under 365 days
                // apart gives months 5, 4, 3, 2, and the loop breaks after adding the creation
                // month.
                if (mDay >= 365 || mYear > aYear || mMonth > aMonth) {
                    // Stepping back from January wraps to December of the previous year.
                    if (--mMonth == -1) {
                        mYear--;
                        mMonth = 11;
                    }
                } else {
                    break;
                }
            }
            this.dateInputFragment.setTimeInfos(times);
        } catch (Exception e) {
            Logger2.debug("displayTimeView Exception");
        }
    }

    /**
     * Reverses the accessibility changes made when the picker opened; it needs teamRankList to be
     * set, which holds once a ranking has loaded.
     */
    public final void hideDateInput() {
        findViewById(R.id.dateInputFragment).setVisibility(View.GONE);
        ((TeamRankAdapter) teamRankList.getAdapter()).setAccessibilityImportant(false);
        teamRankList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * The progress indicator opened here is closed on any response, on maintenance, and on errors
     * only when the tag is 500.
     */
    public void fetchTeamRanking(String month) {

        this.showProgress();
        TeamApiClient client = new TeamApiClient();
        client.fetchByMonth(month, new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int tag, ApiResponse response) {
                TeamChallengeTeamRankActivity.this.finishProgress();
                try {
                    Gson parser = new Gson();
                    // Any parse failure or null field in the success path falls into the catch
                    // below and is only logged, leaving the previous data on screen.
                    TeamChallengeRankingInfoVO responseData = parser.fromJson(response.getBody(), TeamChallengeRankingInfoVO.class);
                    if (responseData.getResult() == 0) {
                        TeamChallengeTeamRankActivity.this.findViewById(R.id.rankScrollViewId).setVisibility(View.VISIBLE);
                        TeamInfo teamInfos = responseData.getTeamInfo();
                        // An empty or missing ranking list skips order assignment and is stored as
                        // is.
                        if (teamInfos.getRankingList() != null && teamInfos.getRankingList().size() != 0) {
                            teamInfos = assignRankOrders(teamInfos);
                        }

                        TeamChallengeTeamRankActivity.this.teamInfo = teamInfos;
                        TeamChallengeTeamRankActivity.this.teamName = TeamChallengeTeamRankActivity.this.teamInfo.getTeamName();

                        TextView teamName = TeamChallengeTeamRankActivity.this.findViewById(R.id.TeamRankTeamName);
                        teamName.setText(TeamChallengeTeamRankActivity.this.teamName);
                        // Each response builds a new adapter from the new teamInfo instead of
                        // updating the old one.
                        TeamChallengeTeamRankActivity.this.setupRankList();

                        // selectedTime is null only before the first month is chosen, so the
                        // picker fragment is attached once.
                        if (TeamChallengeTeamRankActivity.this.selectedTime == null) {
                            showDateInputFragment();
                        }

                        updateNullDataVisibility();
                        // Must run after the picker fragment exists, because the default selection
                        // below reads the fragment's first month.
                        TeamChallengeTeamRankActivity.this.populateMonthList(teamInfos.getTargetMonth());
                        if (TeamChallengeTeamRankActivity.this.selectedTime == null) {
                            // The first list entry is the target month (or current month), so the
                            // header shows the month that was just fetched.
                            TeamChallengeTeamRankActivity.this.selectedTime = TeamChallengeTeamRankActivity.this.dateInputFragment.getTimeInfos().get(0);
                            TeamChallengeTeamRankActivity.this.showSelectedMonth(selectedTime);
                        }
                    } else {
                        handleRankingError(responseData);
                    }
                } catch (Exception e) {
                    Logger2.debug("getInviteCodeRequest json parse Exception");
                }
            }

            @Override
            public void onError(int tag, HttpAsyncTask task) {
                super.onError(tag, task);
                if (tag == 500) {
                    TeamChallengeTeamRankActivity.this.finishProgress();
                }
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                TeamChallengeTeamRankActivity.this.finishProgress();
            }
        });
    }

    /**
     * Only reason code "101" closes the screen; other failure codes leave it as it is.
     */
    public final void handleRankingError(TeamChallengeRankingInfoVO response) {
        if (response.getReason().getCode().equals("101")) {
            finishAndBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.trackScreenView();
    }

    /**
     * Creating a new picker here means its month list is empty until populateMonthList fills it
     * right after.
     */
    public final void showDateInputFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        this.dateInputFragment = RankDateInputFragment.newInstance();
        ft.add(R.id.dateInputFragment, dateInputFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Builds "year + year suffix + month + month suffix". The month digits are enlarged 1.5 times,
     * and they and the year digits use the Oswald font. With a four-digit year, a one-character
     * suffix and month "5", the month span covers characters 5 to 6.
     */
    public final void showSelectedMonth(TimeInfo time) {
        String year = time.getYear() + getString(R.string.strRankingSelectYear);
        String month = time.getYear() + getString(R.string.strRankingSelectYear) + time.getMonth();
        String dateLabel = time.getYear() + getString(R.string.strRankingSelectYear) + time.getMonth() + getString(R.string.strRankingSelectMonth);

        SpannableString spanString = new SpannableString(dateLabel);
        spanString.setSpan(new RelativeSizeSpan(1.5f), year.length(), month.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Oswald-Regular.ttf");
        spanString.setSpan(new TeamChallengeChallengingFragment.CustomTypefaceSpan("", typeface), year.length(), month.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TeamChallengeChallengingFragment.CustomTypefaceSpan("", typeface), 0, time.getYear().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.monthLabel.setText(spanString);
    }

    public final void setupRankList() {
        teamRankList = findViewById(R.id.TeamRankListId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        teamRankList.setLayoutManager(layoutManager);
        TeamRankAdapter adapter = new TeamRankAdapter(this, teamInfo, this.getApplicationContext());
        // The adapter's release is called before it is attached to the list.
        adapter.release();
        teamRankList.setAdapter(adapter);
        teamRankList.setFocusable(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back presses always call finishAndBack, and the event still goes on to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finishAndBack();
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
