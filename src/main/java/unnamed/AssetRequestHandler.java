/*
 * Serves image requests whose URI is a file URI under the android_asset directory by opening the
 * matching app asset as a stream. canHandleRequest selects those URIs; load then fetches the
 * AssetManager once under a lock, opens the path after the prefix, and reports the result as
 * loaded from disk.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

public class AssetRequestHandler extends RequestHandler {
  public static final int ASSET_PREFIX_LENGTH = "file:///android_asset/".length();
  public AssetManager assetManager;
  public final Context context;
  public final Object lock = new Object();

  public AssetRequestHandler(Context context2) {
    this.context = context2;
  }

  public static String getAssetPath(ImageTransform request) {
    return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
  }

  @Override
  public boolean canHandleRequest(ImageTransform request) {
    Uri uri = request.uri;
    return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
  }

  @Override
  public RequestHandler.Result load(ImageTransform request, int i) throws IOException {
    if (this.assetManager == null) {
      synchronized (this.lock) {
        // Checked again inside the lock so concurrent first calls fetch the AssetManager only
        // once.
        if (this.assetManager == null) {
          this.assetManager = this.context.getAssets();
        }
      }
    }
    return new RequestHandler.Result(IoKt.inputStreamSource(this.assetManager.open(getAssetPath(request))), PicassoRequest.LoadedFrom.DISK);
  }
}
