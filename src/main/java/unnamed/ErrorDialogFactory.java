/*
 * Builds MessageDialogFragment instances for errors, each with a single close button. One variant
 * shows the generic error title and message, adding the error code when ErrorInfo supplies one.
 * The other variant picks one of two AR scan messages by reason and shows no title.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 汎用のエラーダイアログ（閉じるボタンのみ）。エラー情報があれば、そのコードをメッセージに添える。
 */
public class ErrorDialogFactory extends MessageDialogFragment {

    /** AR のスキャンで、キャンペーン期間外のとき。 */
    public static final int AR_CAMPAIGN_ENDED = 1;
    /** AR のスキャンで、通信がタイムアウト・サーバーエラーのとき。 */
    public static final int AR_SCAN_ERROR = 2;

    public static ErrorDialogFactory create() {
        return create((ErrorInfo) null);
    }

    public static ErrorDialogFactory create(@Nullable ErrorInfo info) {
        String message = VmApp.getInstance().getString(R.string.coreGeneralErrorMessage);
        // The message is only extended when there is an app error code. Without an SDK error, the
        // detail code is the empty string.
        if (info != null && info.getErrorCode() != null) {
            // For example, code "T1" with SDK code 5 gives "T1-5", and "T1" with no SDK error
            // stays "T1".
            String code = info.getErrorDetailCode().isEmpty() ? info.getErrorCode()
                    : info.getErrorCode() + "-" + info.getErrorDetailCode();
            // The errorCode string formats the code, and coreErrorDetail combines the generic
            // message with that text.
            message = VmApp.getInstance().getString(R.string.coreErrorDetail, message,
                    VmApp.getInstance().getString(R.string.errorCode, code));
        }
        ErrorDialogFactory dialog = new ErrorDialogFactory();
        dialog.setArguments(arguments(VmApp.getInstance().getString(R.string.coreGeneralErrorTitle), message, 0,
                R.string.infraClose, 0));
        return dialog;
    }

    /**
     * @param reason {@link #AR_CAMPAIGN_ENDED} または {@link #AR_SCAN_ERROR}
     */
    public static ErrorDialogFactory create(int reason) {
        ErrorDialogFactory dialog = new ErrorDialogFactory();
        // Any reason other than AR_CAMPAIGN_ENDED, including values not defined here, shows the
        // scan error message.
        dialog.setArguments(arguments(null, VmApp.getInstance().getString(reason == AR_CAMPAIGN_ENDED
                ? R.string.coreArCampaignEndedMessage : R.string.coreArScanErrorMessage), 0, R.string.infraClose, 0));
        return dialog;
    }
}
