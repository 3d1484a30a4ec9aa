package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Taps within a second of an accepted tap are dropped, so a button does not start its screen twice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickListenerTest {

    @Test
    public void secondTapWithinASecondIsIgnored() {
        View button = new View(RuntimeEnvironment.getApplication());
        int[] clicks = {0};
        button.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View view) {
                clicks[0]++;
            }
        });

        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        button.performClick();
        assertEquals(1, clicks[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        button.performClick();
        assertEquals(2, clicks[0]);
    }
}
