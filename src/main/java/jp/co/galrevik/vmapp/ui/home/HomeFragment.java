/*
 * Builds and refreshes the home screen: a header with nickname, portrait and weather, a stamp-card
 * grid with completion animations, notice cards, a banner carousel and a news/pickup tab pager.
 * refreshHome and loadInvitationAndData start independent asynchronous requests whose callbacks
 * write into shared public fields and then call gate methods. showTabsIfReady builds the pager
 * from the fragmentReady and popupsPending flags, and showNoticesIfLoaded rebuilds the cards only
 * when three load flags are true. Stamp loading ends in finishLoad, and the stamp animations end
 * in showPostLoadDialogs. onCreateView must run bindViews and initJsonParser before any load,
 * because the callbacks use the views, the parser and the location.
 */
package jp.co.galrevik.vmapp.ui.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.HomePopupInfo;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.challenge.Notice;
import jp.co.galrevik.vmapp.api.model.challenge.TeamChallengeNoticesVO;
import jp.co.galrevik.vmapp.api.model.news.V3ArticleList;
import jp.co.galrevik.vmapp.api.model.news.V3ArticleListInfo;
import jp.co.galrevik.vmapp.api.model.news.V3BargainsListInfo;
import jp.co.galrevik.vmapp.api.model.news.V3CouponsListInfo;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.HomeBannerRecyclerView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.dialog.VmPermissionDialog;
import jp.co.galrevik.vmapp.ui.home.common.AutoFitNickNameTextView;
import jp.co.galrevik.vmapp.ui.home.model.BannerItemsData;
import jp.co.galrevik.vmapp.ui.home.model.HomeAnimationVO;
import jp.co.galrevik.vmapp.ui.home.model.StampCardsInfo;
import jp.co.galrevik.vmapp.ui.home.model.WeatherInfo;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.news.V3NewsVO;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccessibilityHelper;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.AnimationFactory;
import unnamed.AnnouncementValue;
import unnamed.AppUtils;
import unnamed.ApiRequests;
import unnamed.ApiResponse;
import unnamed.ArticleType;
import unnamed.BaseActivityTask;
import unnamed.BonusStampDialog;
import unnamed.BonusStampItem;
import unnamed.FontUtil;
import unnamed.HomeAnimationClient;
import unnamed.HomeNewsAdapter;
import unnamed.HomePopupDialog;
import unnamed.HttpAsyncTask;
import unnamed.HttpRequestBuilder;
import unnamed.ImageLoader;
import unnamed.JsonLoadListener;
import unnamed.LabeledCodePair;
import unnamed.LightImportantNews;
import unnamed.Logger2;
import unnamed.MustBuyDialog;
import unnamed.NearbyDialog;
import unnamed.NewsApi;
import unnamed.NewsFragment;
import unnamed.NewsLoader;
import unnamed.NewsReadTracker;
import unnamed.PayListener;
import unnamed.PersonalInfoParser;
import unnamed.PickUpFragment;
import unnamed.ApiCallback;
import unnamed.StampCardState;
import unnamed.StampListAdapter2;
import unnamed.TabPagerAdapter;
import unnamed.HttpStringFetchTask;
import unnamed.TimeOfDayUtil;
import unnamed.UnderlinedErrorDialog;
import unnamed.WalletInfoCache;
import unnamed.WeatherManager;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;

/**
 * Implements PayListener through isStateResumed; every other member serves the home screen itself.
 */
public class HomeFragment extends Fragment implements PayListener {

    /**
     * Secure-data key under which submitInvitationCode records each invitation outcome as status,
     * result, symbol and code joined by underscores.
     */
    private static final String INVITATION_EVENT_CLEAR_PREFERENCE = "invitation-bonus-result";
    /**
     * Ids of the first and second stamp cards from the last stamp response. They are static, so
     * every instance shares them. secondStampCardId is compared with the stored "secondStampCard"
     * preference, so the completion overlay for a given card id plays once.
     */
    public static int firstStampCardId = 99999999;
    public static int secondStampCardId = 99999999;
    /**
     * Positions in the stamp-card array that supply the first and second card ids. firstIndex
     * keeps the int default of 0 and secondIndex is 1.
     */
    public static int firstIndex;
    public static int secondIndex = 1;
    public TextView localText;
    public TextView tmpText;
    public TextView congratulationText;
    public TextView ticketText;
    public AutoFitNickNameTextView nickNameView;
    public AppBarLayout appBar;
    public List<V3ArticleListInfo> pickupList;
    public List<V3ArticleListInfo> newsList;
    public List<V3BargainsListInfo> stampBonusNewsList;
    public List<V3CouponsListInfo> couponsList;
    public List<BonusStampItem> stampBonusList;
    public LottieAnimationView homeAnimationView;
    public LinearLayout headerLayout;
    public HomeAnimationVO animationVo;
    public TabLayout categoryTabs;
    public RelativeLayout weatherLayout;
    public ImageView weatherIcon;
    public LinearLayout nameLayout;
    public FrameLayout stampBackground;
    public ViewPager newsViewPager;
    public ImageView userPortrait;
    public GridView stampGrid;
    public RelativeLayout tmpLayout;
    public ImageView freeImage;
    /**
     * Number of cards in the last stamp response. updateCompleteImage swaps in the completion
     * image only when this is exactly one.
     */
    public int stampCardCount;
    public ImageView homeBackground;
    public ImageView animationImage;
    public LinearLayout animationBackground;
    /**
     * Filled-stamp counts: currentStamps and firstCardStamps hold card 0, secondCardStamps holds
     * card 1. A count of 15 is treated as a full card by the animation handler,
     * setFreeImageVisibility and updateCompleteImage.
     */
    public int currentStamps = 0;
    public int firstCardStamps = 0;
    public int secondCardStamps = 0;
    public StampListAdapter2 stampAdapter;
    /**
     * Set when the invitation join returns a non-empty result other than "0". showPostLoadDialogs
     * then shows the invite bonus failure dialog.
     */
    public boolean inviteBonusFailed = false;
    public boolean stampIssued = false;
    /**
     * Id of the last card in the response: the second card when there are two or more, otherwise
     * the first. It stays -1 until stamp cards load.
     */
    public long stampCardId = -1;
    public boolean ticketExchanged = false;
    public Integer invitationStampCount = 0;
    public LinearLayout bannerLayout;
    /**
     * Owns the notice-card container and is created in bindViews. The notice methods check it for
     * null and log a warning rather than add cards before the view exists.
     */
    public BannerCardManager noticeController;
    public HomeBannerRecyclerView bannerView;
    public Location location;
    /**
     * Stamp state of the second card, built only when the response holds more than one card.
     * playStampAnimation swaps it into the grid after the first card's overlay.
     */
    public StampCardState secondStampModel;
    /**
     * Readiness flags for showNoticesIfLoaded. personalInfoLoaded comes from loadPersonalInfo,
     * noticesLoaded from loadTeamChallengeNotices, and popupLoaded from that method or from
     * homeDataCallback. Cards are rebuilt only when all three are true, so each path sets its flag
     * even on failure.
     */
    public Boolean personalInfoLoaded = false;
    public Boolean noticesLoaded = false;
    public Boolean popupLoaded = false;
    /**
     * Accumulates the personal info response map through putAll. showNoticesIfLoaded reads its
     * personalNotice, usageHistoryNews and lightImportantNews JSON strings.
     */
    public Map<String, String> personalInfoMap = new HashMap<>();
    public List<Map<String, String>> personalInfoList;
    /**
     * Starts empty, so getNotices and the reach and two-bingo getters can be called before the
     * challenge response arrives. loadTeamChallengeNotices replaces it.
     */
    public TeamChallengeNoticesVO challengeNotices = new TeamChallengeNoticesVO(Collections.emptyList());
    /**
     * Bingo notice texts read from the downloaded notice file. When one is null, showNoticeList
     * adds no bingo card for that state.
     */
    public String clearText = null;
    public String reachText = null;
    /**
     * The attached host when it implements HomeCallback. It is set in onAttach and cleared in
     * onDetach, so it is null outside that window.
     */
    public HomeCallback homeCallback;

    /**
     * Count of pickup articles in the last pickup response, taken before side-by-side merging. It
     * drives the tab badge and the tab's spoken description.
     */
    public int pickupUnreadCount;

    /**
     * Gson instance created in initJsonParser. The news, pickup, stamp and weather callbacks parse
     * with it, so it must exist before their responses arrive.
     */
    public Gson jsonParser;
    /**
     * Tab to open first, read from the "tabIndex" argument. "1" opens the pickup tab, and any
     * non-empty value also collapses the app bar the first time page 1 is selected.
     */
    public String tabIndex;
    /**
     * Set once collapseAppBar has run. Later selections of page 1 then keep their scroll position
     * instead of collapsing the bar again.
     */
    public boolean appBarOffsetChanged;
    public ArrayList<Fragment> fragments;
    /**
     * Popup chosen by processHomePopups as the first unread entry. showPopupRunnable passes it to
     * HomePopupDialog.
     */
    public HomePopupInfo homePopupInfo;
    public NewsFragment newsTab;
    public PickUpFragment pickupTab;

    /**
     * Records why the pager last changed page. A drag under touch exploration sets SWIPED, a tab
     * selection without a swipe sets TAB_CLICKED, and NONE returns once scrolling goes idle.
     */
    public enum TabChangeReason {
        NONE,
        TAB_CLICKED,
        SWIPED
    }

    // checks if the user manually changed tab via swiping or clicking
    public int selectedPage = 0;
    /**
     * While true, the root view's accessibility delegate drops events. It is set on page selection
     * under touch exploration and cleared when scrolling goes idle, and focus then moves to the
     * first item of selectedPage.
     */
    public boolean accessibilityPaused = false;
    public TabChangeReason tabChangeReason = TabChangeReason.NONE;

    /**
     * Pager readiness: every loadNews callback sets fragmentReady and every loadPickups callback
     * sets popupsPending. newsTabPending records that the pager was built on news alone, so the
     * pickup tab view is rebuilt when pickups arrive. See showTabsIfReady.
     */
    public boolean newsTabPending = false;
    public boolean fragmentReady = false;
    public boolean popupsPending = false;

    /**
     * Created in the constructor. A message to it starts the stamp animation for the second card,
     * and playStampAnimation sends one 1000 ms after switching the grid.
     */
    public Handler animationHandler;
    /**
     * Shows the home popup for homePopupInfo. It may run later as another dialog's dismiss action,
     * so it checks again that the fragment still has an activity.
     */
    public final Runnable showPopupRunnable = new Runnable() {
        @Override
        public void run() {
            // Check activity status
            if (getActivity() != null) {
                HomePopupDialog popup = new HomePopupDialog();
                Bundle args = new Bundle();
                args.putParcelable("homePopupInfo", homePopupInfo);
                popup.setArguments(args);
                // Commits even after the activity has saved its state, because this runnable can
                // run at any later moment.
                popup.showAllowingStateLoss(getActivity().getFragmentManager(), HomePopupDialog.class.getSimpleName());
            } else {
                Logger2.debug("Home fragment is not attached to activity");
            }
        }
    };

