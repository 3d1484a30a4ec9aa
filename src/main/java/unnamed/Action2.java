/*
 * Represents one image load aimed at a target object, which is held only weakly so the target can
 * be collected while the load is pending. Subclasses decide what complete and error do with the
 * outcome. The constructor wraps the target in a RequestWeakReference registered on the owner's
 * queue j. That reference keeps a pointer back to its action, so an entry taken from the queue
 * leads to the action whose target was collected.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class Action2<T> {
    public final xg3 owner;
    public final et4 request;
    public final WeakReference<T> targetRef;
    public final boolean memoryPolicy;
    public final int targetWidth;
    public final int targetHeight;
    public final int errorResId;
    public final Drawable errorDrawable;
    public final String tag;
    public final Object tagKey;

    public boolean cancelled;
    public boolean aborted;

    public Action2(xg3 picasso, T target, et4 request, int targetWidth, int targetHeight, int errorResId,
                    Drawable errorDrawable, String tag, Object tagKey, boolean memoryPolicy) {
        this.owner = picasso;
        this.request = request;
        // A null target leaves targetRef null, and getTarget then returns null without a lookup.
        this.targetRef = target == null ? null : new RequestWeakReference<>(this, target, picasso.j);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.memoryPolicy = memoryPolicy;
        this.errorResId = errorResId;
        this.errorDrawable = errorDrawable;
        this.tag = tag;
        // Falls back to the action itself, so getTagObject never returns null and each untagged
        // action has its own key.
        this.tagKey = (tagKey != null ? tagKey : this);
    }

    /**
     * Only sets the flag; nothing here clears it, and isAborted reports it.
     */
    public void abort() {
        this.aborted = true;
    }

    public abstract void complete(Bitmap result, xg3.e from);

    public abstract void error(Exception e);

    public String getTag() {
        return tag;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public xg3 getOwner() {
        return owner;
    }

    public xg3.f getPriority() {
        return request.t;
    }

    public et4 getRequest() {
        return request;
    }

    public Object getTagObject() {
        return tagKey;
    }

    public T getTarget() {
        return targetRef == null ? null : targetRef.get();
    }

    public boolean isAborted() {
        return aborted;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public static class RequestWeakReference<M> extends WeakReference<M> {
        public final Action2 action;

        public RequestWeakReference(Action2 action, M referent, ReferenceQueue<? super M> q) {
            super(referent, q);
            this.action = action;
        }
    }
}
