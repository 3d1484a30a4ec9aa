/*
 * Binds the home banner item layout: bind looks up three ShapeableImageViews by id under the given
 * root and wraps them, and the inflate overloads create the view and pass it to bind. It declares
 * no variables, so the data binding hooks are empty: nothing is ever pending, no field change
 * triggers a rebind, and setVariable rejects every variable id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.android.material.imageview.ShapeableImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.databinding.ViewDataBinding;

import com.zaltador.cokeon.R;

/**
 * Binding of R.layout.layout_home_banner_item (written as data binding generates it: one field per view with an id).
 */
public class LayoutHomeBannerItemBinding extends ViewDataBinding {
    @NonNull
    public final ShapeableImageView imageAll;
    @NonNull
    public final ShapeableImageView imageLeft;
    @NonNull
    public final ShapeableImageView imageRight;

    protected LayoutHomeBannerItemBinding(Object bindingComponent, View root, int localFieldCount, ShapeableImageView imageAll, ShapeableImageView imageLeft, ShapeableImageView imageRight) {
        super(bindingComponent, root, localFieldCount);
        this.imageAll = imageAll;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
    }

    /** Called by the generated mapper (DataBinderMapperImpl) for R.layout.layout_home_banner_item. */
    public static LayoutHomeBannerItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Unlike a ViewBindings lookup, findViewById is not checked here, so an absent id leaves
        // that field null. A localFieldCount of 0 means no observable fields are tracked.
        return new LayoutHomeBannerItemBinding(bindingComponent, view, 0, (ShapeableImageView) view.findViewById(R.id.imageAll), (ShapeableImageView) view.findViewById(R.id.imageLeft), (ShapeableImageView) view.findViewById(R.id.imageRight));
    }

    @NonNull
    public static LayoutHomeBannerItemBinding bind(@NonNull View view) {
        return bind(view, null);
    }

    @NonNull
    public static LayoutHomeBannerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        View view = inflater.inflate(R.layout.layout_home_banner_item, root, false);
        // The null check lets inflate(inflater) pass no parent. Attaching is done by hand after
        // inflating with attach set to false.
        if (attachToRoot && root != null) {
            root.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static LayoutHomeBannerItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout_ attributes on the item's root are not turned into
        // LayoutParams at inflation.
        return inflate(inflater, null, false);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Returning false tells the data binding runtime that this layout does not know the
        // variable id.
        return false;
    }
}