    /**
     * Receives the bingo notice file requested by loadTeamChallengeNotices. Both callbacks set
     * popupLoaded and retry showNoticesIfLoaded, except that an empty body returns first and
     * leaves popupLoaded unset.
     */
    public final JsonLoadListener homeDataCallback = new JsonLoadListener() {
        @Override
        public void onNoData() {
            popupLoaded = true;
            showNoticesIfLoaded();
        }

        @Override
        public void onJsonLoaded(String jsonString) {
            Logger2.debug("onLoadFinished");
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            try {
                JSONObject rootJsonObj = new JSONObject(jsonString);
                // JSONObject.isNull is true for a missing key and for a JSON null alike, so both
                // store Java null rather than the string "null".
                clearText = rootJsonObj.isNull("clearText") ? null : rootJsonObj.getString("clearText");
                reachText = rootJsonObj.isNull("reachText") ? null : rootJsonObj.getString("reachText");
            } catch (JSONException jsone) {
                Logger2.exception("JSONException", jsone);
            }

            // Also reached after a JSON error, so a malformed file still opens the notice gate,
            // only without bingo texts.
            popupLoaded = true;
            showNoticesIfLoaded();
        }
    };
    /**
     * Added to the stamp grid's view tree by registerLayoutListener, which finishLoad calls after
     * the stamp data loads.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new AnimationLayoutListener(this);

    /**
     * Both onAttach overloads keep the host as homeCallback when it implements HomeCallback. The
     * Activity overload is the deprecated framework entry point.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeCallback) {
            homeCallback = (HomeCallback) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HomeCallback) {
            homeCallback = (HomeCallback) activity;
        }
    }

    public HomeFragment() {
        super();
        // Handler(Callback) binds to the looper of the thread that constructs the fragment. The
        // callback replays the stamp animator on the grid. When it ends, the second card's
        // completion overlay plays or showPostLoadDialogs runs.
        animationHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                final AnimatorSet animatorSet = AnimationFactory.createStampAnimator(stampGrid);

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // A second card at 15 stamps plays the overlay once per card id. The id is
                        // saved under "secondStampCard", so a later load with the same card goes
                        // straight to the dialogs.
                        if (secondCardStamps == 15) {
                            int currentCardId = VmApp.getInstance().getPrefs().getInt("secondStampCard", 99999999);
                            if (secondStampCardId != currentCardId) {
                                showAnimationLayer("secondStampCard");
                                saveIntPreference(secondStampCardId, "secondStampCard");
                            } else {
                                showPostLoadDialogs();
                            }
                        } else {
                            showPostLoadDialogs();
                        }
                    }
                });
                animatorSet.start();
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing by default.
                return false;
            }
        });
    }

    /**
     * Adds or removes the pay-authorization card. An OK status with a temp reason other than "201"
     * clears the pay cards. Otherwise the stored reason picks one of three messages, and the card
     * is added only when isPastDate accepts the value stored under the reason name. markNoticeRead
     * writes that value as the read date.
     */
    public final void showPayAuthorizeStatus() throws ParseException {
        if (noticeController == null) {
            Logger2.warn("Called before view created!");
            return;
        }

        VmApp appData = VmApp.getInstance();
        PayAuthorizeVO.AuthorizeStatus status = appData.getAuthorizeStatus();
        // A temp reason of "201" overrides an OK status and is shown as the no-credit-facility
        // message below.
        if (status == PayAuthorizeVO.AuthorizeStatus.AUTHORIZE_OK &&
            !"201".equals(appData.getPayTempReason())) {
            // no error, cleanup expired items from notice controller:
            noticeController.removePayItems();
            return;
        }

        PayAuthorizeVO.AuthorizeReason reason = appData.getAuthorizeReason();
        PayAuthorizeVO.CardType cardType = appData.getAuthorizeCardType();
        // Without a stored reason the method returns before any change, so old pay cards are not
        // removed either.
        if (reason == null) {
            return;
        }

        HomeCard item = null;
        if (PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_NO_CREDIT_FACILITY == reason ||
            "201".equals(appData.getPayTempReason())) {
            String text = VmApp.getAppContext().getString(R.string.strPayImportantMsgError);
            item = HomeCard.pay(text, PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_NO_CREDIT_FACILITY.name());
            // Reassigning the reason makes the isPastDate key match the card's extra when the card
            // came from the "201" path.
            reason = PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_NO_CREDIT_FACILITY;
        } else if (PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_UNAUTHENTICATED == reason &&
                   cardType != PayAuthorizeVO.CardType.LINEPAY && cardType != PayAuthorizeVO.CardType.PAYPAY) {
            String text = VmApp.getAppContext().getString(R.string.strPayImportantMsgUnauthenticated);
            item = HomeCard.pay(text, PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_UNAUTHENTICATED.name());
        } else if (PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_REGKEYERROR == reason) {
            String text = VmApp.getAppContext().getString(R.string.strPayServiceImportantMsgError);
            item = HomeCard.pay(text, PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_REGKEYERROR.name());
        } else {
            // no error, cleanup expired items from notice controller:
            noticeController.removePayItems();
        }
        // The stored value for the reason name gates the card. A pay card read today has today's
        // date there, written by markNoticeRead.
        if (item != null && appData.isPastDate(reason.name())) {
            noticeController.addItem(item);
            // reset tap to notice track info
            appData.putStringPref(reason.name(), null);
        }
    }

    /**
     * Requests personal info for the current location. Each callback that passes the isAdded check
     * sets personalInfoLoaded and calls showNoticesIfLoaded, so a failure still lets the cards
     * build from the other sources.
     */
    public void loadPersonalInfo() {
        WalletInfoCache.Companion.getInstance().getPersonalInfoByLocation(
                getActivity(), location, this, new BaseActivityTask(getActivity(), this) {
                    @Override
                    public void onResponse(int statusCode, ApiResponse response) {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        // filterItems yields the list used by showAlertNotices. The map's values
                        // merge into personalInfoMap and overwrite keys present in both.
                        personalInfoList = PersonalInfoParser.INSTANCE.filterItems(response.getList());
                        Map<String, String> map = response.getMap();
                        personalInfoMap.putAll(map);
                        personalInfoLoaded = true;
                        showNoticesIfLoaded();
                    }

                    @Override
                    public void onError(int errorCode, HttpAsyncTask task) {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        // Only code 950 goes to the base error handling. Other codes mark this
                        // source done silently.
                        if (errorCode == 950) {
                            super.onError(errorCode, task);
                        }
                        personalInfoLoaded = true;
                        showNoticesIfLoaded();
                    }

                    @Override
                    public void onMaintenance(MaintenanceType maintenanceType) {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        // Only a full maintenance reaches the base handler. A partial one just
                        // marks this source done.
                        if (MaintenanceType.ALL == maintenanceType) {
                            super.onMaintenance(maintenanceType);
                        }
                        personalInfoLoaded = true;
                        showNoticesIfLoaded();
                    }
                });
    }

    /**
     * Turns each personalNotice entry into a wallet card. type and message become the primary code
     * and label, and transitionType and transitionUrl the secondary ones, which
     * handleImportantNoticeTap uses to decide on a web view.
     */
    public final void showPersonalNotices(List<Map<String, String>> list) throws ParseException {
        if (noticeController == null || list == null) {
            Logger2.warn("Called before view created!");
            return;
        }

        for (Map<String, String> map : list) {
            LabeledCodePair wallet = new LabeledCodePair();
            Integer type = AppUtils.getInteger(map, "type");
            String text = AppUtils.getString(map, "message");
            Integer transType = AppUtils.getInteger(map, "transitionType");
            String transUrl = AppUtils.getString(map, "transitionUrl");
            wallet.setPrimaryCode(type);
            wallet.setPrimaryLabel(text);
            wallet.setSecondaryCode(transType);
            wallet.setSecondaryLabel(transUrl);
            HomeCard card = HomeCard.wallet(wallet);
            VmApp appData = VmApp.getInstance();
            // The card is keyed by AppUtils.md5 of its text, the same key markNoticeRead stores
            // the read date under. Identical messages therefore share one stored value.
            if (appData.isPastDate(AppUtils.md5(card.getText()))) {
                noticeController.addItem(card);
                appData.putStringPref(AppUtils.md5(card.getText()), null);
            }
        }
    }

