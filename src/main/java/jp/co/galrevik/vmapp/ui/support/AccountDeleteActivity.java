/*
 * Drives the account-deletion screen: the user must tick five confirmation rows, after which the
 * screen shows either a plain delete button or, for a logged-in user, re-authentication buttons
 * for the third-party types listed in the stored login data. The delete button, a successful Apple
 * sign-in through Firebase, a LINE login result and an azureId intent extra all end in
 * startReauthentication. That method opens a confirmation dialog whose confirm result calls
 * requestAccountWithdrawal with an integer type and optional tokens. The server's answer either
 * moves on to the startup screen or shows an error dialog and records an analytics event. The five
 * check flags and the two LINE result fields are state shared by the click handlers,
 * onActivityResult and onResume.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltador.cokeon.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;

import unnamed.ActivityAccountDeleteBinding;
import unnamed.AnalyticsEvent5;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.BaseActivityTask;
import unnamed.BaseDialogFragment3;
import unnamed.BiometricAuthKt;
import unnamed.ClickListener;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DialogFactory;
import unnamed.HttpAsyncTask;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ThirdPartyTypes;
import unnamed.Logger2;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import unnamed.ProfileAttribute;
import unnamed.SnsLinkApi;
import kotlin.Unit;

/**
 * Integer types used throughout: 1 is the plain delete button with no tokens, 2 is LINE (token in
 * lineToken), 3 is Apple (token in appleToken), and 4 is the azureId extra, which travels in the
 * appleToken slot.
 */
public final class AccountDeleteActivity extends BaseAccountActivity {
    /**
     * Holds no members; it exists only as a static instance.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Set by onActivityResult when the LINE login fails or returns no credential; onResume shows
     * the error dialog once and then clears it.
     */
    public boolean lineLoginFailed;
    /**
     * Raw LINE token stored by onActivityResult; onResume encrypts it, hands it to the dialog and
     * nulls it so a later resume does not open the dialog again.
     */
    public String lineAccessToken;
    /**
     * Null until onCreate inflates it; every read below is guarded by a check that throws if it is
     * still null.
     */
    public ActivityAccountDeleteBinding binding;
    /**
     * These five flags mirror the five confirmation rows. All start false; the toggle methods flip
     * one each, refreshCheckboxes sets all to true, and updateCheckState reads all five on every
     * call.
     */
    public boolean drinkStampChecked;
    public boolean cokeOnPayChecked;
    public boolean walletChecked;
    public boolean campaignsChecked;
    public boolean warningChecked;

    /**
     * Static forwarders such as this one let the anonymous listeners and lambdas below reach
     * instance methods on the activity passed in.
     */
    public static final void callStartAppleAuth(AccountDeleteActivity activity) {
        activity.startAppleAuth();
    }

    public static final void trackRecertificationError(AccountDeleteActivity activity, int type) {
        activity.reportRecertificationError(type);
    }

    public static final void trackReauthorization(AccountDeleteActivity activity, String method) {
        activity.reportReauthorization(method);
    }

    /**
     * The type and the two tokens are captured in the dialog's result listener; nothing is sent
     * until the user confirms.
     */
    public static final void launchReauthentication(AccountDeleteActivity activity, int type, String appleToken, String lineToken) {
        activity.startReauthentication(type, appleToken, lineToken);
    }

    /**
     * The version is passed unchanged to startFirstTimeStartupActivity; the only call in this
     * class passes 3.
     */
    public static final void proceedToStartup(AccountDeleteActivity activity, Integer version, int type) {
        activity.startFirstTimeStartupActivity(version, type);
    }

    /**
     * Success path of the Apple sign-in task. It returns Unit so it can be the body of the
     * Function1 built in startAppleAuth. If there is a user, it starts the type-3 confirmation
     * with a string picked from the provider profile. If there is no user, it shows the deletion
     * error dialog and logs the type-3 recertification error.
     */
    public static final Unit onAppleLinkSuccess(AccountDeleteActivity activity, AuthResult result) {
        Intrinsics.checkNotNullParameter(result, "authResult");

        Logger2.debug("appleLink onSuccess: " + result.getUser());
        FirebaseUser user = result.getUser();

        String identityToken;
        if (user != null) {
            Logger2.info("AppleUserInfo情報の取得に成功：" + user);

            AdditionalUserInfo additionalUserInfo = result.getAdditionalUserInfo();

            Map<String, Object> profile = additionalUserInfo != null ? additionalUserInfo.getProfile() : null;

            // Pick the first 44-character string value of the provider profile
            Object match = null;
            // When several profile values are 44-character strings, the iteration order of the map
            // decides which one wins. With no profile, or no match, match stays null.
            if (profile != null) {
                Collection<Object> values = profile.values();
                if (values != null) {
                    Iterator<Object> it = values.iterator();
                    while (it.hasNext()) {
                        Object key = it.next();
                        if ((key instanceof String) && ((String) key).length() == 44) {
                            match = key;
                            break;
                        }
                    }
                }
            }
            // A null token is still passed on; the confirmation dialog opens whether or not a
            // profile string was found.
            identityToken = (String) match;
            activity.startReauthentication(3, identityToken, null);
        } else {
            Logger2.warn("AppleUserInfo情報の取得に失敗。");
            activity.showAccountErrorDialog(R.string.strAccountDeleteDialogTitle, R.string.strAccountDeleteDialogMessage, R.string.strAccountDeleteDialogLink);

            activity.reportRecertificationError(3);
        }
        return Unit.INSTANCE;
    }

