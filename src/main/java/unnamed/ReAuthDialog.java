/*
 * Dialog offering a new try at biometric authentication: its only button dismisses the dialog and
 * then asks the AuthActivity kept in authActivity to authenticate again. That activity is set by
 * Companion.newInstance as a plain field, not as fragment arguments, so it is not saved with the
 * fragment; in a dialog the system recreates it is null and the button then only dismisses.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.AuthActivity;

/**
 * 生体認証の再認証ダイアログ。認証に失敗したとき AuthActivity が表示し、ボタンで認証をやり直す。
 */
public final class ReAuthDialog extends BaseDialogFragment3 {

    /**
     * The one static instance through which callers create this dialog.
     */
    public static final Companion Companion = new Companion();

    /** 認証をやり直す画面 */
    public AuthActivity authActivity;

    @Override
    public void onCreateContent() {
        // Hands attachDataStore the host activity and this dialog's screen label each time the
        // content is created.
        VmApp.getInstance().attachDataStore(getActivity(), "生体認証‐再認証ダイアログ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_re_auth, container, false);
        root.findViewById(R.id.reAuthButton).setOnClickListener(this::onReAuthClick);
        return root;
    }

    private void onReAuthClick(View v) {
        // Dismisses first, so the dialog is already closing when authentication starts again.
        dismiss();
        if (authActivity != null) {
            authActivity.authenticateBiometric();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public ReAuthDialog newInstance(AuthActivity activity) {
            ReAuthDialog dialog = new ReAuthDialog();
            dialog.authActivity = activity;
            return dialog;
        }
    }
}
