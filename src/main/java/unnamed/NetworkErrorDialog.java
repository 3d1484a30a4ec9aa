/*
 * Shows a two-button error dialog. Its title, body and button labels travel in the arguments
 * Bundle built by Companion.newInstance, while the ButtonListener is set directly on the instance.
 * When content is created, the dialog gives haptic or vibration feedback and uses the title to
 * pick a label for attachDataStore. onViewCreated fills the shared layout, hides buttons that have
 * no text, and wires clicks to onPositiveClick or onNegativeClick, which call the listener and
 * then dismiss.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkErrorDialog extends BaseDialogFragment3 {
    public static final Companion Companion = new Companion();

    /**
     * Null unless set by newInstance. It is not saved in the arguments, so a dialog recreated from
     * them alone has no listener, and its buttons only dismiss.
     */
    public ButtonListener listener;

    public static final class Companion {
        /**
         * title, subtext and onClickListener must be non-null. Either button text may be null,
         * which later hides that button.
         */
        public final NetworkErrorDialog newInstance(String title, String subtext, String positiveButtonText, String negativeButtonText, ButtonListener onClickListener, boolean isOpenFailed) {
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(subtext, "subtext");
            Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
            Bundle args = new Bundle();
            args.putString("ARG_TITLE", title);
            args.putString("ARG_SUBTEXT", subtext);
            args.putString("ARG_POSITIVE_BUTTON_TEXT", positiveButtonText);
            args.putString("ARG_NEGATIVE_BUTTON_TEXT", negativeButtonText);
            args.putBoolean("ARG_IS_OPEN_FAILED", isOpenFailed);

            NetworkErrorDialog dialog = new NetworkErrorDialog();
            dialog.setArguments(args);
            dialog.setListener(onClickListener);
            return dialog;
        }
    }

    public interface ButtonListener {
        void onPositive();

        void onNegative();
    }


    private final void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateContent() {

        // Android R and later use the view-based haptic helper on the activity's root view; older
        // versions fall back to VibrateUtil.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            View rootView = getActivity().getWindow().getDecorView().getRootView();
            Intrinsics.checkNotNull(rootView);
            HapticViewKt.performHapticWhenAttached(rootView, 17);
        }
        else {
            VibrateUtil.Companion.vibrate(getActivity(), 2, 0L, 0);
        }

        // The title string decides which label is recorded. A title that matches none of the four
        // string resources records nothing.
        String title = this.getArguments() != null ? this.getArguments().getString("ARG_TITLE") : null;
        if (Intrinsics.areEqual(title, VmApp.getAppContext().getString(R.string.networkErrorToVM))) {
            // Only for the networkErrorToVM title does isOpenFailed choose between two labels.
            if (getArguments().getBoolean("ARG_IS_OPEN_FAILED")) {
                VmApp.getInstance().attachDataStore(getActivity(), "現金チャージ - 口座OPEN失敗");
            }
            else {
                VmApp.getInstance().attachDataStore(getActivity(), "現金チャージ - 現金チャージ認証番号表示失敗");
            }
        }
        else if (Intrinsics.areEqual(title, VmApp.getAppContext().getString(R.string.chargeFailed))) {
            VmApp.getInstance().attachDataStore(getActivity(), "現金チャージ - 現金チャージ失敗");
        }
        else if (Intrinsics.areEqual(title, VmApp.getAppContext().getString(R.string.noCashInVM))) {
            VmApp.getInstance().attachDataStore(getActivity(), "現金チャージ - 現金チャージ金額不足");
        }
        else if (Intrinsics.areEqual(title, VmApp.getAppContext().getString(R.string.chargeTimeout))) {
            VmApp.getInstance().attachDataStore(getActivity(), "現金チャージ - 認証番号入力タイムアウト");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Uses the shared common dialog layout; the view lookups in onViewCreated expect its ids.
        return inflater.inflate(R.layout.fragment_common_dialog, container, false);

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // ビューの取得と設定
        TextView titleView = view.findViewById(R.id.titleTextView);
        Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");

        View center_divider = view.findViewById(R.id.center_divider);
        Intrinsics.checkNotNullExpressionValue(center_divider, "findViewById(...)");

        TextView subtextView = view.findViewById(R.id.subtextTextView);
        Intrinsics.checkNotNullExpressionValue(subtextView, "findViewById(...)");
        TextView yesButton = view.findViewById(R.id.yesButton);
        Intrinsics.checkNotNullExpressionValue(yesButton, "findViewById(...)");
        TextView noButton = view.findViewById(R.id.noButton);
        Intrinsics.checkNotNullExpressionValue(noButton, "findViewById(...)");

        // 引数からデータを取得
        titleView.setText(getArguments() != null ? getArguments().getString("ARG_TITLE") : null);
        subtextView.setText(getArguments() != null ? getArguments().getString("ARG_SUBTEXT") : null);
        yesButton.setText(getArguments() != null ? getArguments().getString("ARG_POSITIVE_BUTTON_TEXT") : null);
        noButton.setText(getArguments() != null ? getArguments().getString("ARG_NEGATIVE_BUTTON_TEXT") : null);

        // ボタンの表示とリスナー設定
        if (yesButton.getText().length() == 0) {
            yesButton.setVisibility(View.GONE);
        } else {
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(clicked -> onPositiveClick(this, clicked));
        }

        if (noButton.getText().length() == 0) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(clicked -> onNegativeClick(this, clicked));
        }

        // ディバイダーの表示設定
        if (yesButton.getText().length() <= 0 || noButton.getText().length() <= 0) {
            center_divider.setVisibility(View.GONE);
        } else {
            center_divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the listener's callback before dismissing; with no listener it just dismisses.
     */
    public static final void onPositiveClick(NetworkErrorDialog dialog, View it) {
        ButtonListener buttonListener = dialog.listener;
        if (buttonListener == null) {
            dialog.dismiss();
            return;
        }
        buttonListener.onPositive();
        dialog.dismiss();
    }

    /**
     * Mirror of onPositiveClick for the negative button, calling onNegative instead.
     */
    public static final void onNegativeClick(NetworkErrorDialog dialog, View it) {
        ButtonListener buttonListener = dialog.listener;
        if (buttonListener == null) {
            dialog.dismiss();
            return;
        }
        buttonListener.onNegative();
        dialog.dismiss();
    }
}
