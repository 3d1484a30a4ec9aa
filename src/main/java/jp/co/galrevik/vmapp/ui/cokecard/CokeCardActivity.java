/*
 * Shows the user's tickets as a horizontal card carousel over a blurred backdrop, in a normal
 * display or a vending-machine-connected display chosen by isInitConnected and
 * isCoffeeJoyConnected. onCreate reads the launch extras and binds views. Each onResume calls
 * fetchTickets, which either reuses the cached tickets list or asks VendingMachineController for
 * tickets and passes the result to applyTicketResult. That method shows an error or empty state,
 * or picks a starting card and either plays the intro chain ending in setupTicketPager or builds
 * the pager at once. The carousel callbacks, click handlers and lifecycle methods share tickets,
 * currentPosition and ticketSerial.
 */
package jp.co.galrevik.vmapp.ui.cokecard;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.renderscript.RenderScript;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.RoundFooterCloseButton60dpLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ProgressTimerView;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.cvmproduct.CvmProductListActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.tutorial.HowToUseTicketTutorial2Activity;
import jp.co.galrevik.vmapp.ui.tutorial.HowToUseTicketTutorialView;

import unnamed.AnalyticsEvent;
import unnamed.OptionalUpdateDialog;
import unnamed.ApiEndpoints;
import unnamed.BaseDialogFragment3;
import unnamed.BlurHelper;
import unnamed.DialogFactory;
import unnamed.DpUtil;
import unnamed.FontUtil;
import unnamed.ImageLoader;
import unnamed.Logger2;
import unnamed.ProductDialogFactory;
import unnamed.RateDialogs;
import unnamed.ScreenName;
import unnamed.SpacingItemDecoration;
import unnamed.StatusBarHelper;
import unnamed.TicketInfo;
import unnamed.TicketListAdapter;
import unnamed.TicketNavigator;
import unnamed.VendingMachineController;
import unnamed.ViewUtils;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class CokeCardActivity extends BaseActivity {

    /**
     * Parses the expiration date held in a ticket's name for daysUntil and updateExpirationText.
     * It also truncates the current time to midnight by formatting and reparsing it.
     */
    public final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);

    /**
     * Renders a parsed expiration date as month/day with no zero padding for the ticketDate label.
     */
    public final SimpleDateFormat shortDateFormat =
            new SimpleDateFormat("M/d", Locale.JAPAN);

    /**
     * Id of the selected ticket as a decimal string, or null. It comes from the launch intent,
     * from applyTicketResult and from tapping the centered card. While it is null in connected
     * mode, updateHeaderVisibility, setupTabHeader and setupConnectedListener choose the connected
     * header, the tab header and the disconnect listener.
     */
    @Nullable
    public String ticketSerial = null;
    /**
     * When set at fetch time, findTrialTicketId turns it into a ticket id and it is then cleared.
     * It therefore picks the selection for one successful fetch only.
     */
    @Nullable
    public String trialTicketId = null;
    /**
     * True on the first resume and after a purchase, where onRestart sets it. onResume passes it
     * to fetchTickets and clears it, so later resumes reuse the cached list.
     */
    public boolean needsRefresh = true;

    /**
     * Set from the isVmConnected extra in onCreate and forced to true by updateCoffeeJoyFlags on a
     * CVM connection. Nothing here sets it back to false, so connected behavior lasts for the life
     * of the activity.
     */
    public boolean isInitConnected = false;
    /**
     * Recomputed by updateCoffeeJoyFlags on create, start and resume. It is true only while the
     * controller reports an established CVM connection.
     */
    public boolean isCoffeeJoyConnected = false;

    public final TicketNavigator ticketNavigator = new TicketNavigator();

    /**
     * Blurred copy of free_ticket_img, rebuilt on every applyTicketResult so the intro animation
     * can use it as the backdrop for type 2 tickets.
     */
    public Bitmap blurredBitmap;

    /**
     * Created anew in each setupTicketPager, detached in onPause and re-attached on the cached
     * path of fetchTickets. It stays null until the pager has been built once.
     */
    @Nullable
    public CardCarousel cardCarousel;

    /**
     * Index into tickets of the centered card. The carousel scroll callback keeps it current; the
     * arrows, the click handler and the posted restore steps read it.
     */
    public int currentPosition;

    /**
     * Copy of the launch serial, kept until findInitialTicketIndex finds it in a fetched list. It
     * is cleared only on a match, so an id missing from one list is looked for again on later
     * fetches.
     */
    @Nullable
    public String pendingTicketSerial = null;

    /**
     * Order matters here. The launch extras must be read before updateCoffeeJoyFlags and
     * initHeader, because header visibility depends on isInitConnected and ticketSerial.
     * initHeader must run before initViews, which reads connectedHeader's visibility to pick the
     * connected layout. The review dialog is only created here; onResume shows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("onCreate is called.");
        setContentView(R.layout.activity_coke_card);

        readIntentExtras();
        updateCoffeeJoyFlags();
        initHeader();
        initViews();

        if (checkShowVmReviewFragment()) {
            reviewDialog = RateDialogs.createDialog();
        }

    }

    /**
     * Handles a connection lost while the screen was stopped. The CVM case is checked first
     * because the second condition would also match it. That case relaunches the same intent, from
     * which readIntentExtras already removed isVmConnected and ticketSerial, so the new instance
     * opens in normal mode unless a connection exists again. Other connected screens just close.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isInitConnected && !VendingMachineController.getInstance().isConnected()
                && isCoffeeJoyConnected) {
            Logger2.info("CVMから切断されたためActivityをチケット一覧を再起動");
            final Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }
        if (isInitConnected && !VendingMachineController.getInstance().isConnected()) {
            Logger2.debug("自販機との接続が切れましたので、チケット一覧（接続時）画面を閉じる。");
            finish();
            return;
        }
        // Product list screens opened from a ticket are closed whenever this screen starts again
        // without closing itself.
        VmApp.activityTracker.finishActivitiesOf(ProductListActivity.class);
        VmApp.activityTracker.finishActivitiesOf(CvmProductListActivity.class);
        updateCoffeeJoyFlags();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug("onResume is called.");
        // onStart may already have called finish; loading tickets then would only update a closing
        // screen.
        if (isFinishing()) {
            Logger2.debug("Activity is finishing, skip further process.");
            return;
        }
        VmApp.getInstance().attachDataStore(this, "チケット一覧");

        if (!isInitConnected) {
            AnalyticsTracker.trackScreen(this, ScreenName.TICKET_VIEW_SCREEN);
        } else {
            AnalyticsTracker.trackEvent(this, AnalyticsEvent.VMCONNECTION_VIEW_TICKETLIST);
        }

        String title = getString(R.string.titleCokeCard);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, title, VmHeaderLayout.RightButton.NONE);

        updateCoffeeJoyFlags();
        updateHeaderVisibility();

        // Reuses the cached list unless needsRefresh is set. Clearing the flag right after means
        // only the first resume and a resume after a purchase go to the network.
        fetchTickets(ticketSerial, needsRefresh);
        needsRefresh = false;

        VmApp.getInstance().setPurchaseDone(false);
        // The review dialog is shown at most once per instance, on the first resume after onCreate
        // created it.
        if (reviewDialog != null) {
            reviewDialog.show(getFragmentManager(), RateDialogs.class.getSimpleName());
            reviewDialog = null;
        }
        // Undoes the disabling done by onCouponClick and onExchangeableTopClick, which block
        // further taps while the screen they open is in front.
        ticketCouponLayout.setEnabled(true);
        ticketFriendLayout.setEnabled(true);
        ticketPurchaseLayout.setEnabled(true);
        setupTabHeader();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info("onPause is called.");
        // The cached path in fetchTickets attaches the carousel again on the next resume.
        if (cardCarousel != null) {
            cardCarousel.detach();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // After a purchase the list must come from the server. needsRefresh makes the coming
        // onResume fetch, and hiding every content layout and the backdrop keeps the old list off
        // screen until the new result arrives.
        if (VmApp.getInstance().isPurchaseDone()) {
            needsRefresh = true;
            findViewById(R.id.ticket_empty_layout).setVisibility(View.GONE);
            findViewById(R.id.ticket_error_layout).setVisibility(View.GONE);
            findViewById(R.id.ticket_content_layout).setVisibility(View.GONE);
            findViewById(R.id.how_to_use_ticket).setVisibility(View.GONE);
            ticketBackground.setImageDrawable(null);
            VmApp.getInstance().setPurchaseDone(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info("onStop is called.");
        // A connected non-CVM screen does not survive going to the background: the countdown is
        // stopped and the screen closes. In CVM mode the screen stays.
        if (isInitConnected && !isCoffeeJoyConnected) {
            progressTimer.stop();
            finish();
        }
    }

    /**
     * Same two checks as onStart, for a disconnect reported while the screen is visible. CVM mode
     * restarts into normal mode; any other connected mode closes.
     */
    @Override
    public void onDisConnect() {
        super.onDisConnect();
        Logger2.info("onDisConnect.");
        if (isInitConnected && !VendingMachineController.getInstance().isConnected() && isCoffeeJoyConnected) {
            Logger2.info("CVM疑似未接続画面表示中のためチケット一覧を再起動");
            final Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            return;
        }
        if (isInitConnected) {
            Logger2.debug("接続中表示のため、切断時は終了させる。");
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each time focus returns, the timer restarts from the controller's remaining time, so
        // time spent behind a dialog is reflected.
        if (hasFocus) {
            if (isInitConnected && VendingMachineController.getInstance().isTimerEnabled()) {
                progressTimer.start(VendingMachineController.getInstance().getRemainingTime());
            }
        }
    }
    /**
     * Loads tickets and shows them. A call made while a request is in flight is dropped, not
     * queued. With needsReload false no request is made: ticket is checked against the cached
     * tickets and, if the pager was built before, the carousel is re-attached and the matching
     * card restored. Otherwise the controller is asked for tickets. Its callback stores them,
     * resolves a pending trial id, checks the serial and calls applyTicketResult before clearing
     * ticketLoading.
     */
    public final synchronized void fetchTickets(@Nullable String ticket, boolean needsReload) {
        Logger2.debug("setUserTicket is called.");
        if (ticketLoading) {
            Logger2.debug("inProcessOfGettingUserTicket: " + ticketLoading);
            return;
        }
        if (!needsReload) {
            Logger2.debug("setUserTicket#shouldTicketListUpdate: " + needsReload);
            // Becomes null when ticket is not an id in the cached list.
            ticketSerial = pickupTicketSerial(tickets, ticket);
            if (tickets != null && tickets.size() > 0) {
                if (ticketList != null && cardCarousel != null) {
                    cardCarousel.attachToRecyclerView(ticketList);
                    // The cached path starts at the selected card, or the first card when none is
                    // selected. restoreCurrentTicket is posted so it runs after layout.
                    currentPosition = 0;
                    if (ticketSerial != null) {
                        for (int i = 0; i < tickets.size(); i++) {
                            // Ids are matched as decimal strings, so the serial must be written
                            // exactly as String.valueOf prints the id, for example "42" and not
                            // "042".
                            if (ticketSerial.equals(String.valueOf(tickets.get(i).ticketsId))) {
                                currentPosition = i;
                                break;
                            }
                        }
                    }

                    //  下記だとviewが取れないことがあるのでpostから呼び出す
                    ticketList.post(this::restoreCurrentTicket);
                }
            }
            return; // no reload, nothing to do
        }
        // Set before progress is shown, so any fetchTickets call made while the request runs
        // returns at the guard above.
        ticketLoading = true;
        showProgress();
        VendingMachineController.getInstance().fetchDTickets((result, data) -> {
            CCError error = result.getError();
            finishProgress();
            // Starts from the caller's serial; on success a trial id match replaces it.
            String serial = ticket;
            if (error == null) {
                ArrayList<TicketInfo> dTickets = data.getTickets();
                // An empty success goes to clearTickets, which shows the empty layout and resets
                // ticketLoading itself, because this early return skips the reset at the end.
                if (dTickets.isEmpty()) {
                    clearTickets();
                    return;
                }
                tickets = dTickets;
                if (trialTicketId != null) {
                    serial = findTrialTicketId(tickets, trialTicketId);
                    trialTicketId = null;
                }
            }
            // On error the list is not replaced. The serial is checked against the previously
            // cached tickets, and applyTicketResult receives that older list along with the error.
            serial = pickupTicketSerial(tickets, serial);
            applyTicketResult(tickets, serial, error);
            ticketLoading = false;
        }, null);
    }

    /**
     * Returns ticket unchanged only if it parses as a long equal to some ticket's ticketsId. An
     * empty or null list, a null or non-numeric string, or an absent id gives null. For example,
     * "42" is returned when a ticket has id 42, while "abc" is logged and mapped to null.
     */
    @Nullable
    public final String pickupTicketSerial(@Nullable ArrayList<TicketInfo> dTickets, @Nullable String ticket) {
        Logger2.debug("start pickupTicketSerial:" + ticket);
        if (dTickets != null && dTickets.size() > 0 && ticket != null) {
            try {
                Long ticketId = Long.valueOf(ticket);
                Stream<TicketInfo> streamTc = dTickets.stream();
                Optional<TicketInfo> retValue = streamTc.filter((c) ->
                        ticketId.equals(c.ticketsId)).findFirst();
                if (retValue.isPresent()) {
                    return ticket;
                }
            } catch (NumberFormatException e) {
                Logger2.warn("ticketSerial:" + ticket, e);
            }
        }
        Logger2.debug("end pickupTicketSerial:" + ticket);
        return null;
    }

    /**
     * Walks the list from the end and returns, as a decimal string, the ticketsId of the last
     * ticket whose trialTicketId equals the parsed value. With three tickets the indices checked
     * are 2, 1, 0. A non-numeric trialTicket is logged and gives null, like no match or an empty
     * list.
     */
    @Nullable
    public final String findTrialTicketId(@Nullable ArrayList<TicketInfo> dTickets,
                                    @Nullable String trialTicket) {
        if (dTickets != null && dTickets.size() > 0 && trialTicket != null) {
            try {
                Long trialTicketId = Long.valueOf(trialTicket);
                ListIterator<TicketInfo> listIterator = dTickets.listIterator(dTickets.size());
                // previousIndex names the element that previous would return, so each pass reads
                // index size-1 down to 0 before stepping back.
                while(listIterator.hasPrevious()) {
                    Optional<TicketInfo> retValue = Optional.ofNullable(dTickets
                            .get(listIterator.previousIndex()));
                    if (trialTicketId.equals(retValue.get().trialTicketId)) {
                        return String.valueOf(retValue.get().ticketsId);
                    }
                    listIterator.previous();
                }
            } catch (NumberFormatException e) {
                Logger2.warn("trialTicketId:" + trialTicket, e);
            }
        }
        return null;
    }

    /**
     * Whole days from today to the expiration date, truncated toward zero. Both dates are midnight
     * in the default time zone because today is formatted and reparsed. A gap of 172800000 ms
     * gives 2, and yesterday gives -1. An unparsable date also gives -1, which
     * updateExpirationText treats like any past date by hiding the day count.
     */
    private int daysUntil(String expirationDate) {
        long day = 0L;
        try {
            Date expirationDateList = dateFormat.parse(expirationDate);
            Date nowDate = dateFormat.parse(dateFormat.format(new Date()));
            day = (expirationDateList.getTime() - nowDate.getTime()) / 86400000L;
            Logger2.debug("expirationDate:" + dateFormat.format(expirationDateList));
            Logger2.debug("nowDate:" + dateFormat.format(nowDate));
            Logger2.debug("day:" + day);
        } catch (ParseException e) {
            return -1;
        } catch (Throwable e) {
            return (int) day;
        }
        return (int) day;
    }

    /**
     * One 500 ms pulse at the default strength, played with the title animation of the intro.
     */
    public final void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        VibrationEffect vibrationEffect = VibrationEffect.createOneShot(500,
                VibrationEffect.DEFAULT_AMPLITUDE);
        vibrator.vibrate(vibrationEffect);
    }

    /**
     * Value of TicketInfo.state for a ticket that can only be presented. showTicketDetail shows
     * the single present layout for it, and onItemClicked ignores taps on it in connected display.
     */
    public static final int NEW_TICKET = 3;

    /**
     * ticketLeft and ticketRight are the images that step one card back or forward;
     * setupArrowButtons binds and positions them.
     */
    public ImageView ticketLeft;
    public ImageView ticketRight;
    public TextView ticketDateText;
    public TextView ticketDate;
    public TextView ticketDay;
    public TextView ticketDayLeft;
    public TextView ticketDayRight;
    /**
     * Holds the blurred copy of the centered card's image behind the carousel.
     * ticketBackgroundView is its container, and connected display hides both.
     */
    public ImageView ticketBackground;
    @NonNull
    public View ticketBackgroundView;

    public TextView ticketNumText;
    public RecyclerView ticketList;
    /**
     * These two buttons jump to the first and the last card. setupTicketPager and the scroll
     * callback show them together with the matching arrow images.
     */
    public ImageView ticketButtonLeft;
    public ImageView ticketButtonRight;

    // ticket info
    @Nullable
    public RelativeLayout ticketDetailView;
    @Nullable
    public FrameLayout ticketDetailBg;
    @Nullable
    public ImageView closeButton;

    // top ticket detail
    public RelativeLayout ticketCouponLayout;
    public RelativeLayout ticketFriendLayout;
    public RelativeLayout ticketPurchaseLayout;
    /**
     * layoutExchangeable and its two texts show the exchangeable count and limit of a type 16
     * ticket in the detail view.
     */
    public LinearLayout layoutExchangeable;
    public ImageView ticketHelpButton;
    public TextView exchangeableCountText;
    public TextView exchangeableLimitText;

    /**
     * Most methods here test connectedHeader's visibility, set by updateHeaderVisibility, to tell
     * connected display from normal display.
     */
    public ConnectedHeaderView connectedHeader;
    public VmHeaderLayout vmHeader;
    public ProgressTimerView progressTimer;
    public FrameLayout progressTimerBackground;
    /**
     * The list on screen. A successful fetch or clearTickets replaces it as a whole, and the
     * carousel callbacks read it by index, so positions must stay within its size.
     */
    @Nullable
    public ArrayList<TicketInfo> tickets = new ArrayList<>();
    /**
     * Guard flag for fetchTickets, cleared by the fetch callback or by clearTickets.
     */
    public boolean ticketLoading = false;
    public final long delayMillis = 200L;

    // bottom
    public ImageView backgroundImage;

    // message
    @Nullable
    public ImageView messageImage;

    // three button
    @Nullable
    public View singleLayout;
    /**
     * Together with singleLayout above and pareLayout below, this is one of three alternative
     * bottom areas of the detail view: singleLayout for state 2, this one for NEW_TICKET and
     * pareLayout for state 1.
     */
    @Nullable
    public View singlePresentLayout;
    @Nullable
    public View pareLayout;

    @Nullable
    public ImageView bottomCenterImage;
    @Nullable
    public ImageView bottomCenterPresentImage;
    @Nullable
    public ImageView bottomLeftImage;
    @Nullable
    public ImageView bottomRightImage;

    @Nullable
    public TextView expirationDateText;
    @Nullable
    public TextView sendTicketText;
    @Nullable
    public TextView sendTicketBigText;
    @Nullable
    public TextView warningPresentText;
    @Nullable
    public TextView linkConnectText;
    @Nullable
    public TextView useByYourselfText;

    @Nullable
    public ImageView ribbonTopImage;

    @Nullable
    public View frameBottomRight;
    public View frameBottomLeft;

    /**
     * Posted by setupTicketPager so it runs after the new adapter has laid out its items, when
     * updateTicketBackground can find a view holder at currentPosition. tickets.get throws if the
     * list has no element at currentPosition.
     */
    public final void applyCurrentTicket() {
        ticketList.smoothScrollToPosition(currentPosition);
        updateTicketBackground(currentPosition);
        updateContentDescription(tickets.get(currentPosition), currentPosition);
    }

    /**
     * Same steps as applyCurrentTicket, posted from the cached path of fetchTickets after the
     * carousel is re-attached and currentPosition recomputed.
     */
    public final void restoreCurrentTicket() {
        ticketList.smoothScrollToPosition(currentPosition);
        updateTicketBackground(currentPosition);
        updateContentDescription(tickets.get(currentPosition), currentPosition);
    }

    /**
     * Chooses the Lottie title asset from the language_code string resource. zh-CN, ko and ja have
     * their own files, and any other code falls back to the English one. The vibration plays at
     * the same moment.
     */
    public final void playTitleAnimation() {
        LottieAnimationView animTextView = findViewById(R.id.animation_text);
        String languageCode = VmApp.getAppContext().getString(R.string.language_code);
        final boolean isCHLanguageCode = languageCode.equals("zh-CN");
        final boolean isKOLanguageCode = languageCode.equals("ko");
        final boolean isJALanguageCode = languageCode.equals("ja");

        if (isCHLanguageCode) {
            animTextView.setAnimation("title_ch.json");
        } else if (isKOLanguageCode) {
            animTextView.setAnimation("title_kr.json");

        } else if (isJALanguageCode) {
            animTextView.setAnimation("title_jp.json");
        } else {
            animTextView.setAnimation("title_en.json");
        }
        animTextView.playAnimation();

        vibrate();
    }

    /**
     * Each extra is removed after reading, so the intent reused by the restart in onStart and
     * onDisConnect no longer carries it. needBackHome is not removed and survives such a restart.
     */
    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent.hasExtra("isVmConnected")) {
            isInitConnected = intent.getBooleanExtra("isVmConnected", false);
            Logger2.debug("intent has INTENT_KEY_IS_VM_CONNECTED. isInitConnected=" + isInitConnected);
            intent.removeExtra("isVmConnected");
        }
        if (intent.hasExtra("ticketSerial")) {
            ticketSerial = intent.getStringExtra("ticketSerial");
            if (ticketSerial != null) {
                Logger2.debug("intent has INTENT_KEY_TICKET_SERIAL. ticketSerial="
                        + ticketSerial);
            }
            intent.removeExtra("ticketSerial");
            pendingTicketSerial = ticketSerial;
        }
    }

    /**
     * Plays ripples.json once in the animation_circle view during the intro.
     */
    public final void playRipplesAnimation() {
        LottieAnimationView circleView = findViewById(R.id.animation_circle);
        circleView.setAnimation("ripples.json");
        circleView.playAnimation();
    }
    /**
     * Replaces the carousel with the detail view of ticket. The detail card scales up while its
     * background fades in, and the close button reverses both. The views used here are bound by
     * bindTicketDetailViews, so setupTicketPager must have run first. The bottom buttons depend on
     * ticket.state and on connected display.
     */
    public final void showTicketDetail(TicketInfo ticket) {
        findViewById(R.id.ticket_content_layout).setVisibility(View.GONE);
        findViewById(R.id.ticket_info_layout).setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        showTicketDetailView(ticketDetailView);
        ticketFadeIn(ticketDetailBg);
        // The listener is replaced on every call, so it always closes the detail that is open now.
        closeButton.setOnClickListener((v) -> {
            closeButton.setVisibility(View.GONE);
            hideTicketDetail(ticketDetailView);
            ticketFadeOut(ticketDetailBg);
        });
        // ticket type 16 is the exchangeable ticket
        if (ticket.type == 16) {
            layoutExchangeable.setVisibility(View.VISIBLE);
            exchangeableCountText.setText(String.valueOf(ticket.exchangeableCount));
            exchangeableLimitText.setText(String.valueOf(ticket.exchangeableLimit));
        } else {
            layoutExchangeable.setVisibility(View.GONE);
        }
        expirationDateText.setText(ticket.name);
        // ribbonType 0 hides the ribbon and the message image. Any other value shows both, with
        // the default message icon when there is no URL or the download fails.
        if (ticket.ribbonType == 0) {
            ribbonTopImage.setVisibility(View.INVISIBLE);
            messageImage.setVisibility(View.GONE);
        } else {
            ribbonTopImage.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(ticket.messageImageUrl)) {
                messageImage.setImageResource(R.mipmap.icon_defaultmessage);
            } else {
                if (TextUtils.isEmpty(ticket.messageImageUrl)) {
                    messageImage.setImageResource(R.mipmap.icon_defaultmessage);
                } else {
                    CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {
                            messageImage.setImageResource(R.mipmap.icon_defaultmessage);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable drawable,
                                            @Nullable Transition<? super Drawable> transition) {
                            messageImage.setImageDrawable(drawable);
                        }
                    };
                    // The image is loaded into a CustomTarget rather than straight into the view,
                    // so a failed load can fall back to the default icon.
                    ImageLoader.load(target, new RequestOptions(),
                            ticket.messageImageUrl, this,
                            getApplicationContext());
                }
            }
            messageImage.setVisibility(View.VISIBLE);
        }
        // Picks the bottom layout by ticket.state: 1 shows the pair of buttons, 2 the single use
        // or connect button, and NEW_TICKET the single present button. Any other state leaves the
        // three layouts as the previous call left them.
        switch (ticket.state) {
            case 1:
                singleLayout.setVisibility(View.INVISIBLE);
                singlePresentLayout.setVisibility(View.INVISIBLE);
                pareLayout.setVisibility(View.VISIBLE);
                // In connected display the right button uses the ticket and is highlighted.
                // Otherwise the left button presents the ticket and the right one opens the
                // product list with no ticket.
                if (isInitConnected) {
                    bottomLeftImage.setImageResource(R.mipmap.link_present_s_off);
                    frameBottomLeft.setEnabled(true);
                    bottomRightImage.setImageResource(R.mipmap.btn_use);
                    frameBottomRight.setEnabled(true);
                    frameBottomRight.setOnClickListener((view)
                            -> onUseTicketClickSecondary(ticket, view));
                    sendTicketText.setText(R.string.strTicketPresent);
                    sendTicketText.setTextColor(getColor(R.color.tabTextColor));
                    linkConnectText.setText(R.string.strTicketUse);
                    linkConnectText.setTextColor(getColor(R.color.colorPrimary));
                } else {
                    bottomLeftImage.setImageResource(R.mipmap.link_present_s);
                    frameBottomLeft.setEnabled(true);
                    frameBottomLeft.setOnClickListener((view)
                            -> onPresentTicketClickSecondary(ticket, view));
                    bottomRightImage.setImageResource(R.mipmap.link_connect);
                    frameBottomRight.setEnabled(true);
                    frameBottomRight.setOnClickListener((view)
                            -> onNeedConnectClickSecondary(view));
                    sendTicketText.setText(R.string.strTicketPresent);
                    sendTicketText.setTextColor(getColor(R.color.colorPrimary));
                    linkConnectText.setText(R.string.strLinkConnect);
                    linkConnectText.setTextColor(getColor(R.color.tabTextColor));
                }
                break;
            case 2:
                singleLayout.setVisibility(View.VISIBLE);
                singlePresentLayout.setVisibility(View.INVISIBLE);
                pareLayout.setVisibility(View.INVISIBLE);
                // In state 2 the single button uses the ticket, or goes to onNeedConnectClick when
                // not connected.
                if (isInitConnected) {
                    bottomCenterImage.setImageResource(R.mipmap.btn_use);
                    singleLayout.setOnClickListener((view)
                            -> onUseTicketClick(ticket, view));
                    useByYourselfText.setText(R.string.strTicketUse);
                    useByYourselfText.setTextColor(getColor(R.color.colorPrimary));
                } else {
                    bottomCenterImage.setImageResource(R.mipmap.link_connect);
                    singleLayout.setOnClickListener(this::onNeedConnectClick);
                    useByYourselfText.setText(R.string.strLinkConnect);
                    useByYourselfText.setTextColor(getColor(R.color.tabTextColor));
                }
                singleLayout.setEnabled(true);
                break;
            case NEW_TICKET:
                singleLayout.setVisibility(View.INVISIBLE);
                singlePresentLayout.setVisibility(View.VISIBLE);
                pareLayout.setVisibility(View.INVISIBLE);
                // The present action is wired only when not connected; in connected display only
                // the image and text change.
                if (isInitConnected) {
                    bottomCenterPresentImage.setImageResource(R.mipmap.link_present_off);
                    singlePresentLayout.setEnabled(true);
                    sendTicketBigText.setText(R.string.strTicketPresent);
                    sendTicketBigText.setTextColor(getColor(R.color.tabTextColor));
                } else {
                    bottomCenterPresentImage.setImageResource(R.mipmap.link_present);
                    singlePresentLayout.setEnabled(true);
                    singlePresentLayout.setOnClickListener((view)
                            -> onPresentTicketClick(ticket, view));
                    sendTicketBigText.setText(R.string.strTicketPresent);
                    sendTicketBigText.setTextColor(getColor(R.color.colorPrimary));
                }
                warningPresentText.setText(R.string.strWarningPresent);
                warningPresentText.setTextColor(getColor(R.color.tabTextColor));
                break;
            default:
                break;
        }
    }

    /**
     * Forces a network fetch; the serial is kept as the selection if the new list contains it.
     */
    public void reloadTickets(String ticket) {
        fetchTickets(ticket, true);
    }

    /**
     * Plays the intro for one ticket. A throwaway adapter binds ticket into the animation_view
     * layout. Once its image has loaded, the blurred backdrop is set, the layout is shown and the
     * translate animation is attached to it. TicketAnimationListener carries position through the
     * rest of the chain, so the chain ends with setupTicketPager(position).
     */
    public final void startTicketAnimation(final TicketInfo ticket, final int position) {
        RelativeLayout animationView = findViewById(R.id.animation_view);
        TicketListAdapter animationAdapter = new TicketListAdapter(this);
        TicketListAdapter.TicketViewHolder animationViewHolder =
                new TicketListAdapter.TicketViewHolder(animationView);
        Animation animation =
                AnimationUtils.loadAnimation(this, R.anim.animation_ticket_translate);
        animationAdapter.setImageLoadListener(new TicketListAdapter.ImageLoadCallback() {
            @Override
            public void onComplete() {
                // When the card finished without handing over a drawable, the backdrop comes from
                // a local image chosen by type. Type 2 uses blurredBitmap, types 0 and 16 blur
                // their own default images, and any other type keeps the current backdrop.
                if (ticket.type == 2) {
                    ticketBackground.setImageBitmap(blurredBitmap);
                } else if (ticket.type == 0) {
                    ticketBackground.setImageBitmap(new BlurHelper(RenderScript.create(getApplicationContext()))
                            .blur(BitmapFactory
                                    .decodeResource(getResources(), R.mipmap.ticket_default_sampling,
                                            new BitmapFactory.Options())));
                } else if (ticket.type == 16) {
                    ticketBackground.setImageBitmap(new BlurHelper(RenderScript.create(getApplicationContext()))
                            .blur(BitmapFactory
                                    .decodeResource(getResources(), R.mipmap.ticket_default_exchangeable,
                                            new BitmapFactory.Options())));
                }
                ticketBackgroundView.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.VISIBLE);
                animationView.setAnimation(animation);
                finishProgress();
            }

            @Override
            public void onDrawableLoaded(Drawable drawable) {
                // A loaded card image is blurred straight into the backdrop instead.
                new BlurHelper(RenderScript.create(getApplicationContext()))
                        .blurInto(ticketBackground, drawable);
                ticketBackgroundView.setVisibility(View.VISIBLE);
                animationView.setVisibility(View.VISIBLE);
                animationView.setAnimation(animation);
                finishProgress();
            }
        });
        animationAdapter.bindTicket(animationViewHolder, ticket, position);

        // Add the listener for background ticket animation
        animation.setAnimationListener(new TicketAnimationListener(this, animationView, position));
    }

    /**
     * Returns the ids in apiIds that cacheIds lacks, in apiIds order. It returns null when the
     * arrays are equal, when apiIds is shorter than cacheIds, or on any exception. Cache [1,2]
     * with api [1,2,5] gives [5]. Cache [1,2] with api [2,1] gives an empty list. Cache [1,2,3]
     * with api [1,5] gives null although 5 is new.
     */
    public static List<String> findNewIds(final String[] cacheIds, final String[] apiIds) {
        List<String> ticketListCacheArrayIds = null;
        try {
            if (!Arrays.equals(apiIds, cacheIds)) {
                if (apiIds.length >= cacheIds.length) {
                    List ticketListCacheArray = Arrays.asList(cacheIds);
                    ticketListCacheArrayIds = new ArrayList<>();
                    for (String id : apiIds) {
                        if (!ticketListCacheArray.contains(id)) ticketListCacheArrayIds.add(id);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("念のためキャッチ", e);
            ticketListCacheArrayIds = null;
        }
        return ticketListCacheArrayIds;
    }

    /**
     * Returns the index of the ticket whose intro should play, or -1 to open the pager without it.
     * The joined id string is saved first, so the next call compares against this list even when
     * this call returns early. The pending launch serial comes first. With no cached ids yet the
     * result is 0; otherwise it is chosen among the new ids from findNewIds.
     */
    public final int findInitialTicketIndex(final ArrayList<TicketInfo> tickets) {
        int index = -1;
        String ticketListCacheIds = VmApp.getInstance().getTicketListIds();
        String ticketApiIds = VmApp.joinIds(tickets);
        saveTicketListIds(ticketApiIds);

        Logger2.debug("ticketListCacheIds:" + ticketListCacheIds
                + " ticketListApiIds:" + ticketApiIds);

        // find index for selected pending ticket.
        if (pendingTicketSerial != null) {
            for (int i = 0; i < tickets.size(); i++) {
                if (pendingTicketSerial.equals(String.valueOf(tickets.get(i).ticketsId))) {
                    pendingTicketSerial = null;
                    return i;
                }
            }
        }

        // find index for the new ticket.
        if (!TextUtils.isEmpty(ticketListCacheIds)) {
            // Positions in splitApiIds are used as indices into tickets, so this relies on
            // VmApp.joinIds listing ids in the same order as tickets.
            String[] splitCacheIds = ticketListCacheIds.split("#");
            String[] splitApiIds = ticketApiIds.split("#");

            List<String> newIds = findNewIds(splitCacheIds, splitApiIds);
            if (newIds != null && !newIds.isEmpty()) {
                List<String> splitApiIdsList = Arrays.asList(splitApiIds);
                // Example with a selection that is not new: cache "1#2" and api "1#2#7#9", with 7
                // of type 16 at count 3 of limit 5 and 9 of type 0. Ticket 7 is passed over and
                // the index is 3. If no new ticket qualifies, index stays -1.
                if (newIds.contains(ticketSerial)) {
                    index = splitApiIdsList.indexOf(ticketSerial);
                } else {
                    // first new ticket that is not exchangeable, or exchangeable with count equal to limit
                    for (int i = 0; i < newIds.size(); i++) {
                        final boolean isExchangeable =
                                tickets.get(splitApiIdsList.indexOf(newIds.get(i))).type == 16;
                        if (!isExchangeable
                                || tickets.get(splitApiIdsList.indexOf(newIds.get(i))).exchangeableCount
                                == tickets.get(splitApiIdsList.indexOf(newIds.get(i))).exchangeableLimit) {
                            index = splitApiIdsList.indexOf(newIds.get(i));
                            break;
                        }
                    }
                }
            } else {
                // no new ticket
                index = -1;
            }
        } else {
            // first time
            index = 0;
        }

        return index;
    }

    /**
     * Shared ending of the empty and error cases. The help button and backdrop are cleared, and
     * the content area with the tutorial link is shown.
     */
    public final void showTicketListFallback() {
        finishProgress();
        ticketHelpButton.setVisibility(View.GONE);
        ticketBackground.setImageBitmap(null);
        findViewById(R.id.ticket_content_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.how_to_use_ticket).setVisibility(View.VISIBLE);
        findViewById(R.id.how_to_use_ticket).setOnClickListener(this::onTutorialButtonClick);
    }

    /**
     * Resets ticketLoading here because the fetch callback returns before its own reset on an
     * empty result.
     */
    public final void clearTickets() {
        ticketLoading = false;
        tickets = new ArrayList<>();
        showTicketList(tickets);
    }

    public final void showTicketList(final ArrayList<TicketInfo> tickets) {
        applyTicketResult(tickets, null, null);
    }

    /**
     * Shows one fetch result. An error from the request or from the controller shows the error
     * layout, and an empty list shows the empty layout. With tickets, connected display always
     * opens the pager at 0. Normal display asks findInitialTicketIndex and either plays the intro
     * for that ticket or opens the pager at 0. ticket is stored last as the new selection, so the
     * null passed by clearTickets clears it.
     */
    public final void applyTicketResult(final ArrayList<TicketInfo> tickets,
                                   final @Nullable String ticket,
                                 final @Nullable CCError error) {
        VendingMachineController.getInstance().setLocked(true);
        // Built before the branches so that startTicketAnimation can use it for a type 2 ticket.
        blurredBitmap = new BlurHelper(RenderScript.create(getApplicationContext()))
                .blur(BitmapFactory
                        .decodeResource(getResources(), R.mipmap.free_ticket_img,
                                new BitmapFactory.Options()));
        if (error != null || VendingMachineController.getInstance().isInErrorState()) {
            findViewById(R.id.ticket_error_layout).setVisibility(View.VISIBLE);
            VmApp.getInstance().attachDataStore(this, "チケット一覧（情報取得エラー）");
            showTicketListFallback();
        } else {
            if (tickets == null || tickets.size() == 0) {
                findViewById(R.id.ticket_empty_layout).setVisibility(View.VISIBLE);
                showTicketListFallback();
            } else {
                // Only normal display calls findInitialTicketIndex, so only it updates the saved
                // id list.
                if (connectedHeader.getVisibility() != View.VISIBLE) {
                    final int index = findInitialTicketIndex(tickets);
                    if (index != -1) {
                        startTicketAnimation(tickets.get(index), index);
                    } else {
                        // setupTicketPager reads the tickets field rather than this parameter;
                        // every caller has already stored the list there.
                        setupTicketPager(0);
                    }
                } else {
                    setupTicketPager(0);
                }
            }
        }

        // The drink ticket title is shown in connected display whatever the result.
        if (connectedHeader.getVisibility() == View.VISIBLE) {
            findViewById(R.id.tv_drink_ticket_title).setVisibility(View.VISIBLE);
        }

        this.ticketSerial = ticket;
    }

    /**
     * Builds the carousel at position. It does nothing unless the activity is resumed, so a result
     * arriving after onPause is not drawn. Each call makes a new adapter, layout manager and
     * CardCarousel. The spacing decoration is added only once because decorations accumulate on a
     * RecyclerView. The move to position is posted so it happens after layout.
     */
    public final void setupTicketPager(final int position) {
        if (!isStateResumed()) {
            return;
        }
        finishProgress();
        findViewById(R.id.ticket_content_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.ticket_info_layout).setVisibility(View.GONE);
        ticketDetailBg.setVisibility(View.GONE);
        currentPosition = position;

        if (connectedHeader.getVisibility() == View.VISIBLE) {
            ticketHelpButton.setVisibility(View.GONE);
        } else {
            ticketHelpButton.setVisibility(View.VISIBLE);
        }

        ticketList = findViewById(R.id.ticket_list);
        TicketListAdapter ticketListAdapter = new TicketListAdapter(this, tickets,
                isInitConnected);
        ticketList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        ticketList.setAdapter(ticketListAdapter);
        if (ticketList.getItemDecorationCount() == 0) {
            ticketList.addItemDecoration(new SpacingItemDecoration());
        }

        cardCarousel = new CardCarousel();
        cardCarousel.attachToRecyclerView(ticketList);
        cardCarousel.setListener(new CardCarousel.PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTicketBackground(position);
            }

            // Called as the carousel scrolls. It keeps currentPosition, the spoken description,
            // the expiration row, the counter such as "3/5" and the arrows in step with the
            // centered card.
            @Override
            public void onPageScrolling(int currentItem) {
                currentPosition = currentItem;
                // Guards the index reads against a callback for a position beyond the current
                // list.
                if (tickets.size() > currentItem) {
                    updateContentDescription(tickets.get(currentItem), currentItem);
                    updateExpirationText(tickets.get(currentItem).name,
                            daysUntil(tickets.get(currentItem).name));
                    ticketNumText.setText((currentItem + 1) + "/" + tickets.size());

                    if (currentItem == 0 && tickets.size() == 1) {
                        //左右についているアニメーション用画像を非表示にする
                        ticketLeft.setVisibility(View.GONE);
                        ticketRight.setVisibility(View.GONE);
                        ticketButtonLeft.setVisibility(View.GONE);
                        ticketButtonRight.setVisibility(View.GONE);
                        // 一枚しか持っていない場合は右スクロールも左スクロールもなし
                    } else if (currentItem == 0 && tickets.size() > 1) {
                        // 最初の一枚はマスクなし、右のみ矢印
                        ticketLeft.setVisibility(View.GONE);
                        ticketRight.setVisibility(View.VISIBLE);
                        ticketButtonLeft.setVisibility(View.GONE);
                        ticketButtonRight.setVisibility(View.VISIBLE);
                    } else if (currentItem > 0 && currentItem < tickets.size() - 1) {
                        // 中間の場合は両方マスク付き矢印
                        ticketLeft.setVisibility(View.VISIBLE);
                        ticketRight.setVisibility(View.VISIBLE);
                        ticketButtonLeft.setVisibility(View.VISIBLE);
                        ticketButtonRight.setVisibility(View.VISIBLE);
                    } else if (currentItem == tickets.size() - 1) {
                        // 最後はマスクなし、左のみ矢印
                        ticketLeft.setVisibility(View.VISIBLE);
                        ticketRight.setVisibility(View.GONE);
                        ticketButtonLeft.setVisibility(View.VISIBLE);
                        ticketButtonRight.setVisibility(View.GONE);
                    }
                }
            }
        });
        ticketListAdapter.setActionListener((position1) -> onItemSelected(position1));
        ticketListAdapter.setClickListener((position1) -> onItemClicked(position1));
        // The initial counter and arrows describe the first card; the scroll callback updates them
        // when the carousel reports the card it settles on.
        ticketNumText.setText("1/" + tickets.size());
        ticketLeft.setVisibility(View.GONE);
        ticketButtonLeft.setVisibility(View.GONE);
        if (tickets.size() == 1) {
            //一枚しか持っていない場合は右マークはなし
            ticketRight.setVisibility(View.GONE);
            ticketButtonRight.setVisibility(View.GONE);
        } else if (tickets.size() > 1) {
            // 2枚以上チケットを持っている場合は右マークだけあり
            ticketRight.setVisibility(View.VISIBLE);
            ticketButtonRight.setVisibility(View.VISIBLE);
        }
        // Detail views are looked up here so showTicketDetail can use them once a card is tapped.
        bindTicketDetailViews();
        if (tickets.size() > currentPosition) {
            updateExpirationText(tickets.get(currentPosition).name,
                    daysUntil(tickets.get(currentPosition).name));
        }
        ticketList.post(this::applyCurrentTicket);
    }

    /**
     * Fills the expiration row: the short date of expirationDate, then a day count. A parse
     * failure is only printed and leaves the previous date text in place. days 0 shows the today
     * label alone, and 1 through 14 show the left label, the number and the right label. 15 or
     * more, and every negative value including the -1 from an unparsable date, hide the count.
     */
    public final void updateExpirationText(String expirationDate, int days) {
        ticketDateText.setText(R.string.strTicketExpired);
        try {
            ticketDate.setText(shortDateFormat.format(dateFormat.parse(expirationDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // the remaining days are only shown when fewer than 15 days are left
        if (days == 0) {
            ticketDayLeft.setText(getString(R.string.ticketDateToday));
            ticketDayLeft.setVisibility(View.VISIBLE);
            ticketDay.setVisibility(View.GONE);
            ticketDayRight.setVisibility(View.GONE);
        } else if (days > 0 && days < 15) {
            ticketDayLeft.setText(getString(R.string.ticketDateLeft));
            ticketDayLeft.setVisibility(View.VISIBLE);
            ticketDay.setText(String.valueOf(days));
            ticketDay.setVisibility(View.VISIBLE);
            ticketDayRight.setText(getString(R.string.ticketDateRight));
            ticketDayRight.setVisibility(View.VISIBLE);
        } else {
            ticketDayLeft.setVisibility(View.GONE);
            ticketDay.setVisibility(View.GONE);
            ticketDayRight.setVisibility(View.GONE);
        }
    }

    /**
     * Looks the detail views up again on each pager build and applies the regular font to the
     * three texts that show dates and counts.
     */
    public final void bindTicketDetailViews() {
        backgroundImage = findViewById(R.id.background);
        messageImage = findViewById(R.id.image_message);
        singleLayout = findViewById(R.id.layout_single);
        singlePresentLayout = findViewById(R.id.layout_single_present);
        pareLayout = findViewById(R.id.layout_pare);
        bottomCenterImage = findViewById(R.id.image_bottom_center);
        bottomCenterPresentImage = findViewById(R.id.image_bottom_center_present);
        bottomLeftImage = findViewById(R.id.image_bottom_left);
        bottomRightImage = findViewById(R.id.image_bottom_right);
        expirationDateText = findViewById(R.id.expiration_date_time);
        sendTicketText = findViewById(R.id.send_ticket);
        sendTicketBigText = findViewById(R.id.send_ticket_big);
        warningPresentText = findViewById(R.id.warning_present);
        linkConnectText = findViewById(R.id.link_connect);
        useByYourselfText = findViewById(R.id.use_byyourself);
        ribbonTopImage = findViewById(R.id.image_ribon_top);
        frameBottomRight = findViewById(R.id.frame_bottom_right);
        frameBottomLeft = findViewById(R.id.frame_bottom_left);
        layoutExchangeable = findViewById(R.id.layout_exchangeable);
        exchangeableCountText = findViewById(R.id.text_exchangeableCount);
        exchangeableLimitText = findViewById(R.id.text_exchangeableLimitCount);
        FontUtil.applyFont(expirationDateText, FontUtil.FontStyle.REGULAR);
        FontUtil.applyFont(exchangeableCountText, FontUtil.FontStyle.REGULAR);
        FontUtil.applyFont(exchangeableLimitText, FontUtil.FontStyle.REGULAR);
    }

    /**
     * Blurs the centered card's image behind the carousel and puts the sharp copy in
     * backgroundImage; connected display hides both backdrops instead. If the holder at position
     * is not laid out yet or has no drawable, nothing changes, which is why callers post this
     * after layout.
     */
    public final void updateTicketBackground(final int position) {
        if (connectedHeader.getVisibility() == View.VISIBLE) {
            ticketBackground.setVisibility(View.GONE);
            ticketBackgroundView.setVisibility(View.GONE);
            return;
        }

        TicketListAdapter.TicketViewHolder holder =
                (TicketListAdapter.TicketViewHolder) ticketList.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.getBackground() != null
                && holder.getBackground().getDrawable() != null) {
            new BlurHelper(RenderScript.create(getApplicationContext()))
                    .blurInto(ticketBackground, holder.getBackground().getDrawable());
            ticketBackgroundView.setVisibility(View.VISIBLE);
            backgroundImage.setImageDrawable(holder.getBackground().getDrawable());
        }
    }

    /**
     * Builds the spoken description from the ticket type and the first space-separated word of its
     * name. For type 16 the limit and count are read out, unless the screen is connected to a
     * machine whose capability reports isPay false; then a fixed exchangeable text is used. The
     * counter's description gets the list size and the 1-based position.
     */
    public final void updateContentDescription(TicketInfo ticket, int position) {
        final String tickName = ticket.name.split(" ")[0];

        if (ticket.type == 0) {
            ticketList.setContentDescription(getString(R.string.descriptionSamplingTicket)
                    + getString(R.string.descriptionLimit) + tickName);
        } else if (ticket.type == 16) {
            if (!isInitConnected || VendingMachineController.getInstance().getCapability() == null
                    || VendingMachineController.getInstance().getCapability().isPay()) {
                ticketList.setContentDescription(getString(R.string.descriptionExchangeableTicket)
                        + getString(R.string.descriptionExchangeable, ticket.exchangeableLimit,
                        ticket.exchangeableCount)
                        + getString(R.string.descriptionLimit) + tickName);
            } else {
                ticketList.setContentDescription(getString(R.string.descriptionExchangeableTicket)
                        + getString(R.string.strExchangeableText));
            }

        } else {
            ticketList.setContentDescription(getString(R.string.descriptionRewardTicket)
                    + getString(R.string.descriptionLimit) + tickName);
        }
        ticketNumText.setContentDescription(getString(R.string.descriptionTicketNum,
                tickets.size(), position + 1));
    }

    /**
     * Opens the product list for the ticket and tags the screen data with a label that depends on
     * whether the ticket is type 16.
     */
    public final void onUseTicketClick(TicketInfo ticket, View v) {
        Logger2.debug("onUse : ticketsId is " + ticket.ticketsId);
        ticketNavigator.openTicketProductList(this, ticket, false);
        if (ticket.type == 16) {
            VmApp.getInstance().attachDataStore(this, "Fizzpass 回数券 - 製品一覧");
        } else {
            VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 製品一覧");
        }
    }

    /**
     * Same steps as onUseTicketClick, wired to the pair layout's right button in connected
     * display.
     */
    public final void onUseTicketClickSecondary(TicketInfo ticket, View v) {
        Logger2.debug("onUse : ticketsId is " + ticket.ticketsId);
        ticketNavigator.openTicketProductList(this, ticket, false);
        if (ticket.type == 16) {
            VmApp.getInstance().attachDataStore(this, "Fizzpass 回数券 - 製品一覧");
        } else {
            VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 製品一覧");
        }

    }

    /**
     * Hands the ticket to TicketNavigator.presentTicket; wired to the single present button for
     * NEW_TICKET.
     */
    public final void onPresentTicketClick(TicketInfo ticket, View v) {
        Logger2.debug("onPresent : ticketsId is " + ticket.ticketsId);
        ticketNavigator.presentTicket(this, ticket);
    }

    /**
     * Same as onPresentTicketClick, wired to the pair layout's left button when not connected.
     */
    public final void onPresentTicketClickSecondary(TicketInfo ticket, View v) {
        Logger2.debug("onPresent : ticketsId is " + ticket.ticketsId);
        ticketNavigator.presentTicket(this, ticket);
    }

    /**
     * Opens the product list with no ticket; wired to the single layout when not connected.
     */
    public final void onNeedConnectClick(View v) {
        Logger2.debug("onNeedConnect");
        ticketNavigator.openTicketProductList(this, null, false);
    }

    /**
     * Same as onNeedConnectClick, wired to the pair layout's right button when not connected.
     */
    public final void onNeedConnectClickSecondary(View v) {
        Logger2.debug("onNeedConnect");
        ticketNavigator.openTicketProductList(this, null, false);
    }

    /**
     * Only the centered card refreshes the backdrop; selections of cards to the side are ignored.
     */
    public final void onItemSelected(int position) {
        if (position == currentPosition) {
            updateTicketBackground(position);
        }
    }

    /**
     * A tap on a side card scrolls it to the center. In connected display a tap on the centered
     * card uses it at once, except a NEW_TICKET ticket, which is ignored. In normal display it
     * opens the detail view and remembers the ticket as the selection.
     */
    public final void onItemClicked(int position) {
        if (position == currentPosition) {
            if (connectedHeader.getVisibility() == View.VISIBLE) {
                if (tickets.get(position).state == NEW_TICKET) {
                    return;
                }
                Logger2.debug("onUse : ticketsId is " + tickets.get(position).ticketsId);
                ticketNavigator.openTicketProductList(this, tickets.get(position), false);
                if (tickets.get(position).type == 16) {
                    VmApp.getInstance().attachDataStore(this, "Fizzpass 回数券 - 製品一覧");
                } else {
                    VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 製品一覧");
                }
            } else {
                if (tickets.size() > position) {
                    showTicketDetail(tickets.get(position));
                    ticketSerial = String.valueOf(tickets.get(position).ticketsId);
                    VmApp.getInstance().attachDataStore(this, "チケット詳細");
                }
            }
        } else {
            ticketList.smoothScrollToPosition(position);
        }
    }

    /**
     * Steps one card back; at the first card nothing happens.
     */
    public final void onPrevClick(View v) {
        if (currentPosition > 0) {
            ticketList.smoothScrollToPosition(currentPosition - 1);
        }
    }

    public final void onNextClick(View v) {
        ticketList.smoothScrollToPosition(currentPosition + 1);
    }

    /**
     * Alpha is reset to 0 before the view is shown, so the 200 ms fade always starts from
     * transparent.
     */
    public void ticketFadeIn(View frame) {
        frame.setAlpha(0.0f);
        frame.setVisibility(View.VISIBLE);
        frame.animate().alpha(1.0f).setDuration(200).start();
    }

    /**
     * Only the alpha changes; the view stays VISIBLE until setupTicketPager sets it GONE.
     */
    public void ticketFadeOut(View frame) {
        frame.animate().alpha(0.0f).setDuration(200).start();
    }

    /**
     * Scales the detail card to 1.2 over 200 ms. A ViewPropertyAnimator keeps its listener for
     * later animations. Installing this empty listener stops the one from hideTicketDetail from
     * hiding ticket_info_layout at the end of this animation.
     */
    public final void showTicketDetailView(final View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {
                    }
                }).start();
    }

    /**
     * Scales the card back to 1.0. The carousel reappears as the animation starts, and the detail
     * layout is removed once it ends.
     */
    public final void hideTicketDetail(final View view) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {
                        findViewById(R.id.ticket_content_layout).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        findViewById(R.id.ticket_info_layout).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {
                    }
                }).start();
    }

    @Nullable
    public RateDialogs reviewDialog;

    /**
     * Binds the headers and the countdown; when the countdown ends, it and its background become
     * invisible. The header state is applied at the end, so isInitConnected and ticketSerial must
     * already be set.
     */
    public final void initHeader() {
        vmHeader = findViewById(R.id.vmHeader);
        connectedHeader = findViewById(R.id.connected_header);
        connectedHeader.setHeaderTitle(getString(R.string.titleVendingConnected));
        ((TextView) connectedHeader.findViewById(R.id.text_header)).setText(getString(R.string.titleVendingConnected));
        connectedHeader.findViewById(R.id.root).setBackgroundColor(getColor(R.color.cvm_header));
        progressTimer = findViewById(R.id.progress_timer);
        progressTimerBackground = findViewById(R.id.progress_timer_background);
        progressTimer.setOnEndListener(() -> {
            progressTimer.setVisibility(View.INVISIBLE);
            progressTimerBackground.setVisibility(View.INVISIBLE);
        });

        updateHeaderVisibility();
    }

    /**
     * Chooses the header. CVM mode uses the normal header without a countdown. Connected mode with
     * no selected ticket uses the connected header, a status bar color and the countdown when the
     * controller enables it. Every other case uses the normal header. The disconnect listener is
     * then set to match.
     */
    public final void updateHeaderVisibility() {
        if (isCoffeeJoyConnected) {
            vmHeader.setVisibility(View.VISIBLE);
            progressTimer.setVisibility(View.GONE);
            progressTimerBackground.setVisibility(View.GONE);
            connectedHeader.setVisibility(View.GONE);
        } else if (isInitConnected && ticketSerial == null) {
            StatusBarHelper.setStatusBarColor(this, "#00c0ff");
            vmHeader.setVisibility(View.GONE);
            if (VendingMachineController.getInstance().isTimerEnabled()) {
                progressTimer.setVisibility(View.VISIBLE);
                progressTimerBackground.setVisibility(View.VISIBLE);
            } else {
                progressTimer.setVisibility(View.GONE);
                progressTimerBackground.setVisibility(View.GONE);
            }
            connectedHeader.setVisibility(View.VISIBLE);
            connectedHeader.setHeaderTitle(getString(R.string.titleVendingConnected));
        } else {
            vmHeader.setVisibility(View.VISIBLE);
            progressTimer.setVisibility(View.GONE);
            progressTimerBackground.setVisibility(View.GONE);
            connectedHeader.setVisibility(View.GONE);
        }
        setupConnectedListener();
    }

    /**
     * Only a result of 0 makes the controller check readiness; other results do nothing here.
     */
    public static void onDisconnectDialogResult(BaseDialogFragment3 dialog, int which) {
        if (which == 0) {
            VendingMachineController.getInstance().checkReadiness();
        }
    }

    public static void onProductDialogResult(BaseDialogFragment3 dialog, int which) {

    }

    /**
     * Sets both flags when the controller is connected, established and of type CVM. Otherwise
     * isCoffeeJoyConnected becomes false and isInitConnected keeps its value, so a CVM connection
     * seen once keeps connected behavior.
     */
    public final void updateCoffeeJoyFlags() {
        if (VendingMachineController.getInstance().isConnected()
                && VendingMachineController.getInstance().isConnectionEstablished()) {
            if (VendingMachineController.getInstance().getMachineType() == VendingMachineController.MachineType.CVM) {
                isCoffeeJoyConnected = true;
                isInitConnected = true;
            } else {
                isCoffeeJoyConnected = false;
            }
        } else {
            isCoffeeJoyConnected = false;
        }
    }

    /**
     * Binds the ticket row, counter, backdrop and help button, and reshapes the screen in
     * connected display. It runs after initHeader because it checks connectedHeader's visibility.
     * The top buttons get their listeners only here, from the flags as they stand at create time.
     */
    public final void initViews() {
        ticketCouponLayout = findViewById(R.id.ticket_coupon_layout);
        ticketFriendLayout = findViewById(R.id.ticket_friend_layout);
        ticketPurchaseLayout = findViewById(R.id.ticket_purchase_layout);
        ticketDateText = findViewById(R.id.ticket_date_text);
        ticketDate = findViewById(R.id.ticket_date);
        ticketDayLeft = findViewById(R.id.ticket_day_left);
        ticketDay = findViewById(R.id.ticket_day);
        ticketDayRight = findViewById(R.id.ticket_day_right);
        FontUtil.applyFont(ticketDate, FontUtil.FontStyle.REGULAR);
        FontUtil.applyFont(ticketDay, FontUtil.FontStyle.REGULAR);
        setupArrowButtons();
        ticketButtonLeft = findViewById(R.id.ticket_button_left);
        ticketButtonLeft.setOnClickListener(this::onFirstClick);
        ticketButtonRight = findViewById(R.id.ticket_button_right);
        ticketButtonRight.setOnClickListener(this::onLastClick);
        ticketNumText = findViewById(R.id.ticket_num);
        FontUtil.applyFont(ticketNumText, FontUtil.FontStyle.REGULAR);
        ticketBackground = findViewById(R.id.ticket_background);
        ticketBackgroundView = findViewById(R.id.ticket_background_view);
        ticketHelpButton = findViewById(R.id.ticket_help);
        ticketHelpButton.setOnClickListener(this::onHelpClick);

        updateTicketButtons();
        // Connected display drops the bottom area, lets the ticket area wrap its content and shows
        // a footer close button that opens the disconnect dialog. This local closeButton is
        // btn_close; the field assigned below is the detail view's close_button.
        if (isInitConnected && connectedHeader.getVisibility() == View.VISIBLE) {
            findViewById(R.id.ticket_bottom).setVisibility(View.GONE);
            View ticketView = findViewById(R.id.ticket_layout);
            ViewGroup.LayoutParams ticketLayout = ticketView.getLayoutParams();
            ticketLayout.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ticketView.setLayoutParams(ticketLayout);

            RoundFooterCloseButton60dpLayout closeButton = findViewById(R.id.btn_close);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setTitle(getString(R.string.strVendingConnectedCloseBtn));
            closeButton.setContentDescription(getString(R.string.strVendingConnectedCloseBtn)
                    + getString(R.string.descriptionButton));
            closeButton.setLeftIcon(R.mipmap.btn_cut);
            closeButton.setOnclick(this::onCloseButtonClick);
        }
        ticketDetailView = findViewById(R.id.ticket_detail_view);
        ticketDetailBg = findViewById(R.id.ticket_detail_bg);
        closeButton = findViewById(R.id.close_button);
    }

    /**
     * Shows the tutorial overlay; its listener opens the tutorial screen and hides the overlay.
     */
    public final void onHelpClick(View view) {
        HowToUseTicketTutorialView helpView = (HowToUseTicketTutorialView)
                findViewById(R.id.how_to_use_new_ticket);
        helpView.show(this);
        helpView.setHowToUseTicketTutorialListener(
                () -> openHowToUseTutorial(helpView));
    }

    /**
     * Same overlay and steps as onHelpClick, reached from the link shown for an empty or failed
     * list.
     */
    public final void onTutorialButtonClick(View v) {
        HowToUseTicketTutorialView helpView = (HowToUseTicketTutorialView)
                findViewById(R.id.how_to_use_new_ticket);
        helpView.show(this);
        helpView.setHowToUseTicketTutorialListener(() -> openHowToUseTutorialFromButton(helpView));
    }

    public final void openHowToUseTutorial(HowToUseTicketTutorialView helpView) {
        Intent intent = new Intent(this, HowToUseTicketTutorial2Activity.class);
        startActivity(intent);
        helpView.hide();
    }

    public final void openHowToUseTutorialFromButton(HowToUseTicketTutorialView helpView) {
        Intent intent = new Intent(this, HowToUseTicketTutorial2Activity.class);
        startActivity(intent);
        helpView.hide();
    }

    public final void onCloseButtonClick(View view) {
        Logger2.debug("OnClick : disconnectButton");
        showDisconnectDialog();
    }

    /**
     * Uses the same three cases as updateHeaderVisibility. The tab header appears only in
     * connected display with no selected ticket, and its tab change callback does nothing.
     */
    public final void setupTabHeader() {
        ConnectedTabHeaderView headerView = findViewById(R.id.connected_tab_header);
        if (isCoffeeJoyConnected) {
            headerView.setVisibility(View.GONE);
        } else if (isInitConnected && ticketSerial == null) {
            headerView.setVisibility(View.VISIBLE);
            connectedHeader.setArrowVisibility(View.GONE);
            headerView.update(this, ConnectedTabItemView.TabMode.TICKET,
                    CokeCardActivity::onTabChanged);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * The header tap opens the disconnect dialog only in connected non-CVM display with no
     * selected ticket; otherwise the listener is removed.
     */
    public final void setupConnectedListener() {
        if (isInitConnected && !isCoffeeJoyConnected && ticketSerial == null) {
            connectedHeader.setConnectedHeaderListener(this::onConnectedHeaderClick);
        } else {
            connectedHeader.setConnectedHeaderListener(null);
        }
    }

    public static void onTabChanged(@Nullable ConnectedTabItemView.ItemConfig
                                             tabConfig, boolean tabChanged) {

    }

    public final void onConnectedHeaderClick() {
        Logger2.debug("click arrow");
        showDisconnectDialog();
    }

    /**
     * Places the arrow images just outside a 320 dp frame centered on the screen. frameSpec is the
     * width of each side gap, and each margin is that gap plus 10 dp, adjusted by half of (-10 dp
     * minus the icon width). For example, if dpToPx gives 960 for 320 and -30 for -10 on a 1080 px
     * wide screen, frameSpec is 60 and the base margin is 90. A 60 px icon then adds (-30 - 60) /
     * 2 = -45, leaving 45.
     */
    public final void setupArrowButtons() {
        final int frameItemMargin = (int) DpUtil.dpToPx(-10);
        final Point windowSize = DpUtil.getScreenSize(this);
        final int touchFrameWidth = (int) DpUtil.dpToPx(320);
        final int frameSpec = (windowSize.x - touchFrameWidth) / 2;

        // 左矢印周辺の表示設定
        ticketLeft = findViewById(R.id.ticket_left);
        final int leftArrowMarginStart= frameSpec - frameItemMargin;
        final int leftArrowIconWidthDelta =
                getDrawable(R.mipmap.ticket_arrow_left).getIntrinsicWidth();
        RelativeLayout.LayoutParams leftArrowParams = (RelativeLayout.LayoutParams)
                ticketLeft.getLayoutParams();
        // The params are edited in place; this runs from onCreate, before the first layout pass
        // reads them.
        leftArrowParams.setMarginStart(leftArrowMarginStart +
                ((frameItemMargin - leftArrowIconWidthDelta) /2));
        ticketLeft.setOnClickListener(this::onPrevClick);

        // 右矢印周辺の表示設定
        ticketRight = findViewById(R.id.ticket_right);
        final int rightArrowMarginEnd = frameSpec - frameItemMargin;
        final int rightArrowIconWidthDelta =
                getDrawable(R.mipmap.ticket_arrow_right).getIntrinsicWidth();

        RelativeLayout.LayoutParams rightArrowParams =
                (RelativeLayout.LayoutParams) ticketRight.getLayoutParams();

        rightArrowParams.setMarginEnd(rightArrowMarginEnd +
                ((frameItemMargin - rightArrowIconWidthDelta) /2));
        ticketRight.setOnClickListener(this::onNextClick);

    }

    public final void onFirstClick(View v) {
        ticketList.smoothScrollToPosition(0);
    }

    public final void onLastClick(View v) {
        ticketList.smoothScrollToPosition(tickets.size() - 1);
    }

    /**
     * The top buttons open the coupon, friend and purchase screens only in normal display; CVM
     * mode and connected display without a selection remove the listeners. This is called once
     * from initViews, so later flag changes do not rewire them.
     */
    public final void updateTicketButtons() {
        if (isCoffeeJoyConnected) {
            ticketCouponLayout.setOnClickListener(null);
            ticketFriendLayout.setOnClickListener(null);
            ticketPurchaseLayout.setOnClickListener(null);
        } else if (isInitConnected && ticketSerial == null) {
            ticketCouponLayout.setOnClickListener(null);
            ticketFriendLayout.setOnClickListener(null);
            ticketPurchaseLayout.setOnClickListener(null);
        } else {
            ticketFriendLayout.setOnClickListener(this::onFriendClick);
            ticketCouponLayout.setOnClickListener(this::onCouponClick);
            ticketPurchaseLayout.setOnClickListener(this::onExchangeableTopClick);
        }
    }

    /**
     * Disables the button until onResume re-enables it, then opens the pack ticket web page,
     * passing a string resource id as the title extra.
     */
    public final void onExchangeableTopClick(View v) {
        ticketPurchaseLayout.setEnabled(false);
        Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
        intent.putExtra("url", ApiEndpoints.getPackTicketIndexWebUrl());
        intent.putExtra("title", R.string.strExchangeableTopTitle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void onFriendClick(View v) {
        ticketNavigator.openReceiveTicketSearch(this);
    }

    /**
     * Disabled until the next onResume, so further taps do nothing while the campaign screen
     * opens.
     */
    public final void onCouponClick(View v) {
        ticketCouponLayout.setEnabled(false);
        TicketNavigator.startCouponCampaign(this);
    }

    /**
     * Stores the joined id list both as the comparison cache read by findInitialTicketIndex and as
     * user ticket list data.
     */
    public final void saveTicketListIds(String ticketListIds) {
        VmApp.getInstance().setTicketListIds(ticketListIds);
        VmApp.getInstance().setUserTicketsListData(ticketListIds);
    }

    /**
     * While connected this only logs; otherwise the base handling runs.
     */
    @Override
    public void dismissMustBuyDialogAndShowNewOneIfNecessary() {
        Logger2.info("dismissMustBuyDialogAndShowNewOneIfNecessary.");
        if (isInitConnected) {
            Logger2.info(getClass().getSimpleName() + "では、接続中表示の場合は呼ばない。");
        } else {
            super.dismissMustBuyDialogAndShowNewOneIfNecessary();
        }
    }

    /**
     * Same rule: the connected screen of the base class is not opened while this screen is in
     * connected display.
     */
    @Override
    public void showVendingConnectedActivity() {
        Logger2.info("showVendingConnectedActivity.");
        if (isInitConnected) {
            Logger2.info(getClass().getSimpleName() + "では、接続中表示の場合は呼ばない。");
        } else {
            super.showVendingConnectedActivity();
        }
    }

    /**
     * In connected mode every key event is consumed and a key press opens the disconnect dialog,
     * so back cannot leave the screen directly. Otherwise back goes through finishAndBack.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (isInitConnected) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                showDisconnectDialog();
            }
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
                finishAndBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A touch-down outside a visible closing_popup hides it. The event is still dispatched
     * normally, so the touch also reaches whatever lies under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final View popup = findViewById(R.id.closing_popup);
        if (popup != null && popup.isShown() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            final boolean inPopupView = ViewUtils.isTouchInView(ev, popup);
            if (!inPopupView) {
                popup.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * After the base back handling, HomeActivity is launched only when the launch intent had
     * needBackHome set; readIntentExtras leaves that extra in place.
     */
    @Override
    public void finishAndBack() {
        super.finishAndBack();

        final boolean needBackHome = getIntent().getBooleanExtra("needBackHome", false);
        Logger2.debug("needBackHome=" + needBackHome);

        Intent intent = null;
        if (needBackHome) {
            intent = new Intent(this, HomeActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void finalize() throws Throwable {
        Logger2.info("### finalize is called.");
        super.finalize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info("onDestroy is called. this=" + this);
    }

    /**
     * While connected the dialog is not shown; the helper is stored in VmApp instead.
     */
    @Override
    public void showOptionalUpdateDialogFragmentIfExists(
            final OptionalUpdateDialog adjustHelper) {
        Logger2.info("showOptionalUpdateDialogFragmentIfExists start. fragment=" + adjustHelper);
        if (this.isInitConnected) {
            Logger2.info(getClass().getSimpleName() + "では、購買シーケンス離脱後に表示します。");
            VmApp.getInstance().setAdjustHelper(adjustHelper);
        } else {
            super.showOptionalUpdateDialogFragmentIfExists(adjustHelper);
        }
    }

    /**
     * This and the two overrides after it skip their dialog while connected and defer to the base
     * class otherwise.
     */
    @Override
    public void showVmTicketExpirationReminderDialogFragment(
            final String informationMessage) {
        Logger2.debug("showVmTicketExpirationReminderDialogFragment.");
        if (isInitConnected) {
            Logger2.info(getClass().getSimpleName() + "では、接続中表示の場合は呼ばない。");
        } else {
            super.showVmTicketExpirationReminderDialogFragment(informationMessage);
        }
    }

    @Override
    public void showVmNewsDialogFragment(final String informationMessage) {
        Logger2.debug("showVmTicketExpirationReminderDialogFragment.");
        if (isInitConnected) {
            Logger2.info(getClass().getSimpleName() + "では、接続中表示の場合は呼ばない。");
        } else {
            super.showVmNewsDialogFragment(informationMessage);
        }
    }

    @Override
    public void showVmDormantUserDialogFragment(final String informationMessage) {
        Logger2.info("showVmDormantUserDialogFragment.");
        if (isInitConnected) {
            Logger2.info(getClass().getSimpleName() + "では、接続中表示の場合は呼ばない。");
        } else {
            super.showVmDormantUserDialogFragment(informationMessage);
        }
    }

    /**
     * The dialog's result callback does nothing, so closing the dialog only dismisses it.
     */
    public void showProductUnavailableDialog() {
        Logger2.debug("製品がありません。");
        BaseDialogFragment3 dialog = ProductDialogFactory.createDialog();
        dialog.setResultListener(CokeCardActivity::onProductDialogResult);
        dialog.show(getFragmentManager(), "VmCanNotExchangeProductsDialogFragment");
    }

    /**
     * The result comes back to onDisconnectDialogResult, where only result 0 acts.
     */
    private void showDisconnectDialog() {
        BaseDialogFragment3 dialog = DialogFactory.create(null);
        dialog.setResultListener(CokeCardActivity::onDisconnectDialogResult);
        dialog.show(getFragmentManager(), DialogFactory.class.getSimpleName());
    }
}
