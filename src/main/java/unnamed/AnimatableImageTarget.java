/*
 * Shows a loaded resource in an ImageView and, when that resource is an Animatable, starts it and
 * keeps it in animatable so that onStart and onStop can resume and pause it with the lifecycle.
 * The overrides e, g and i clear the resource through updateResource(null) and show the passed
 * drawable. The override f either applies the resource directly or leaves the display to the
 * transition.
 */
package unnamed;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.request.transition.Transition;

/** A base target for ImageViews that allows to load animatable drawables. */
public abstract class AnimatableImageTarget<Z> extends q56<ImageView, Z>
		implements Transition.ViewAdapter {

	@Nullable public Animatable animatable;

	public AnimatableImageTarget(ImageView view) {
		super(view);
	}

	public abstract void setResource(@Nullable Z resource);

	@Override
	public void e(@Nullable Drawable errorDrawable) {
		super.e(errorDrawable);
		updateResource(null);
		setDrawable(errorDrawable);
	}

	@Override
	public void f(@NonNull Z resource, @Nullable Transition<? super Z> transition) {
		// A null transition, or one whose a call returns false, means the resource is set
		// directly; otherwise setResource is skipped and only the animation is started.
		if (transition == null || !transition.a(resource, this)) {
			updateResource(resource);
		} else {
			setAnimatable(resource);
		}
	}

	@Override
	public void g(@Nullable Drawable placeholder) {
		super.g(placeholder);
		updateResource(null);
		setDrawable(placeholder);
	}

	@Override
	public void i(@Nullable Drawable placeholder) {
		super.i(placeholder);
		// Only this path stops a running animation before the resource is cleared; e and g clear
		// it without stopping.
		if (animatable != null) {
			animatable.stop();
		}
		updateResource(null);
		setDrawable(placeholder);
	}

	public final void setAnimatable(@Nullable Z resource) {
		if (resource instanceof Animatable) {
			animatable = (Animatable) resource;
			animatable.start();
		} else {
			animatable = null;
		}
	}

	public final void updateResource(@Nullable Z resource) {
		setResource(resource);
		setAnimatable(resource);
	}

	@Override
	public void onStart() {
		if (animatable != null) {
			animatable.start();
		}
	}

	@Override
	public void onStop() {
		if (animatable != null) {
			animatable.stop();
		}
	}

	public void setDrawable(Drawable drawable) {
		b.setImageDrawable(drawable);
	}

}
