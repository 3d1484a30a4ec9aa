/*
 * Base dialog fragment that inflates DialogContentBinding and binds it to the DialogContent given
 * to the constructor. On start it stretches the window to full width while keeping side padding.
 * Close clicks are handled by a replaceable listener that by default dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * Base dialog that inflates a {@link DialogContentBinding} bound to its {@link DialogContent}.
 */
public abstract class BaseBindingDialog extends BaseDialogFragment3 {
    /**
     * Null until onCreateView runs, and getBinding returns this field directly, so callers must
     * not use it before the view exists.
     */
    public DialogContentBinding binding;
    public final DialogContent data;

    public BaseBindingDialog(DialogContent data) {
        super();
        this.data = data;
    }

    /**
     * The default listener calls onCloseClicked, so a subclass can change the close behaviour by
     * overriding that method instead of replacing the listener.
     */
    public View.OnClickListener closeListener = v-> onCloseClicked();
    public final DialogContentBinding getBinding() {
        return binding;
    }
    public final DialogContent getData(){
        return data;
    }

    public final void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    void onCloseClicked() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // a restored dialog is not shown again
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = DialogContentBinding.inflate(inflater, container, false);
        // Binds the constructor-supplied content before the root view is handed back to the
        // fragment.
        getBinding().setData(data);

        View view = getBinding().getRoot();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretch the dialog to full width with a 20dp horizontal padding
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Converts 20 dp to pixels using the application's display metrics; for example,
                // at a density of 2.0 this gives 40 px on each side.
                int padding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        20,
                        VmApp.getAppContext().getResources().getDisplayMetrics());

                params.width = WindowManager.LayoutParams.MATCH_PARENT;

                // The width change only takes effect once the params are written back to the
                // window.
                window.setAttributes(params);

                final View view = window.getDecorView();
                // Padding goes on the decor view, left and right only, so the full-width window
                // keeps a side margin while its top and bottom padding stay unchanged.
                view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
            }
        }
    }
}
