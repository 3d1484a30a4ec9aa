package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Glide による画像の読み込み。
 *
 * 読み込み先は ImageView か Glide の Target。画面のコンテキスト（context）で読み込み、その画面が
 * 既に終了・破棄されている場合やコンテキストがない場合は、アプリのコンテキスト（appContext）で読み込む。
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * URL の画像を読み込む。
     *
     * @param target     ImageView または Target&lt;Drawable&gt;
     * @param options    プレースホルダーなどの指定
     * @param url        画像の URL。null のときは失敗として扱われ、プレースホルダーのまま
     * @param context    読み込みを紐づける画面のコンテキスト
     * @param appContext 画面のコンテキストが使えないときのアプリのコンテキスト
     */
    public static void load(Object target, RequestOptions options, @Nullable String url, @Nullable Context context,
            @Nullable Context appContext) {
        load(target, options, url, null, context, appContext);
    }

    /**
     * URL の画像を読み込み、結果を listener に知らせる。
     */
    @SuppressWarnings("unchecked")
    public static void load(Object target, RequestOptions options, @Nullable String url,
            @Nullable RequestListener<Drawable> listener, @Nullable Context context, @Nullable Context appContext) {
        RequestManager manager = requestManager(context, appContext);
        if (manager == null) {
            Logger2.warn("画像を読み込めるコンテキストがないため読み込まない。 url=" + url);
            return;
        }
        RequestBuilder<Drawable> request = manager.load(url);
        if (options != null) {
            request = request.apply(options);
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        if (target instanceof ImageView) {
            request.into((ImageView) target);
        } else if (target instanceof Target) {
            request.into((Target<Drawable>) target);
        } else {
            Logger2.warn("読み込み先が ImageView でも Target でもない。 target=" + target);
        }
    }

    public static void loadImage(Object target, RequestOptions options, @Nullable String url, @Nullable Context context,
            @Nullable Context appContext) {
        load(target, options, url, null, context, appContext);
    }

    public static void loadTarget(Object target, RequestOptions options, @Nullable String url, @Nullable Context context,
            @Nullable Context appContext) {
        load(target, options, url, null, context, appContext);
    }

    public static void loadWithCallback(Object target, RequestOptions options, @Nullable String url,
            @Nullable RequestListener<Drawable> listener, @Nullable Context context, @Nullable Context appContext) {
        load(target, options, url, listener, context, appContext);
    }

    /**
     * URL の画像を読み込む。読み込み中と失敗時は placeholderId の画像を表示する。
     */
    public static void loadInto(ImageView view, @Nullable String url, @DrawableRes int placeholderId,
            @Nullable RequestListener<Drawable> listener, @Nullable Context context) {
        load(view, new RequestOptions().placeholder(placeholderId), url, listener, context,
                view.getContext().getApplicationContext());
    }

    /**
     * drawable リソースを読み込む（GIF アニメーションのリソースも再生される）。
     */
    public static void loadResource(ImageView view, @DrawableRes int resId) {
        RequestManager manager = requestManager(view.getContext(), view.getContext().getApplicationContext());
        if (manager == null) {
            return;
        }
        manager.load(resId).into(view);
    }

    public static void load(ImageView view, @DrawableRes int resId) {
        loadResource(view, resId);
    }

    public static void loadImage(ImageView view, @DrawableRes int resId) {
        loadResource(view, resId);
    }

    public static void display(ImageView view, @DrawableRes int resId) {
        loadResource(view, resId);
    }

    /**
     * URL の画像を呼び出し元のスレッドで取得し、取得できたときは Bitmap を handler に送る
     * （Message の arg1 が index、obj が Bitmap）。取得できないときは何も送らない。
     * 通信を伴うため、メインスレッド以外から呼ぶこと。
     */
    public static void fetchImage(String url, Handler handler, int index) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger2.warn("画像の取得に失敗。 url=" + url + ", status=" + connection.getResponseCode());
                return;
            }
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                Logger2.warn("画像として読めないデータ。 url=" + url);
                return;
            }
            Message message = handler.obtainMessage();
            message.arg1 = index;
            message.obj = bitmap;
            handler.sendMessage(message);
        } catch (Exception e) {
            Logger2.warn("画像の取得に失敗。 url=" + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** 画面が使えれば画面の、使えなければアプリの RequestManager。どちらもなければ null。 */
    @Nullable
    private static RequestManager requestManager(@Nullable Context context, @Nullable Context appContext) {
        if (context != null && !isDestroyed(context)) {
            return Glide.with(context);
        }
        if (appContext != null) {
            return Glide.with(appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext);
        }
        return null;
    }

    private static boolean isDestroyed(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                Activity activity = (Activity) c;
                return activity.isFinishing() || activity.isDestroyed();
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return false;
    }
}
