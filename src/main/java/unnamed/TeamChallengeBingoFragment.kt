/*
 * Builds the team bingo challenge screen. For a team with more than one member it sets up the
 * buttons and header, then fetches the bingo overview and parses it with Gson. If the result is 0
 * and the card period has not ended, it fills the grid, counts, header and members and loads the
 * banner JSON. Any other outcome, a failure or maintenance shows the "not held" layout with a
 * break image instead. A card dialog is shown once per pending load, and closing it plays the line
 * animations and the scroll transition. prepareView must run first, because every other step
 * reaches the views through requireBinding.
 */
package unnamed

import com.google.gson.Gson

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.LocaleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.GridLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.zaltador.cokeon.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import jp.co.galrevik.vmapp.api.model.MaintenanceType
import jp.co.galrevik.vmapp.api.model.challenge.AchievementMemberInfo
import jp.co.galrevik.vmapp.api.model.challenge.CardInfo
import jp.co.galrevik.vmapp.api.model.challenge.MemberInfo
import jp.co.galrevik.vmapp.api.model.challenge.Square
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeBingoVO
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeInviteCodeVO
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.WebViewActivity
import jp.co.galrevik.vmapp.ui.bingo.view.BingoSquareView
import jp.co.galrevik.vmapp.ui.challenge.TeamChallengeTeamManageActivity
import jp.co.galrevik.vmapp.ui.challenge.TeamChallengeTeamRankActivity
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity
import jp.co.galrevik.vmapp.ui.walk.TeamChallengeActivityBase

/**
 * The fragment listens for clicks on its own views and for scroll changes of scrollView; both
 * interfaces are registered in prepareView and setupViews.
 */
