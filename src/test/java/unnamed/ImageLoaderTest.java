package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltador.cokeon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.galrevik.vmapp.ui.common.GlideImageView;

import static org.robolectric.Shadows.shadowOf;

/** A failed image load leaves the placeholder on screen and tells the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    @Test
    public void failedLoadKeepsPlaceholderAndReportsFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlideImageView view = new GlideImageView(activity);
        activity.setContentView(view);
        boolean[] failed = {false};

        // no URL (an article without an image): the load fails
        view.loadImageWithListener(null, R.color.cokeRed, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                failed[0] = true;
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(failed[0]);
        Drawable shown = view.getDrawable();
        assertTrue(shown instanceof ColorDrawable);
        assertEquals(activity.getColor(R.color.cokeRed), ((ColorDrawable) shown).getColor());
    }
}
