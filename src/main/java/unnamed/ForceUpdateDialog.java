/*
 * Shows a forced-update dialog that fetches an explanatory image over the network and lets the
 * user acknowledge it. onCreateView inflates the layout, starts ImageDownloadTask on the fixed URL
 * and binds the OK button. The task decodes the image on a background thread, then on the UI
 * thread hides the progress bar and shows or hides the scroll view depending on success. Pressing
 * OK dismisses the dialog, clears VmApp's pending dialog and reports result code 1 to
 * resultListener when one is set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.zaltador.cokeon.R;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import jp.co.galrevik.vmapp.common.VmApp;

public class ForceUpdateDialog extends BaseDialogFragment3 implements UpdateListener {

    private static final String FORCE_UPDATE_URL = "https://contents.vendor.example/images/support/update_image.png";

    public static ForceUpdateDialog newInstance() {
        return new ForceUpdateDialog();
    }

    @Override
    public void onCreateContent() {
        VmApp.getInstance().attachDataStore(getActivity(), "強制アップデート");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogView = inflater.inflate(R.layout.dialog_vm_force_update, container);

        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.forceUpdateProgress);
        ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.forceUpdateScroll);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.forceUpdateDetailImage);
        ImageDownloadTask task = new ImageDownloadTask(imageView, progressBar, scrollView);
        // The download is asynchronous, so the view is returned before the image arrives, and the
        // views are only updated later in onPostExecute.
        task.execute(FORCE_UPDATE_URL);

        View confirmButton = dialogView.findViewById(R.id.okButton);
        confirmButton.setOnClickListener(this::onOkClicked);

        return dialogView;
    }

    private void onOkClicked(View v) {
        // Dismissal comes first, then the pending dialog is cleared, and only then is the listener
        // told.
        dismiss();
        VmApp.getInstance().setPendingDialog(null);

        // The listener is optional; 1 is the only result code this dialog ever reports.
        if (resultListener != null) {
            resultListener.onResult(this, 1);
        }
    }

    /**
     * As a non-static inner class, each task holds a reference to its dialog as well as to the
     * three views it updates.
     */
    public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        public final ImageView imageView;
        public final View progressBar;
        public final View scrollView;

        public ImageDownloadTask(ImageView imageView, View progressBar, View scrollView) {
            super();
            this.imageView = imageView;
            this.progressBar = progressBar;
            this.scrollView = scrollView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            Logger2.debug("params=" + Arrays.toString(params));
            Bitmap bmp = null;

            // Only params[0] is used; try-with-resources closes the stream whether or not decoding
            // succeeds, and a malformed URL or I/O error is logged and leaves bmp null.
            try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(params[0]))) {
                // decodeStream returns null for data it cannot decode, which the UI step treats
                // the same as a failed download.
                bmp = BitmapFactory.decodeStream(stream);
            } catch (MalformedURLException e) {
                Logger2.error("画像の取得に失敗。処理は続行します。", e);
            } catch (IOException e) {
                Logger2.error("画像の取得に失敗。処理は続行します。", e);
            }

            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bmp) {

            try {
                // The progress bar is hidden in both branches; the scroll view holding the image
                // becomes visible only when a bitmap was obtained.
                if (bmp != null) {
                    // デコードした画像を表示
                    imageView.setImageBitmap(bmp);

                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception from the view updates is logged and swallowed, so it does not
                // propagate out of the UI callback.
                Logger2.error("UI操作に失敗。処理は続行します。", e);
            }
        }
    }
}
