/*
 * Binds the AR screen layout and drives its view visibility from four flags, plus a fifth flag it
 * stores, and an image URL. The static viewIdMap gives each view id a slot in the array that
 * mapBindings fills, and the constructor reads slots 1 to 12 into the fields. Every setter stores
 * its value and calls invalidateAll, which marks the binding dirty and requests a rebind.
 * executeBindings then clears the mark and reapplies every visibility and the image load at once,
 * whichever value changed.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.request.RequestOptions;
import com.zaltador.cokeon.R;

/**
 * Binding for the activity_ar layout. The variables switch the intro, picture, loading and logo
 * parts on and off; imageUrl is loaded into the main image.
 */
public class ActivityArBinding extends ViewDataBinding {

    @Nullable
    public static final SparseIntArray viewIdMap;

    static {
        // These slot numbers must match the indexes the constructor reads. Slot 0 is not mapped
        // here, and the array size 13 passed to mapBindings covers slots 0 to 12.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.mainImage, 1);
        viewIdMap.put(R.id.introLayout, 2);
        viewIdMap.put(R.id.introImage, 3);
        viewIdMap.put(R.id.introProgress, 4);
        viewIdMap.put(R.id.startButton, 5);
        viewIdMap.put(R.id.introTermsButton, 6);
        viewIdMap.put(R.id.pictureLayout, 7);
        viewIdMap.put(R.id.agreeButton, 8);
        viewIdMap.put(R.id.termsButton, 9);
        viewIdMap.put(R.id.loadingLayout, 10);
        viewIdMap.put(R.id.loadingImage, 11);
        viewIdMap.put(R.id.viroLogoImage, 12);
    }

    @NonNull
    public final ImageView mainImage;
    @NonNull
    public final View introLayout;
    @NonNull
    public final ImageView introImage;
    @NonNull
    public final View introProgress;
    @NonNull
    public final View startButton;
    @NonNull
    public final View introTermsButton;
    @NonNull
    public final View pictureLayout;
    @NonNull
    public final View agreeButton;
    @NonNull
    public final View termsButton;
    @NonNull
    public final View loadingLayout;
    @NonNull
    public final ImageView loadingImage;
    @NonNull
    public final ImageView viroLogoImage;

    private String imageUrl;
    private boolean opened;
    private boolean imageLoading;
    private boolean imageLoaded;
    private boolean pictureShown;
    private boolean transitioning;
    /**
     * Starts non-zero so the binding counts as pending before the first invalidateAll. Only zero
     * versus non-zero matters, since each rebind reapplies everything.
     */
    private long dirtyFlags = -1L;

    public ActivityArBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and places each view whose id is in viewIdMap at its slot in a
        // 13-element array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, viewIdMap));
    }

    private ActivityArBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        mainImage = (ImageView) bindings[1];
        introLayout = (View) bindings[2];
        introImage = (ImageView) bindings[3];
        introProgress = (View) bindings[4];
        startButton = (View) bindings[5];
        introTermsButton = (View) bindings[6];
        pictureLayout = (View) bindings[7];
        agreeButton = (View) bindings[8];
        termsButton = (View) bindings[9];
        loadingLayout = (View) bindings[10];
        loadingImage = (ImageView) bindings[11];
        viroLogoImage = (ImageView) bindings[12];
        // Clears any tag on root before setRootTag records this binding on it.
        root.setTag(null);
        setRootTag(root);
        // Forces a first rebind so the initial visibilities apply even if no setter is ever
        // called.
        invalidateAll();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        invalidateAll();
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidateAll();
    }

    public void setImageLoading(boolean imageLoading) {
        this.imageLoading = imageLoading;
        invalidateAll();
    }

    public boolean getImageLoaded() {
        return imageLoaded;
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
        invalidateAll();
    }

    public void setPictureShown(boolean pictureShown) {
        this.pictureShown = pictureShown;
        invalidateAll();
    }

    public void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the views are touched, so a setter called during this pass marks the
            // binding dirty again instead of being lost.
            dirtyFlags = 0L;
        }
        // introLayout and loadingLayout are opposites: opened true hides the intro and shows
        // loading, and false does the reverse.
        introLayout.setVisibility(opened ? View.GONE : View.VISIBLE);
        loadingLayout.setVisibility(opened ? View.VISIBLE : View.GONE);
        introProgress.setVisibility(imageLoading ? View.VISIBLE : View.GONE);
        pictureLayout.setVisibility(pictureShown ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the logo's space in the layout while it is hidden.
        viroLogoImage.setVisibility(transitioning ? View.VISIBLE : View.INVISIBLE);
        // With a null URL nothing is loaded and mainImage keeps whatever it showed. A non-null URL
        // is loaded again on every rebind, even when only a flag changed.
        if (imageUrl != null) {
            ImageLoader.load(mainImage, new RequestOptions(), imageUrl, getRoot().getContext(),
                    getRoot().getContext().getApplicationContext());
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        // Asks the base class to schedule executeBindings, so several setter calls in a row can
        // share one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // No variable is exposed by id; callers use the typed setters instead.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
