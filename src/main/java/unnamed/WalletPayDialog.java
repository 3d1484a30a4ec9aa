/*
 * Bottom sheet that lists the user's payment cards so that one can become the current method, with
 * buttons to close it or add another method. The card list and the host wallet activity live in
 * static fields that newInstance sets before the fragment exists, and every handler reads them
 * through the companion. When no activity is stored, onCreateView returns no view and onStart
 * dismisses the sheet. Tapping a card opens a re-certification web page, does nothing when the
 * card is already current, or posts its service type and refreshes the host on success.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.zaltador.cokeon.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.pay.Card;
import jp.co.galrevik.vmapp.api.model.pay.DeviceInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;
import jp.co.galrevik.vmapp.ui.wallet.WalletActivity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

final public class WalletPayDialog extends BaseDialogFragment3 {
    public static final Companion Companion = new Companion(null);
    /**
     * Stays null until onCreateView inflates it; each later read checks it again and throws the
     * uninitialized-property error if it is missing.
     */
    public DialogQuickMenuBinding binding;
    /**
     * Static, so every instance shares it and each newInstance call replaces it; the adapter shows
     * this list, and item positions index into it.
     */
    public static List<Card> cardList;
    /**
     * Static host used for intents, analytics and error dialogs; onCreate replaces it with the
     * fragment's current activity when one is already stored.
     */
    public static WalletActivity walletActivity;

    /**
     * Java-callable shortcut to the companion factory.
     */
    public static WalletPayDialog newInstance(List<Card> list, WalletActivity walletActivity) {
        return Companion.newInstance(list, walletActivity);
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Stores the list and the activity in static fields rather than in fragment arguments,
         * then returns a bare fragment; both arguments must be non-null.
         */
        public final WalletPayDialog newInstance(List<Card> list, WalletActivity walletActivity) {
            Intrinsics.checkNotNullParameter(list, "list");
            Intrinsics.checkNotNullParameter(walletActivity, "activity");
            setCardList(list);
            setWalletActivity(walletActivity);
            return new WalletPayDialog();
        }

        /**
         * Throws the Kotlin uninitialized-property exception when no activity is stored, so the
         * return null after it is never reached.
         */
        public final WalletActivity getWalletActivity() {
            WalletActivity walletActivity = WalletPayDialog.walletActivity;
            if (walletActivity != null) {
                return walletActivity;
            }
            Intrinsics.throwUninitializedPropertyAccessException("walletActivity");
            return null;
        }

        /**
         * Null-safe check that the lifecycle methods use before calling the throwing getter.
         */
        public final boolean hasWalletActivity() {
            return WalletPayDialog.walletActivity != null;
        }

        /**
         * Works like getWalletActivity and throws under the name "list" when nothing is set.
         */
        public final List<Card> getCardList() {
            List<Card> list = WalletPayDialog.cardList;
            if (list != null) {
                return list;
            }
            Intrinsics.throwUninitializedPropertyAccessException("list");
            return null;
        }

        public final void setCardList(List<Card> list) {
            Intrinsics.checkNotNullParameter(list, "<set-?>");
            WalletPayDialog.cardList = list;
        }

        public final void setWalletActivity(WalletActivity walletActivity) {
            Intrinsics.checkNotNullParameter(walletActivity, "<set-?>");
            WalletPayDialog.walletActivity = walletActivity;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only updates a reference that already exists, so the handlers target the activity now
        // hosting the fragment; it never sets one from scratch.
        if (Companion.hasWalletActivity() && getActivity() instanceof WalletActivity) {
            Companion.setWalletActivity((WalletActivity) getActivity());
        }
        // The style has to be set here, before the dialog is created, to take effect.
        setStyle(STYLE_NORMAL, R.style.VmFullWidthDialog);
    }

    @Override
    public void onCreateContent() {
        // Reports the screen name against the stored host and throws if no host is stored.
        VmApp.getInstance().attachDataStore(Companion.getWalletActivity(), "Coke ON Pay 支払い方法変更モーダル");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Without a stored activity there is nothing to show, so no view is returned and onStart
        // later dismisses the sheet.
        if (!Companion.hasWalletActivity()) {
            return null;
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A full-width sheet at the bottom.
                window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.getAttributes().gravity = Gravity.BOTTOM;
                // Animation style for the window's enter and exit.
                window.getAttributes().windowAnimations = R.style.QuickMenuDialogAnim;
            }
        }
        // attachToParent is false because the dialog, not the inflater, adds the root view.
        DialogQuickMenuBinding dialogQuickMenuBindingC = DialogQuickMenuBinding.inflate(inflater, container, false);
        this.binding = dialogQuickMenuBindingC;
        DialogQuickMenuBinding dialogQuickMenuBinding = null;
        // Each read of binding below repeats this null check and throws the uninitialized-property
        // error if it is missing.
        if (dialogQuickMenuBindingC == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            dialogQuickMenuBindingC = null;
        }
        // Close only dismisses; nothing changes.
        dialogQuickMenuBindingC.closeButton.setOnClickListener(view -> WalletPayDialog.onCloseClick(this, view));
        // The adapter and the click handler read the same static list, so the clicked positions
        // line up with the list's indices.
        CardListAdapter cardListAdapter = new CardListAdapter(Companion.getWalletActivity(), Companion.getCardList());
        DialogQuickMenuBinding dialogQuickMenuBinding2 = this.binding;
        if (dialogQuickMenuBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            dialogQuickMenuBinding2 = null;
        }
        dialogQuickMenuBinding2.cardListView.setAdapter(cardListAdapter);
        DialogQuickMenuBinding dialogQuickMenuBinding3 = this.binding;
        if (dialogQuickMenuBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            dialogQuickMenuBinding3 = null;
        }
        dialogQuickMenuBinding3.cardListView.setOnItemClickListener(
                (parent, view, position, id) -> WalletPayDialog.onCardItemClick(this, parent, view, position, id));
        DialogQuickMenuBinding dialogQuickMenuBinding4 = this.binding;
        if (dialogQuickMenuBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            dialogQuickMenuBinding4 = null;
        }
        dialogQuickMenuBinding4.addPaymentButton.setOnClickListener(view -> WalletPayDialog.onAddPaymentClick(this, view));
        DialogQuickMenuBinding dialogQuickMenuBinding5 = this.binding;
        if (dialogQuickMenuBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            dialogQuickMenuBinding = dialogQuickMenuBinding5;
        }
        View viewRoot = dialogQuickMenuBinding.getRoot();
        return viewRoot;
    }

    public static final void onCloseClick(WalletPayDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Checks a tapped card in order: if it needs re-certification, open a web page; if it is
     * already current, do nothing; otherwise post its service type. A null card, null device info
     * or a null flag falls through to the next check.
     */
    public static final void onCardItemClick(WalletPayDialog dialog, AdapterView parent, View view, int position, long id) {
        // Ignores positions at or past the end of the list.
        if (Companion.getCardList().size() <= position) {
            return;
        }
        Card card = Companion.getCardList().get(position);
        if (card != null) {
            DeviceInfo deviceInfo = card.getDeviceInfo();
            if (deviceInfo != null) {
                Integer authenticated = deviceInfo.isAuthenticated();
                // 0: the card has to be re-certified before it can be used
                if (authenticated != null && authenticated.intValue() == 0) {
                    // The page is launched from the host activity rather than from the fragment's
                    // own context.
                    Intent intent = new Intent(Companion.getWalletActivity(), (Class<?>) PayWebViewActivity.class);
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    // The three placeholders take, in order, the service type, the app version
                    // name and the app id; a null card turns the first one into the text "null".
                    String urlFormat = ApiEndpoints.getWebPaymentTopUrl() + "?modal=recertification&serviceType=%s&version=%s&appid=%s";
                    Object[] formatArgs = new Object[3];
                    Card card3 = Companion.getCardList().get(position);
                    formatArgs[0] = String.valueOf(card3 == null ? null : card3.getServiceType());
                    formatArgs[1] = AppUtils.getAppVersionName();
                    formatArgs[2] = VmApp.getInstance().getAppId();
                    String url = String.format(urlFormat, Arrays.copyOf(formatArgs, 3));
                    Intrinsics.checkNotNullExpressionValue(url, "format(...)");
                    intent.putExtra("url", url);
                    // The title is passed as a resource id int, not as text.
                    intent.putExtra("title", R.string.walletPayTopWalletRegistTitle);
                    // Dismisses after launching, so the sheet is gone when the user comes back.
                    dialog.startActivity(intent);
                    dialog.dismiss();
                    return;
                }
            }
        }
        Card card4 = Companion.getCardList().get(position);
        if (card4 != null) {
            DeviceInfo deviceInfo2 = card4.getDeviceInfo();
            if (deviceInfo2 != null) {
                Integer currentPayMethod = deviceInfo2.getCurrentPayMethod();
                // 1: this card is already the current payment method
                if (currentPayMethod != null && currentPayMethod.intValue() == 1) {
                    return;
                }
            }
        }
        Card card6 = Companion.getCardList().get(position);
        if (card6 != null) {
            // Only a card with a service type is posted; without one the tap does nothing.
            Number serviceType = card6.getServiceType();
            if (serviceType != null) {
                int serviceTypeValue = serviceType.intValue();
                // Analytics records the chosen service type as a string before the request is
                // sent.
                LinkedHashMap params = new LinkedHashMap();
                params.put(AnalyticsParam2.PAYMENT_TYPE, String.valueOf(serviceTypeValue));
                AnalyticsTracker.trackEvent(AnalyticsScreen.CHANGE_TAP_PAYMENTMETHOD, params);
                // The callbacks run later and read the static host again, which may have been
                // replaced by then.
                new VendingApi().postServiceType(serviceTypeValue, new BaseActivityTask(Companion.getWalletActivity(), Companion.getWalletActivity()) {
                    @Override
                    public void onError(int errCode, HttpAsyncTask task) {
                        // Errors and maintenance both show the same error dialog on the host and
                        // leave the sheet open for another try.
                        Companion.getWalletActivity().showAccountErrorDialog(R.string.paymentMethodChangeNot, R.string.tryAgainLater, 0);
                    }

                    @Override
                    public void onMaintenance(MaintenanceType maintenanceType) {
                        Companion.getWalletActivity().showAccountErrorDialog(R.string.paymentMethodChangeNot, R.string.tryAgainLater, 0);
                    }

                    @Override
                    public void onResponse(int resultCode, ApiResponse response) {
                        // Allowing state loss avoids a failure if the response arrives after the
                        // host has saved its state; the host then reloads its data.
                        dialog.dismissAllowingStateLoss();
                        Companion.getWalletActivity().refresh();
                    }
                });
            }
        }
    }

    public static final void onAddPaymentClick(WalletPayDialog dialog, View view) {
        // Records the tap with no extra parameters.
        AnalyticsTracker.trackEvent(AnalyticsScreen.OSAIFU_TAP_ADDPAYMENT, null);
        Intent intent = new Intent(Companion.getWalletActivity(), (Class<?>) PayWebViewActivity.class);
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Two placeholders: the app version name, then the app id.
        String urlFormat = ApiEndpoints.getWebPaymentTopUrl() + "?modal=paymentMethod&version=%s&appid=%s";
        Object[] formatArgs = new Object[2];
        formatArgs[0] = AppUtils.getAppVersionName();
        formatArgs[1] = VmApp.getInstance().getAppId();
        String url = String.format(urlFormat, Arrays.copyOf(formatArgs, 2));
        Intrinsics.checkNotNullExpressionValue(url, "format(...)");
        intent.putExtra("url", url);
        intent.putExtra("title", R.string.walletPayTopWalletRegistTitle);
        dialog.startActivity(intent);
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume, so the user can always cancel the sheet.
        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a stored activity the sheet stays; otherwise it closes itself, allowing state loss.
        if (Companion.hasWalletActivity()) {
            return;
        }
        dismissAllowingStateLoss();
    }
}
