/*
 * Runs two actions once, just before a view's next draw. register attaches a listener to the
 * view's ViewTreeObserver; on its first onPreDraw the listener removes itself and queues one
 * action at the back and one at the front of the main thread's queue, so the front action runs
 * before messages already waiting and the back action after them.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 次の描画の直前に一度だけ処理を実行する OnPreDrawListener。
 */
public class OnceOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener{

    public final AtomicReference<View> viewRef;
    public final Runnable postAction;
    public final Runnable frontAction;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OnceOnPreDrawListener(View v, Runnable post, Runnable front){
        viewRef = new AtomicReference<>(v);
        postAction = post;
        frontAction = front;
    }

    /**
     * target の次の描画直前に一度だけ、post をメインスレッドのキュー末尾に、front をキュー先頭に投入する。
     * @param target 監視対象の View
     * @param post キュー末尾に投入される処理
     * @param front キュー先頭に投入される処理
     */
    public static void register(@NonNull final View target, @NonNull final Runnable post, @NonNull final Runnable front){
        final OnceOnPreDrawListener listener = new OnceOnPreDrawListener(target, post, front);
        target.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    @Override
    public boolean onPreDraw(){
        // getAndSet lets only the first call proceed; any later call sees null and simply lets
        // drawing continue.
        View view = viewRef.getAndSet(null);
        if( view == null){

            return true;
        }

        view.getViewTreeObserver().removeOnPreDrawListener(this);

        mainHandler.post(postAction);
        mainHandler.postAtFrontOfQueue(frontAction);

        return true;
    }
}
