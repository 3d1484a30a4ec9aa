/*
 * Abstract binding for the permission dialog layout. The concrete subclass passes in the four
 * views, which stay fixed as final fields, and it implements setTitle and setMessage. inflate
 * delegates to ViewDataBinding.inflateInternal with this layout id, so callers get the subclass
 * without naming it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * Data binding of R.layout.dialog_vm_fragment_request_permission, the permission explanation dialog
 * (VmPermissionDialog): its title and message variables and the views the dialog reaches by name. The
 * layout's binding implementation is DialogVmFragmentRequestPermissionBinding.
 */
public abstract class VmPermissionBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView messageText;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final Button confirmButton;

    /**
     * Protected for the concrete subclass; no code in this class reads mTitle or mMessage.
     */
    @Nullable
    protected String mTitle;
    @Nullable
    protected String mMessage;

    protected VmPermissionBinding(Object bindingComponent, View root, int localFieldCount, Button confirmButton,
            ImageView imageView, TextView messageText, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.confirmButton = confirmButton;
        this.imageView = imageView;
        this.messageText = messageText;
        this.titleText = titleText;
    }

    public abstract void setTitle(@Nullable String title);

    public abstract void setMessage(@Nullable String message);

    @NonNull
    public static VmPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // attachToRoot follows LayoutInflater: when it is true, the inflated view is added to
        // root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_vm_fragment_request_permission, root,
                attachToRoot, null);
    }
}
