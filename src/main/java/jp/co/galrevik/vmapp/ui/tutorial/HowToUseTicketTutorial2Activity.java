/*
 * Second step of the ticket tutorial: a header on the cash tab with the close button relabelled,
 * and an overlay that highlights the tap-area view. Each onStart posts showTutorial 500 ms later,
 * which hands the tap area to the overlay and shows it. Tapping the area opens step three and
 * finishes this screen. Closing stores the tutorial as complete in secure data, logs a completion
 * event, then finishes. The back key is swallowed, so these two paths are the ways out.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import unnamed.ProfileAttribute;
import unnamed.AnalyticsEvent;

public class HowToUseTicketTutorial2Activity extends BaseActivity {

    /**
     * View for showing tutorial
     */
    public HowToUseTicketTutorial2View tutorialView;

    public View tapArea;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back presses are consumed at ACTION_DOWN so they never reach the default handling;
            // every other key and action passes to super.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // disable Hard Key BACK
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use_ticket_tutorial2);
        // Lets the window lay out over the whole screen area so the overlay can cover the system
        // bar regions too.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Modify header close button text
        TextView closeButton = findViewById(R.id.btn_close);
        closeButton.setText(R.string.strFinish);

        // Modify header contents
        ConnectedHeaderView header = findViewById(R.id.connected_header);
        header.setHeaderImage(ConnectedTabItemView.TabMode.CASH);
        header.setArrowVisibility(View.GONE);
        header.findViewById(R.id.text_header).setVisibility(View.GONE);

        // Passed to the overlay in showTutorial, which then replaces this view's click listener
        // with its own.
        tapArea = findViewById(R.id.viewTapArea);

        // Initialize tutorial view
        tutorialView = findViewById(R.id.tutorial);
        tutorialView.setOnClickListener(new HowToUseTicketTutorial2View.TutorialCallback() {
            @Override
            public void onNext() {
                // Stops a second tap during finishing from starting step three again.
                if (isFinishing()) {
                    return;
                }
                startActivity(new Intent(HowToUseTicketTutorial2Activity.this,
                        HowToUseTicketTutorial3Activity.class));
                finish();
            }

            @Override
            public void onFinish() {
                // Marks the use_ticket tutorial as done under "tutorial-complete";
                // TicketTutorialListener.onFinish writes the same pair and logs the same event.
                VmApp.getInstance().updateSecureData("tutorial-complete", "use_ticket", null);
                Map<ProfileAttribute, String> param = new HashMap<>();
                param.put(ProfileAttribute.TUTORIAL_TYPE, AnalyticsTracker.TutorialType.USE_TICKET.getValue());
                AnalyticsTracker.logEvent(HowToUseTicketTutorial2Activity.this,
                        AnalyticsEvent.TUTORIAL_COMPLETE,
                        param
                );
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Show tutorial after a delay
        new Handler().postDelayed(this::showTutorial, 500);
    }

    /**
     * Runs 500 ms after every onStart, so coming back to this screen calls it again; show only
     * fades the overlay in when it is still GONE but starts a new finger animation each time.
     */
    public final void showTutorial() {
        // The tap area must be set before show, because show calls updateHighlight, which builds
        // the highlight target from this view.
        tutorialView.setTutorialArea(tapArea);
        tutorialView.show();
    }
}