class TeamChallengeBingoFragment : TeamChallengeFragment(), View.OnClickListener,
    View.OnScrollChangeListener {

    /**
     * Last scroll offset seen by onScrollChanged; the next call compares against it to tell the
     * scroll direction.
     */
    private var lastScrollY = 0
    /**
     * Null until prepareView inflates it; requireBinding throws if it is read earlier.
     */
    private var binding: FragmentTeamChallengeBindingBase? = null
    /**
     * Filled from the banner JSON (an empty string when the key is missing) and opened by
     * onAnnouncementClick; null until that JSON has been parsed.
     */
    private var transitionUrl: String? = null
    /**
     * Chooses between an ACTION_VIEW intent and WebViewActivity when the banner is clicked; set
     * from the banner JSON.
     */
    private var externalBrowser = false
    /**
     * 1 scrolls to the bingo area and 2 to the hundred area once scrollTransition's delay ends;
     * any other value scrolls nowhere. scrollTransition resets it to 0 so the scroll happens once.
     */
    private var transitionType = 0
    /**
     * Non-null while a card dialog built by loadBingoData is pending; both dialog callbacks set it
     * back to null, so a reload while it is open does not build a second one.
     */
    private var cardDialog: BingoCardDialog? = null
    /**
     * Kept so that registering again can first remove the previous listener from the grid's
     * ViewTreeObserver.
     */
    private var gridLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments outlive fragment recreation, so the transition type is read back from them;
        // with no arguments it is 0.
        transitionType = arguments?.getInt(ARG_TRANSITION_TYPE, 0) ?: 0
    }

    private fun scrollToView(view: View) {
        // Posting defers the position measurement to a later turn of the main thread instead of
        // measuring inside the click or timer that asked for it.
        view.post { centerViewInScroll(view) }
    }

    override fun clearPreviousContent() {
        // The size is 0 when challengeInfo or its member list is null. Only a team of two or more
        // gets the bingo UI; with one member the progress indicator is simply dismissed.
        val memberSize: Int = challengeInfo?.memberInfoList?.size ?: 0
        if (memberSize > 1) {
            Logger2.info("Setting up UI and requesting team bingo info")
            setupViews()
            // false means a result of 1 falls through to the not-held layout instead of calling
            // onResume again.
            loadBingoData(false)
        } else {
            (activity as? BaseActivity)?.finishProgress()
        }
    }

    override fun prepareView() {
        // Inflated without attaching (false); challengeView then holds the root for the base
        // class.
        binding = FragmentTeamChallengeBindingBase.inflate(inflater, container, false)
        challengeView = requireBinding().root

        // Button setup
        requireBinding().createTeamHelpId.setOnClickListener(this)

        // Setup scroll listeners
        setupScrollListeners()

        // Set accessibility focus order
        requireBinding().createTeamHelpId.setAccessibilityTraversalAfter(requireBinding().teamChallengeText.id)
        // Together with the line above, this makes the screen reader go teamChallengeText, then
        // createTeamHelpId, then listTitleId.
        requireBinding().listTitleId.setAccessibilityTraversalAfter(requireBinding().createTeamHelpId.id)
    }

    private fun requireBinding()
            : FragmentTeamChallengeBindingBase {
        // Throws NullPointerException if called before prepareView has set binding.
        return binding!!
    }

    /**
     * Moves bingoArea out of its parent into mainContent, then shows only the announcement banner
     * there. The card details, reload and invite controls are hidden, and the break image is
     * loaded into the banner image. The cast requires bingoArea to have a parent when this runs.
     */
    private fun showBingoNotHeldAfterError() {
        // Move bingo area to bingoAreaContainer
        val bingoArea = requireBinding().bingoCurrentBingoCard.bingoArea
        (bingoArea.parent as ViewGroup).removeView(bingoArea)
        // addView puts bingoArea at the end of mainContent's children.
        requireBinding().mainContent.addView(bingoArea)
        bingoArea.visibility = View.VISIBLE

        val bingoLayout = requireBinding().bingoCurrentBingoCard
        bingoLayout.announcementBanner.visibility = View.VISIBLE
        bingoLayout.cardInfoArea.visibility = View.GONE
        bingoLayout.reloadButton.visibility = View.GONE
        bingoLayout.inviteButton.visibility = View.GONE
        bingoLayout.inviteLabel.visibility = View.GONE
        // loadBreakData fills bannerImage with the break image, or shows the fallback title and
        // message if that fails.
        loadBreakData()
        // Hands VmApp the current activity and a fixed label for this not-held state.
        VmApp.getInstance().attachDataStore(requireActivity(), "チームチャレンジ - ビンゴチャレンジ未開催")
    }

    /**
     * Inflates one member row against memberContainer without attaching it (false), so the caller
     * adds the root. Also builds the row's screen reader description from the member's counts.
     */
    private fun createMemberView(member: AchievementMemberInfo): TeamManageItemBindingBase {
        val itemBinding = TeamManageItemBindingBase.inflate(
            LayoutInflater.from(context),
            requireBinding().bingoCurrentBingoCard.memberContainer, false
        )

        itemBinding.teamManageAvatarMarkId.setImageResource(member.circleRId)
        // Members carrying the exited mark get no avatar load, and their bingo card view is
        // hidden; everyone else gets the icon with the silhouette as placeholder.
        if (member.circleRId != R.mipmap.challenge_team_exited_member) {
            itemBinding.avatarId.loadImage(member.iconUrl, R.mipmap.coke_on_silhouette)
        } else {
            itemBinding.bingoCardView.visibility = View.GONE
        }

        itemBinding.squareAchievedCount.text = member.squareAchievedCount.toString()

        // The bingo mark and count stay at their layout defaults when the member has no bingo.
        if (member.bingoAchievedCount > 0) {
            itemBinding.bingoAchieveMark.visibility = View.VISIBLE
            itemBinding.achievementCount.visibility = View.VISIBLE
            itemBinding.achievementCount.text = member.bingoAchievedCount.toString()
        }

        // Accessibility
        val contentDescText = SpannableStringBuilder(
            member.nickName + "," +
                    member.squareAchievedCount + VmApp.getAppContext()
                .getString(R.string.squareDescription)
        )
        // The span covers exactly the digits of the square count that follow the nickname and
        // comma. With nickname "abc" and count 12, the text starts "abc,12", so the span runs from
        // index 4 to 6 and the screen reader reads "12" with the Japanese locale.
        contentDescText.setSpan(
            LocaleSpan(Locale.JAPAN),
            member.nickName.length + 1,
            member.nickName.length + 1 + member.squareAchievedCount.toString().length,
            0
        )
        // Appended after setSpan, so the span range computed above still points at the square
        // count.
        if (member.bingoAchievedCount > 0) {
            contentDescText.append(
                "," + member.bingoAchievedCount.toString() + VmApp.getAppContext()
                    .getString(R.string.bingoDescription)
            )
        }
        itemBinding.itemRoot.setContentDescription(contentDescText)

        return itemBinding
    }

    /**
     * Starts BingoBannersType with bannerListener for a single URL; an exception while starting
     * the task hides the banner.
     */
    private fun loadBannerData() {
        try {
            val task = BingoBannersType()
            task.setListener(this.bannerListener)
            task.execute(*arrayOf("https://contents.app.example/data/bingo_challenge/banner.json"))
        } catch (e: Exception) {
            Logger2.error("Exception during getAnnouncement: " + e.message)
            requireBinding().bingoCurrentBingoCard.announcementBanner.visibility = View.GONE
        }
    }

    /**
     * Parses the banner JSON. onNoData does nothing, leaving the banner as it was.
     */
    private val bannerListener = object : JsonLoadListener {
        override fun onNoData() {
        }

        override fun onJsonLoaded(json: String?) {
            Logger2.info("onLoadFinished")
            // A null or empty body hides the banner.
            if (TextUtils.isEmpty(json)) {
                requireBinding().bingoCurrentBingoCard.announcementBanner.visibility = View.GONE
                return
            }
            try {
                val jsonObject = JSONObject(json)
                val imageUrl = jsonObject.optString("imageUrl", "")
                val imageAlt = jsonObject.optString("imageAlt", "")
                // Stored before the image checks, so a click target is kept even when the image
                // fields fail the check below.
                transitionUrl = jsonObject.optString("transitionUrl", "")
                // getBoolean throws JSONException when the key is missing or not a boolean, which
                // the catch below turns into a hidden banner.
                externalBrowser = jsonObject.getBoolean("externalBrowser")

                // Both image URL and alt text must be present (optString returns "" when missing);
                // otherwise the banner is hidden.
                if (imageUrl.isNullOrEmpty() || imageAlt.isNullOrEmpty()) {
                    requireBinding().bingoCurrentBingoCard.announcementBanner.setVisibility(View.GONE)
                } else {
                    // Visibility of announcementBanner and its click listener are then decided by
                    // BannerLoadListener when Glide finishes.
                    updateBannerImage(imageUrl, imageAlt)
                }
            } catch (e: JSONException) {
                Logger2.error("JSONException during bannerFileLoadListener onLoadFinished: " + e.message)
                requireBinding().bingoCurrentBingoCard.announcementBanner.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the image URL, visibility and description on bannerImage, then loads the same URL with
     * a BannerLoadListener. That listener shows announcementBanner and wires its click on success,
     * or hides it on failure.
     */
    private fun updateBannerImage(imageUrl: String, imageAlt: String) {
        Logger2.info("updateBannerImage called with imageUrl: " + imageUrl + ", imageAlt: " + imageAlt)
        val bingoLayout = requireBinding().bingoCurrentBingoCard
        bingoLayout.bannerImage.setImage(imageUrl)
        bingoLayout.bannerImage.visibility = View.VISIBLE
        bingoLayout.bannerImage.setContentDescription(imageAlt)
        bingoLayout.bannerImage.loadImageWithCallback(
            imageUrl,
            BannerLoadListener(bingoLayout, this)
        )
    }

    /**
     * Same pattern as loadBannerData but with breakListener; an exception while starting the task
     * shows the fallback texts.
     */
    private fun loadBreakData() {
        try {
            val task = BreakFetchTask()
            task.setListener(breakListener)
            task.execute(*arrayOf("https://contents.app.example/data/bingo_challenge/break.json"))
        } catch (e: Exception) {
            Logger2.error("Exception during getBreak: " + e.message)
            showErrorState()
        }
    }

    /**
     * Parses the break JSON. Only imageUrl and imageAlt are read, and every failure path (empty
     * body, missing fields, bad JSON) ends in showErrorState. onNoData changes nothing.
     */
    private val breakListener: JsonLoadListener = object : JsonLoadListener {
        override fun onNoData() {
        }

        override fun onJsonLoaded(json: String?) {
            Logger2.info("onLoadFinished")
            if (TextUtils.isEmpty(json)) {
                showErrorState()
                return
            }
            try {
                val jsonObject = JSONObject(json)
                val imageUrl = jsonObject.optString("imageUrl", "")
                val imageAlt = jsonObject.optString("imageAlt", "")

                if (imageUrl.isNullOrEmpty() || imageAlt.isNullOrEmpty()) {
                    showErrorState()
                } else {
                    updateBreakImage(imageUrl, imageAlt)
                }
            } catch (e: JSONException) {
                Logger2.error("JSONException during breakFileLoadListener onLoadFinished: " + e.message)
                showErrorState()
            }
        }
    }

    /**
     * Puts the break image into the same bannerImage view used by the banner and hides the
     * fallback texts. No Glide callback is attached, so announcementBanner keeps the visibility
     * set in showBingoNotHeldAfterError.
     */
    private fun updateBreakImage(imageUrl: String, imageAlt: String) {
        Logger2.info("updateBreakImage called with imageUrl: " + imageUrl + ", imageAlt: " + imageAlt)
        val bingoLayout = requireBinding().bingoCurrentBingoCard
        bingoLayout.bannerImage.setImage(imageUrl)
        bingoLayout.bannerImage.visibility = View.VISIBLE
        bingoLayout.bannerImage.setContentDescription(imageAlt)
        bingoLayout.breakFallbackTitle.visibility = View.GONE
        bingoLayout.breakFallbackMessage.visibility = View.GONE
    }

    /**
     * Mirror of updateBreakImage: the image is hidden and the fallback title and message are
     * shown.
     */
    private fun showErrorState() {
        val bingoLayout = requireBinding().bingoCurrentBingoCard
        bingoLayout.bannerImage.visibility = View.GONE
        bingoLayout.breakFallbackTitle.visibility = View.VISIBLE
        bingoLayout.breakFallbackMessage.visibility = View.VISIBLE
    }

    /**
     * The target offset is the view's position inside the scroll content: its screen Y minus
     * scrollView's screen Y plus the current scroll. With the view at 900 on screen, scrollView at
     * 200 and a scroll of 300, it scrolls smoothly to 1000, putting the view's top at scrollView's
     * top.
     */
    private fun centerViewInScroll(view: View) {
        val viewY = getScreenY(view)
        val scrollY: Int =
            viewY - getScreenY(requireBinding().scrollView) + requireBinding().scrollView.scrollY
        requireBinding().scrollView.smoothScrollTo(0, scrollY)
    }

    private fun getScreenY(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Index 1 of getLocationOnScreen's output is the Y coordinate.
        return location[1]
    }

    /**
     * Runs in lifecycleScope, so the one-second wait is cancelled if the fragment's lifecycle ends
     * first.
     */
    private fun scrollTransition() {
        Logger2.info("scrollTransition called, transitionType: $transitionType")
        lifecycleScope.launch {
            delay(1000)

            when (transitionType) {
                1 -> scrollToView(requireBinding().bingoCurrentBingoCard.bingoArea)
                2 -> scrollToView(requireBinding().hundredChallengeArea)
            }

            transitionType = 0
            // Clearing the argument too keeps a recreated fragment from repeating the scroll,
            // since onCreate reads transitionType back from arguments.
            arguments?.putInt(ARG_TRANSITION_TYPE, 0)
        }
    }

    /**
     * Registers three listeners: scroll-stopped hides the navigation, this fragment's
     * onScrollChange drives analytics, and the ViewTreeObserver callback shows or hides the
     * navigation by direction.
     */
    private fun setupScrollListeners() {
        requireBinding().scrollView.setOnScrollStoppedListener { this.onScrollStopped() }
        requireBinding().scrollView.setOnScrollChangeListener(this)
        requireBinding().scrollView.getViewTreeObserver()
            .addOnScrollChangedListener { this.onScrollChanged() }
    }

    private fun onScrollStopped() {
        (activity as? ChallengeActivity)?.setNavigationShown(false)
    }

    /**
     * Navigation is shown when the offset grew since the last call and hidden otherwise: last 100
     * and now 150 gives true, now 80 gives false.
     */
    private fun onScrollChanged() {
        val currentY: Int = requireBinding().scrollView.scrollY
        (activity as? ChallengeActivity)?.setNavigationShown(currentY > lastScrollY)
        lastScrollY = currentY
    }

    /**
     * Called only from clearPreviousContent for teams of two or more, before the bingo data is
     * requested.
     */
    private fun setupViews() {
        requireBinding().createTeamHelpId.visibility = View.VISIBLE
        setupChallengeButtons()
        setupTeamActions()
        setupTeamHeader()
        setupFonts()
    }

    // Team actions setup
    private fun setupTeamActions() {
        requireBinding().listTitleId.visibility = View.GONE
        val bingoLayout = requireBinding().bingoCurrentBingoCard
        bingoLayout.reloadButton.setOnClickListener(this)

        // Without permission to add members, the invite button and its label are hidden and get no
        // click listener.
        if (challengeInfo.showTeamAddButton()) {
            bingoLayout.inviteButton.setOnClickListener(this)
        } else {
            bingoLayout.inviteButton.visibility = View.GONE
            bingoLayout.inviteLabel.visibility = View.GONE
        }

        val binding = requireBinding()
        binding.listTitleId.visibility = View.VISIBLE

        // The bottom join text and team limit are shown when members can be added or the team has
        // exactly one member, and that text then opens the invite dialog.
        if (challengeInfo.showTeamAddButton() ||
            challengeInfo.memberInfoList.size == 1
        ) {
            binding.createTeamJoinTeamTextIdBottomBingo.visibility = View.VISIBLE
            binding.maxTeamNumBottomBingo.visibility = View.VISIBLE
            binding.createTeamJoinTeamTextIdBottomBingo.setOnClickListener(this)
        } else {
            binding.createTeamJoinTeamTextIdBottomBingo.visibility = View.GONE
            binding.maxTeamNumBottomBingo.visibility = View.GONE
        }
    }

    private fun setupChallengeButtons() {
        val buttons = requireBinding().scrollBar
        buttons.buttonContainer.visibility = View.VISIBLE
        buttons.bingoButton.setOnClickListener(this)
        buttons.hundredButton.setOnClickListener(this)
    }

    /**
     * Fills the team name and wires the ranking and management buttons with their screen reader
     * descriptions.
     */
    private fun setupTeamHeader() {
        val binding = requireBinding()
        binding.teamName.text = challengeInfo.challengeInfo.teamName
        binding.teamRankId.setOnClickListener { openTeamRank() }
        binding.teamRankId.contentDescription =
            VmApp.getAppContext().getString(R.string.viewRankingsDescription)
        binding.teamManagerId.setOnClickListener { openTeamManage() }
        binding.teamManagerId.contentDescription =
            VmApp.getAppContext().getString(R.string.viewTeamManagementDescription)
    }

    /**
     * Sends the filtered member list, the user's role and the team name to the management screen.
     */
    private fun openTeamManage() {
        // Members whose role is 0 are not listed on the management screen
        val members = challengeInfo.memberInfoList.filterTo(ArrayList<MemberInfo>()) { it.role != 0 }
        val intent = Intent(activity, TeamChallengeTeamManageActivity::class.java)
        intent.putExtra("list", members)
        intent.putExtra("role", challengeInfo.userRole)
        intent.putExtra("teamName", challengeInfo.challengeInfo.teamName)
        // Request code 100 identifies this screen's result.
        startActivityForResult(intent, 100)
    }

    private fun openTeamRank() {
        startActivity(Intent(activity, TeamChallengeTeamRankActivity::class.java))
    }

    private fun setupFonts() {
        val style = FontUtil.FontStyle.REGULAR
        FontUtil.applyFont(requireBinding().bingoCurrentBingoCard.bingoTitleText, style)
        val buttons = requireBinding().scrollBar
        FontUtil.applyFont(buttons.bingoButtonLabel, style)
        FontUtil.applyFont(buttons.hundredButtonLabel, style)
    }

    /**
     * Dispatches by view identity; any other view is ignored. The announcement banner only reaches
     * here after BannerLoadListener has set this fragment as its listener.
     */
    override fun onClick(view: View?) {
        if (view == requireBinding().scrollBar.hundredButton) {
            scrollToView(requireBinding().hundredChallengeArea)
        } else if (view == requireBinding().scrollBar.bingoButton) {
            scrollToView(requireBinding().bingoCurrentBingoCard.bingoArea)
        } else if (view == requireBinding().bingoCurrentBingoCard.announcementBanner) {
            onAnnouncementClick()
        } else if (view == requireBinding().bingoCurrentBingoCard.reloadButton) {
            // true lets a result of 1 trigger onResume instead of the not-held layout.
            loadBingoData(true)
        } else if (view == requireBinding().createTeamJoinTeamTextIdBottomBingo || view == requireBinding().bingoCurrentBingoCard.inviteButton) {
            showTeamInviteDialog()
        } else if (view == requireBinding().createTeamHelpId) {
            onHelpClick()
        }
    }

    /**
     * Opens transitionUrl either in an external app through ACTION_VIEW or in WebViewActivity. Any
     * exception from building or starting the intent is logged and dropped, so a missing URL or an
     * unhandled intent only leaves a log line.
     */
    private fun onAnnouncementClick() {
        Logger2.info("handleAnnouncementAreaClick called, transitionUrl: " + transitionUrl + ", externalBrowser: " + externalBrowser)
        try {
            val intent: Intent
            if (externalBrowser) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(transitionUrl))
            } else {
                intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("url", transitionUrl)
                // NEW_TASK is set only on the WebViewActivity route.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            requireContext().startActivity(intent)
        } catch (e: Exception) {
            Logger2.info("Exception during link to bingo: " + e.message)
        }
    }

    private fun onHelpClick() {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", ApiEndpoints.getTeamChallengeHelpUrl())
        // The title is passed as the string resource id (an Int), not as text.
        intent.putExtra("title", R.string.strChallengeHelpTitle)
        activity?.startActivity(intent)
    }

    /**
     * Sends one analytics event the first time any part of the hundred challenge area is on
     * screen, with the summed progress of all non-null challenge fragments. For progresses 30 and
     * 45 the value is "75".
     */
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (isViewVisible(requireBinding().hundredChallengeArea)) {
            // Log analytics for hundred challenge view
            val analyticsMap: MutableMap<AnalyticsKey, String> =
                EnumMap<AnalyticsKey, String>(AnalyticsKey::class.java)
            var totalProgress: Int = 0
            for (fragment in challengeFragments) {
                if (fragment != null) {
                    totalProgress = totalProgress + fragment.teamChallengeInfo.progress
                }
            }
            analyticsMap.put(AnalyticsKey.CHALLENGE_ACHIEVED_BOTTLES, totalProgress.toString())
            AnalyticsTracker.track(activity, AnalyticsScreen2.TEAMCHALLENGE_VIEW_CHALLENGE, analyticsMap)
            // Replacing this fragment as the scroll listener with a no-op stops further events, so
            // the analytics fire at most once until setupScrollListeners registers this fragment
            // again.
            requireBinding().scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                ignoreScrollChange(
                    view,
                    scrollX,
                    scrollY,
                    oldScrollX,
                    oldScrollY
                )
            })
        }
    }

    /**
     * Returns getLocalVisibleRect's answer, true when some part of the view is not clipped; the
     * call writes the view's visible rectangle into hitRect.
     */
    private fun isViewVisible(view: View): Boolean {
        val hitRect = Rect()
        requireBinding().scrollView.getHitRect(hitRect)
        return view.getLocalVisibleRect(hitRect)
    }

    /**
     * Empty on purpose: it is the scroll listener that replaces onScrollChange after the analytics
     * event.
     */
    private fun ignoreScrollChange(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
    }

    /**
     * Works only when the host activity is a TeamChallengeActivityBase; otherwise nothing happens.
     * It requests an invite code for the team name, and the callback acts on the dialog's result
     * code.
     */
    private fun showTeamInviteDialog() {

        val activity = getActivity()
        val teamActivity =
            if (activity is TeamChallengeActivityBase) activity else null
        if (teamActivity != null) {
            teamActivity.requestInviteCode(
                challengeInfo.getChallengeInfo().getTeamName(),
                object : TeamChallengeActivityBase.InviteCodeCallback {
                    // Nothing is done when the code arrives; only the dialog result is acted on.
                    override fun onInviteCodeReceived(vo: TeamChallengeInviteCodeVO) {
                    }

                    override fun onResult(
                        dlg: BaseDialogFragment3?,
                        resultCode: Int
                    ) {
                        // Result 1 needs the activity to be a ChallengeActivity and the dialog a
                        // ChallengeQrDialog, whose content is handed to shareInviteCodeToLine.
                        if (resultCode == 1) {
                            val activity = getActivity() as ChallengeActivity?
                            activity!!.shareInviteCodeToLine(
                                (dlg as ChallengeQrDialog).getContent()
                            )
                        } else if (resultCode == 2) {
                            // Result 2 reruns onResume.
                            onResume()
                        }
                    }
                })
        }
    }


    /**
     * Shows progress and fetches the team bingo overview; onResponse, onError and onMaintenance
     * each dismiss the progress first. Result 0 within the card period binds the card. Result 1 on
     * a reload calls onResume. Anything else, and any exception while parsing or binding, shows
     * the not-held layout.
     */
    private fun loadBingoData(isReload: Boolean) {
        (activity as? BaseActivity)?.showProgress()
        val task = TeamApiClient()
        task.fetchOverview(object : BaseActivityTask(this.activity, this) {
            override fun onResponse(requestId: Int, response: ApiResponse) {
                (this@TeamChallengeBingoFragment.activity as? BaseActivity)?.finishProgress()

                try {
                    val bingoInfo =
                        Gson().fromJson<TeamChallengeBingoVO>(
                            response.body, TeamChallengeBingoVO::class.java
                        )
                    // Both conditions are needed: a result of 0 with an end date already past
                    // still shows the not-held layout.
                    if (bingoInfo.getResult() == 0 && isWithinPeriod(
                            bingoInfo.getCardInfo()
                                .startDate, bingoInfo.getCardInfo().endDate
                        )
                    ) {
                        bindBingoCard(bingoInfo)
                        // The banner is loaded only for a running card; the not-held path loads
                        // the break image instead.
                        loadBannerData()

                        val bingoCardId = bingoInfo.getCardInfo().bingoCardId
                        // The dialog is built only when none is pending. The first callback sets
                        // transitionType to 1 so the scroll goes to the bingo area. The second
                        // keeps the type given at creation. Both play the line animation before
                        // scrolling.
                        if (cardDialog == null) {
                            cardDialog = BingoCardDialog(
                                requireActivity(),
                                bingoInfo.getCardInfo(),
                                { ->
                                    cardDialog = null
                                    transitionType = 1
                                    showCardDirectionAnim(
                                        bingoInfo.getCardInfo()
                                    )
                                    scrollTransition()
                                },
                                { ->
                                    cardDialog = null
                                    showCardDirectionAnim(
                                        bingoInfo.getCardInfo()
                                    )
                                    scrollTransition()
                                })
                            cardDialog!!.show()
                        }

                        // The reach badge for this card id is marked read on every successful
                        // load, and the two-bingo badge is set once an achievement date is
                        // present.
                        VmApp.getInstance().markTwoBingoReachBadgeRead(bingoCardId)

                        if (!TextUtils.isEmpty(bingoInfo.getCardInfo().achievementDate)) {
                            VmApp.getInstance().setTwoBingoBadge(bingoCardId)
                        }

                        // The card's bingo count is sent under the achieved-square key of the
                        // bingo view event.
                        val map: MutableMap<AnalyticsKey, String> =
                            EnumMap<AnalyticsKey, String>(AnalyticsKey::class.java)
                        map.put(
                            AnalyticsKey.CHALLENGE_ACHIEVED_SQUARE,
                            bingoInfo.getCardInfo().getBingoNum().toString()
                        )
                        AnalyticsTracker.track(
                            this@TeamChallengeBingoFragment.getActivity(),
                            AnalyticsScreen2.TEAMCHALLENGE_VIEW_BINGO,
                            map
                        )
                    } else if (bingoInfo.getResult() == 1 && isReload) {
                        onResume()
                    } else {
                        showBingoNotHeldAfterError()
                    }

                    // Runs after any outcome that did not throw, and clears its flag so each join
                    // hint appears once.
                    if (fromJoin) {
                        showHint(
                            VmApp.getAppContext().getString(R.string.strChallengeHintJoinTeam),
                            true
                        )
                        fromJoin = false
                    } else if (fromJoinError) {
                        showHint(
                            VmApp.getAppContext()
                                .getString(R.string.strChallengeHintAlreadyJoinedTeam), false
                        )
                        fromJoinError = false
                    }
                } catch (e: Exception) {
                    Logger2.info("getTeamBingoRequest json parse Exception")
                    showBingoNotHeldAfterError()
                }
            }

            override fun onError(errorCode: Int, requestTask: HttpAsyncTask) {
                (this@TeamChallengeBingoFragment.activity as? BaseActivity)?.finishProgress()
                // The base handling runs before the not-held layout is shown.
                super.onError(errorCode, requestTask)
                showBingoNotHeldAfterError()
            }

            override fun onMaintenance(maintenanceType: MaintenanceType) {
                (this@TeamChallengeBingoFragment.activity as? BaseActivity)?.finishProgress()
                super.onMaintenance(maintenanceType)
                // Maintenance is treated like an error for the bingo area once the base class has
                // handled it.
                showBingoNotHeldAfterError()
            }
        })
    }

    /**
     * removeAllViews keeps a reload from stacking squares. Squares are added in list order, so
     * child index equals position in cardInfo.squares, and the line alignment and animations look
     * squares up by that index.
     */
    private fun bindBingoCard(bingoInfo: TeamChallengeBingoVO) {
        val cardInfo = bingoInfo.getCardInfo()
        val binding = requireBinding()

        // Clear existing squares
        binding.bingoCurrentBingoCard.bingoGrid.removeAllViews()

        // Add squares
        for (square in cardInfo.squares) {
            addSquareView(binding.bingoCurrentBingoCard.bingoGrid, square)
        }

        // Setup grid layout listener
        registerGridLayoutListener()

        // Update bingo information
        updateBingoCount(cardInfo)
        updateCardHeader(cardInfo)

        // Show bingo area
        binding.bingoCurrentBingoCard.bingoArea.visibility = View.VISIBLE

        // Show achievement members
        showAchievementMembers(cardInfo)
    }

    /**
     * Width 0 with column weight 1 makes the squares share the row width equally; row weight 1
     * does the same for height. Margins are in pixels.
     */
    private fun addSquareView(gridLayout: GridLayout, squareInfo: Square) {
        val squareView = BingoSquareView(requireActivity())
        squareView.setSquareData(squareInfo)

        val params = GridLayout.LayoutParams()
        params.width = 0
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
        params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
        params.setMargins(2, 2, 12, 2)

        gridLayout.addView(squareView, params)
    }

    /**
     * Removing the previous listener first keeps a single aligning listener across reloads. The
     * new one realigns the line markers on every global layout of the grid.
     */
    private fun registerGridLayoutListener() {
        val bingoLayout = requireBinding().bingoCurrentBingoCard
        gridLayoutListener?.let { bingoLayout.bingoGrid.getViewTreeObserver().removeOnGlobalLayoutListener(it) }
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            alignLineNumbers(
                bingoLayout
            )
        }
        gridLayoutListener = listener
        bingoLayout.bingoGrid
            .getViewTreeObserver()
            .addOnGlobalLayoutListener(listener)
    }

    private fun updateBingoCount(cardInfo: CardInfo) {
        // Images are only switched on, never reset. A count of 1 lights the first image, 2 or more
        // also lights the second, the stamp and the dated stamp text, and 0 leaves the layout
        // defaults.
        val bingoCount = cardInfo.getBingoNum()
        val bingoLayout = requireBinding().bingoCurrentBingoCard

        // Update bingo images
        if (bingoCount >= 1) {
            bingoLayout.bingo1Image.setImageResource(R.drawable.bingochallenge_1bingo_active)
        }
        if (bingoCount >= 2) {
            bingoLayout.bingo2Image.setImageResource(R.drawable.bingochallenge_2bingo_active)
            bingoLayout.stampImage.setImageResource(R.drawable.bingochallenge_stamp_active)
            bingoLayout.stampText.text = VmApp.getAppContext().getString(
                R.string.bingoStampAcquiredFormat,
                VmApp.getAppContext().getString(R.string.bingoStampAcquired),
                formatDate(cardInfo.achievementDate)
            )
            bingoLayout.stampText
                .setTextColor(VmApp.getInstance().getColor(R.color.mainlyRed))
        }

        // Update bingo count text
        FontUtil.applyFont(bingoLayout.bingoCountLabel, FontUtil.FontStyle.REGULAR)
        FontUtil.applyFont(bingoLayout.bingoCountValue, FontUtil.FontStyle.REGULAR)
        bingoLayout.bingoCountValue.setText(bingoCount.toString())
        // The count fills the placeholder of the description format for screen readers.
        bingoLayout.bingoCountArea.contentDescription =
            String.format(
                VmApp.getAppContext().getString(R.string.currentBingoAchievementDescription),
                bingoCount
            )
    }

    private fun updateCardHeader(cardInfo: CardInfo) {
        val bingoLayout = requireBinding().bingoCurrentBingoCard
        bingoLayout.bingoTheme.setImage(cardInfo.cardHeaderImageUrl)
        // The card background must be a GradientDrawable, or the cast throws and loadBingoData
        // falls back to the not-held layout.
        val drawable = bingoLayout.cardBackground.getBackground() as GradientDrawable

        drawable.setColor(cardInfo.getCardBackgroundColor())
    }

    /**
     * With an empty list the achievement area keeps its layout state; otherwise the rows are
     * rebuilt from scratch.
     */
    private fun showAchievementMembers(cardInfo: CardInfo) {
        val members = cardInfo.getAchievementMemberInfoList()
        val bingoLayout = requireBinding().bingoCurrentBingoCard

        if (!members.isEmpty()) {
            bingoLayout.achievementArea.visibility = View.VISIBLE
            bingoLayout.achievementEmptyText.visibility = View.GONE

            bingoLayout.memberContainer.removeAllViews()
            for (member in members) {
                val memberBinding = createMemberView(member)
                bingoLayout.memberContainer.addView(memberBinding.getRoot())
            }
        }
    }

    /**
     * Reads the unshown bingo and reach lines up front, then plays a timed sequence in
     * lifecycleScope. First reach marks, wait 2 s, scroll to the theme, wait 0.5 s, animate the
     * bingo lines, or with no new bingo animate only the reach lines. Then comes the hundred
     * challenge effect, then setupCircle. The try covers only the setup before launch; the
     * coroutine body runs later, outside it.
     */
    private fun showCardDirectionAnim(cardInfo: CardInfo) {
        try {
            val bingoLayout = requireBinding().bingoCurrentBingoCard
            val bingoGrid = bingoLayout.bingoGrid

            // Create and animate
            val animator = BingoAnimator(bingoGrid, requireBinding(), cardInfo)
            val isDiagonalCompleted = animator.shouldShowBingoDirection()
            val unshownBingoLines = animator.getNotShownBingoDirection()
            val unshownReachLines = animator.getNotShownReachDirection()

            // Show bingo lines immediately
            showBingoLines(cardInfo.getBingoLineNumbers())

            lifecycleScope.launch {
                if (!unshownBingoLines.isEmpty()) {
                    Logger2.info("Bingo list not empty, showing reach and bingo direction")
                    // Show reach marks first
                    for (reachLine in unshownReachLines) {
                        for (squareIndex in animator.getLineSquareIndices(reachLine)) {
                            // getChildAt returns null for an index past the last square, and the
                            // as? cast also skips children that are not BingoSquareView.
                            val squareView = requireBinding().bingoCurrentBingoCard.bingoGrid.getChildAt(squareIndex)
                                    as? BingoSquareView
                            if (squareView != null) {
                                squareView.showReachMark()
                            }
                        }
                    }

                    delay(2000)
                    scrollToBingoTheme()
                    delay(500)

                    // Then animate bingo lines
                    animator.animateBingo(unshownBingoLines, isDiagonalCompleted)
                } else if (!unshownReachLines.isEmpty()) {
                    Logger2.info("Reach list not empty, showing reach direction")
                    delay(2000)
                    scrollToBingoTheme()

                    // Reset and animate reach lines only
                    animator.resetLineSquares(unshownReachLines)
                    delay(500)
                    animator.animateReach(unshownReachLines)
                }

                // Check for hundred challenge direction
                if (challengeInfo.isArchive()) {
                    val teamId = challengeInfo.challengeInfo.teamId

                    // The hundred challenge effect plays only for an archived challenge whose
                    // direction the animator reports as not yet shown for this team and challenge
                    // count.
                    val shouldShowHundred = !animator.checkHundredDirectionShown(
                        teamId,
                        challengeInfo.challengeInfo.challengeCount
                    )

                    if (shouldShowHundred) {
                        Logger2.info("Showing hundred challenge direction")
                        // Show hundred challenged effect after bingo animation
                        delay(2000)
                        VibrateUtil.vibrate(requireContext(), 5, 0, 0)
                        scrollToView(requireBinding().hundredChallengeArea)
                        requireBinding().hundredChallengeArea.announceForAccessibility(
                            context?.getString(R.string.hundredAchievedDescription)
                        )
                    }
                }

                // Only the first challenge fragment is refreshed, and only once its view exists.
                val challengingFragment = challengeFragments.get(0)
                if (challengingFragment != null && challengingFragment.getView() != null) {
                    Logger2.info("Setting circle info in challenging fragment")
                    challengingFragment.setupCircle()
                }
            }
        } catch (e: Exception) {
            Logger2.info("Exception during direction: ")
        }
    }

    /**
     * True while now lies between the card's start and end ("yyyy/MM/dd HH:mm:ss"); a date that
     * cannot be read counts as outside the period.
     */
    private fun isWithinPeriod(startDate: String, endDate: String): Boolean {
        val start = AppUtils.parseDate(startDate, CARD_DATE_FORMAT) ?: return false
        val end = AppUtils.parseDate(endDate, CARD_DATE_FORMAT) ?: return false
        val now = Date()
        // Both ends are inclusive: now equal to the start or to the end counts as within the
        // period.
        return !now.before(start) && !now.after(end)
    }

    /**
     * The achievement date of the card as shown next to the stamp ("yyyy/MM/dd").
     */
    private fun formatDate(achievementDate: String): String =
        AppUtils.reformatDate(achievementDate, CARD_DATE_FORMAT, "yyyy/MM/dd") ?: achievementDate

    private fun scrollToBingoTheme() {
        scrollToView((requireBinding().bingoCurrentBingoCard.bingoTheme))
    }

    /**
     * Numbers 1 to 10 map to lineNo1 to lineNo10 and any other number is ignored; markers are only
     * made visible, never hidden here.
     */
    private fun showBingoLines(lineNumbers: List<Int>) {
        for (line in lineNumbers) {
            var view: ImageView? = null
            when (line) {
                1 -> view = requireBinding().bingoCurrentBingoCard.lineNo1
                2 -> view = requireBinding().bingoCurrentBingoCard.lineNo2
                3 -> view = requireBinding().bingoCurrentBingoCard.lineNo3
                4 -> view = requireBinding().bingoCurrentBingoCard.lineNo4
                5 -> view = requireBinding().bingoCurrentBingoCard.lineNo5
                6 -> view = requireBinding().bingoCurrentBingoCard.lineNo6
                7 -> view = requireBinding().bingoCurrentBingoCard.lineNo7
                8 -> view = requireBinding().bingoCurrentBingoCard.lineNo8
                9 -> view = requireBinding().bingoCurrentBingoCard.lineNo9
                10 -> view = requireBinding().bingoCurrentBingoCard.lineNo10
            }

            if (view != null) {
                view.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Used both to parse the card period and as the source format for the stamp date.
         */
        private const val CARD_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss"
        private const val ARG_TRANSITION_TYPE = "transitionType"

        @JvmStatic
        fun newInstance(transitionType: Int): TeamChallengeBingoFragment {
            Logger2.info("newInstance called with transitionType: " + transitionType)
            val fragment = TeamChallengeBingoFragment()
            val args = Bundle()
            args.putInt(ARG_TRANSITION_TYPE, transitionType)
            fragment.setArguments(args)
            fragment.transitionType = transitionType
            return fragment
        }

        /**
         * lineNo1 to lineNo4 follow the vertical centres of children 0, 4, 8 and 12, and lineNo5
         * to lineNo8 the horizontal centres of children 0 to 3; lineNo9 and lineNo10 are not
         * moved. The grid needs at least 13 children, since getChildAt returns null past the end.
         */
        private fun alignLineNumbers(bingoLayout: BingoLayoutBinding) {
            alignVertical(bingoLayout, bingoLayout.lineNo1, 0)
            alignVertical(bingoLayout, bingoLayout.lineNo2, 4)
            alignVertical(bingoLayout, bingoLayout.lineNo3, 8)
            alignVertical(bingoLayout, bingoLayout.lineNo4, 12)

            alignHorizontal(bingoLayout, bingoLayout.lineNo5, 0)
            alignHorizontal(bingoLayout, bingoLayout.lineNo6, 1)
            alignHorizontal(bingoLayout, bingoLayout.lineNo7, 2)
            alignHorizontal(bingoLayout, bingoLayout.lineNo8, 3)
        }

        /**
         * The centre is the child's top plus the grid's top margin plus half the child's height.
         * With top 200, margin 16 and height 100 it is 266, so a 40-pixel-high marker gets a top
         * margin of 246.
         */
        private fun alignVertical(bingoLayout: BingoLayoutBinding, view: ImageView, index: Int) {
            val child = bingoLayout.bingoGrid.getChildAt(index)
            val childVCenter =
                child.getTop() + (bingoLayout.bingoGrid.getLayoutParams() as ViewGroup.MarginLayoutParams)
                    .topMargin + child.getHeight() / 2
            val vlayout = view.getLayoutParams() as ViewGroup.MarginLayoutParams
            // Set only on a change: new layout params ask for another layout pass, which would
            // call this listener again without end.
            if (vlayout.topMargin != childVCenter - view.getHeight() / 2) {
                vlayout.topMargin = childVCenter - view.getHeight() / 2
                view.setLayoutParams(vlayout)
            }
        }

        /**
         * Same as alignVertical along the other axis: the child's left plus the grid's start
         * margin plus half its width, minus half the marker's width, becomes the marker's start
         * margin, again set only on a change.
         */
        private fun alignHorizontal(bingoLayout: BingoLayoutBinding, view: ImageView, index: Int) {
            val child = bingoLayout.bingoGrid.getChildAt(index)
            val childVCenter =
                child.getLeft() + (bingoLayout.bingoGrid.getLayoutParams() as ViewGroup.MarginLayoutParams)
                    .getMarginStart() + child.getWidth() / 2
            val vlayout = view.getLayoutParams() as ViewGroup.MarginLayoutParams
            if (vlayout.getMarginStart() != childVCenter - view.getWidth() / 2) {
                vlayout.setMarginStart(childVCenter - view.getWidth() / 2)
                view.setLayoutParams(vlayout)
            }
        }
    }
}
