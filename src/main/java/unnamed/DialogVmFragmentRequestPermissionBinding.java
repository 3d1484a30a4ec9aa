/*
 * Binds the title and message strings into the permission request dialog's two text views.
 * setTitle and setMessage store the value, set their dirty bit (0x1 for title, 0x2 for message),
 * notify listeners and request a rebind. executeBindings takes a snapshot of the flags and clears
 * them under the lock, then writes each text whose own bit or the full-pass bit 0x4 is set.
 * setVariable routes values to the setters by binding id.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zaltador.cokeon.R;

/**
 * VmPermissionBinding for R.layout.dialog_vm_fragment_request_permission (tag
 * "layout/dialog_vm_fragment_request_permission_0"): the title and message variables are written into
 * their text views on each pass.
 */
public class DialogVmFragmentRequestPermissionBinding extends VmPermissionBinding {
    /** Binding ids of the variables, as the mapper's BrIdMap numbers them. */
    private static final int BR_MESSAGE = 1;
    private static final int BR_TITLE = 3;

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root, slots 1 and 2 the bound text views ("binding_1", "binding_2").
        sViewsWithIds = new SparseIntArray();
        // Id-mapped views take slots 3 and 4, which reach the constructor as the ImageView and the
        // Button.
        sViewsWithIds.put(R.id.imageView, 3);
        sViewsWithIds.put(R.id.confirmButton, 4);
    }

    @NonNull
    public final android.widget.LinearLayout mboundView0;
    public long mDirtyFlags = -1L;

    public DialogVmFragmentRequestPermissionBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 5 slots: the root, the two tagged text views, the image view and the confirm button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private DialogVmFragmentRequestPermissionBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Slots are passed in the order VmPermissionBinding's constructor declares its views: 4,
        // 3, 2, 1.
        super(bindingComponent, root, 0, (Button) bindings[4], (ImageView) bindings[3], (TextView) bindings[2],
                (TextView) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The bound text views were found by their layout tags, so those tags are cleared once
        // they are mapped.
        this.titleText.setTag(null);
        this.messageText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 sits above both variable bits and means "rebind all". After the constructor,
            // flags are 0x4, so both masks 0x5 and 0x6 match and the first pass writes both texts,
            // even if they are still null.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false, so the caller knows the variable was not taken. A value that
        // is not a String fails the cast with ClassCastException.
        if (variableId == BR_TITLE) {
            setTitle((String) variable);
        } else if (variableId == BR_MESSAGE) {
            setMessage((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setTitle(@Nullable String title) {
        // The field is written before the flag is set, so the pass that sees the bit reads the new
        // value.
        this.mTitle = title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR_TITLE);
        // requestRebind schedules executeBindings rather than running it here.
        super.requestRebind();
    }

    @Override
    public void setMessage(@Nullable String message) {
        this.mMessage = message;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR_MESSAGE);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot is taken under the lock, so a setter that runs during the pass sets
            // bits that survive into the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x5 is the title bit 0x1 or the full bit 0x4. For example, flags of 0x2 after setMessage
        // alone skip the title.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, mTitle);
        }
        // 0x6 is the message bit 0x2 or the full bit 0x4.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.messageText, mMessage);
        }
    }
}
