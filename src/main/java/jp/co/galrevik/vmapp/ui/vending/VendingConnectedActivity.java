/*
 * Drives the loading screen shown once a vending machine is connected, and decides which purchase
 * screen comes next. onCreate registers an SDK state listener and starts the loading animation, or
 * skips it when the permission check passes. It also arms a 10-second timeout that shows a retry
 * panel. Animation completion, every SDK callback and onCreate itself all call showNextScreen.
 * That method moves on only when isReadyToShowResult passes, then goes to the pass, pay or cash
 * flow and logs a screen label. Static fields for the balance state, the error code and the
 * change-charge flag are shared with other code through Companion.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

import java.util.Collection;
import java.util.Iterator;

import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.api.model.wallet.BalanceInquiryInfo;
import jp.co.galrevik.vmapp.api.model.wallet.CokeONMoneyInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseVendingActivity;

import unnamed.AnalyticsEvent;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.EmptyLists;
import kotlin.jvm.internal.Intrinsics;
import com.airbnb.lottie.LottieComposition;
import unnamed.Logger2;
import unnamed.PassExchangeManager;
import unnamed.PayAuthorizeManager;
import unnamed.PermissionChecker;
import unnamed.ProductInfoFetcher;
import unnamed.StatusBarHelper;
import unnamed.TimingTracker;
import unnamed.VendingConnectedBinding;
import unnamed.VendingMachineController;
import unnamed.VendingState;

/**
 * sdkManager must be set before playLoadingAnimation runs, because a permitted device completes
 * the animation at once and reaches showNextScreen, which reads it.
 */
public final class VendingConnectedActivity extends BaseVendingActivity {
    /**
     * Static holder giving other code access to the shared static state below.
     */
    public static final VendingConnectedActivity.Companion companion = new VendingConnectedActivity.Companion(null);
    /**
     * Set from outside through updateCurrentState. Both showNextScreen and isDeliveryReady treat
     * anything other than a BalanceState, including null, as having no balance.
     */
    public static VendingState currentState;
    /**
     * Starts at -1; isDeliveryReady fails only when this equals 503, so the initial value passes.
     */
    public static int errorCode = -1;
    /**
     * Cleared in each onCreate and only ever set to true, in showNextScreen, when the prepaid
     * balance is at or below the change threshold.
     */
    public static boolean otsuriChargeNeeded;
    /**
     * One of the gates in isReadyToShowResult; set when the first animation ends or is skipped.
     */
    public boolean animationComplete;
    /**
     * Holds only timeout callbacks, so cancelTimeout can clear everything on it at once.
     */
    public final Handler handler = new Handler();
    public VendingConnectedBinding binding;
    // Any state change reported by the SDK re-evaluates whether the next screen can be shown.
    public final VendingMachineController.StateListener sdkListener = new VendingMachineController.StateListener() {
        @Override
        public void onAuthError() {
            VendingConnectedActivity.onSdkStatusChanged(VendingConnectedActivity.this);
        }

        @Override
        public void onAuthorized() {
            VendingConnectedActivity.onSdkStatusChanged(VendingConnectedActivity.this);
        }

        @Override
        public void onCancel() {
            VendingConnectedActivity.onSdkStatusChanged(VendingConnectedActivity.this);
        }

        @Override
        public void onClose() {
            VendingConnectedActivity.onSdkStatusChanged(VendingConnectedActivity.this);
        }

        @Override
        public void onError2() {
            VendingConnectedActivity.onSdkStatusChanged(VendingConnectedActivity.this);
        }

        @Override
        public void onReady() {
            VendingConnectedActivity.onSdkStatusChanged(VendingConnectedActivity.this);
        }
    };
    /**
     * Filled in onCreate from the controller singleton; getSdkManager throws if it is read
     * earlier.
     */
    public VendingMachineController sdkManager;
    /**
     * True while the retry panel is shown; it blocks isReadyToShowResult.
     */
    public boolean timedOut;

    public static final void notifyAnimationComplete(VendingConnectedActivity activity) {
        activity.onAnimationComplete();
    }

    /**
     * A null composition leaves the view unchanged. Otherwise the second loading animation loops
     * without end, because a repeat count of -1 means infinite.
     */
    public static final void onCompositionLoaded(VendingConnectedActivity activity, LottieComposition composition) {
        if (composition != null) {
            VendingConnectedBinding viewBinding = activity.binding;
            if (viewBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                viewBinding = null;
            }

            viewBinding.animationView.setComposition(composition);
            viewBinding.animationView.setRepeatCount(-1);
            viewBinding.animationView.playAnimation();
        }

    }