    /**
     * Fetches the stamp cards, fills the grid with card 0, and keeps card 1, when present, in
     * secondStampModel. Success, errors 408 and 500, and partial maintenance end in finishLoad.
     * Other errors and full maintenance do not.
     */
    public final void loadStampCards() {
        HttpRequestBuilder builder = new HttpRequestBuilder();
        builder.getStampCards(new BaseActivityTask(getActivity(), this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                Logger2.debug("stampCard.onResponse.");
                String jsonString = response.getBody();
                StampCardsInfo jsonObj = jsonParser.fromJson(jsonString, StampCardsInfo.class);
                if (jsonObj.getStampCards() != null) {
                    // With two or more cards the ids come from positions firstIndex and
                    // secondIndex, and stampCardId follows the second. With one card only the
                    // first id is set.
                    if (jsonObj.getStampCards().size() > 1) {
                        firstStampCardId = jsonObj.getStampCards().get(firstIndex).getId();
                        secondStampCardId = jsonObj.getStampCards().get(secondIndex).getId();
                        stampCardId = secondStampCardId;
                    } else {
                        firstStampCardId = jsonObj.getStampCards().get(firstIndex).getId();
                        stampCardId = firstStampCardId;
                    }

                    // The response flags are integers, and only the value 1 counts as true.
                    ticketExchanged = jsonObj.getIsTicketExchanged() == 1;
                    stampIssued = jsonObj.getIsIssued() == 1;
                    invitationStampCount = jsonObj.getInvitationStampCount();

                    StampCardState sData = new StampCardState();

                    // The grid always starts on card 0 through get(0), whatever firstIndex holds.
                    // fillBlankStamps pads the state before the adapter is notified.
                    sData.setStamps(jsonObj.getStampCards().get(0).getStamps());
                    firstCardStamps = sData.getStampCount();
                    currentStamps = sData.getStampCount();
                    stampAdapter.setItems(sData.getItems());
                    sData.fillBlankStamps();
                    stampAdapter.notifyDataSetChanged();
                    stampGrid.setAdapter(stampAdapter);
                    // Example: 7 stamps on card 0 keep the free image visible, and 15 hide it.
                    setFreeImageVisibility(currentStamps);
                    stampCardCount = jsonObj.getStampCards().size();
                    if (jsonObj.getStampCards().size() > 1) {
                        secondStampModel = new StampCardState();
                        secondStampModel.setStamps(jsonObj.getStampCards().get(1).getStamps());
                        secondCardStamps = secondStampModel.getStampCount();
                        secondStampModel.fillBlankStamps();
                    }
                }
                finishLoad();
            }

            @Override
            public void onError(int errorCode, HttpAsyncTask task) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                // On 408 or 500 the grid is reset to a blank card with a new adapter, so no stale
                // stamps remain, and finishLoad still runs.
                if (errorCode == 408 || errorCode == 500) {// set error list
                    StampCardState sData = new StampCardState();
                    sData.fillBlankStamps();
                    stampAdapter = new StampListAdapter2(HomeFragment.this.getActivity(), R.layout.item_stamp, sData.getItems());
                    stampGrid.setAdapter(stampAdapter);
                    stampAdapter.notifyDataSetChanged();
                    super.onError(errorCode, task);
                    finishLoad();
                } else {
                    // Other codes get only the base handling, so finishLoad and its layout
                    // listener are not reached.
                    super.onError(errorCode, task);
                }
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                if (MaintenanceType.ALL == maintenanceType) {
                    super.onMaintenance(maintenanceType);
                } else {
                    finishLoad();
                }
            }
        });
    }

    /**
     * Inflates the custom view for the tab index and installs it on the tab created by
     * setupWithViewPager. Index 0 uses the news layout, and any other index uses the pickup layout
     * with its badge. Each call also bolds tab 0 and adds another OnTabSelectedListener on top of
     * those from earlier calls.
     */
    public final void addTab(String name, final int index) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TabLayout.Tab tabAdd = categoryTabs.getTabAt(index);
        View convertView;
        if (index == 0) {
            convertView = inflater.inflate(R.layout.tab_news, null);
        } else {
            convertView = inflater.inflate(R.layout.tab_pickup, null);
            setupPickupBadge(convertView);
        }

        // Minimum width is half the screen minus 12 dp. For example, a 1080 px screen at density 3
        // gives 540 - 36 = 504 px.
        int width = VmApp.getInstance().getScreenWidth() / 2;
        float density = getResources().getDisplayMetrics().density;
        convertView.setMinimumWidth(width - (int) (12 * density));
        // Spoken label from the tab name and its 1-based position. For the pickup tab with unread
        // items, the unread count is appended.
        String voiceOverText = String.format(
                VmApp.getAppContext().getString(R.string.accessibilityTabBar),
                name, index + 1);
        boolean useDefText = index == 1 && pickupUnreadCount > 0;
        if (useDefText) {
            voiceOverText += String.format(VmApp.getAppContext().getString(
                    R.string.accessibilityTabBarPickUpNews), pickupUnreadCount);
        }
        convertView.setContentDescription(voiceOverText);
        TextView tv = convertView.findViewById(R.id.tabText);
        tv.setText(name);
        tv.setTextColor(categoryTabs.getTabTextColors());
        // getTabAt returns null for an index past the current tab count. The view is then built
        // but not attached.
        if (tabAdd != null) tabAdd.setCustomView(convertView);

        // Tab 0 starts bold, and the listener below then moves the bold weight to whichever tab is
        // selected.
        TabLayout.Tab tab = categoryTabs.getTabAt(0);
        TextView tabTxt = tab.getCustomView().findViewById(R.id.tabText);
        tabTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (selectedPage == 0) {
                    sendAccessibilityEventToView(newsTab.recyclerView.getChildAt(0), newsTab.adapter);
                } else if (selectedPage == 1) {
                    sendAccessibilityEventToView(pickupTab.recyclerView.getChildAt(0), pickupTab.adapter);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A swipe already marked SWIPED keeps that reason, and any other selection is
                // recorded as a click.
                if (tabChangeReason != TabChangeReason.SWIPED) {
                    tabChangeReason = TabChangeReason.TAB_CLICKED;
                }
                TextView tabTxt = tab.getCustomView().findViewById(R.id.tabText);
                tabTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTxt = tab.getCustomView().findViewById(R.id.tabText);
                tabTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });
    }

    /**
     * Chooses which view gets accessibility focus from the first list row. A row containing the
     * player view yields the adapter's player view, a side-by-side row yields its left-side
     * layout, and any other row yields its first child. The cast requires a FrameLayout row, and a
     * null row sends nothing.
     */
    public final void sendAccessibilityEventToView(View view, HomeNewsAdapter adapter) {
        View accessibilityFocusView = null;

        if (view != null) {
            FrameLayout frameLayout = (FrameLayout) view;
            View firstChild = frameLayout.getChildAt(0);

            if (firstChild != null) {
                if (firstChild.findViewById(R.id.youtube_player_view) != null) {
                    accessibilityFocusView = adapter.getPlayerView();
                } else {
                    int dialogType = firstChild.getId();
                    if (dialogType == R.id.newsLayout_Side) {
                        accessibilityFocusView = view.findViewById(R.id.touchScaleLayoutLeftSide);
                    } else {
                        accessibilityFocusView = firstChild;
                    }
                }
            }
        }

        if (accessibilityFocusView != null) {
            accessibilityFocusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Requests the home news payload and spreads it over newsList, stampBonusNewsList,
     * couponsList, the home popup and the banners. Every callback sets fragmentReady first and
     * calls showTabsIfReady, even when detached, so the pager gate always sees this request as
     * finished.
     */
    public final void loadNews() {
        NewsLoader.Companion.getInstance().requestNews(getActivity(), location, this,
                new BaseActivityTask(getActivity(), this) {
                    @Override
                    public void onResponse(int statusCode, ApiResponse response) {
                        fragmentReady = true;

                        if (!HomeFragment.this.isAdded()) {
                            showTabsIfReady();
                            return;
                        }

                        String jsonString = response.getBody();
                        V3ArticleList jsonObj = jsonParser.fromJson(jsonString, V3ArticleList.class);
                        newsList = jsonObj.getNews();

                        if (newsList == null) {
                            newsList = new ArrayList<>();
                        } else {
                            // Side-by-side merge: when items i and i + 1 are both flagged, item i
                            // gets itself as first and the next as second. The next item is
                            // removed from the copy, so the loop skips it. Example: flags [1, 1,
                            // 1] on a, b, c give a(a, b), then c alone, since c has no flagged
                            // successor.
                            List<V3ArticleListInfo> tempList = new ArrayList<>(newsList);
                            newsList.clear();
                            for (int i = 0; i < tempList.size(); i++) {
                                if (tempList.get(i).getIsSideBySide() == 1
                                        && i + 1 < tempList.size()
                                        && tempList.get(i + 1).getIsSideBySide() == 1) {
                                    V3ArticleListInfo data = tempList.get(i);
                                    data.setSideFirst(tempList.get(i));
                                    data.setSideSecond(tempList.get(i + 1));
                                    tempList.remove(i + 1);
                                    newsList.add(data);
                                } else {
                                    newsList.add(tempList.get(i));
                                }
                            }
                        }

                        // stampBonusNewsList is appended to, not replaced. reloadHomeData empties
                        // it through initLists before each reload.
                        if (stampBonusNewsList == null) {
                            stampBonusNewsList = new ArrayList<>();
                        }
                        final List<V3ArticleListInfo> articleList = jsonObj.getNews();
                        final List<V3BargainsListInfo> news = jsonObj.getStampBonusNews();
                        if (news != null && articleList != null) {
                            // Each bargain takes its title from the news article with the same id,
                            // or an empty title when no article matches.
                            for (V3BargainsListInfo each : news) {
                                long bargainId = each.getId();
                                String imageUrl = each.getImageUrl();
                                String text = "";
                                for (V3ArticleListInfo entry : articleList) {
                                    if (bargainId == entry.getId()) {
                                        text = entry.getTitle();
                                        break;
                                    }
                                }
                                V3BargainsListInfo info = new V3BargainsListInfo(bargainId, imageUrl, text);
                                stampBonusNewsList.add(info);
                            }
                        }

                        couponsList = jsonObj.getCoupons();
                        if (couponsList == null) {
                            couponsList = new ArrayList<>();
                        }
                        // Runs before the popup and banner data are processed, so the pager is
                        // built from the lists just filled.
                        showTabsIfReady();

                        // Popups are built only when both the popup list and the article list are
                        // present. processHomePopups runs either way, and an empty list leaves
                        // homePopupInfo as it was.
                        List<HomePopupInfo> temp = new ArrayList<>();
                        List<V3ArticleList.HomePopupInfoBean> newsData = jsonObj.getHomePopupInfos();
                        if (newsData != null && articleList != null) {
                            for (V3ArticleList.HomePopupInfoBean each : newsData) {
                                long newsId = each.getNewsId();
                                String imageUrl = each.getImageUrl();
                                String title = each.getTitle() != null ? each.getTitle() : "";
                                HomePopupInfo info = new HomePopupInfo(newsId, imageUrl, title);
                                temp.add(info);
                            }
                            processHomePopups(temp);
                        } else {
                            processHomePopups(temp);
                        }
                        // A null or empty banner list hides the banner view.
                        bindBannerItems(jsonObj.getHomeBannerInfos());
                    }

                    @Override
                    public void onError(int errorCode, HttpAsyncTask task) {
                        fragmentReady = true;

                        if (!HomeFragment.this.isAdded()) {
                            showTabsIfReady();
                            return;
                        }

                        Logger2.debug("home news.onError.");
                        super.onError(errorCode, task);
                        showTabsIfReady();
                    }

                    @Override
                    public void onMaintenance(MaintenanceType maintenanceType) {
                        fragmentReady = true;

                        if (!HomeFragment.this.isAdded()) {
                            showTabsIfReady();
                            return;
                        }

                        // Only full maintenance uses the base handler. Partial maintenance still
                        // builds the tabs with whatever lists exist.
                        if (maintenanceType == MaintenanceType.ALL) {
                            super.onMaintenance(maintenanceType);
                        } else {
                            showTabsIfReady();
                        }
                    }
                });
    }

    /**
     * Loads the portrait circle-cropped, with the silhouette as placeholder and error image. An
     * empty URL sets the silhouette directly.
     */
    private void applyProfileImage(String url) {
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.mipmap.coke_on_silhouette)
                .error(R.mipmap.coke_on_silhouette);
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            userPortrait.setImageResource(R.mipmap.coke_on_silhouette);
        } else {
            ImageLoader.loadImage(userPortrait, options, url, context, context.getApplicationContext());
        }
    }

    /**
     * While a friend's invite link is pending (stored by the splash screen), its code is sent. Stamp data is then loaded from the
     * invitation callbacks, so any stamps it grants are included. Otherwise stamps load directly.
     */
    public final void loadInvitationAndData() {
        // Under a pending invitation, stamp data loads from submitInvitationCode's callbacks. The
        // loads below start right away and are not ordered against the stamp requests.
        if (VmApp.getInstance().isAppInviteCompleted()) {
            String invitationCode = VmApp.getInstance().getInviteCode();
            String symbol = VmApp.getInstance().getInviteSymbol();
            Logger2.debug("invitationCode:" + invitationCode + " symbol:" + symbol);
            submitInvitationCode(invitationCode, symbol);
        } else {
            loadStampData();
        }
        loadAllData();
        loadInitialData();
    }

    /**
     * Runs after the stamp animations. It shows the daily popup, the invitation failure dialog,
     * one dialog per bonus stamp and then the must-buy dialog, each gated on attachment or
     * visibility.
     */
    public final void showPostLoadDialogs() {
        showPopupIfNoDialog();

        // reset quick menu open status
        if (getActivity() instanceof HomeActivity && isAdded()) {
            ((HomeActivity) requireActivity()).resetQuickMenuState();
        }

        if (inviteBonusFailed && VmApp.isActivityVisible()) {
            showInviteBonusFailedDialog();
        }
        if (stampBonusList != null && !stampBonusList.isEmpty() && VmApp.isActivityVisible()) {
            // Each bonus item gets its own dialog under the same tag. The data-store entry is
            // written for every item, even when the dialog is skipped because the activity is gone
            // or not resumed.
            for (BonusStampItem item : stampBonusList) {
                BonusStampItem targetStamp = new BonusStampItem(
                        item.name, item.imageUrl, item.count, item.text);
                Bundle args = new Bundle();
                args.putSerializable(BonusStampItem.KEY, targetStamp);

                FragmentActivity activity = (HomeActivity) getActivity();
                final BonusStampDialog dialog = new BonusStampDialog();
                args.putSerializable("StampDetailFromMyPage", false);
                dialog.setArguments(args);
                if (activity != null && isResumed()) {
                    dialog.show(activity.getSupportFragmentManager(), "GetBonusStampDialogFragment");
                }

                VmApp.getInstance().attachDataStore(getActivity(), String.format(Locale.JAPAN, "スタンプ獲得案内_%s_獲得数_%d", targetStamp.name, targetStamp.count));
            }
        }
        if (getActivity() instanceof HomeActivity && isAdded()) {
            ((BaseActivity) requireActivity()).showMustBuyDialog();
        }
    }

    /**
     * Empties the lists and both pager flags before requesting news and pickups. showTabsIfReady
     * then waits for the fresh responses instead of acting on the previous ones.
     */
    public final void reloadHomeData() {
        initLists();
        newsTabPending = false;
        fragmentReady = false;
        popupsPending = false;
        loadNews();
        loadPickups();
    }

    /**
     * Under 15 stamps the free image is shown; at 15 or more it is hidden.
     */
    public final void setFreeImageVisibility(int currentStamps) {
        if (currentStamps < 15) {
            freeImage.setVisibility(View.VISIBLE);
        } else {
            freeImage.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the pickup articles. Every callback sets popupsPending and calls showTabsIfReady,
     * mirroring fragmentReady in loadNews. With no activity, the gate is checked again without
     * setting the flag.
     */
    public void loadPickups() {
        if (getActivity() == null) {
            showTabsIfReady();
            return;
        }

        NewsLoader.Companion.getInstance().requestNewsForActivity(getActivity(), location,
                new ApiCallback(getActivity()) {
                    @Override
                    public void onResponse(int statusCode, ApiResponse response) {
                        popupsPending = true;

                        if (!HomeFragment.this.isAdded()) {
                            showTabsIfReady();
                            return;
                        }

                        String jsonString = response.getBody();
                        V3ArticleList jsonObj = jsonParser.fromJson(jsonString, V3ArticleList.class);
                        pickupList = jsonObj.getPickupNews();
                        // The unread count is taken before merging. Three pickups of which two
                        // merge side by side show 3 on the badge but only two rows.
                        pickupUnreadCount = pickupList != null ? pickupList.size() : 0;
                        if (pickupList == null) {
                            pickupList = new ArrayList<>();
                        } else {
                            final List<V3ArticleListInfo> tempList = new ArrayList<>(pickupList);
                            pickupList.clear();
                            for (int i = 0; i < tempList.size(); i++) {
                                // Same side-by-side merge as in loadNews.
                                if (tempList.get(i).getIsSideBySide() == 1 && i + 1 < tempList.size() && tempList.get(i + 1).getIsSideBySide() == 1) {
                                    V3ArticleListInfo data = tempList.get(i);
                                    data.setSideFirst(tempList.get(i));
                                    data.setSideSecond(tempList.get(i + 1));
                                    tempList.remove(i + 1);
                                    pickupList.add(data);
                                } else {
                                    pickupList.add(tempList.get(i));
                                }
                            }
                        }
                        showTabsIfReady();
                    }

                    @Override
                    public void onError(int errorCode, HttpAsyncTask task) {
                        popupsPending = true;

                        if (!HomeFragment.this.isAdded()) {
                            showTabsIfReady();
                            return;
                        }

                        Logger2.debug("home pickups.onError.");
                        super.onError(errorCode, task);
                        showTabsIfReady();
                    }

                    @Override
                    public void onMaintenance(MaintenanceType maintenanceType) {
                        popupsPending = true;

                        if (!HomeFragment.this.isAdded()) {
                            showTabsIfReady();
                            return;
                        }

                        if (maintenanceType == MaintenanceType.ALL) {
                            super.onMaintenance(maintenanceType);
                        } else {
                            showTabsIfReady();
                        }
                    }
                });
    }

    /**
     * Shows the home popup when one is chosen and isPopupShownToday returns false. That check
     * stores today's date, so the popup counts as shown for today even when it is deferred or not
     * queued.
     */
    public final void showPopupIfNoDialog() {
        if (getActivity() == null) {
            Logger2.warn("HomeFragment is not attached to Activity");
            return;
        }
        if (homePopupInfo != null && !isPopupShownToday()) {
            final MustBuyDialog mustBuyDialog = ((BaseActivity) getActivity()).getShowingMustBuyDialog();
            final NearbyDialog nearbyDialog = ((BaseActivity) getActivity()).getShowingNearbyDialog();
            final VmPermissionDialog permissionDialog = ((BaseActivity) getActivity()).getShowingVmPermissionDialog();
            // While another dialog is showing, the popup becomes that dialog's dismiss action
            // instead of appearing on top of it.
            if (mustBuyDialog != null || nearbyDialog != null || permissionDialog != null) {
                if (mustBuyDialog != null) {
                    Logger2.warn("Must buy dialog is showing, show news popup after must buy is closed");
                    mustBuyDialog.setDismissAction(showPopupRunnable);
                }
                if (nearbyDialog != null) {
                    nearbyDialog.setDismissTask(showPopupRunnable);
                }
                // The popup is chained to the permission dialog only when fine location is still
                // denied and either no rationale is due, or, on Android 12 and later, coarse
                // location is denied too. Otherwise the popup is not queued.
                if (permissionDialog != null) {
                    boolean needShow = false;
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            needShow = true;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                                   ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            needShow = true;
                        }
                    }
                    if (needShow) {
                        permissionDialog.setDismissTask(showPopupRunnable);
                    }
                }
            } else {
                Logger2.debug("Must buy dialog is not showing, show news popup directly");
                // runOnUiThread runs the runnable at once when already on the UI thread and posts
                // it otherwise.
                getActivity().runOnUiThread(showPopupRunnable);
            }
        }
    }

    /**
     * Fetches wallet info and stores the app id and the PIN passed through AppUtils.decryptAes on
     * VmApp. It then fills the nickname and portrait, and an empty nickname falls back to the
     * default string while an empty nickname is stored.
     */
    public final void loadUserInfo() {
        WalletInfoCache.Companion.getInstance().getWalletInfo(new BaseActivityTask(getActivity(), this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                Map<String, String> userInfo = response.getMap();

                VmApp.getInstance().setAppId(userInfo.get("appId"));
                VmApp.getInstance().setAppPin(AppUtils.decryptAes(userInfo.get("pinCode")));

                String nickName = userInfo.get("cokeOnNickname");
                if (!TextUtils.isEmpty(nickName)) {
                    nickNameView.setFitText(nickName);
                    nameLayout.setContentDescription(nickName);
                    VmApp.getInstance().setCokeOnNickname(nickName);
                } else {
                    nickNameView.setFitText(VmApp.getAppContext().getString(R.string.nickNameDefault));
                    nameLayout.setContentDescription(VmApp.getAppContext().getString(R.string.nickNameDefault));
                    VmApp.getInstance().setCokeOnNickname("");
                }

                String profileImageUrl = userInfo.get("profileImageUrl");
                // An empty profile URL leaves the current portrait untouched. resetNicknameDefault
                // is what returns it to the silhouette.
                if (!TextUtils.isEmpty(profileImageUrl)) {
                    applyProfileImage(profileImageUrl);
                }
            }

            @Override
            public void onError(int errorCode, HttpAsyncTask task) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                // 400 shows the account error dialog with its link text, and 500 the connection
                // error dialog with 0 for no link. 950 goes to the base handler, and any other
                // code resets the header to defaults.
                if (errorCode == 400) {
                    if (HomeFragment.this.getActivity() != null) {
                        ((BaseActivity) HomeFragment.this.getActivity()).showAccountErrorDialog(
                                R.string.strAccountErrorDialogTitle,
                                R.string.strAccountErrorDialogMessage,
                                R.string.strAccountErrorDialogLink);
                    }
                } else if (errorCode == 500) {
                    if (HomeFragment.this.getActivity() != null) {
                        ((BaseActivity) HomeFragment.this.getActivity()).showAccountErrorDialog(
                                R.string.strAccountConnectErrorDialogTitle,
                                R.string.strAccountConnectErrorDialogMessage,
                                0);
                    }
                } else if (errorCode == 950) {
                    super.onError(errorCode, task);
                } else {
                    resetNicknameDefault();
                }
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                if (MaintenanceType.ALL == maintenanceType) {
                    super.onMaintenance(maintenanceType);
                } else {
                    resetNicknameDefault();
                }
            }
        });
    }

    /**
     * Builds an underlined error dialog with the invitation failure titles and text. Its result
     * listener only dismisses it.
     */
    public final void showInviteBonusFailedDialog() {
        UnderlinedErrorDialog dialog = UnderlinedErrorDialog.newInstance();
        Bundle arg = new Bundle();
        arg.putString("screenName", "友だち紹介ボーナス付与対象外案内");
        arg.putString("title1", VmApp.getAppContext().getString(R.string.vmInviteBonusFailedTitle1));
        arg.putString("title2", VmApp.getAppContext().getString(R.string.vmInviteBonusFailedTitle2));
        arg.putString("text1", VmApp.getAppContext().getString(R.string.vmInviteBonusFailedText1));
        dialog.setArguments(arg);

        dialog.setResultListener((dialogInstance, which) -> dialogInstance.dismiss());

        dialog.showAllowingStateLoss(getActivity().getFragmentManager(),
                "InviteBonusFailedDialogFragment");
    }

    /**
     * Loads weather for the stored location. Without one the request is skipped, and the weather
     * layout keeps its current visibility.
     */
    public void loadWeather() {
        if (location == null) {
            return;
        }

        WeatherManager.Companion.getInstance().fetchWeather(location, getActivity(), this, new BaseActivityTask(getActivity(), this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }

                String jsonString = response.getBody();
                WeatherInfo info = jsonParser.fromJson(jsonString, WeatherInfo.class);
                if (info == null) {
                    return;
                }

                boolean hasTemp = info.getTemperature() != null;
                boolean prefectureEmpty = TextUtils.isEmpty(info.getPrefecture());
                boolean urlEmpty = TextUtils.isEmpty(info.getImageUrl());
                // The block is shown only when prefecture, icon URL and temperature are all
                // present. A partial response returns without hiding it.
                if (prefectureEmpty || urlEmpty || !hasTemp) {
                    return;
                }

                weatherLayout.setVisibility(View.VISIBLE);
                localText.setText(info.getPrefecture());
                Context activity = HomeFragment.this.getActivity();
                if (activity != null) {
                    ImageLoader.loadImage(weatherIcon, new RequestOptions(), info.getImageUrl(), HomeFragment.this.getActivity(), activity.getApplicationContext());
                }
                tmpText.setText(String.valueOf(info.getTemperature()));
                // The spoken description is the temperature with a Celsius suffix, for example 23
                // gives "23°C".
                tmpLayout.setContentDescription(info.getTemperature() + "°C");
            }

            @Override
            public void onError(int errorCode, HttpAsyncTask task) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                weatherLayout.setVisibility(View.GONE);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                if (MaintenanceType.ALL == maintenanceType) {
                    super.onMaintenance(maintenanceType);
                } else {
                    weatherLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Adds layoutListener to the stamp grid on every call, then tells the host the layout is
     * ready.
     */
    public final void registerLayoutListener() {
        stampGrid.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (homeCallback != null) {
            homeCallback.onLayoutReady();
        }
    }

    /**
     * Rebuilds the notice cards from scratch once all three load flags are true. Cards are added
     * in this order: pay status, wallet notices, important news, usage history, light news and
     * bingo. refresh then renders them, and the banner row becomes focusable.
     */
    public final void showNoticesIfLoaded() {
        if (!personalInfoLoaded || !noticesLoaded || !popupLoaded) {
            return;
        }
        noticeController.clearItems();
        Logger2.debug("personalInfo.onResponse.");

        // A parse failure in the pay check skips only the pay card, and the other notice sources
        // still run.
        try {
            showPayAuthorizeStatus();
        } catch (ParseException pe) {
            Logger2.debug("Set pay important news false.");
        }

        // Each personal info field holds a JSON array as a string, converted to a list of maps
        // before use. A malformed field is logged and skipped.
        if (personalInfoMap != null && personalInfoMap.get("personalNotice") != null) {
            try {
                List<Map<String, String>> personalNotice = AppUtils.jsonArrayToMapList(new JSONArray(
                        personalInfoMap.get("personalNotice")));
                showPersonalNotices(personalNotice);
            } catch (JSONException | ParseException e) {
                Logger2.error("Error:Failed to parse JSON. " + e);
            }
        }

        showAlertNotices(personalInfoList);

        if (personalInfoMap != null && personalInfoMap.get("usageHistoryNews") != null) {
            try {
                List<Map<String, String>> memberHistoryInfoList = AppUtils.jsonArrayToMapList(
                        new JSONArray(personalInfoMap.get("usageHistoryNews")));
                showNoticeList(memberHistoryInfoList, "usageHistoryNews");
            } catch (JSONException e) {
                Logger2.error("Error:Failed to parse JSON. " + e);
            }
        }

        if (personalInfoMap != null && personalInfoMap.get("lightImportantNews") != null) {
            try {
                List<Map<String, String>> lightImportantInfoList = AppUtils.jsonArrayToMapList(
                        new JSONArray(personalInfoMap.get("lightImportantNews")));
                showNoticeList(lightImportantInfoList, "lightImportantNews");
            } catch (JSONException e) {
                Logger2.error("Error:Failed to parse JSON. " + e);
            }
        }

        // buildNoticeList turns the reach or two-bingo state into a single entry, which yields at
        // most one bingo card.
        if (challengeNotices.getNotices() != null) {
            List<Map<String, String>> mapToList = buildNoticeList();
            showNoticeList(mapToList, "notices");
        }
        noticeController.refresh();
        bannerLayout.setFocusable(true);
    }

    /**
     * Ends the stamp load: it notifies the host, clears the splash flag, registers the grid layout
     * listener and updates the newly-arrived mark.
     */
    public void finishLoad() {
        if (homeCallback != null) {
            homeCallback.onDataLoaded();
        }
        VmApp.getInstance().setSplashStartFlag(false);
        registerLayoutListener();
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).updateNewlyArrivedMark();
        }
    }

    /**
     * Clears the stored invitation, so the code is sent only once.
     */
    public final void clearPreferences() {
        VmApp.getInstance().setAppInviteCompleted(false);
        VmApp.getInstance().setInviteCode("");
        VmApp.getInstance().setInviteSymbol("");
    }

    /**
     * Plays the translate animation on the completion overlay, which hides one second after the
     * animation ends. After the first card, if a second card exists, the grid switches to it and a
     * handler message 1000 ms later starts its stamp animation. Otherwise showPostLoadDialogs
     * runs.
     */
    public void playStampAnimation(final String stampCardIdName) {
        final AnimatorSet animatorSet = AnimationFactory.createTranslateAnimator(animationImage, congratulationText,
                ticketText, VmApp.getInstance().getApplicationContext());

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationBackground.postDelayed(() -> {

                animationBackground.setVisibility(View.GONE);
                animationImage.setVisibility(View.GONE);
                // updateCompleteImage swaps the home background only for a single full card.
                updateCompleteImage();
                if ("firstStampCard".equals(stampCardIdName)) {
                    if (secondStampModel != null) {
                        secondCardStamps = secondStampModel.getStampCount();
                        stampAdapter.setItems(secondStampModel.getItems());
                        secondStampModel.fillBlankStamps();
                        stampGrid.setAdapter(stampAdapter);
                        stampAdapter.notifyDataSetChanged();
                        Message message = new Message();
                        animationHandler.sendMessageDelayed(message, 1000);
                        setFreeImageVisibility(secondCardStamps);
                    } else {
                        showPostLoadDialogs();
                    }
                } else {
                    showPostLoadDialogs();
                }
                }, 1000);
            }
        });

        animatorSet.start();
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows the banner carousel with the given items. Auto-scrolling starts one second later on
     * the main looper, and onPause stops it.
     */
    public final void bindBannerItems(List<BannerItemsData> items) {
        if (items == null || items.isEmpty()) {
            bannerView.setVisibility(View.GONE);
            return;
        }

        bannerView.setVisibility(View.VISIBLE);

        // The adapter is installed in bindViews. Without it, the banner stays visible but
        // unfilled.
        BannerAdapter adapter = (BannerAdapter) bannerView.getAdapter();
        if (adapter == null) {
            return;
        }

        adapter.setClickListener((position, item) -> onBannerClick(position, item));

        adapter.setBannerItems(items);
        bannerView.resetScrollCount();

        new Handler(Looper.getMainLooper()).postDelayed(() -> startBannerScroll(), 1000);
    }

    /**
     * Appends the card's label to the stored bingo id list without a duplicate check. Both
     * markNoticeRead and handleImportantNoticeTap call this.
     */
    public final void saveBingoHistory(HomeCard item) {
        VmApp appData = VmApp.getInstance();
        List<String> itemIdList = appData.getBingoNoticeIdList();
        itemIdList.add(item.getLabel());
        appData.saveBingoNoticeIds(itemIdList);
    }

    /**
     * Badge for the pickup tab: hidden at 0, the number for 1 to 9, and the max label for 10 or
     * more, for example 12.
     */
    public final void setupPickupBadge(View tab) {
        TextView textView = tab.findViewById(R.id.tabTextOverOneText);
        FontUtil.applyFont(textView, FontUtil.FontStyle.REGULAR);
        if (pickupUnreadCount == 0) {
            textView.setVisibility(View.GONE);
        } else if (pickupUnreadCount <= 9) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.valueOf(pickupUnreadCount));
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(VmApp.getAppContext().getString(R.string.strTabNamePickupCountMax));
        }
    }

    /**
     * Shows the full-screen overlay at alpha 230 of 255 and brings it above its siblings. It then
     * starts playStampAnimation with the card's preference key.
     */
    public final void showAnimationLayer(String stampCardId) {
        animationBackground.setVisibility(View.VISIBLE);
        animationImage.setVisibility(View.VISIBLE);
        animationBackground.bringToFront();
        animationBackground.getBackground().setAlpha(230);
        playStampAnimation(stampCardId);
    }

    /**
     * Starts the personal info, news, pickup and challenge notice loads. They run in parallel and
     * meet in showNoticesIfLoaded and showTabsIfReady.
     */
    public final void loadAllData() {
        loadPersonalInfo();
        reloadHomeData();
        loadTeamChallengeNotices();
    }

    /**
     * Wraps the current challenge state in a one-entry list for showNoticeList, with reach taking
     * precedence over two bingos. With neither, the map has no identifier and showNoticeList adds
     * nothing.
     */
    @NonNull
    public final List<Map<String, String>> buildNoticeList() {
        List<Map<String, String>> mapToList = new ArrayList<>();

        Map<String, String> item = new HashMap<>();
        if (challengeNotices.getReach() != null) {
            item.put("identifier", challengeNotices.getReach().getIdentifier());
        } else if (challengeNotices.getTwoBingos() != null) {
            item.put("identifier", challengeNotices.getTwoBingos().getIdentifier());
        }

        mapToList.add(item);
        return mapToList;
    }

    /**
     * Requests bonus stamps and stamp cards in parallel. Only the stamp card response leads to
     * finishLoad.
     */
    public final void loadStampData() {
        loadBonusStamps();
        loadStampCards();
    }

    /**
     * Downloads the Lottie JSON and plays it at the header's height at that moment. Failure or
     * empty JSON leaves the animation view as it is.
     */
    public final void loadAnimationLottie(String url) {
        HomeAnimationClient.Companion.getInstance().loadAnimationJson(url, new HomeAnimationClient.AnimationJsonCallback() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onLoaded(@Nullable String jsonString) {
                if (!TextUtils.isEmpty(jsonString)) {
                    setupLottieView(jsonString, headerLayout.getHeight());
                }
            }
        });
    }

    /**
     * Starts user info, weather and the large header background. The background load in turn
     * triggers fetchHomeAnimation.
     */
    public final void loadInitialData() {
        loadUserInfo();
        loadWeather();
        loadBackgroundImage(true);
    }

    /**
     * Parses the animation schedule and loads it only when TimeOfDayUtil reports it active and the
     * URL is non-empty. Any exception, such as from a null or malformed body, is logged and
     * ignored.
     */
    public final void fetchHomeAnimation(){
        HomeAnimationClient.Companion.getInstance().fetchAnimationInfo( new HomeAnimationClient.AnimationInfoCallback() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onLoaded(@Nullable String jsonString) {
                try {
                    animationVo = new Gson().fromJson(jsonString, HomeAnimationVO.class);
                    if(TimeOfDayUtil.isActive(animationVo) && animationVo.getUrl()!=null && !animationVo.getUrl().equals("")){
                        loadAnimationLottie(animationVo.getUrl());
                    }
                } catch (Exception e) {
                    Logger2.debug("Get wrong home animation Json");
                }
            }
        });
    }

    /**
     * Sends the pending invitation. Every completion except error 950 and full maintenance clears
     * the stored invitation. Success, other errors and partial maintenance also load stamp data,
     * so the stamps include any bonus from the join.
     */
    public final void submitInvitationCode(String invitationCode, String symbol) {
        new ApiRequests().joinWithInvitation(invitationCode,
                symbol,
                new BaseActivityTask(getActivity(), this) {
                    @Override
                    public void onResponse(int statusCode, ApiResponse response) {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }

                        clearPreferences();
                        final Map<String, String> map = response.getMap();
                        final String result = map.get("result");
                        // The record has the form status_result_symbol_code. For status 200 and
                        // result "3" it starts "200_3_", and any non-empty result other than "0"
                        // sets inviteBonusFailed.
                        VmApp.getInstance().updateSecureData(
                                INVITATION_EVENT_CLEAR_PREFERENCE,
                                statusCode + "_" + result + "_" + symbol + "_" + invitationCode, null);

                        if (!TextUtils.equals(result, "0") && !TextUtils.isEmpty(result)) {
                            Logger2.debug("友だち紹介ボーナス獲得処理で失敗");
                            inviteBonusFailed = true;
                        }
                        loadStampData();
                    }

                    @Override
                    public void onError(int errorCode, HttpAsyncTask task) {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        // Error 950 leaves the invitation stored and skips stamp loading, so the
                        // code is still pending for a later call.
                        if (errorCode == 950) {
                            super.onError(errorCode, task);
                        } else {
                            clearPreferences();
                            // The record keeps the same shape with an empty result, which gives
                            // two underscores after the error code.
                            VmApp.getInstance().updateSecureData(
                                    INVITATION_EVENT_CLEAR_PREFERENCE,
                                    errorCode + "__" + symbol + "_" + invitationCode, null);
                            loadStampData();
                        }
                    }

                    @Override
                    public void onMaintenance(MaintenanceType maintenanceType) {
                        if (!HomeFragment.this.isAdded()) {
                            return;
                        }
                        clearPreferences();
                        if (maintenanceType == MaintenanceType.ALL) {
                            super.onMaintenance(maintenanceType);
                        } else {
                            clearPreferences();
                            loadStampData();
                        }
                    }
                });
    }

    /**
     * Takes VmApp's best known location. It may be null, in which case loadWeather skips its
     * request.
     */
    public void fetchLocation() {
        LocationManager locationManager = (LocationManager) VmApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        location = VmApp.getInstance().getBestLocation(locationManager);
    }

    /**
     * Exposes the two tab fragments. Both are null until setupViewPager first runs.
     */
    public FragmentHolder buildFragmentHolder() {
        FragmentHolder holder = new FragmentHolder();
        holder.newsFragment = newsTab;
        holder.pickupFragment = pickupTab;
        return holder;
    }

    /**
     * Fetches bonus stamp dialogs into a fresh stampBonusList, which showPostLoadDialogs later
     * reads. Errors and maintenance leave the list empty.
     */
    public final void loadBonusStamps() {
        stampBonusList = new ArrayList<>();
        ApiRequests requests = new ApiRequests();
        requests.getDialogs(new BaseActivityTask(getActivity(), this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                // The one array getDialogs asks for ("dialogs").
                List<Map<String, String>> maps = response.getList();
                // Iterating backwards fills stampBonusList in reverse response order. Entries with
                // a present but empty name, imageUrl or text, or a missing or empty count, are dropped.
                for (int i = maps.size() - 1; i >= 0; i--) {
                    Map<String, String> map = maps.get(i);
                    boolean error = false;
                    if ((map.containsKey("name") && TextUtils.isEmpty(map.get("name")))
                            || (map.containsKey("imageUrl") && TextUtils.isEmpty(map.get("imageUrl")))
                            || TextUtils.isEmpty(map.get("count"))
                            || (map.containsKey("text") && TextUtils.isEmpty(map.get("text")))
                    ) {
                        error = true;
                    }

                    if (!error) {
                        // A count that is not a decimal integer makes parseInt throw
                        // NumberFormatException.
                        BonusStampItem item = new BonusStampItem(map.get("name"),
                                map.get("imageUrl"),
                                Integer.parseInt(map.get("count")),
                                map.get("text"));
                        stampBonusList.add(item);
                    }
                }
            }

            @Override
            public void onError(int errorCode, HttpAsyncTask task) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                stampBonusList.clear();

                if (errorCode == 950) {
                    super.onError(errorCode, task);
                }
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                if (!HomeFragment.this.isAdded()) {
                    return;
                }
                stampBonusList.clear();

                if (MaintenanceType.ALL == maintenanceType) {
                    super.onMaintenance(maintenanceType);
                }
            }
        });
    }

    /**
     * Fresh lists, so a reload never appends to the previous response's data.
     */
    private void initLists() {
        pickupList = new ArrayList<>();
        newsList = new ArrayList<>();
        stampBonusNewsList = new ArrayList<>();
        couponsList = new ArrayList<>();
    }

    /**
     * Notifies the host, reloads everything through loadInvitationAndData and expands the app bar.
     */
    public void refreshHome() {
        if (homeCallback != null) {
            homeCallback.onRefreshStart();
        }
        loadInvitationAndData();
        resetAppBarBehavior();
    }

    /**
     * Header fallback: default nickname text and description, an empty stored nickname and the
     * silhouette portrait.
     */
    public final void resetNicknameDefault() {
        nickNameView.setFitText(VmApp.getAppContext().getString(R.string.nickNameDefault));
        nameLayout.setContentDescription(VmApp.getAppContext().getString(R.string.nickNameDefault));
        VmApp.getInstance().setCokeOnNickname("");
        userPortrait.setImageResource(R.mipmap.coke_on_silhouette);
    }

    /**
     * Builds the pager on the first call and refreshes the tab contents on later calls. The first
     * branch creates both tab fragments, attaches the adapter when added, wires the tabs,
     * accessibility handling and app bar listener, and selects the start tab. Later calls push the
     * current lists into the existing fragments.
     */
    @SuppressWarnings("deprecation")
    public final void setupViewPager() {
        if (fragments == null || fragments.isEmpty()) {
            fragments = new ArrayList<>();
            newsTab = NewsFragment.newInstance(newsList, stampBonusNewsList, couponsList);
            pickupTab = PickUpFragment.newInstance(pickupList);
            fragments.add(newsTab);
            fragments.add(pickupTab);
            if (isAdded()) {
                TabPagerAdapter tabAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
                newsViewPager.setAdapter(tabAdapter);
            }
            // A limit of 2 keeps both tab fragments alive when switching.
            newsViewPager.setOffscreenPageLimit(2);
            // setupWithViewPager creates the tabs from the adapter, and addTab below puts custom
            // views on them.
            categoryTabs.setupWithViewPager(newsViewPager);
            newsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int position) {
                    Context context = requireContext();

                    // Under touch exploration, accessibility events are held back and the page is
                    // remembered until scrolling goes idle. Otherwise the new page is scrolled to
                    // its own current position.
                    if (AccessibilityHelper.isTouchExplorationEnabled(context)) {
                        accessibilityPaused = true;
                        selectedPage = position;
                    } else {
                        if (position == 0) {
                            if (newsTab != null && newsTab.scrollContainer != null) {
                                int scrollX = newsTab.scrollContainer.getScrollX();
                                int scrollY = newsTab.scrollContainer.getScrollY();
                                newsTab.scrollContainer.scrollTo(scrollX, scrollY);
                            }
                        } else if (position == 1) {
                            if (pickupTab != null && pickupTab.scrollView != null) {
                                // With a start tab argument, the first arrival on page 1 collapses
                                // the app bar. After that, appBarOffsetChanged stops it from
                                // repeating.
                                if (!TextUtils.isEmpty(tabIndex) && !appBarOffsetChanged) {
                                    collapseAppBar();
                                } else {
                                    int scrollX = pickupTab.scrollView.getScrollX();
                                    int scrollY = pickupTab.scrollView.getScrollY();
                                    pickupTab.scrollView.scrollTo(scrollX, scrollY);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    Context context = requireContext();

                    if (AccessibilityHelper.isTouchExplorationEnabled(context)) {
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            tabChangeReason = TabChangeReason.SWIPED;
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            // On idle, focus moves to the first row of the remembered page, and
                            // the other page is scrolled back to the top.
                            if (accessibilityPaused) {
                                accessibilityPaused = false;
                                if (selectedPage == 0) {
                                    sendAccessibilityEventToView(newsTab.recyclerView.getChildAt(0), newsTab.adapter);
                                    pickupTab.scrollView.smoothScrollTo(0, 0);
                                } else if (selectedPage == 1) {
                                    sendAccessibilityEventToView(pickupTab.recyclerView.getChildAt(0), pickupTab.adapter);
                                    newsTab.scrollContainer.smoothScrollTo(0, 0);
                                }
                            }
                            tabChangeReason = TabChangeReason.NONE;
                        }
                    }
                }
            });

            Activity activity = getActivity();
            if (activity != null) {
                addTab(VmApp.getAppContext().getString(R.string.strTabNameNews), 0);
                addTab(VmApp.getAppContext().getString(R.string.strTabNamePickup), 1);

                View rootView = activity.getWindow().getDecorView().getRootView();
                // Drops every accessibility event from the window while accessibilityPaused is
                // true.
                rootView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public boolean onRequestSendAccessibilityEvent(@NonNull ViewGroup host, @NonNull View child, @NonNull AccessibilityEvent event) {
                        if (accessibilityPaused) {
                            return false;
                        }
                        return super.onRequestSendAccessibilityEvent(host, child, event);
                    }
                });
            }

            appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> onAppBarOffsetChanged(appBarLayout, offset));
            // A tabIndex of "1" opens the pickup tab. Anything else, including null, opens news.
            if (String.valueOf(1).equals(tabIndex)) {
                newsViewPager.setCurrentItem(1);
            } else {
                newsViewPager.setCurrentItem(0);
            }
        } else {
            newsTab.setNews(newsList, stampBonusNewsList, couponsList);
            pickupTab.setPickUpList(pickupList);
            // newsTabPending means the pager was built before pickups arrived, so the pickup tab
            // view is rebuilt with the new badge count and description.
            if (newsTabPending && isAdded()) {
                addTab(VmApp.getAppContext().getString(R.string.strTabNamePickup), 1);
            }
        }

        // The scroll listener is set on every call. It is null unless setTabScrollListener ran.
        if (newsTab != null) {
            newsTab.setListener(tabScrollListener);
        }
        if (pickupTab != null) {
            pickupTab.setListener(tabScrollListener);
        }
    }

    public final void initJsonParser() {
        jsonParser = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setPrettyPrinting()
                .setVersion(1.0)
                .create();
        fetchLocation();
    }

    public final void bindViews(LayoutInflater inflater, View root) {
        appBar = root.findViewById(R.id.appbar);
        nickNameView = root.findViewById(R.id.userName);
        nameLayout = root.findViewById(R.id.nameLayout);
        tmpText = root.findViewById(R.id.tmp);
        tmpLayout = root.findViewById(R.id.tmpLayout);

        // The same asset font is applied to the nickname and the temperature.
        Typeface bebasTypeFace = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
        nickNameView.setTypeface(bebasTypeFace);
        tmpText.setTypeface(bebasTypeFace);

        categoryTabs = root.findViewById(R.id.newsCategory);
        newsViewPager = root.findViewById(R.id.newsviewpager);

        userPortrait = root.findViewById(R.id.userPortrait);

        stampGrid = root.findViewById(R.id.grid_layout);
        freeImage = root.findViewById(R.id.image_free);
        stampBackground = root.findViewById(R.id.stampBackgroundColorView);
        bannerView = root.findViewById(R.id.homeBanner);
        homeBackground = root.findViewById(R.id.home_bg);

        TouchScaleLayout userInfoLayout = root.findViewById(R.id.userInfo);
        weatherLayout = root.findViewById(R.id.weatherInfo);
        weatherIcon = root.findViewById(R.id.weatherIcon);
        localText = root.findViewById(R.id.local);
        TextView mark = root.findViewById(R.id.mark);
        FontUtil.applyFont(mark, FontUtil.FontStyle.REGULAR);
        bannerView.setAdapter(new BannerAdapter());
        bannerView.setupLayout();
        bannerView.setVisibility(View.GONE);

        userInfoLayout.setOnClickListener(v -> openMyPage(v));

        animationBackground = root.findViewById(R.id.animation_bg);
        animationImage = root.findViewById(R.id.animationIm);

        congratulationText = root.findViewById(R.id.conguratulation);
        ticketText = root.findViewById(R.id.ticket);

        // The grid starts with a blank card until loadStampCards fills it.
        StampCardState sData = new StampCardState();
        sData.fillBlankStamps();
        stampAdapter = new StampListAdapter2(getActivity(), R.layout.item_stamp, sData.getItems());
        stampGrid.setAdapter(stampAdapter);
        stampAdapter.notifyDataSetChanged();

        bannerLayout = root.findViewById(R.id.banner_layout);
        // The notice controller renders cards into banner_layout with this fragment's inflater.
        noticeController = new BannerCardManager(this);
        noticeController.setInflater(inflater);
        noticeController.setContainer(bannerLayout);

        headerLayout = root.findViewById(R.id.ll_header);
        homeAnimationView = root.findViewById(R.id.homeAnimationView);
        // Starts with the bundled small header image, which loadBackgroundImage replaces later.
        updateHeaderImage(false);
    }


    /**
     * Builds or refreshes the pager depending on which request has finished. If news finishes
     * first, the pager is built with news and empty pickups and newsTabPending is set. When
     * pickups then finish, setupViewPager updates the tabs. If pickups finish first, nothing
     * happens until news finishes, and the pager is then built once.
     */
    public final void showTabsIfReady() {
        if (fragmentReady && !popupsPending) {
            setupViewPager();
            newsTabPending = true;
        }
        if (fragmentReady && popupsPending) {
            setupViewPager();
        }
    }

    /**
     * Compares today's date, formatted yyyyMMdd, with the stored "popup_lasttime". When they
     * differ it writes today and returns false, so only the first call of a day returns false.
     */
    public final boolean isPopupShownToday() {
        Date NOW = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        String todayStr = fmt.format(NOW);

        String lastShowDayStr = VmApp.getInstance().getPrefs().getString("popup_lasttime", "0");
        if (todayStr.equals(lastShowDayStr)) {
            return true;
        }

        // not shown today, update preference and return false
        SharedPreferences.Editor editor = VmApp.getInstance().getPrefs().edit();
        editor.putString("popup_lasttime", todayStr);
        editor.apply();
        return false;
    }

    /**
     * On each app bar offset change, the selected tab reports its visible items if that fragment
     * is resumed.
     */
    public final void onAppBarOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int currentPage = categoryTabs.getSelectedTabPosition();
        if (currentPage == 0) {
            if (newsTab != null && newsTab.isResumed()) {
                newsTab.reportVisibleItems();
            }
        } else {
            if (pickupTab != null && pickupTab.isResumed()) {
                pickupTab.trackVisibleItems();
            }
        }
    }

    public final void openMyPage(View v) {
        Intent intent = new Intent(getActivity(), MyPageActivity.class);
        startActivity(intent);
    }

    /**
     * PayListener hook that reports whether the fragment is resumed.
     */
    @Override
    public boolean isStateResumed() {
        return isResumed();
    }

    public final void onBannerClick(int bannerCount, BannerItemsData item) {
        bannerView.handleBannerClick(bannerCount, item);
    }

    public final void startBannerScroll() {
        bannerView.startAutoScroll();
    }

    /**
     * Refreshes the read tracker, removes popups already read and picks the first remaining one.
     * With none left, homePopupInfo keeps its earlier value.
     */
    public final void processHomePopups(List<HomePopupInfo> list) {
        NewsReadTracker.INSTANCE.refresh();
        removeReadPopups(list);
        if (list.isEmpty()) {
            Logger2.debug("No home popup info");
            return;
        }
        homePopupInfo = list.get(0);
        Logger2.debug("HomePopup: current info selected: " + homePopupInfo.getNewsId());
    }

    /**
     * Handles a tap on a notice card by its type. Each type records a secure-data entry and logs
     * an analytics event, then opens the matching screen. A null pay extra or an unknown pay
     * reason does nothing, and bingo also finishes the activity after starting the challenge
     * screen.
     */
    public void handleImportantNoticeTap(HomeCard item) {
        final Map hashMap = new HashMap<>();
        switch (item.getType()) {
            case NORMAL:
                V3NewsVO newsVO = item.getNews();
                VmApp.getInstance().updateSecureData("home-important-notice-tap", "news_" + newsVO.title, null);

                hashMap.put(AnalyticsParam.ANNOUNCEMENT_TYPE, AnnouncementValue.NEWS.getValue() + newsVO.id);
                AnalyticsTracker.logEvent(getActivity(), AnalyticsEvent.HOME_TAP_IMPORTANT_NOTICE, hashMap);
                homeCallback.openNewsArticle(newsVO.convertV3ArticleListInfo(), location, ArticleType.INFO);
                break;
            case LIGHT:
                VmApp.getInstance().updateSecureData("home-important-notice-tap", "news_" + item.getText(), null);
                hashMap.put(AnalyticsParam.NEWS_ID, String.valueOf(item.getItemId()));
                hashMap.put(AnalyticsParam.ANNOUNCEMENT_TYPE, AnnouncementValue.TYPE_NEWS.getValue());
                AnalyticsTracker.logEvent(getActivity(), AnalyticsEvent.HOME_TAP_MESSAGE_NOTICE, hashMap);
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).startNewsDetailActivity(String.valueOf(item.getItemId()));
                }
                break;
            case HISTORY:
                VmApp.getInstance().updateSecureData("home-important-notice-tap", "news_" + item.getText(), null);
                hashMap.put(AnalyticsParam.ANNOUNCEMENT_TYPE, AnnouncementValue.PAY_REFUND.getValue());
                AnalyticsTracker.logEvent(getActivity(), AnalyticsEvent.HOME_TAP_MESSAGE_NOTICE, hashMap);
                Intent intent = new Intent(getContext(), UsageHistoryActivity.class);
                startActivity(intent);
                break;
            case GUIDE:
                VmApp.getInstance().updateSecureData("home-important-notice-tap", "news_" + item.getText(), null);
                hashMap.put(AnalyticsParam.NEWS_ID, String.valueOf(item.getItemId()));
                AnalyticsTracker.logEvent(getActivity(), AnalyticsEvent.HOME_TAP_BEGINNER_NOTICE, hashMap);
                if (getActivity() != null) {
                    ((HomeActivity) getActivity()).startNewsDetailActivity(String.valueOf(item.getItemId()));
                }
                break;
            case PAY:
                String reason = item.getExtra();
                if (reason == null) {
                    break;
                }
                String trackInfo = "";
                if (reason.equals(PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_UNAUTHENTICATED.name())) {
                    hashMap.put(AnalyticsParam.ANNOUNCEMENT_TYPE, AnnouncementValue.PAY_UNAUTHORIZED.getValue());
                    trackInfo = "pay_未認証";
                } else if (reason.equals(PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_NO_CREDIT_FACILITY.name())) {
                    hashMap.put(AnalyticsParam.ANNOUNCEMENT_TYPE, AnnouncementValue.PAY_NO_CREDIT.getValue());
                    trackInfo = "pay_枠なし";
                } else if (reason.equals(PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_REGKEYERROR.name())) {
                    trackInfo = "pay_RegKeyエラー";
                } else {
                    break;
                }
                VmApp.getInstance().updateSecureData("home-important-notice-tap", trackInfo, null);
                AnalyticsTracker.logEvent(getActivity(), AnalyticsEvent.HOME_TAP_IMPORTANT_NOTICE, hashMap);

                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).showPayTop();
                }
                break;
            case WALLET:
                VmApp.getInstance().updateSecureData("home-important-notice-tap", "wallet_未認証", null);
                hashMap.put(AnalyticsParam.ANNOUNCEMENT_TYPE,
                        AnnouncementValue.WALLET_UNAUTHORIZED.getValue());
                AnalyticsTracker.logEvent(getActivity(),
                        AnalyticsEvent.HOME_TAP_IMPORTANT_NOTICE, hashMap);
                if (getActivity() != null) {
                    final LabeledCodePair wallet = item.getWallet();
                    // Transition type 1 does nothing, 2 opens the transition URL in a web view,
                    // and any other value does nothing.
                    if (wallet == null || wallet.getSecondaryCode().intValue() == 1) {
                        break;
                    } else if (wallet.getSecondaryCode().intValue() == 2) {
                        ((BaseActivity) getActivity()).showWebView(wallet.getSecondaryLabel());
                    }
                }
                break;
            case BINGO:
                saveBingoHistory(item);
                // Labels starting with BINGO_2BINGOS_ or BINGO_REACH_ log their matching
                // announcement type. Other labels log nothing but still open the challenge screen.
                if (item.getLabel().startsWith("BINGO_2BINGOS_")) {
                    hashMap.put(AnalyticsParam.ANNOUNCEMENT_TYPE, AnnouncementValue.BINGO_2BINGOS.getValue());
                    AnalyticsTracker.logEvent(getActivity(), AnalyticsEvent.HOME_TAP_MESSAGE_NOTICE, hashMap);
                } else if (item.getLabel().startsWith("BINGO_REACH_")) {
                    hashMap.put(AnalyticsParam.ANNOUNCEMENT_TYPE, AnnouncementValue.BINGO_REACH.getValue());
                    AnalyticsTracker.logEvent(getActivity(), AnalyticsEvent.HOME_TAP_MESSAGE_NOTICE, hashMap);
                }
                Intent challengeIntent = new Intent(getContext(), ChallengeActivity.class);
                challengeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                challengeIntent.putExtra(ChallengeActivity.FROM_EXTRA, "bingoNotice");
                startActivity(challengeIntent);
                finishActivity();
                break;
        }
    }

    /**
     * Records a card as read, so later notice builds skip it. News, light and guide cards store
     * ids, and history and bingo cards store labels. Pay cards (keyed by reason) and wallet cards
     * (keyed by text hash) store today's date as yyyy/MM/dd.
     */
    public void markNoticeRead(HomeCard card) {
        VmApp appData = VmApp.getInstance();
        switch (card.getType()) {
            case NORMAL:
                List<Long> ids = appData.getImportantNewsIds();
                ids.add(card.getItemId());
                appData.saveImportantNewsIds(ids);
                break;
            case LIGHT:
            case GUIDE:
                List<Long> lightIds = appData.getLightImportantNewsIds();
                lightIds.add(card.getItemId());
                appData.saveLightImportantNewsIds(lightIds);
                break;
            case HISTORY:
                List<String> historyIds = VmApp.getInstance().getUsageHistoryNewsIds();
                historyIds.add(card.getLabel());
                appData.saveUsageHistoryNewsIds(historyIds);
                break;
            case PAY:
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                Date NOW = new Date();
                appData.putStringPref(card.getExtra(), fmt.format(NOW));
                break;
            case WALLET:
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                Date nowTime = new Date();
                appData.putStringPref(AppUtils.md5(card.getText()), simpleDateFormat.format(nowTime));
                break;
            case BINGO:
                saveBingoHistory(card);
                break;
            default:
                break;
        }
    }

    /**
     * animationUrl holds JSON text and is handed to setAnimationFromJson. The view loops forever,
     * spans the parent's width at the given height and is centre-cropped.
     */
    public final void setupLottieView(String animationUrl, int height) {
        homeAnimationView.setAnimationFromJson(animationUrl, null);
        homeAnimationView.setRepeatMode(ValueAnimator.RESTART);
        homeAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        homeAnimationView.setLayoutParams(params);
        homeAnimationView.setAdjustViewBounds(true);
        homeAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        homeAnimationView.setVisibility(View.VISIBLE);
        homeAnimationView.playAnimation();
    }

    /**
     * Reads tabIndex, binds the views, then creates the parser and fetches the location. Loads
     * started later depend on all three.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            this.tabIndex = bundle.getString("tabIndex");
        }
        Logger2.info("tabIndex:" + tabIndex);

        bindViews(inflater, root);
        initJsonParser();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Releases the notice controller before the view hierarchy is torn down.
        noticeController.release();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger2.info("HomeFragment onDetach Call");
        // Cleared, so callbacks do not reach a detached host through homeCallback.
        homeCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerView.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a location request, the pay card is re-evaluated and the notices are redrawn. The
        // flag is then reset, so this runs once per request.
        if (VmApp.getInstance().isLocationRequested()) {
            try {
                showPayAuthorizeStatus();
                noticeController.refresh();
            } catch (ParseException pe) {
                // nothing to do
            }
            VmApp.getInstance().setLocationRequested(false);
        }
        // On first launch, Android 12 and later ask for notification permission first, and for
        // location only once that is granted. Older versions ask for location only. Each resume
        // makes at most one request.
        if (HomeActivity.firstTimeLaunch) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!VmApp.hasNotificationPermission(VmApp.getAppContext())) {
                    ((BaseActivity) requireActivity()).requestPostNotificationsPermission();
                } else if (!VmApp.hasLocationPermission(VmApp.getAppContext())) {
                    ((BaseActivity) requireActivity()).requestLocationPermission(null);
                }
            } else {
                if (!VmApp.hasLocationPermission(VmApp.getAppContext())) {
                    ((BaseActivity) requireActivity()).requestLocationPermission(null);
                }
            }
        }
    }

    /**
     * An offset of 0 fully expands the app bar. Behaviours other than AppBarLayout.Behavior are
     * ignored.
     */
    public void resetAppBarBehavior() {
        // reset app bar offset
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appbarBehavior = (AppBarLayout.Behavior) behavior;
            if (appbarBehavior.getTopAndBottomOffset() != 0) {
                appbarBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    /**
     * Iterates backwards, so removing an entry does not shift the ones still to be checked.
     */
    public final void removeReadPopups(List<HomePopupInfo> list) {
        for (int i = list.size() - 1; i >= 0; i--) {
            HomePopupInfo item = list.get(i);
            if (NewsReadTracker.INSTANCE.isRead(item.getNewsId())) {
                Logger2.debug("Already read. News id: " + item.getNewsId());
                list.remove(i);
            }
        }
    }

    /**
     * An offset of minus the bar height fully collapses it.
     */
    public void collapseAppBar() {
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            ((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(-appBar.getHeight());
            appBarOffsetChanged = true;
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk asynchronously.
     */
    public final void saveIntPreference(int value, String key) {
        SharedPreferences.Editor editor = VmApp.getInstance().getPrefs().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Load data for Bingo notice
     */
    public void loadTeamChallengeNotices() {
        // Each callback sets noticesLoaded, sets popupLoaded now or leaves it to homeDataCallback,
        // then checks the gate. Unlike the other loaders, these callbacks have no isAdded check.
        WalletInfoCache.Companion.getInstance().getPersonalInfo(getActivity(), this, new BaseActivityTask(getActivity(), this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                String json = response.getBody();
                TeamChallengeNoticesVO jsonObject = new Gson().fromJson(
                        json, TeamChallengeNoticesVO.class);
                if (jsonObject != null) {
                    List<Notice> result = jsonObject.getNotices();
                    challengeNotices = new TeamChallengeNoticesVO(result);
                    if (challengeNotices.getNotices() != null) {
                        try {
                            // With notices present, the text file is fetched asynchronously, and
                            // homeDataCallback sets popupLoaded later. The badge and newly-arrived
                            // mark update now.
                            HttpStringFetchTask task = new HttpStringFetchTask();
                            task.setListener(homeDataCallback);
                            task.execute(new String[]{"https://contents.example/data/bingo_challenge/notice.json"});
                            challengeNotices.setShowChallengeBadge();
                            if (HomeFragment.this.getActivity() != null) {
                                ((BaseActivity) HomeFragment.this.getActivity()).updateNewlyArrivedMark();
                            }
                        } catch (Error e) {
                            // Only Errors are caught here. popupLoaded is set so this path does
                            // not block the gate.
                            Logger2.debug("Fail to download Notice file");
                            popupLoaded = true;
                        }
                    } else {
                        Logger2.debug("No notice in the response");
                        popupLoaded = true;
                    }
                } else {
                    Logger2.debug("null jsonObject found after parsing");
                    popupLoaded = true;
                }
                noticesLoaded = true;
                showNoticesIfLoaded();
            }

            @Override
            public void onError(int errorCode, HttpAsyncTask task) {
                // Both failure callbacks always invoke the base handling, then set both flags.
                super.onError(errorCode, task);
                popupLoaded = true;
                noticesLoaded = true;
                showNoticesIfLoaded();
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                popupLoaded = true;
                noticesLoaded = true;
                showNoticesIfLoaded();
            }
        });
    }

    /**
     * Sets the stamp background and header image for the time of day. 1 selects the morning
     * resources, 2 the daytime ones and anything else the night ones. The flag picks the large or
     * small header image, and nothing happens when the fragment is not added.
     */
    public final void updateHeaderImage(boolean hasBackGroundImage) {
        if (!isAdded()) {
            return;
        }
        if (TimeOfDayUtil.getTimeOfDay() == 1) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.home_stamp_background_morning, null);
            stampBackground.setBackground(drawable);
        } else if (TimeOfDayUtil.getTimeOfDay() == 2) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.home_stamp_background_daytime, null);
            stampBackground.setBackground(drawable);
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.home_stamp_background_night, null);
            stampBackground.setBackground(drawable);
        }

        if (hasBackGroundImage) {
            if (TimeOfDayUtil.getTimeOfDay() == 1) {
                headerLayout.setBackgroundResource(R.mipmap.morning_l);
            } else if (TimeOfDayUtil.getTimeOfDay() == 2) {
                headerLayout.setBackgroundResource(R.mipmap.daytime_l);
            } else {
                headerLayout.setBackgroundResource(R.mipmap.night_l);
            }
        } else {
            if (TimeOfDayUtil.getTimeOfDay() == 1) {
                headerLayout.setBackgroundResource(R.mipmap.morning_s);
            } else if (TimeOfDayUtil.getTimeOfDay() == 2) {
                headerLayout.setBackgroundResource(R.mipmap.daytime_s);
            } else {
                headerLayout.setBackgroundResource(R.mipmap.night_s);
            }
        }
    }

    /**
     * Only a single card with exactly 15 stamps shows the completion background.
     */
    public final void updateCompleteImage() {
        if (stampCardCount == 1 && currentStamps == 15) {
            homeBackground.setBackgroundResource(R.mipmap.home_img_complete);
        }
    }

    /**
     * Loads the remote header image for the time of day and size. Success uses it and failure
     * falls back to updateHeaderImage. Both then fetch the home animation, so the animation waits
     * for the background result.
     */
    public final void loadBackgroundImage(final boolean hasBackGroundImage) {
        RequestOptions requestOptions = new RequestOptions();
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            /**
             * Called when the resource load has finished successfully.
             */
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                headerLayout.setBackground(resource);
                fetchHomeAnimation();
            }

            /**
             * Called when the resource load fails; falls back to the bundled header image.
             */
            @Override
            public void onLoadFailed(@Nullable Drawable error) {
                updateHeaderImage(hasBackGroundImage);
                fetchHomeAnimation();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };

        String path;
        if (hasBackGroundImage) {
            if (TimeOfDayUtil.getTimeOfDay() == 1) {
                path = "https://contents.example/images/home/background/home_background_morning_l.png";
            } else if (TimeOfDayUtil.getTimeOfDay() == 2) {
                path = "https://contents.example/images/home/background/home_background_daytime_l.png";
            } else {
                path = "https://contents.example/images/home/background/home_background_night_l.png";
            }
        } else {
            if (TimeOfDayUtil.getTimeOfDay() == 1) {
                path = "https://contents.example/images/home/background/home_background_morning_s.png";
            } else if (TimeOfDayUtil.getTimeOfDay() == 2) {
                path = "https://contents.example/images/home/background/home_background_daytime_s.png";
            } else {
                path = "https://contents.example/images/home/background/home_background_night_s.png";
            }

        }
        ImageLoader.loadTarget(target, requestOptions, path, getActivity(), VmApp.getAppContext());
    }

    /**
     * Show important notice cards on home screen
     */
    public final void showAlertNotices(List<Map<String, String>> list) {
        if (noticeController == null || list == null) {
            Logger2.warn("Called before view created!");
            return;
        }

        // Entries whose id is in the read list are skipped. The rest are parsed into news and
        // added as normal cards.
        List<Long> readIds = VmApp.getInstance().getImportantNewsIds();
        for (Map<String, String> item : list) {
            if (readIds.lastIndexOf(AppUtils.getLong(item, "id")) != -1) {
                // the id is already read
                continue;
            }
            V3NewsVO vo = NewsApi.parseNews(item);
            HomeCard card = HomeCard.normal(vo);
            noticeController.addItem(card);
        }
    }

    /**
     * showNoticeList
     *
     * @param list     the notice list
     * @param typeInfo the notice type info
     */
    public final void showNoticeList(List<Map<String, String>> list, String typeInfo) {
        if (noticeController == null || list == null) {
            Logger2.warn("Called before view created!");
            return;
        }

        // The list is filtered and sorted first. usageHistoryNews adds at most one card, the first
        // unread entry, and a missing id or title ends the scan. Example: read A, unread B, unread
        // C gives only B.
        PersonalInfoParser vmParser = PersonalInfoParser.INSTANCE;
        list = vmParser.sortItems(vmParser.filterItems(list));
        List<Long> idsRead = VmApp.getInstance().getLightImportantNewsIds();
        List<String> idsHistory = VmApp.getInstance().getUsageHistoryNewsIds();
        List<String> bingoIdsRead = VmApp.getInstance().getBingoNoticeIdList();
        for (Map<String, String> item : list) {
            if (typeInfo.equals("usageHistoryNews")) {
                String id = AppUtils.getString(item, "id");
                if (id == null) {
                    break;
                }
                String title = AppUtils.getString(item, "title");
                if (title == null) {
                    break;
                }
                if (idsHistory.lastIndexOf(id) != -1) {
                    continue;
                }
                noticeController.addItem(HomeCard.history(id, title));
                break;
            } else if (typeInfo.equals("lightImportantNews")) {
                // lightImportantNews adds every unread entry. A missing id, category or title
                // stops the loop, and categories other than LIGHT and GUIDE are dropped.
                Long id = AppUtils.getLong(item, "id");
                if (id == null) {
                    break;
                }
                Integer category = AppUtils.getInteger(item, "importantNewsCategory");
                if (category == null) {
                    break;
                }
                String title = AppUtils.getString(item, "title");
                if (title == null) {
                    break;
                }
                if (idsRead.lastIndexOf(id) != -1) {
                    continue;
                }
                LightImportantNews card = new LightImportantNews(id, category, title);
                if (category == HomeCard.CardStyle.LIGHT.getValue()) {
                    noticeController.addItem(HomeCard.light(card));
                } else if (category == HomeCard.CardStyle.GUIDE.getValue()) {
                    noticeController.addItem(HomeCard.guide(card));
                }
            } else if (typeInfo.equals("notices")) {
                // notices adds at most one bingo card, preferring the reach text. When neither
                // text is available, the loop moves on to the next entry.
                String identifier = AppUtils.getString(item, "identifier");
                if (identifier == null) {
                    break;
                }
                if (bingoIdsRead.lastIndexOf(identifier) != -1) {
                    continue;
                }

                if (challengeNotices.getReach() != null && reachText != null) {
                    noticeController.addItem(HomeCard.bingo(identifier, reachText));
                    break;
                } else if (challengeNotices.getTwoBingos() != null && clearText != null) {
                    noticeController.addItem(HomeCard.bingo(identifier, clearText));
                    break;
                }
            }
        }
    }

    public void setTabScrollListener(TabScrollListener listener) {
        this.tabScrollListener = listener;
    }

    public TabScrollListener tabScrollListener;

    /**
     * Given to both tab fragments by setupViewPager.
     */
    public interface TabScrollListener {
        void onScrollStarted();

        void onTabSelected2(int index);
    }

    /**
     * Callback for parent activity
     */
    public interface HomeCallback {
        /**
         * Opens an article; handleImportantNoticeTap calls it for normal notice cards with the
         * current location.
         */
        void openNewsArticle(V3ArticleListInfo newsItem, Location location, ArticleType articleType);

        /**
         * Invoked when a home data refresh starts
         */
        void onRefreshStart();

        /**
         * Invoked when stamp card loading is finished
         */
        void onDataLoaded();

        /**
         * Invoked after the stamp grid layout listener is registered
         */
        void onLayoutReady();
    }

    /**
     * Plain holder returned by buildFragmentHolder.
     */
    public static class FragmentHolder {
        public NewsFragment newsFragment;
        public PickUpFragment pickupFragment;
    }
}