    /**
     * Bridges the task's Object result into the typed callback; the casting to AuthResult happens
     * inside the Function1 itself.
     */
    public static final void invokeCallback(Function1<Object, Unit> lambda, Object value) {
        lambda.invoke(value);
    }

    /**
     * A cancellation, recognised by its Firebase error code, is only logged, with no dialog and no
     * analytics event. Any other error code shows the deletion error dialog and records the type-3
     * recertification error.
     */
    public static final void onAppleLinkFailure(AccountDeleteActivity activity, Exception e) {
        Intrinsics.checkNotNullParameter(e, "e");
        if (Intrinsics.areEqual(((FirebaseAuthException) e).getErrorCode(), "ERROR_USER_CANCELLED")) {
            Logger2.debug("appleLink onCancel: " + e);
            return;
        }

        Logger2.debug("appleLink onFailure: " + e);
        activity.showAccountErrorDialog(R.string.strAccountDeleteDialogTitle, R.string.strAccountDeleteDialogMessage, R.string.strAccountDeleteDialogLink);

        activity.reportRecertificationError(3);
    }

    /**
     * Wires every link, row and button once, from onCreate. Each binding read repeats one guard:
     * throwUninitializedPropertyAccessException throws, so the null assignment after it is never
     * reached and the local is non-null past each if.
     */
    private final void setupClickListeners() {
        ActivityAccountDeleteBinding accountDeleteBinding = this.binding;
        ActivityAccountDeleteBinding accountDeleteBinding2 = null;
        if (accountDeleteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding = null;
        }
        // Logs the tap event before opening MyPageActivity; the other two links follow the same
        // log-then-navigate order.
        accountDeleteBinding.stampCollectionLink.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");

                AnalyticsTracker.logEvent(AccountDeleteActivity.this.getApplicationContext(), AnalyticsEvent5.ACCOUNT_TAP_STAMPCOLLECTION, null);
                AccountDeleteActivity.this.startActivity(new Intent(AccountDeleteActivity.this.getApplicationContext(), MyPageActivity.class));
            }
        });
        ActivityAccountDeleteBinding accountDeleteBinding3 = this.binding;
        if (accountDeleteBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding3 = null;
        }
        accountDeleteBinding3.drinkTicketLink.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");

                AnalyticsTracker.logEvent(AccountDeleteActivity.this.getApplicationContext(), AnalyticsEvent5.ACCOUNT_TAP_DRINKTICKET, null);
                AccountDeleteActivity.this.showTicketPage();
            }
        });
        ActivityAccountDeleteBinding accountDeleteBinding4 = this.binding;
        if (accountDeleteBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding4 = null;
        }
        accountDeleteBinding4.payLink.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");

                AnalyticsTracker.logEvent(AccountDeleteActivity.this.getApplicationContext(), AnalyticsEvent5.ACCOUNT_TAP_PAY, null);
                AccountDeleteActivity.this.showPayTop();
            }
        });
        ActivityAccountDeleteBinding accountDeleteBinding5 = this.binding;
        if (accountDeleteBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding5 = null;
        }
        AccountDeleteActivity activity = this;
        // Tapping a whole row flips its flag; the row itself is the touch target, not just the
        // check image.
        accountDeleteBinding5.layoutStampDrink.setOnClickListener(view -> toggleDrinkStamp(activity, view));
        ActivityAccountDeleteBinding accountDeleteBinding6 = this.binding;
        if (accountDeleteBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding6 = null;
        }
        accountDeleteBinding6.layoutCokeOnPay.setOnClickListener(view -> toggleCokeOnPay(activity, view));
        ActivityAccountDeleteBinding accountDeleteBinding7 = this.binding;
        if (accountDeleteBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding7 = null;
        }
        accountDeleteBinding7.layoutCokeOnWallet.setOnClickListener(view -> toggleWallet(activity, view));
        ActivityAccountDeleteBinding accountDeleteBinding8 = this.binding;
        if (accountDeleteBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding8 = null;
        }
        accountDeleteBinding8.layoutCampaigns.setOnClickListener(view -> toggleCampaigns(activity, view));
        ActivityAccountDeleteBinding accountDeleteBinding9 = this.binding;
        if (accountDeleteBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding9 = null;
        }
        accountDeleteBinding9.layoutDeletingWarning.setOnClickListener(view -> toggleWarning(activity, view));
        ActivityAccountDeleteBinding accountDeleteBinding10 = this.binding;
        if (accountDeleteBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding10 = null;
        }
        // Both delete controls start disabled, and only updateCheckState enables them, once all
        // five flags are true.
        accountDeleteBinding10.deleteButtonArea.setEnabled(false);
        ActivityAccountDeleteBinding accountDeleteBinding11 = this.binding;
        if (accountDeleteBinding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding11 = null;
        }
        accountDeleteBinding11.buttonDelete.setEnabled(false);
        ActivityAccountDeleteBinding accountDeleteBinding12 = this.binding;
        if (accountDeleteBinding12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding12 = null;
        }
        accountDeleteBinding12.buttonDelete.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                // Type 1 with no tokens: the plain delete path opens the same confirmation dialog
                // without any third-party sign-in.
                AccountDeleteActivity.launchReauthentication(AccountDeleteActivity.this, 1, null, null);
            }
        });
        ActivityAccountDeleteBinding accountDeleteBinding13 = this.binding;
        if (accountDeleteBinding13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding13 = null;
        }
        accountDeleteBinding13.buttonAppleReauth.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");

                AccountDeleteActivity activity = AccountDeleteActivity.this;
                String value = VmApp.LoginType.APPLE.getValue();
                Intrinsics.checkNotNullExpressionValue(value, "getText(...)");
                // The Apple login type value is logged first, then the Firebase sign-in starts;
                // the confirmation dialog opens only from onAppleLinkSuccess.
                AccountDeleteActivity.trackReauthorization(activity, value);
                AccountDeleteActivity.callStartAppleAuth(AccountDeleteActivity.this);
            }
        });
        ActivityAccountDeleteBinding accountDeleteBinding14 = this.binding;
        if (accountDeleteBinding14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding14 = null;
        }
        accountDeleteBinding14.buttonLineReauth.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");

                AccountDeleteActivity activity = AccountDeleteActivity.this;
                String value = VmApp.LoginType.LINE.getValue();
                Intrinsics.checkNotNullExpressionValue(value, "getText(...)");
                // No dialog opens here: the LINE result arrives in onActivityResult and is acted
                // on in the following onResume.
                AccountDeleteActivity.trackReauthorization(activity, value);
                AccountDeleteActivity.this.startLineLogin();
                BiometricAuthKt.suppressPrompt();
            }
        });
        ActivityAccountDeleteBinding accountDeleteBinding15 = this.binding;
        if (accountDeleteBinding15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            accountDeleteBinding2 = accountDeleteBinding15;
        }
        accountDeleteBinding2.buttonCcpReauth.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intrinsics.checkNotNullParameter(v, "v");

                AccountDeleteActivity activity = AccountDeleteActivity.this;
                String value = VmApp.LoginType.CCP.getValue();
                Intrinsics.checkNotNullExpressionValue(value, "getText(...)");
                AccountDeleteActivity.trackReauthorization(activity, value);
                // The login URL from the base class is opened with an ACTION_VIEW intent, so it
                // leaves this activity.
                String loginUrl = AccountDeleteActivity.this.getLoginUrl();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(loginUrl));

                // The screen name "backAccountDelete" is stored in the app-wide after-login info
                // before the activity is left.
                VmApp.getInstance().getAfterLoginInfo().setScreenName("backAccountDelete");
                AccountDeleteActivity.this.startActivity(intent);
                BiometricAuthKt.suppressPrompt();
            }
        });
    }

    /**
     * Flips one flag and redraws that row. updateCheckState then recomputes the buttons from all
     * five flags, so a second tap undoes the first. Example: four flags true and this one false;
     * one tap makes all five true and enables the delete controls, and another tap disables them
     * again.
     */
    public static final void toggleDrinkStamp(AccountDeleteActivity activity, View it) {
        activity.drinkStampChecked = !activity.drinkStampChecked;
        ActivityAccountDeleteBinding accountDeleteBinding = activity.binding;
        ActivityAccountDeleteBinding accountDeleteBinding2 = null;
        if (accountDeleteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding = null;
        }
        ImageView imageStampDrink = accountDeleteBinding.imageStampDrink;
        Intrinsics.checkNotNullExpressionValue(imageStampDrink, "imageStampDrink");
        ActivityAccountDeleteBinding accountDeleteBinding3 = activity.binding;
        if (accountDeleteBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            accountDeleteBinding2 = accountDeleteBinding3;
        }
        LinearLayout layoutStampDrink = accountDeleteBinding2.layoutStampDrink;
        Intrinsics.checkNotNullExpressionValue(layoutStampDrink, "layoutStampDrink");
        activity.updateCheckState(imageStampDrink, layoutStampDrink, activity.drinkStampChecked);
    }

    /**
     * Same pattern as toggleDrinkStamp, for the Coke ON Pay row.
     */
    public static final void toggleCokeOnPay(AccountDeleteActivity activity, View it) {
        activity.cokeOnPayChecked = !activity.cokeOnPayChecked;
        ActivityAccountDeleteBinding accountDeleteBinding = activity.binding;
        ActivityAccountDeleteBinding accountDeleteBinding2 = null;
        if (accountDeleteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding = null;
        }
        ImageView imageCokeOnPay = accountDeleteBinding.imageCokeOnPay;
        Intrinsics.checkNotNullExpressionValue(imageCokeOnPay, "imageCokeOnPay");
        ActivityAccountDeleteBinding accountDeleteBinding3 = activity.binding;
        if (accountDeleteBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            accountDeleteBinding2 = accountDeleteBinding3;
        }
        LinearLayout layoutCokeOnPay = accountDeleteBinding2.layoutCokeOnPay;
        Intrinsics.checkNotNullExpressionValue(layoutCokeOnPay, "layoutCokeOnPay");
        activity.updateCheckState(imageCokeOnPay, layoutCokeOnPay, activity.cokeOnPayChecked);
    }

    /**
     * Same pattern, for the wallet row.
     */
    public static final void toggleWallet(AccountDeleteActivity activity, View it) {
        activity.walletChecked = !activity.walletChecked;
        ActivityAccountDeleteBinding accountDeleteBinding = activity.binding;
        ActivityAccountDeleteBinding accountDeleteBinding2 = null;
        if (accountDeleteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding = null;
        }
        ImageView imageCokeOnWallet = accountDeleteBinding.imageCokeOnWallet;
        Intrinsics.checkNotNullExpressionValue(imageCokeOnWallet, "imageCokeOnWallet");
        ActivityAccountDeleteBinding accountDeleteBinding3 = activity.binding;
        if (accountDeleteBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            accountDeleteBinding2 = accountDeleteBinding3;
        }
        LinearLayout layoutCokeOnWallet = accountDeleteBinding2.layoutCokeOnWallet;
        Intrinsics.checkNotNullExpressionValue(layoutCokeOnWallet, "layoutCokeOnWallet");
        activity.updateCheckState(imageCokeOnWallet, layoutCokeOnWallet, activity.walletChecked);
    }

    /**
     * Same pattern, for the campaigns row.
     */
    public static final void toggleCampaigns(AccountDeleteActivity activity, View it) {
        activity.campaignsChecked = !activity.campaignsChecked;
        ActivityAccountDeleteBinding accountDeleteBinding = activity.binding;
        ActivityAccountDeleteBinding accountDeleteBinding2 = null;
        if (accountDeleteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding = null;
        }
        ImageView imageCampaigns = accountDeleteBinding.imageCampaigns;
        Intrinsics.checkNotNullExpressionValue(imageCampaigns, "imageCampaigns");
        ActivityAccountDeleteBinding accountDeleteBinding3 = activity.binding;
        if (accountDeleteBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            accountDeleteBinding2 = accountDeleteBinding3;
        }
        LinearLayout layoutCampaigns = accountDeleteBinding2.layoutCampaigns;
        Intrinsics.checkNotNullExpressionValue(layoutCampaigns, "layoutCampaigns");
        activity.updateCheckState(imageCampaigns, layoutCampaigns, activity.campaignsChecked);
    }

    /**
     * Same pattern, for the deletion-warning row.
     */
    public static final void toggleWarning(AccountDeleteActivity activity, View it) {
        activity.warningChecked = !activity.warningChecked;
        ActivityAccountDeleteBinding accountDeleteBinding = activity.binding;
        ActivityAccountDeleteBinding accountDeleteBinding2 = null;
        if (accountDeleteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding = null;
        }
        ImageView imageDeletingWarning = accountDeleteBinding.imageDeletingWarning;
        Intrinsics.checkNotNullExpressionValue(imageDeletingWarning, "imageDeletingWarning");
        ActivityAccountDeleteBinding accountDeleteBinding3 = activity.binding;
        if (accountDeleteBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            accountDeleteBinding2 = accountDeleteBinding3;
        }
        LinearLayout layoutDeletingWarning = accountDeleteBinding2.layoutDeletingWarning;
        Intrinsics.checkNotNullExpressionValue(layoutDeletingWarning, "layoutDeletingWarning");
        activity.updateCheckState(imageDeletingWarning, layoutDeletingWarning, activity.warningChecked);
    }

    /**
     * Called on every resume. An absent or empty extra returns at once.
     */
    private final void handleAzureIdExtra() {
        String azureId = getIntent().getStringExtra("azureId");
        if (TextUtils.isEmpty(azureId)) {
            return;
        }
        // The extra is removed before use so that a later resume does not open a second dialog.
        // refreshCheckboxes then ticks every row before the type-4 dialog appears, and the azureId
        // goes in the appleToken slot.
        getIntent().removeExtra("azureId");
        refreshCheckboxes();
        startReauthentication(4, azureId, null);
    }

    /**
     * Only a dialog result of 2 continues. It logs the delete tap and sends the withdrawal with
     * the type and tokens captured when the dialog was built; any other result leaves the account
     * untouched.
     */
    public static final void onDeleteConfirmed(AccountDeleteActivity activity, int type, String appleToken, String lineToken, BaseDialogFragment3 dialog, int result) {
        if (result == 2) {
            AnalyticsTracker.logEvent(activity.getApplicationContext(), AnalyticsEvent5.ACCOUNT_TAP_DELETE, null);
            activity.requestAccountWithdrawal(type, appleToken, lineToken);
        }
    }

    /**
     * Starts Firebase's web-based sign-in for the "apple.com" provider from this activity. The
     * outcome is delivered only through the task listeners added below.
     */
    public final void startAppleAuth() {
        OAuthProvider.Builder builder = OAuthProvider.newBuilder("apple.com");
        Intrinsics.checkNotNullExpressionValue(builder, "newBuilder(...)");
        // Asks the provider for Japanese-language pages through a custom "locale" parameter.
        builder.addCustomParameter("locale", "ja");

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        Intrinsics.checkNotNullExpressionValue(firebaseAuth, "getInstance(...)");
        Task task = firebaseAuth.startActivityForSignInWithProvider(this, builder.build());
        AccountDeleteActivity activity = this;
        Function1<Object, Unit> success = new Function1<Object, Unit>() {
            public Unit invoke(Object it) {
                AuthResult result = (AuthResult)it;
                return onAppleLinkSuccess(activity, result);
            }
        };
        // A success goes through invokeCallback to onAppleLinkSuccess; a failure goes directly to
        // onAppleLinkFailure.
        task.addOnSuccessListener(o -> invokeCallback(success, o)).addOnFailureListener(e -> onAppleLinkFailure(activity, e));

        // Called right after the sign-in is launched, just as the LINE and browser buttons call it
        // right after leaving for their logins.
        BiometricAuthKt.suppressPrompt();
    }

    /**
     * Maps the type to a login-type value for the analytics event: 2 becomes LINE, 3 becomes Apple
     * and 4 becomes CCP. Any other type, for example 1 from the plain delete button, logs the
     * event with a null method.
     */
    public final void reportRecertificationError(int type) {
        String method;
        if (type == 2) {
            method = VmApp.LoginType.LINE.getValue();
        } else if (type == 3) {
            method = VmApp.LoginType.APPLE.getValue();
        } else if (type == 4) {
            method = VmApp.LoginType.CCP.getValue();
        } else {
            method = null;
        }

        AnalyticsTracker.logEvent(getApplicationContext(), AnalyticsEvent5.RECERTIFICATION_ERROR_3RDPARTY,
                MapsKt.mapOf(new Pair(ProfileAttribute.METHOD, method)));
    }

    /**
     * Logs a tap on one of the re-authentication buttons, with the method value chosen by the
     * caller.
     */
    public final void reportReauthorization(String method) {
        AnalyticsTracker.logEvent(getApplicationContext(), AnalyticsEvent5.ACCOUNT_TAP_REAUTHORIZATION,
                MapsKt.mapOf(new Pair(ProfileAttribute.METHOD, method)));
    }

    /**
     * Builds a new dialog on each call, so every path gets its own listener holding its own type
     * and tokens. The dialog is shown on the platform fragment manager under a fixed tag.
     */
    public final void startReauthentication(int type, String appleToken, String lineToken) {
        BaseDialogFragment3 vmController = DialogFactory.Companion.create();
        AccountDeleteActivity activity = this;
        vmController.setResultListener((dialog, result) -> onDeleteConfirmed(activity, type, appleToken, lineToken, dialog, result));
        vmController.show(getFragmentManager(), "VmDeleteAccountDialogFragment");
    }

    /**
     * Ticks all five rows at once, then redraws each row. Each updateCheckState call recomputes
     * the shared button state; because all five flags are already true before the first redraw,
     * every call sees allChecked as true.
     */
    public final void refreshCheckboxes() {
        this.drinkStampChecked = true;
        this.cokeOnPayChecked = true;
        this.walletChecked = true;
        this.campaignsChecked = true;
        this.warningChecked = true;

        ActivityAccountDeleteBinding accountDeleteBinding = this.binding;
        ActivityAccountDeleteBinding accountDeleteBinding2 = null;
        if (accountDeleteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding = null;
        }
        ImageView imageStampDrink = accountDeleteBinding.imageStampDrink;
        Intrinsics.checkNotNullExpressionValue(imageStampDrink, "imageStampDrink");
        ActivityAccountDeleteBinding accountDeleteBinding3 = this.binding;
        if (accountDeleteBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding3 = null;
        }
        LinearLayout layoutStampDrink = accountDeleteBinding3.layoutStampDrink;
        Intrinsics.checkNotNullExpressionValue(layoutStampDrink, "layoutStampDrink");
        updateCheckState(imageStampDrink, layoutStampDrink, this.drinkStampChecked);

        ActivityAccountDeleteBinding accountDeleteBinding4 = this.binding;
        if (accountDeleteBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding4 = null;
        }
        ImageView imageCokeOnPay = accountDeleteBinding4.imageCokeOnPay;
        Intrinsics.checkNotNullExpressionValue(imageCokeOnPay, "imageCokeOnPay");
        ActivityAccountDeleteBinding accountDeleteBinding5 = this.binding;
        if (accountDeleteBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding5 = null;
        }
        LinearLayout layoutCokeOnPay = accountDeleteBinding5.layoutCokeOnPay;
        Intrinsics.checkNotNullExpressionValue(layoutCokeOnPay, "layoutCokeOnPay");
        updateCheckState(imageCokeOnPay, layoutCokeOnPay, this.cokeOnPayChecked);

        ActivityAccountDeleteBinding accountDeleteBinding6 = this.binding;
        if (accountDeleteBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding6 = null;
        }
        ImageView imageCokeOnWallet = accountDeleteBinding6.imageCokeOnWallet;
        Intrinsics.checkNotNullExpressionValue(imageCokeOnWallet, "imageCokeOnWallet");
        ActivityAccountDeleteBinding accountDeleteBinding7 = this.binding;
        if (accountDeleteBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding7 = null;
        }
        LinearLayout layoutCokeOnWallet = accountDeleteBinding7.layoutCokeOnWallet;
        Intrinsics.checkNotNullExpressionValue(layoutCokeOnWallet, "layoutCokeOnWallet");
        updateCheckState(imageCokeOnWallet, layoutCokeOnWallet, this.walletChecked);

        ActivityAccountDeleteBinding accountDeleteBinding8 = this.binding;
        if (accountDeleteBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding8 = null;
        }
        ImageView imageCampaigns = accountDeleteBinding8.imageCampaigns;
        Intrinsics.checkNotNullExpressionValue(imageCampaigns, "imageCampaigns");
        ActivityAccountDeleteBinding accountDeleteBinding9 = this.binding;
        if (accountDeleteBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding9 = null;
        }
        LinearLayout layoutCampaigns = accountDeleteBinding9.layoutCampaigns;
        Intrinsics.checkNotNullExpressionValue(layoutCampaigns, "layoutCampaigns");
        updateCheckState(imageCampaigns, layoutCampaigns, this.campaignsChecked);

        ActivityAccountDeleteBinding accountDeleteBinding10 = this.binding;
        if (accountDeleteBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding10 = null;
        }
        ImageView imageDeletingWarning = accountDeleteBinding10.imageDeletingWarning;
        Intrinsics.checkNotNullExpressionValue(imageDeletingWarning, "imageDeletingWarning");
        ActivityAccountDeleteBinding accountDeleteBinding11 = this.binding;
        if (accountDeleteBinding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            accountDeleteBinding2 = accountDeleteBinding11;
        }
        LinearLayout layoutDeletingWarning = accountDeleteBinding2.layoutDeletingWarning;
        Intrinsics.checkNotNullExpressionValue(layoutDeletingWarning, "layoutDeletingWarning");
        updateCheckState(imageDeletingWarning, layoutDeletingWarning, this.warningChecked);
    }

    /**
     * Redraws one row, then recomputes the screen-wide state from all five flags, whichever row
     * changed.
     */
    public final void updateCheckState(ImageView imageView, LinearLayout layout, boolean isChecked) {
        ActivityAccountDeleteBinding accountDeleteBinding = null;
        if (isChecked) {
            imageView.setImageResource(R.mipmap.check_active);
            // A checked row loses its background, and an unchecked row gets the checkbox
            // background drawable back.
            layout.setBackground(null);
        } else {
            imageView.setImageResource(R.mipmap.check_inactive);
            layout.setBackground(getDrawable(R.drawable.bg_account_delete_checkbox));
        }

        int appleVisibility;
        int lineVisibility;
        int ccpVisibility;
        // All five flags must be true; a single false flag keeps the delete controls disabled and
        // the re-authentication buttons hidden.
        boolean allChecked = this.drinkStampChecked && this.cokeOnPayChecked && this.walletChecked && this.campaignsChecked && this.warningChecked;

        if (allChecked) {
            ActivityAccountDeleteBinding accountDeleteBinding2 = this.binding;
            if (accountDeleteBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountDeleteBinding2 = null;
            }
            // The warning text switches between the confirm message (all checked) and the
            // check-all prompt (any unchecked).
            accountDeleteBinding2.textCheckWarning.setText(getString(R.string.accountDeleteConfirmWarnings));
        } else {
            ActivityAccountDeleteBinding accountDeleteBinding3 = this.binding;
            if (accountDeleteBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                accountDeleteBinding3 = null;
            }
            accountDeleteBinding3.textCheckWarning.setText(getString(R.string.accountDeleteCheckWarning));
        }

        ActivityAccountDeleteBinding accountDeleteBinding4 = this.binding;
        if (accountDeleteBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding4 = null;
        }
        accountDeleteBinding4.deleteButtonArea.setEnabled(allChecked);
        ActivityAccountDeleteBinding accountDeleteBinding5 = this.binding;
        if (accountDeleteBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding5 = null;
        }
        accountDeleteBinding5.buttonDelete.setEnabled(allChecked);

        ActivityAccountDeleteBinding accountDeleteBinding6 = this.binding;
        if (accountDeleteBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding6 = null;
        }
        // A logged-in user with every row ticked sees the re-authentication layout instead of the
        // delete button. Anyone else sees the delete button, enabled only when all rows are
        // checked.
        accountDeleteBinding6.buttonDelete.setVisibility(VmApp.getInstance().isLoggedIn() && allChecked ? View.GONE : View.VISIBLE);

        ActivityAccountDeleteBinding accountDeleteBinding7 = this.binding;
        if (accountDeleteBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding7 = null;
        }
        accountDeleteBinding7.layoutReauthentication.setVisibility(VmApp.getInstance().isLoggedIn() && allChecked ? View.VISIBLE : View.GONE);

        // With empty login data the method returns here, leaving the three re-authentication
        // buttons as they were last set, even if the layout was just made visible.
        String loginData = VmApp.getInstance().getLoginData();
        if (TextUtils.isEmpty(loginData)) {
            return;
        }

        // Only offer re-authentication for the linked third-party types
        List<String> parseStringList = ThirdPartyTypes.parseTypes(loginData, "thirdPartyType");

        ActivityAccountDeleteBinding accountDeleteBinding8 = this.binding;
        if (accountDeleteBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding8 = null;
        }
        View appleReauthButton = accountDeleteBinding8.buttonAppleReauth;

        // Example: the parsed types ["1", "3"] with every row checked show the Apple button
        // (because of "3"), hide the LINE button (no "2") and show the CCP button (because of
        // "1").
        if (allChecked) {
            Intrinsics.checkNotNull(parseStringList);
            appleVisibility = (parseStringList.isEmpty() || !parseStringList.contains("3")) ? View.GONE : View.VISIBLE;
        } else {
            appleVisibility = View.GONE;
        }
        appleReauthButton.setVisibility(appleVisibility);

        ActivityAccountDeleteBinding accountDeleteBinding9 = this.binding;
        if (accountDeleteBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding9 = null;
        }
        View lineReauthButton = accountDeleteBinding9.buttonLineReauth;

        if (allChecked) {
            Intrinsics.checkNotNull(parseStringList);
            lineVisibility = (parseStringList.isEmpty() || !parseStringList.contains("2")) ? View.GONE : View.VISIBLE;
        } else {
            lineVisibility = View.GONE;
        }
        lineReauthButton.setVisibility(lineVisibility);

        ActivityAccountDeleteBinding accountDeleteBinding10 = this.binding;
        if (accountDeleteBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            accountDeleteBinding = accountDeleteBinding10;
        }
        View ccpReauthButton = accountDeleteBinding.buttonCcpReauth;

        if (allChecked) {
            Intrinsics.checkNotNull(parseStringList);
            // The CCP button accepts either "1" or "4"; an empty list hides it, just as it hides
            // the Apple and LINE buttons.
            if (parseStringList.isEmpty() || (!parseStringList.contains("1") && !parseStringList.contains("4"))) {
                ccpVisibility = View.GONE;
            } else {
                ccpVisibility = View.VISIBLE;
            }
        } else {
            ccpVisibility = View.GONE;
        }
        ccpReauthButton.setVisibility(ccpVisibility);
    }

    /**
     * Shows the progress indicator, then posts the type and tokens. Both callbacks close the
     * progress before anything else.
     */
    public final void requestAccountWithdrawal(int type, String appleToken, String lineToken) {
        showProgress();
        new SnsLinkApi().postThirdPartyIdentity(type, appleToken, lineToken, new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                Intrinsics.checkNotNullParameter(response, "response");

                Logger2.info("userWithdrawEntry.onResponse. response=" + response);
                AccountDeleteActivity.this.finishProgress();
                String s = response.getMap().get("result");
                String result = s;
                // A result of "0" moves on to the startup screen with version 3 and the same type.
                // A result of "1" logs the recertification error and shows the authentication
                // dialog with no link resource (0) and the extra true argument. A missing key, or
                // any other number, only closes the progress.
                if (result != null && Integer.parseInt(result) == 0) {
                    proceedToStartup(AccountDeleteActivity.this, 3, type);
                } else {
                    result = response.getMap().get("result");
                    if (result != null && 1 == Integer.parseInt(result)) {
                        trackRecertificationError(AccountDeleteActivity.this, type);
                        AccountDeleteActivity.this.showAccountErrorDialog(R.string.strAccountAuthDialogTitle,
                                R.string.strAccountAuthDialogMessage, 0, (Boolean) true);
                    }
                }
            }

            @Override
            public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
                // Every HTTP error records the recertification event first. Then status 400 shows
                // the deletion dialog with its link, 500 shows the connection-error dialog, and
                // any other status falls back to the base task's onError.
                Logger2.info("userWithdrawEntry.onError. statusCode=" + statusCode + ", asyncRequestTask=" + asyncRequestTask);

                AccountDeleteActivity.this.finishProgress();
                AccountDeleteActivity.trackRecertificationError(AccountDeleteActivity.this, type);
                if (statusCode != 400) {
                    if (statusCode != 500) {
                        super.onError(statusCode, asyncRequestTask);
                    } else {
                        AccountDeleteActivity.this.showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle,
                                R.string.strAccountConnectErrorDialogMessage, 0);
                    }
                } else {
                    AccountDeleteActivity.this.showAccountErrorDialog(R.string.strAccountDeleteDialogTitle,
                            R.string.strAccountDeleteDialogMessage, R.string.strAccountDeleteDialogLink);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        if (requestCode == getLineLoginRequestCode()) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            Intrinsics.checkNotNullExpressionValue(result, "getLoginResultFromIntent(...)");
            lineLoginStarted = false;
            // A successful response with no credential still counts as a failure, so the error
            // dialog appears on the next resume.
            if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
                Logger2.info("LINE再認証成功");
                if (result.getLineCredential() != null) {
                    LineCredential lineCredential = result.getLineCredential();
                    Intrinsics.checkNotNull(lineCredential);
                    lineAccessToken = lineCredential.getAccessToken().getTokenString();
                    Logger2.info("LINEアクセストークン取得成功");
                } else {
                    Logger2.warn("LINEアクセストークン取得失敗。");
                    lineLoginFailed = true;
                }
            } else {
                Logger2.info("LINE再認証失敗");
                lineLoginFailed = true;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityAccountDeleteBinding accountDeleteBinding = ActivityAccountDeleteBinding.inflate(getLayoutInflater());
        this.binding = accountDeleteBinding;
        if (accountDeleteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            accountDeleteBinding = null;
        }
        setContentView(accountDeleteBinding.getRoot());

        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.accountDeleteTitle), VmHeaderLayout.RightButton.NONE);
        setupClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The data store is attached under a label that depends on whether the user is logged in,
        // on every resume.
        if (VmApp.getInstance().isLoggedIn()) {
            VmApp.getInstance().attachDataStore(this, "アカウント削除（ログイン済み）");
        } else {
            VmApp.getInstance().attachDataStore(this, "アカウント削除（未ログイン）");
        }

        // While the LINE login is still marked as started, only the progress indicator is shown.
        // Otherwise the progress is closed and the stored LINE outcome is used up, so each result
        // is handled at most once.
        if (lineLoginStarted) {
            showProgress();
        } else {
            finishProgress();
            if (lineLoginFailed) {
                // The error dialog and the type-2 event come first; the flag is then reset so the
                // next resume stays quiet.
                showAccountErrorDialog(R.string.strAccountDeleteDialogTitle, R.string.strAccountDeleteDialogMessage, R.string.strAccountDeleteDialogLink);

                reportRecertificationError(2);
                lineLoginFailed = false;
            }
            if (lineAccessToken != null) {
                // The token is encrypted with AppUtils.encryptAes before it is passed as the
                // type-2 lineToken, and the raw value is cleared right after.
                startReauthentication(2, null, AppUtils.encryptAes(lineAccessToken));
                lineAccessToken = null;
            }
        }
        // Runs after the LINE handling on every resume, so an azureId extra also opens its dialog
        // when no LINE result is pending.
        handleAzureIdExtra();
    }

    /**
     * Empty companion; the marker constructor only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
