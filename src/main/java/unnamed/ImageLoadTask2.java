/*
 * Downloads an image on an AsyncTask. doInBackground opens the URL, decodes the stream into a
 * bitmap and passes it through the overridable transform hook. When useCache is set, it then saves
 * the bitmap to a file. onPostExecute shows the result in the ImageView on the UI thread and
 * passes it to the listener. The tag captured at construction lets onPostExecute skip a view whose
 * tag has changed since the task was created. loading is true from onPreExecute until
 * onPostExecute.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * ImageLoadTask2<br>
 * <p>
 * 非同期で画像を読み込む
 */
public class ImageLoadTask2 extends AsyncTask<String, Void, Bitmap> {

	public ImageView imageView;
	public String tag;
	public boolean loading;
	public boolean useCache = true;

	public ImageLoadCallback listener;

	public ImageLoadTask2(ImageView imageView) {
		super();
		Logger2.verbose("Create ImageGetTask...");
		this.imageView = imageView;
		// tag stays null when there is no view or no tag. In that case onPostExecute sets the
		// image without any check.
		if (imageView != null && imageView.getTag() != null) {
			tag = imageView.getTag().toString();
		}
	}

	public ImageLoadTask2(ImageView imageView, boolean useCache) {
		this(imageView);
		this.useCache = useCache;
	}

	/**
	 * Leaves imageView null, so the result reaches only the listener.
	 */
	public ImageLoadTask2(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * Sends a request to the URL {@code params[0]} to get an image.
	 * {@code params[1]} represents a filename of the image.
	 *
	 * @param params one of them represents a url of image to download.
	 * @return a Bitmap object if the file is got successfully,
	 * or null if the file can't be got.
	 */
	@Override
	public Bitmap doInBackground(String... params) {
		Logger2.debug("params=" + Arrays.toString(params));
		String fileName = null;
		// The second parameter is an optional file name. Without it, the name comes from the last
		// segment of the URL path.
		if (params.length > 1) {
			fileName = params[1];
		}
		try {
			URL url = new URL(params[0]);
			Bitmap bitmap;
			try (InputStream inputStream = FirebasePerfUrlConnection.openStream(url)) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			}
			// transform runs before saving, so the cached file holds the transformed bitmap. A
			// null bitmap, for example from undecodable data, skips saving and is returned as
			// null.
			bitmap = transform(bitmap);
			if (bitmap != null) {
				if (fileName == null) {
					fileName = AppUtils.lastPathSegment(url.getPath());
					if (fileName == null) {
						Logger2.info("パスからファイル名を取得できませんでした。 path=" + url.getPath());
						return bitmap;
					}
				}
				if (useCache) {
					AppUtils.saveBitmapToFile(bitmap, fileName);
				}
			}
			return bitmap;
		} catch (MalformedURLException e) {
			Logger2.error("画像の取得に失敗。処理は続行します。", e);
			return null;
		} catch (IOException e) {
			Logger2.error("画像の取得に失敗。処理は続行します。", e);
			return null;
		}
	}

	public boolean isLoading() {
		return loading;
	}

	@Override
	public void onPostExecute(Bitmap result) {
		Logger2.debug("onPostExecute.");
		loading = false;
		if (tag != null && imageView != null) {
			Logger2.debug("tag=" + tag + ", imageView.tag=" + imageView.getTag());
			// The captured String is compared with the view's current tag object, so they match
			// only when that tag is a String with the same text.
			if (tag.equals(imageView.getTag())) {
				imageView.setImageBitmap(result);
				imageView.setVisibility(View.VISIBLE);
			}
		}else if (imageView != null) {
			Logger2.debug("imageView.tag=" + imageView.getTag());
			imageView.setImageBitmap(result);
			imageView.setVisibility(View.VISIBLE);
		}
		// The listener is told even when the bitmap is null or the view was skipped.
		if (listener != null) listener.onImageReady(result);
	}

	public Bitmap transform(Bitmap bitmap) {
		return bitmap;
	}

	public void setListener(ImageLoadCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onPreExecute() {
		Logger2.debug("onPreExecute");
		loading = true;
	}

	@Override
	public void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after cancellation, so the view is left
		// unchanged and only onCancel is reported.
		if (listener != null) listener.onCancel();
	}
}
