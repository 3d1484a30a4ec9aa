/*
 * Dialog fragment with its own layout. newInstance stores the optional error type in the
 * arguments, and onCreateView reads it back and appends it to the message. Each button dismisses
 * the dialog before reporting 1 or 2 to resultListener. onCreateContent passes the activity and a
 * fixed screen label to VmApp.attachDataStore.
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
 * スタンプ獲得エラーダイアログ. The error type, if any, is shown as the error code. Results go to
 * resultListener: 1 for close, 2 for the stamp help page.
 */
public class VmGettingStampErrorDialogFragment extends BaseDialogFragment3 {
    private static final String KEY_ERROR_TYPE = "errorType";

    public static VmGettingStampErrorDialogFragment newInstance(@Nullable String errorType) {
        VmGettingStampErrorDialogFragment fragment = new VmGettingStampErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ERROR_TYPE, errorType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "スタンプ獲得エラー");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vm_getting_stamp_error, container);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.vmGettingStampErrorDialogTitle);
        String message = getString(R.string.vmGettingStampErrorDialogMessage);
        // A fragment created without newInstance has no arguments, so a null Bundle is treated the
        // same as having no error type.
        String errorType = getArguments() != null ? getArguments().getString(KEY_ERROR_TYPE) : null;
        // With the error type "E12", the message becomes the base text, then a blank line, then
        // the errorCode string formatted with "E12"; a null or empty type leaves the base text
        // unchanged.
        if (errorType != null && !errorType.isEmpty()) {
            message = message + "\n\n" + getString(R.string.errorCode, errorType);
        }
        ((TextView) view.findViewById(R.id.message)).setText(message);
        view.findViewById(R.id.closeButton).setOnClickListener(v -> onButtonClick(1));
        view.findViewById(R.id.helpButton).setOnClickListener(v -> onButtonClick(2));
        return view;
    }

    private void onButtonClick(int which) {
        // Dismisses first, so the listener sees a dialog that is already closing; when
        // resultListener is null the dialog simply closes.
        dismiss();
        if (resultListener != null) {
            resultListener.onResult(this, which);
        }
    }
}
