/*
 * Builds three confirmation dialogs: the two static create overloads return the disconnect
 * confirmation and the kids-policy notice, and Companion.create returns the account deletion
 * confirmation. The disconnect and account deletion dialogs build their own views and report a
 * result to resultListener after dismissing. The kids-policy dialog reuses MessageDialogFragment
 * with arguments set in its constructor.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 確認ダイアログを作る。自販機との接続終了の確認（create(message)）、キッズポリシーのエラー（create()）、
 * アカウント削除の確認（Companion.create()）。
 */
public final class DialogFactory {

    /**
     * A single shared instance through which callers reach the account deletion factory.
     */
    public static final Companion Companion = new Companion();

    private DialogFactory() {
    }

    /**
     * 自販機との接続を終了するかの確認。「終了する」は結果 0、「キャンセル」は結果 1。
     *
     * @param message 本文。null なら既定の文言
     */
    public static BaseDialogFragment3 create(@Nullable String message) {
        DisconnectDialog dialog = new DisconnectDialog();
        Bundle args = new Bundle();
        // A null message is stored as well; onCreateView then reads null and falls back to
        // coreDisconnectMessage.
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * キッズポリシーにより利用できないことの案内。「ヘルプを見る」は結果 1、「閉じる」は結果 2。
     */
    public static BaseDialogFragment3 create() {
        return new KidsPolicyErrorDialog();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * アカウント削除の確認。「キャンセル」は結果 1、「削除する」は結果 2。
         */
        public BaseDialogFragment3 create() {
            return new DeleteAccountDialog();
        }
    }

    /** 自販機との接続終了の確認 */
    public static final class DisconnectDialog extends BaseDialogFragment3 {
        @Override
        public void onCreateContent() {
            VmApp.getInstance().attachDataStore(getActivity(), "自販機接続終了確認");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The title and button labels are fixed resources; only the message can vary.
            View view = inflater.inflate(R.layout.infra_dialog_buttons, container, false);
            ((TextView) view.findViewById(R.id.title)).setText(R.string.coreDisconnectTitle);
            // Arguments are absent when the dialog was built without create, and that case also
            // uses the default text.
            String message = getArguments() != null ? getArguments().getString("message") : null;
            ((TextView) view.findViewById(R.id.message)).setText(
                    message != null ? message : getString(R.string.coreDisconnectMessage));
            TextView cancel = view.findViewById(R.id.left_button);
            cancel.setText(R.string.coreCancel);
            cancel.setOnClickListener(v -> onButtonClick(1));
            TextView disconnect = view.findViewById(R.id.right_button);
            disconnect.setText(R.string.coreDisconnect);
            disconnect.setOnClickListener(v -> onButtonClick(0));
            return view;
        }

        private void onButtonClick(int result) {
            // Dismisses first, then passes the result on only when a listener is set.
            dismiss();
            if (resultListener != null) {
                resultListener.onResult(this, result);
            }
        }
    }

    /** キッズポリシーのエラー */
    public static final class KidsPolicyErrorDialog extends MessageDialogFragment {
        public KidsPolicyErrorDialog() {
            // Because the arguments are set in the constructor, an instance recreated through the
            // public no-argument constructor gets them again; the strings are read from the
            // application context at that moment.
            setArguments(arguments(VmApp.getAppContext().getString(R.string.coreKidsPolicyTitle),
                    VmApp.getAppContext().getString(R.string.coreKidsPolicyMessage), 0, R.string.coreShowHelp,
                    R.string.infraClose));
        }

        @Override
        public void onCreateContent() {
            VmApp.getInstance().attachDataStore(getActivity(), "キッズポリシーエラー");
        }
    }

    /** アカウント削除の確認 */
    public static final class DeleteAccountDialog extends BaseDialogFragment3 {
        @Override
        public void onCreateContent() {
            VmApp.getInstance().attachDataStore(getActivity(), "アカウント削除確認");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout and its two buttons come from DialogVmDeleteAccountBinding.
            DialogVmDeleteAccountBinding binding = DialogVmDeleteAccountBinding.inflate(inflater, container, false);
            binding.cancelButton.setOnClickListener(v -> onButtonClick(1));
            binding.deleteButton.setOnClickListener(v -> onButtonClick(2));
            return binding.getRoot();
        }

        private void onButtonClick(int result) {
            dismiss();
            // As with the disconnect dialog, a missing listener means the result is dropped after
            // dismissal.
            if (resultListener != null) {
                resultListener.onResult(this, result);
            }
        }
    }
}
