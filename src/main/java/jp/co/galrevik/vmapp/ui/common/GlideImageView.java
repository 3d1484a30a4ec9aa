/*
 * Image view whose setters pass the view itself, its context and the given url, resource id,
 * placeholder or RequestListener to ImageLoader, which does the loading. The view keeps no state
 * of its own, and each call starts a new request through ImageLoader.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import unnamed.ImageLoader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
/**
 * ImageView for displaying images via Glide.
 *
 */
public final class GlideImageView extends AppCompatImageView {

    /**
     * @see AppCompatImageView#AppCompatImageView(Context)
     */
    public GlideImageView(@NonNull final Context context) {
        // Delegates through the two-argument constructor, so every constructor ends in the same
        // super call.
        this(context, null);
    }

    /**
     * @see AppCompatImageView#AppCompatImageView(Context, AttributeSet)
     */
    public GlideImageView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        // A defStyleAttr of 0 means no default style attribute is applied.
        this(context, attrs, 0);
    }

    /**
     * @see AppCompatImageView#AppCompatImageView(Context, AttributeSet, int)
     */
    public GlideImageView(@NonNull final Context context, @Nullable final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set display image.
     *
     * @param url Image url
     */
    public void setImage(@Nullable final String url) {
        // Starts from fresh RequestOptions and passes both the view's context and the application
        // context; a null url is allowed by the annotation and is handed on unchanged.
        ImageLoader.load(this, new RequestOptions(), url, getContext(),
                getContext().getApplicationContext());
    }

    /**
     * Set display image.
     *
     * @param resId Image resource id.
     */
    public void setImage(@DrawableRes final int resId) {
        ImageLoader.loadResource(this, resId);
    }

    /**
     * Load image via Glide.
     *
     * @param url image url
     * @param placeholderId Drawable resource id.
     */
    public void loadImage(@Nullable final String url, @DrawableRes final int placeholderId) {
        // Passes a null listener, so this is the listener-free form of loadImageWithListener.
        ImageLoader.loadInto(this, url, placeholderId, null, getContext());
    }

    public void loadImageWithListener(@Nullable final String url,
            @DrawableRes final int placeholderId, final @NonNull RequestListener<Drawable> listener) {
        ImageLoader.loadInto(this, url, placeholderId, listener, getContext());
    }

    public void loadImageWithCallback(@Nullable final String url,
            final @NonNull RequestListener<Drawable> listener) {
        // Unlike loadImageWithListener, takes no placeholder, and uses the same fresh options and
        // two contexts as setImage(String).
        ImageLoader.loadWithCallback(this, new RequestOptions(), url, listener, getContext(),
                getContext().getApplicationContext());
    }
}
