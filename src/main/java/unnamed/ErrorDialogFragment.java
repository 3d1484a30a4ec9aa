/*
 * Shows an error dialog for a failed purchase or ticket exchange, choosing its title, message and
 * link by payment type. Factory.create packs the error codes and three flags into the arguments
 * bundle, and onCreateView reads them back into fields. It then binds one of three layouts: a pay
 * message with a link that opens a browser, a pass message with the error code, or a
 * ticket-exchange message with a help link span. The same flags pick the category sent to
 * loadSecureData when support is requested, and every dismissal is reported to Analytics.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

import java.util.Arrays;

import jp.co.galrevik.vmapp.common.VmApp;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorDialogFragment extends BaseDataModel {
    private static final String KEY_ERROR_CODE = "key_error_code";
    private static final String KEY_ERROR_DETAIL_CODE = "key_error_detail_code";
    private static final String KEY_IS_SAMPLING_TICKET_CODE = "key_is_sampling_ticket";
    private static final String KEY_IS_PAY = "isPay";
    private static final String KEY_IS_PASS = "isPass";
    /**
     * These fields are filled from the arguments in onCreateView. Until then, all three flags are
     * false and both codes are empty, which also decides the support category.
     */
    public boolean isSamplingTicket;
    public boolean isPay;
    public boolean isPass;
    public String errorCode = "";
    public String errorDetailCode = "";
    public static final Factory FACTORY = new Factory((DefaultConstructorMarker) null);

    /**
     * The default content holds a title, message, icon and close label. onCreateView replaces the
     * title and message in the pass and ticket cases, and only the message in the pay case.
     */
    public ErrorDialogFragment() {
        super(new ModelData(VmApp.getAppContext().getString(R.string.payProductTamperingErrorDialogTitle),
                VmApp.getAppContext().getString(R.string.payExchangeErrorDialogMessage2),
                R.mipmap.error_line_large,
                VmApp.getAppContext().getString(R.string.close)));
    }

    /**
     * Use this instead of the constructor, so that the codes and flags are set as arguments for
     * onCreateView to read.
     */
    public static final ErrorDialogFragment createInstance(ErrorInfo errorInfo, boolean isSamplingTicket, VendingMachineController.PaymentType paymentType) {
        return FACTORY.create(errorInfo, isSamplingTicket, paymentType);
    }

    @Override
    public void onSupportRequested() {
        // Pay takes precedence over pass, and pass over the sampling flag, so the sampling flag
        // only splits the two ticket categories.
        String categoryName;
        if (isPay) {
            categoryName = "Vend App PAY - 製品購入エラー";
        } else if (isPass) {
            categoryName = "Vend App PASS - 交換エラー";
        } else if (isSamplingTicket) {
            categoryName = "お試しチケット利用エラー";
        } else {
            categoryName = "チケット利用エラー";
        }
        VmApp.getInstance().loadSecureData(getActivity(), categoryName, errorCode, errorDetailCode);
    }

    /**
     * Returns two line breaks followed by the errorCode format string filled with the code, or an
     * empty string when the code is empty. For example, code "E12" gives "\n\n" plus the formatted
     * text for "E12".
     */
    public final String buildErrorSuffix() {
        if (!(errorCode.length() > 0)) {
            return "";
        }
        kotlin.jvm.internal.StringCompanionObject stringCompanion = kotlin.jvm.internal.StringCompanionObject.INSTANCE;
        String format = VmApp.getAppContext().getString(R.string.errorCode);
        Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
        String s = String.format(format, Arrays.copyOf(new Object[]{this.errorCode}, 1));
        Intrinsics.checkNotNullExpressionValue(s, "format(...)");
        return "\n\n" + s;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        BaseBundle baseBundle = getArguments();
        String errorCode;
        // A missing bundle and a missing key both give an empty code, and the boolean flags below
        // likewise default to false.
        if (baseBundle == null || (errorCode = baseBundle.getString(KEY_ERROR_CODE)) == null) {
            errorCode = "";
        }
        this.errorCode = errorCode;
        BaseBundle baseBundle2 = getArguments();
        String errorDetailCode;
        if (baseBundle2 == null || (errorDetailCode = baseBundle2.getString(KEY_ERROR_DETAIL_CODE)) == null) {
            errorDetailCode = "";
        }
        this.errorDetailCode = errorDetailCode;
        BaseBundle baseBundle3 = getArguments();
        this.isSamplingTicket = baseBundle3 != null && baseBundle3.getBoolean(KEY_IS_SAMPLING_TICKET_CODE);

        BaseBundle baseBundle4 = getArguments();
        this.isPay = baseBundle4 != null && baseBundle4.getBoolean(KEY_IS_PAY);

        BaseBundle baseBundle5 = getArguments();
        this.isPass = baseBundle5 != null && baseBundle5.getBoolean(KEY_IS_PASS);

        Context context = VmApp.getAppContext();
        // The flags are checked in the order pay, then pass, then everything else, so the last
        // branch covers both sampling and ordinary tickets.
        if (this.isPay) {
            String body = getDialogContent().getBody() + "\n";
            String linkText = context.getString(R.string.payTempStatusErrorDialogLink);
            Intrinsics.checkNotNullExpressionValue(linkText, "getString(...)");
            String text = body + linkText + buildErrorSuffix();
            SpannableString spannableString = new SpannableString(text);
            // The span runs from the end of the body, including its added newline, to the end of
            // the link text, so the error suffix after it is not clickable. For example, a
            // 20-character body plus the newline starts the span at 21, and a 6-character link
            // covers 21 to 27.
            int length = body.length();
            int linkLength = linkText.length();
            int linkEnd = length + linkLength;
            // Makes the link text below the message body clickable
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intrinsics.checkNotNullParameter(widget, "view");
                    Uri uri = Uri.parse("https://app.example/spn/app/news/pay_fes/paypay.html?appBrowser=1");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    VmApp.getCurrentBaseActivity().startActivity(intent);
                    ErrorDialogFragment.this.dismiss();
                }
            }, length, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Mask 29 replaces only the message and keeps the title and the other fields of the
            // current content.
            getDialogView().bind(DialogContent.copy$default(getDialogContent(), null, spannableString, 0, null, null, 29, null));
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            getDialogView().messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (this.isPass) {
            String message = getString(R.string.passUseErrorDialogMessage) + buildErrorSuffix();
            DialogViewHolder dialogView = getDialogView();
            DialogContent content = getDialogContent();
            String title = getString(R.string.passUseErrorDialogTitle);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            // Mask 28 replaces both the title and the message.
            dialogView.bind(DialogContent.copy$default(content, title, message, 0, null, null, 28, null));
        } else {
            String message = getString(R.string.vmTicketExchangeErrorDialogMessage2) + buildErrorSuffix();
            SpannableString spannableString = new SpannableString(message);

            // The clickable range is read from two integer resources, not computed from the
            // message text.
            spannableString.setSpan(new HelpLinkSpan(context, this), context.getResources().getInteger(R.integer.ticket_exchange_error_start), context.getResources().getInteger(R.integer.ticket_exchange_error_end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            DialogViewHolder dialogView = getDialogView();
            DialogContent content = getDialogContent();
            String title = getString(R.string.vmTicketExchangeErrorDialogTitle);
            Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
            dialogView.bind(DialogContent.copy$default(content, title, spannableString, 0, null, null, 28, null));
        }

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // Runs after the base dismissal handling, on every dismissal however it is triggered.
        Analytics.INSTANCE.onErrorDialogDismissed();
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public Factory() {
        }

        /**
         * Both arguments must be non-null. PAY sets isPay and SUBSCRIPTION sets isPass; any other
         * payment type leaves both false, so the ticket layout is shown.
         */
        public final ErrorDialogFragment create(ErrorInfo vmAppError, boolean isSamplingTicket, VendingMachineController.PaymentType paymentType) {
            Intrinsics.checkNotNullParameter(vmAppError, "vmAppError");
            Intrinsics.checkNotNullParameter(paymentType, "paymentType");
            ErrorDialogFragment newInstance = new ErrorDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_ERROR_CODE, vmAppError.getErrorCode());
            bundle.putString(KEY_ERROR_DETAIL_CODE, vmAppError.getErrorDetailCode());
            bundle.putBoolean(KEY_IS_SAMPLING_TICKET_CODE, isSamplingTicket);
            bundle.putBoolean(KEY_IS_PAY, paymentType == VendingMachineController.PaymentType.PAY);
            bundle.putBoolean(KEY_IS_PASS, paymentType == VendingMachineController.PaymentType.SUBSCRIPTION);
            newInstance.setArguments(bundle);
            return newInstance;
        }
    }
}
