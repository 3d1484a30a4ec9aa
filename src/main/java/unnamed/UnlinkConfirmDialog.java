/*
 * Confirmation dialog with cancel and remove buttons that reports the choice to the result
 * listener held by its base class. Each button first dismisses the dialog and then, if a listener
 * is set, calls onResult with 1 for cancel or 2 for remove. newInstance creates dialogs through
 * the shared Factory, and onCreateContent attaches the app's data store under a fixed screen
 * label.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UnlinkConfirmDialog extends BaseDialogFragment3 {

    public static final Factory FACTORY = new Factory(null);

    public static final UnlinkConfirmDialog newInstance() {
        return FACTORY.create();
    }

    public static final void onCancelClick(UnlinkConfirmDialog dialog, View v) {
        dialog.dismiss();
        // A null listener means the click only closes the dialog.
        BaseDialogFragment3.ResultListener resultListener = dialog.resultListener;
        if (resultListener != null) {
            resultListener.onResult(dialog, 1);
        }

    }

    public static final void onRemoveClick(UnlinkConfirmDialog dialog, View v) {
        dialog.dismiss();
        BaseDialogFragment3.ResultListener resultListener = dialog.resultListener;
        if (resultListener != null) {
            resultListener.onResult(dialog, 2);
        }

    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(this.getActivity(), "連携解除確認ダイアログ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.dialog_vm_unlink, container, false);
        // Kept in a final local so the click lambdas can pass this dialog to the static handlers.
        final UnlinkConfirmDialog dialog = this;
        view.findViewById(R.id.cancelButton).setOnClickListener((v) -> {
            onCancelClick(dialog, v);

        });
        view.findViewById(R.id.removeButton).setOnClickListener((v) -> {
            onRemoveClick(dialog, v);
        });
        return view;
    }


    public static final class Factory {
        public Factory() {
        }

        /**
         * Only delegates to the plain constructor, which lets FACTORY be built with a null
         * argument.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final UnlinkConfirmDialog create() {
            return new UnlinkConfirmDialog();
        }
    }
}
