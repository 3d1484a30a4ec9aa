/*
 * Uploads a receipt as soon as the screen is created, then switches the layout to one of three
 * states: complete, failed or long wait. onCreate hides the header's left button and calls
 * sendReceipt. sendReceipt posts timeoutRunnable to fire after LONG_WAIT_MS and sends the bytes
 * from VmApp.takePendingBytes with the access token. Each callback restores the left button and
 * cancels the pending timeout before it picks a state; a receipt maintenance reply moves to
 * ReceiptMaintenanceActivity instead. finish and onDestroy both cancel the request, and onDestroy
 * also drops the timeout.
 */
package jp.co.galrevik.vmapp.ar.internal.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.support.receiptApply.ReceiptHistoryActivity;

import unnamed.AccessibilityHelper;
import unnamed.ActivityReceiptApplicationSendBinding;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.BaseApiRepository;
import unnamed.ImageLoader;
import unnamed.ReceiptSendRequest;
import unnamed.VibrateUtil;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.HttpAsyncTask;

public final class ReceiptApplicationSendActivity extends BaseActivity {
    /**
     * The binding is inflated on the first getBinding call and then reused, so it exists by the
     * time onCreate passes its root to setContentView.
     */
    public final Lazy lazyBinding = LazyKt.lazy(() -> inflateBinding(this));
    /**
     * Bound to the main looper, so timeoutRunnable runs on the UI thread, where views may be
     * changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until sendReceipt runs; finish and onDestroy use it to cancel the send that is in
     * flight.
     */
    public ReceiptSendRequest sendRequest;
    /**
     * Kept as a single instance so that removeCallbacks finds and drops exactly the runnable that
     * sendReceipt posted.
     */
    public final Runnable timeoutRunnable = () -> onSendTimeout(this);
    /** How long a send may take before the long-wait state shows. */
    public static final long LONG_WAIT_MS = 10000L;

