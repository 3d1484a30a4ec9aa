/*
 * Shows one of five ticket-gift error messages, chosen by a PresentErrorType that is stored as an
 * ordinal in the arguments. onCreateView decodes the type, fills the title, message and button
 * label from string resources, and sets the screen name that onCreateContent reports. Closing
 * dismisses the dialog and reports result 0 for every type. While the app is not visible, show
 * adds the dialog without the usual state check.
 */
package unnamed;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 贈呈エラーダイアログ
 */
public class PresentErrorDialog extends BaseDialogFragment3 {

    /**
     *　データストアタイトル
     */
    public String title = "";


    /**
     * 贈呈エラー種類
     */
    public enum PresentErrorType {
        /** 贈呈キャンセル(贈る側)  */
        SenderCancel,
        /** 贈呈キャンセル(贈られる側)  */
        ReceiverCancel,
        /** チケット未存在  */
        NotExistTicket,
        /** チケット有効期限  */
        ExpiredTicket,
        /** チケット受け取り上限  */
        ReceiveLimit;

        /**
         * 贈呈エラー種類の配列を返す
         * @return 贈呈エラー種類の配列
         */
        public static PresentErrorType[] allTypes() {
            // Built by hand in declaration order, so a newly added constant is missing here until
            // it is listed too.
            return new PresentErrorType[] { SenderCancel, ReceiverCancel, NotExistTicket, ExpiredTicket, ReceiveLimit };
        }
    }

    /**
     * ダイアログのインスタンスを返す
     *
     * @param type 贈呈エラー種類
     * @return ダイアログのインスタンス
     */
    public static PresentErrorDialog newInstance(PresentErrorType type) {
        PresentErrorDialog dialog = new PresentErrorDialog();
        Bundle args = new Bundle();
        // Storing the ordinal ties the stored value to declaration order; reordering the constants
        // changes which error an index maps to.
        args.putInt("PresentErrorType", type.ordinal());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reports title as it stands when called, and title is empty until onCreateView has picked the
     * type.
     */
    @Override
    public void onCreateContent() {
        // 画面名を通知する
        VmApp.getInstance().attachDataStore(getActivity(), title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_vm_present_error, container, false);

        // Missing arguments throw NullPointerException, and an index outside values() throws
        // ArrayIndexOutOfBoundsException.
        int typeIndex = getArguments().getInt("PresentErrorType");
        final PresentErrorType type = PresentErrorType.values()[typeIndex];
        TextView titleView = v.findViewById(androidx.media.R.id.title);
        TextView message = v.findViewById(R.id.message);
        TextView closeButton = v.findViewById(R.id.closeButton);
        // Both cancel cases label the button as retry. The two ticket errors point to tickets, and
        // the limit case points to the ticket list. title is only used for screen-name reporting
        // and is never displayed.
        switch (type) {

            case SenderCancel:
                // 贈呈キャンセル(贈る側)
                title = "チケットプレゼント - " + "キャンセル(おくる側)";
                titleView.setText(VmApp.getAppContext().getString(R.string.presentErrorPresentCancelTitle));
                message.setText(VmApp.getAppContext().getString(R.string.presentErrorPresentCancelMessage));
                closeButton.setText(VmApp.getAppContext().getString(R.string.presentRetry));
                break;

            case ReceiverCancel:
                // 贈呈キャンセル(贈られる側)
                title = "チケットプレゼント - " + "キャンセル(もらう側)";
                titleView.setText(VmApp.getAppContext().getString(R.string.presentErrorReceiveCancelTitle));
                message.setText(VmApp.getAppContext().getString(R.string.presentErrorReceiveCancelMessage));
                closeButton.setText(VmApp.getAppContext().getString(R.string.presentRetry));
                break;

            case NotExistTicket:
                // チケット未存在
                title = "チケットプレゼント - " + "チケット未存在エラー";
                titleView.setText(VmApp.getAppContext().getString(R.string.presentErrorNotExistTitle));
                message.setText(VmApp.getAppContext().getString(R.string.presentErrorNotExistMessage));
                closeButton.setText(VmApp.getAppContext().getString(R.string.presentToTicket));
                break;

            case ExpiredTicket:
                // チケット有効期限
                title = "チケットプレゼント - " + "チケット有効期限エラー";
                titleView.setText(VmApp.getAppContext().getString(R.string.presentErrorExpiredTitle));
                message.setText(VmApp.getAppContext().getString(R.string.presentErrorExpiredMessage));
                closeButton.setText(VmApp.getAppContext().getString(R.string.presentToTicket));
                break;

            case ReceiveLimit:
                // 受け取り上限
                title = "チケットプレゼント - " + "チケット受け取り上限エラー";
                titleView.setText(VmApp.getAppContext().getString(R.string.presentErrorReceiveLimitTitle));
                message.setText(VmApp.getAppContext().getString(R.string.presentErrorReceiveLimitMessage));
                closeButton.setText(VmApp.getAppContext().getString(R.string.btnToTicketList));
                break;
        }

        closeButton.setOnClickListener(clicked -> onCloseClick(clicked));

        return v;
    }


    /**
     * In the background, the tag is replaced by null, so that dialog cannot be found by tag.
     * commitAllowingStateLoss lets the add run after state is saved, but the add can be lost if
     * the activity is later restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // バックグラウンド時は状態の保存を待たずに追加する
        if (!VmApp.isActivityVisible()) {
            Logger2.log("バックグラウンド時のダイアログ表示");
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, null);
            transaction.commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    /**
     * 閉じるボタンをクリックした時
     */
    private void onCloseClick(View v) {
        // The listener is notified after dismissal and always gets 0, so it cannot tell the error
        // types apart by code.
        dismiss();
        if (resultListener != null) {
            // リスナ通知
            resultListener.onResult(this, 0);
        }
    }
}
