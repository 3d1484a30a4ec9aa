/*
 * Shows a dialog whose single button turns app security off and then closes both the dialog and
 * the activity hosting it. onCreateView inflates the binding and wires the close button to the
 * static onCloseClicked handler, and onCreateContent registers a screen label with VmApp for the
 * current activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.galrevik.vmapp.common.VmApp;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 生体認証の「設定OFF」案内ダイアログ
 */
public final class BiometricOffDialog extends BaseDialogFragment3 {

    public static final Companion Companion = new Companion(null);

    public BiometricOffBinding binding;

    public final BiometricOffBinding getBinding() {
        return binding;
    }

    @Override
    public void onCreateContent() {
        VmApp appContext = VmApp.getInstance();
        Activity activity = getActivity();
        appContext.attachDataStore(activity, "生体認証‐設定OFF案内ダイアログ");


    }

    /**
     * The security flag is cleared before the dialog is dismissed and the activity finished;
     * getActivity is dereferenced, so this must run while the fragment is still attached or it
     * throws NullPointerException.
     */
    public static final void onCloseClicked(BiometricOffDialog dialog, View it) {
        // ダイアログを閉じる
        VmApp.getInstance().setAppSecurityEnabled(false);
        dialog.dismiss();
        dialog.getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding =  BiometricOffBinding.inflate(inflater, container, false);
        LinearLayout root = getBinding().getRoot();

        final BiometricOffDialog dialog = this;
        // The lambda captures this fragment so the static handler can dismiss it and reach its
        // activity.
        getBinding().closeButton.setOnClickListener((v) -> onCloseClicked(dialog,v));

         return root;
    }

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