    public static final ActivityReceiptApplicationSendBinding inflateBinding(ReceiptApplicationSendActivity receiptApplicationSendActivity) {
        ActivityReceiptApplicationSendBinding binding = ActivityReceiptApplicationSendBinding.inflate(receiptApplicationSendActivity.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
        return binding;
    }

    public static final void onSendTimeout(ReceiptApplicationSendActivity receiptApplicationSendActivity) {
        receiptApplicationSendActivity.showLongWaitState();
    }

    public final ActivityReceiptApplicationSendBinding getBinding() {
        return (ActivityReceiptApplicationSendBinding) this.lazyBinding.getValue();
    }

    /**
     * The timeout is posted before the send starts. If no callback arrives within 10000 ms, the
     * long-wait state shows while the request carries on, and a later callback still switches to
     * its own state.
     */
    public final void sendReceipt() {
        ReceiptSendRequest receiptSendRequest = new ReceiptSendRequest();
        this.sendRequest = receiptSendRequest;
        this.handler.postDelayed(this.timeoutRunnable, LONG_WAIT_MS);
        receiptSendRequest.send(VmApp.getInstance().takePendingBytes(), VmApp.getInstance().getAccessToken(), new ApiCallback(this, this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                // Brings back the header button that onCreate hid, so the user can leave once the
                // send has an outcome.
                ReceiptApplicationSendActivity.this.getBinding().vmHeader.setLeftButtonVisibility(View.VISIBLE);
                // Cancelling the timeout first stops it from overwriting this outcome afterwards.
                ReceiptApplicationSendActivity.this.handler.removeCallbacks(ReceiptApplicationSendActivity.this.timeoutRunnable);
                ReceiptApplicationSendActivity.this.showCompleteState();
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask error) {
                ReceiptApplicationSendActivity.this.getBinding().vmHeader.setLeftButtonVisibility(View.VISIBLE);
                ReceiptApplicationSendActivity.this.handler.removeCallbacks(ReceiptApplicationSendActivity.this.timeoutRunnable);
                // Timeouts and rate limiting are treated as a long wait rather than a failure
                if (statusCode != 408 && statusCode != 429) {
                    // For example, a 500 status reaches this failed state.
                    ReceiptApplicationSendActivity.this.showFailedState();
                } else {
                    ReceiptApplicationSendActivity.this.showLongWaitState();
                }
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                ReceiptApplicationSendActivity.this.getBinding().vmHeader.setLeftButtonVisibility(View.VISIBLE);
                ReceiptApplicationSendActivity.this.handler.removeCallbacks(ReceiptApplicationSendActivity.this.timeoutRunnable);
                // Only receipt maintenance leaves this screen; maintenance of any other type is
                // shown as a long wait.
                if (MaintenanceType.RECEIPT == type) {
                    ReceiptApplicationSendActivity.this.transitionActivity(ReceiptMaintenanceActivity.class);
                } else {
                    ReceiptApplicationSendActivity.this.showLongWaitState();
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the photograph button's
     * space in the layout.
     */
    public final void showFailedState() {
        // Swaps the loading view for the failed icon, offers the home button, fills the failure
        // title and message, and moves accessibility focus to the icon.
        ActivityReceiptApplicationSendBinding binding = getBinding();
        binding.failedIcon.setVisibility(View.VISIBLE);
        binding.loadingView.setVisibility(View.GONE);
        binding.checkIcon.setVisibility(View.GONE);
        binding.homeButton.setVisibility(View.VISIBLE);
        binding.photographButton.setVisibility(View.INVISIBLE);
        binding.titleText.setText(R.string.receiptTransmissionFailed);
        binding.messageBody.setText(R.string.receiptCannotSendText);
        binding.titleText.setVisibility(View.VISIBLE);
        binding.messageBody.setVisibility(View.VISIBLE);
        AccessibilityHelper.requestFocusDelayed(binding.failedIcon);
        VmApp.getInstance().attachDataStore(this, "レシート応募 - レシート送信不可案内");
    }

    /**
     * Leaves the loading view as it is and only adds the back button and the retry text, so
     * loading still shows while the send may yet finish.
     */
    public final void showLongWaitState() {
        ActivityReceiptApplicationSendBinding binding = getBinding();
        binding.backButton.setVisibility(View.VISIBLE);
        binding.titleText.setText(R.string.receiptLongTimeSend);
        binding.messageBody.setText(R.string.receiptRetryMessage);
        binding.titleText.setVisibility(View.VISIBLE);
        binding.messageBody.setVisibility(View.VISIBLE);
        AccessibilityHelper.requestFocusDelayed(binding.titleText);
        VmApp.getInstance().attachDataStore(this, "レシート応募 - ローディングタイムアウト");
    }

    public final void showCompleteState() {
        ActivityReceiptApplicationSendBinding binding = getBinding();
        String message = getString(R.string.receiptAnalyzeMessage);
        Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        String historyLabel = getString(R.string.receiptHistory);
        Intrinsics.checkNotNullExpressionValue(historyLabel, "getString(...)");
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
        // The lowercased history label is looked for inside the message so that it can become a
        // link. For example, "History" lowercases to "history"; in "See history later" it starts
        // at 4 and ends at 4 + 7 = 11.
        String lowerCase = historyLabel.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        SpannableString spannableString = new SpannableString(message);
        // The search is case sensitive, so the label must appear in the message exactly in its
        // lowercased form. When there is no match, start is -1 and the text is shown with no link
        // and no delegate.
        int start = StringsKt.indexOf(message, lowerCase, 0, false);
        int end = lowerCase.length() + start;
        if (start != -1) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intrinsics.checkNotNullParameter(widget, "widget");
                    // Records that history was opened from the link before moving to
                    // ReceiptHistoryActivity.
                    Map<AnalyticsParam, Object> map = new EnumMap<>(AnalyticsParam.class);
                    map.put(AnalyticsParam.FROM, "link");
                    AnalyticsTracker.track(ReceiptApplicationSendActivity.this, AnalyticsEvent.RECEIPT_OPEN_HISTORY, map);
                    ReceiptApplicationSendActivity.this.transitionActivity(ReceiptHistoryActivity.class);
                }
            };
            // Text inserted at either edge does not extend the spans.
            spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.neutral_black)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Gives the whole message view a click action labelled with the history text and sends
            // it to the same onClick as the span, so an accessibility click gets the same
            // analytics and navigation.
            binding.messageBody.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    Intrinsics.checkNotNullParameter(host, "host");
                    Intrinsics.checkNotNullParameter(info, "info");
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                            ReceiptApplicationSendActivity.this.getString(R.string.receiptHistory)));
                }

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    Intrinsics.checkNotNullParameter(host, "host");
                    if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                        TextView messageBody = binding.messageBody;
                        Intrinsics.checkNotNullExpressionValue(messageBody, "messageBody");
                        clickableSpan.onClick(messageBody);
                        return true;
                    }
                    // Any other action keeps its default handling.
                    return super.performAccessibilityAction(host, action, args);
                }
            });
        }
        binding.loadingView.setVisibility(View.GONE);
        binding.checkIcon.setVisibility(View.VISIBLE);
        binding.titleText.setText(R.string.receiptAccept);
        binding.messageBody.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would be drawn but touches would not reach
        // its onClick.
        binding.messageBody.setMovementMethod(LinkMovementMethod.getInstance());
        binding.messageBody.setVisibility(View.VISIBLE);
        binding.photographButton.setVisibility(View.VISIBLE);
        binding.homeButton.setVisibility(View.VISIBLE);
        ImageView imageView = binding.checkIcon;
        Intrinsics.checkNotNullExpressionValue(imageView, "checkIcon");
        ImageLoader.load(imageView, R.mipmap.check);
        AccessibilityHelper.requestFocusDelayed(binding.checkIcon);
        VmApp.getInstance().attachDataStore(this, "レシート応募 - レシート送信完了");
        VibrateUtil.Companion.vibrate(this, 1, 0L, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getBinding().getRoot());
        // Hidden for the length of the send; every callback branch shows it again.
        getBinding().vmHeader.setLeftButtonVisibility(View.GONE);
        // Each onCreate, including one after the activity is recreated, starts a new send.
        sendReceipt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves accessibility focus to the loading view each time the screen resumes.
        AccessibilityHelper.requestFocusDelayed(getBinding().loadingView);
        VmApp.getInstance().attachDataStore(this, "レシート応募 - ローディング");
    }

    @Override
    public void finish() {
        super.finish();
        // The send is cancelled here and again in onDestroy; the null check covers the case where
        // no send was ever started.
        BaseApiRepository sendRequest = this.sendRequest;
        if (sendRequest != null) {
            sendRequest.cancelTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the timeout keeps it from touching the views of a destroyed activity.
        this.handler.removeCallbacks(this.timeoutRunnable);
        BaseApiRepository sendRequest = this.sendRequest;
        if (sendRequest != null) {
            sendRequest.cancelTask();
        }
    }

    /**
     * The photograph and back buttons both call finish, and photograph also records an analytics
     * tap. The home button goes to HomeActivity, and any other view is ignored.
     */
    public final void onClick(View view) {
        if (Intrinsics.areEqual(view, getBinding().photographButton)) {
            AnalyticsTracker.track(this, AnalyticsEvent.RECEIPT_TAP_PHOTOGRAPH, (Map<AnalyticsParam, ? extends Object>) null);
            finish();
        } else if (Intrinsics.areEqual(view, getBinding().backButton)) {
            finish();
        } else if (Intrinsics.areEqual(view, getBinding().homeButton)) {
            transitionActivity(HomeActivity.class);
        }
    }
}