    public static final VendingState readCurrentState() {
        return currentState;
    }

    public static final boolean readOtsuriChargeNeeded() {
        return otsuriChargeNeeded;
    }

    public static final int readErrorCode() {
        return errorCode;
    }

    public static final void writeOtsuriChargeNeeded(boolean value) {
        otsuriChargeNeeded = value;
    }

    public static final void notifyAnimationStarted(VendingConnectedActivity activity) {
        activity.onAnimationStarted();
    }

    public static final void writeCurrentState(VendingState value) {
        currentState = value;
    }

    public static final void writeErrorCode(int value) {
        errorCode = value;
    }

    /**
     * The controller checks and both animation flags are tested first, so any failure there
     * returns false without the later checks. With wallet status 3, the controller must also be
     * active. Then the fetcher must be connected, the wallet available and tickets enabled. A
     * payment in progress is a one-shot veto: it cancels the timeout, clears the flag and returns
     * false, so the next call with nothing else changed returns true.
     */
    public final boolean isReadyToShowResult() {
        ProductInfoFetcher info = ProductInfoFetcher.INSTANCE;
        // Logs every input to the decision, so a stalled screen can be traced from the log.
        Logger2.warning("VendingCommunicationUseCase.isReadProductsComplete():" + info.isTicketEnabled() + " VendingCommunicationUseCase.isCompleteSdkTicketCount():" + info.isWalletAvailable() + " VendingCommunicationUseCase.isCompleteSdkAuthorize(): " + info.isConnected() + " !SDKManager.getInstance().completePayAuthorize: " + !VendingMachineController.getInstance().isRefundEnabled() + " !SDKManager.getInstance().completeMultiPaymentSettings: " + !VendingMachineController.getInstance().isActive() + " !SDKManager.getInstance().completePassAuthorize: " + !VendingMachineController.getInstance().isPurchaseEnabled() + " isAnimation1Complete:" + this.animationComplete + " isTimeout:" + this.timedOut);
        if (VendingMachineController.getInstance().isRefundEnabled() && VendingMachineController.getInstance().isPurchaseEnabled() && this.animationComplete && !this.timedOut) {
            if (VmApp.getInstance().getWalletStatus() == 3 && !VendingMachineController.getInstance().isActive()) {
                return false;
            } else if (!info.isConnected()) {
                return false;
            } else if (!info.isWalletAvailable()) {
                return false;
            } else if (!info.isTicketEnabled()) {
                return false;
            } else {
                PayAuthorizeManager manager = PayAuthorizeManager.INSTANCE;
                if (manager.isPaymentInProgress()) {
                    // Removing the pending timeout here keeps the retry panel from appearing while
                    // the payment continues.
                    this.cancelTimeout();
                    manager.setPaymentInProgressFlag(false);
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    private final void loadLoadingAnimation() {
        // Loads the looping second animation for the current language asynchronously;
        // onCompositionLoaded starts it when loading finishes.
        LottieComposition.Factory.fromAssetFileName(this.getApplicationContext(), this.getLanguageJSONFile("loading_bottle_2-2"), composition -> onCompositionLoaded(this, composition));
    }

    private final void cancelTimeout() {
        // A null token removes every pending callback and message on the handler.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * The flag must be set before showNextScreen, or isReadyToShowResult would reject it. The
     * looping animation is loaded whether or not the screen moved on.
     */
    public final void onAnimationComplete() {
        this.animationComplete = true;
        this.showNextScreen();
        this.loadLoadingAnimation();
    }

    public final void onAnimationStarted() {
        // The timeout starts when the first animation starts. When playLoadingAnimation skips
        // that animation, it schedules the timeout itself.
        this.scheduleTimeout();
    }

    private final void scheduleTimeout() {
        // Each call posts another callback 10000 ms (10 seconds) ahead without removing earlier
        // ones; only cancelTimeout clears them.
        this.handler.postDelayed(() -> onLoadingTimeout(this), 10000L);
    }

    /**
     * Runs only while the activity is resumed. A timeout that fires while paused does nothing and
     * is not re-posted, so timedOut stays false.
     */
    public static final void onLoadingTimeout(VendingConnectedActivity activity) {
        if (activity.isStateResumed()) {
            VmApp.getInstance().attachDataStore(activity, "製品一覧読み込みローディングタイムアウト");
            VendingConnectedBinding viewBinding = activity.binding;
            if (viewBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                viewBinding = null;
            }

            // Clears the accessibility description of the loading animation, since the error panel
            // now replaces it.
            viewBinding.animationView.setContentDescription("");
            // Once set, isReadyToShowResult returns false until resetState runs or retry is
            // tapped.
            activity.timedOut = true;
            viewBinding.errorLayout.setVisibility(View.VISIBLE);
            // The listener is replaced on each timeout. Retry clears the block, hides the panel,
            // restarts the 10-second timer and asks the controller to recheck readiness.
            viewBinding.retryButton.setOnClickListener(view -> {
                activity.timedOut = false;
                activity.binding.errorLayout.setVisibility(View.GONE);
                activity.scheduleTimeout();
                onRetryClick(view);
            });
        }

    }

    /**
     * The view is ignored; the readiness check reports back through the SDK listener, which calls
     * showNextScreen again.
     */
    public static final void onRetryClick(View view) {
        VendingMachineController.getInstance().checkReadiness();
    }

    public final VendingMachineController getSdkManager() {
        VendingMachineController manager = this.sdkManager;
        if (manager != null) {
            return manager;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sdkManager");
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VendingConnectedBinding binding = VendingConnectedBinding.inflate(this.getLayoutInflater());
        this.binding = binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }

        this.setContentView(binding.getRoot());
        StatusBarHelper.setStatusBarColor(this, "#effbff");
        // The field is static and outlives earlier instances, so a new screen starts without a
        // stale change-charge request.
        otsuriChargeNeeded = false;
        VendingMachineController controller = VendingMachineController.getInstance();
        this.setSdkManager(controller);
        // Any SDK state change from now on re-runs showNextScreen through sdkListener.
        this.getSdkManager().setStateListener(this.sdkListener);
        // Must come after the binding and sdkManager are set; on a permitted device it may already
        // navigate.
        this.playLoadingAnimation();
        // Skipped when onAnimationComplete has already moved on to the next screen, which
        // finishes this one.
        if (!this.isFinishing()) {
            this.showNextScreen();
        }
    }

    @Override
    public void onDisConnect() {
        // Clears the gating flags and the VmApp transaction and notification flags before the base
        // class handles the disconnect.
        this.resetState();
        super.onDisConnect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The animation state is kept so the screen can still advance after resuming; a screen
        // that has moved on (and is finishing) drops it.
        boolean wasAnimationComplete = this.animationComplete && !this.isFinishing();
        // resetState also clears timedOut and the VmApp flags; pending timeouts stay posted, and
        // onLoadingTimeout skips them while not resumed.
        this.resetState();
        this.animationComplete = wasAnimationComplete;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen label and sends the loading-view analytics event on every resume.
        VmApp.getInstance().attachDataStore(this, "製品一覧読み込みローディング");
        AnalyticsTracker.trackEvent(this, AnalyticsEvent.VMCONNECTION_VIEW_LOADING, (java.util.Map<?, ?>) null);
    }

    public static final void onSdkStatusChanged(VendingConnectedActivity activity) {
        activity.showNextScreen();
    }

    /**
     * Clears both gates in isReadyToShowResult, so the screen cannot advance until the animation
     * completes again.
     */
    public final void resetState() {
        this.animationComplete = false;
        this.timedOut = false;
        VmApp.getInstance().setTransactionActive(false);
        VmApp.getInstance().setNotificationsPaused(false);
    }

    public final void setSdkManager(VendingMachineController sdkManager) {
        // Rejects null with Kotlin's parameter check before storing it.
        Intrinsics.checkNotNullParameter(sdkManager, "<set-?>");
        this.sdkManager = sdkManager;
    }
    /**
     * Does nothing unless isReadyToShowResult passes. The change-charge flag is raised only when
     * the machine's charge type allows it, settings exist, and the state is a BalanceState whose
     * prepaid total is at or below the threshold. For example, a balance of 100 against a
     * threshold change of 500 sets it; 600 leaves it unchanged.
     */
    public final void showNextScreen() {
        if (this.isReadyToShowResult()) {
            if (VmChargeSettings.Companion.isCanOtsuriCharge(this.getSdkManager().vmChargeType)) {
                VmChargeSettings chargeSettings = VmApp.getInstance().getChargeSettings();
                if (chargeSettings != null) {
                    VendingState state = currentState;
                    if (state != null && state instanceof VendingState.BalanceState) {
                        CokeONMoneyInfo prepaidValue = ((VendingState.BalanceState) state).getBalanceInfo().getPrepaidValue();
                        if (prepaidValue != null && prepaidValue.getBalanceTotal() <= chargeSettings.getBalanceThreshold().getChange()) {
                            otsuriChargeNeeded = true;
                        }
                    }
                }
            }

            // Always true; every navigation below is told it comes from the lockscreen path.
            boolean isFromLockscreen = true;
            TimingTracker.INSTANCE.record("app_connect_time");
            // A possible pass exchange has priority over both the pay and the cash flows.
            if (PassExchangeManager.INSTANCE.canExchange()) {
                BaseVendingActivity.Companion.navigateToPass(this, isFromLockscreen);
                VmApp.getInstance().attachDataStore(this, "Coke ON PASS - 製品一覧_デフォルト");
            } else {
                if (PayAuthorizeManager.INSTANCE.isAuthorizedForPayment()) {
                    // The pay flow is used when cash purchase is not under maintenance, or at any
                    // time on a CVM machine. Otherwise offline mode is cleared and control falls
                    // through to the cash flow.
                    if (!VmApp.getInstance().isCashPurchaseMaintenance() || this.getSdkManager().getVmType() == VendingMachineController.MachineType.CVM) {
                        BaseVendingActivity.Companion.navigateToPay(this, isFromLockscreen);
                        VmApp.getInstance().attachDataStore(this, "Coke ON PAY - 製品一覧_デフォルト");
                        return;
                    }

                    VmApp.getInstance().setOfflineMode(false);
                }

                // The logged label picks one of four cash-screen variants. A ready delivery adds
                // the change-charge variant, and machines where every money brand is unsupported
                // get the cash-only variant instead of cash and IC.
                BaseVendingActivity.Companion.navigateToCash(this, isFromLockscreen);
                Companion companionObject = companion;
                String screenName;
                if (companionObject.isDeliveryReady() && VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
                    screenName = "現金利用購買（おつりチャージ）_デフォルト";
                } else if (companionObject.isDeliveryReady() && !VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
                    screenName = "現金・IC利用購買（おつりチャージ）_デフォルト";
                } else if (!companionObject.isDeliveryReady() && VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
                    screenName = "現金利用購買_デフォルト";
                } else {
                    screenName = "現金・IC利用購買_デフォルト";
                }

                VmApp.getInstance().attachDataStore(this, screenName);
            }

        }
    }
    /**
     * When the permission check passes, the first animation is skipped, the timeout is scheduled
     * here and completion runs at once.
     */
    public final void playLoadingAnimation() {
        VendingConnectedBinding viewBinding = this.binding;
        if (viewBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            viewBinding = null;
        }

        // Sets the accessibility description before either branch, so it applies whether or not
        // the first animation is skipped.
        viewBinding.animationView.setContentDescription(this.getString(R.string.animationDescriptionGetProduct));
        PermissionChecker.Companion checker = PermissionChecker.Companion;
        Context applicationContext = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // On a permitted device the first animation is not played. The timeout is posted directly,
        // because onAnimationStarted will never fire to post it.
        if (checker.isPermitted(applicationContext)) {
            this.scheduleTimeout();
            this.onAnimationComplete();
        } else {
            VendingConnectedBinding animationBinding = this.binding;
            if (animationBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                animationBinding = null;
            }

            final LottieAnimationView animation = animationBinding.animationView;
            animation.setAnimation(this.getLanguageJSONFile("loading_bottle_2-1"));
            // A repeat count of 0 plays the first animation once, so onAnimationEnd fires a single
            // time.
            animation.setRepeatCount(0);
            animation.playAnimation();
            animation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    Intrinsics.checkNotNullParameter(animator, "animator");
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    Intrinsics.checkNotNullParameter(animator, "animator");
                    // The listener removes itself before completing, so a later replay of the view
                    // cannot complete the animation a second time.
                    animation.removeAnimatorListener(this);
                    VendingConnectedActivity.notifyAnimationComplete(VendingConnectedActivity.this);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    Intrinsics.checkNotNullParameter(animator, "animator");
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    Intrinsics.checkNotNullParameter(animator, "animator");
                    // Starting the first animation is what arms the 10-second timeout on this
                    // path.
                    VendingConnectedActivity.notifyAnimationStarted(VendingConnectedActivity.this);
                }
            });
            Intrinsics.checkNotNull(animation);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches sdkListener, which is attached only in onCreate.
        VendingMachineController.getInstance().unregisterAuthListener(this.sdkListener);
    }

    public static final void updateCurrentState(VendingState state) {
        companion.setCurrentState(state);
    }

    public static final void updateErrorCode(int code) {
        companion.setErrorCode(code);
    }

    /**
     * Gives static-style access to the shared fields and to the delivery check used for the cash
     * screen label.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}

        public final VendingState getCurrentState() {
            return VendingConnectedActivity.readCurrentState();
        }

        public final int getErrorCode() {
            return VendingConnectedActivity.readErrorCode();
        }

        // True only when every condition in the list below holds.
        public final boolean isDeliveryReady() {
            // Left boxed; it is unboxed when the condition list below is walked.
            Boolean isReady = VendingMachineController.getInstance().isReady2();
            VendingState state = getCurrentState();
            VendingState.BalanceState balanceState;
            if (state instanceof VendingState.BalanceState) {
                balanceState = (VendingState.BalanceState) state;
            } else {
                balanceState = null;
            }
            boolean allTrue = true;
            boolean belowThreshold;
            if (balanceState != null) {
                BalanceInquiryInfo balanceInfo = balanceState.getBalanceInfo();
                if (balanceInfo != null) {
                    CokeONMoneyInfo prepaidValue = balanceInfo.getPrepaidValue();
                    if (prepaidValue != null) {
                        int balanceTotal = prepaidValue.getBalanceTotal();
                        VmChargeSettings settings = VmApp.getInstance().getChargeSettings();
                        VmChargeSettings.ChargeData balanceThreshold;
                        int change;
                        // Without settings or a threshold, the limit falls to 0, so only a total
                        // of 0 or less counts as below it. With settings whose change is 300, a
                        // total of 300 passes and 301 fails.
                        if (settings != null && (balanceThreshold = settings.getBalanceThreshold()) != null) {
                            change = balanceThreshold.getChange();
                        } else {
                            change = 0;
                        }
                        belowThreshold = balanceTotal <= change;
                    } else {
                        belowThreshold = false;
                    }
                } else {
                    belowThreshold = false;
                }
            } else {
                belowThreshold = false;
            }
            VendingState latestState = getCurrentState();
            VendingState.BalanceState latestBalanceState = null;
            if (latestState instanceof VendingState.BalanceState) {
                latestBalanceState = (VendingState.BalanceState) latestState;
            }
            BalanceInquiryInfo latestInfo;
            boolean inquirySucceeded;
            // The balance inquiry counts as successful only when its result code is 0.
            if (latestBalanceState != null && (latestInfo = latestBalanceState.getBalanceInfo()) != null && latestInfo.getResult() == 0) {
                inquirySucceeded = true;
            } else {
                inquirySucceeded = false;
            }
            // Five conditions: the controller's readiness, the balance at or below the threshold,
            // a successful inquiry, no maintenance state, and an error code other than 503.
            Iterable conditions = (Iterable) EmptyLists.listOf(new Boolean[]{isReady, belowThreshold, inquirySucceeded, !(getCurrentState() instanceof VendingState.MaintenanceState), getErrorCode() != 503});
            // The list always has five entries, so the walk always runs. It returns false at the
            // first false entry and true once all have been seen.
            if (!(conditions instanceof Collection) || !((Collection) conditions).isEmpty()) {
                Iterator iterator = conditions.iterator();
                do {
                    if (!iterator.hasNext()) {
                        return allTrue;
                    }
                } while ((Boolean) iterator.next());
                allTrue = false;
            }
            return allTrue;
        }

        public final boolean isOtsuriChargeNeeded() {
            return VendingConnectedActivity.readOtsuriChargeNeeded();
        }

        public final void setCurrentState(VendingState value) {
            VendingConnectedActivity.writeCurrentState(value);
        }

        public final void setErrorCode(int value) {
            VendingConnectedActivity.writeErrorCode(value);
        }

        public final void setOtsuriChargeNeeded(boolean value) {
            VendingConnectedActivity.writeOtsuriChargeNeeded(value);
        }
    }
}
