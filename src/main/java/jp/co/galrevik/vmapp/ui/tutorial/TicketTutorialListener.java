/*
 * Handles the step three overlay's two actions for HowToUseTicketTutorial3Activity. Next opens
 * step four and finishes the current screen unless it is already finishing. Finish marks the
 * use_ticket tutorial complete in secure data, logs a completion event with the tutorial type, and
 * finishes, just as step two's close path does.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.ProfileAttribute;
import unnamed.AnalyticsEvent;

public class TicketTutorialListener implements HowToUseTicketTutorial3View.TutorialCallback {

    /**
     * Current Activity
     */
    public final HowToUseTicketTutorial3Activity activity;

    public TicketTutorialListener(HowToUseTicketTutorial3Activity context) {
        this.activity = context;
    }

    @Override
    public void onNext() {
        // Go to next tutorial step
        if (activity.isFinishing()) {
            // Skips a repeated tap while the activity is already finishing, so step four is not
            // started twice.
            return;
        }
        activity.startActivity(new Intent(activity, HowToUseTicketTutorial4Activity.class));
        activity.finish();
    }

    @Override
    public void onFinish() {
        // Same key and value that step two writes when closed, so closing at either step counts as
        // completing the tutorial.
        VmApp.getInstance().updateSecureData("tutorial-complete", "use_ticket", null);
        Map<ProfileAttribute, String> param = new HashMap<>();
        param.put(ProfileAttribute.TUTORIAL_TYPE, AnalyticsTracker.TutorialType.USE_TICKET.getValue());
        AnalyticsTracker.logEvent(activity,
                AnalyticsEvent.TUTORIAL_COMPLETE,
                param
        );
        // Only this screen is finished here; no next step is started.
        activity.finish();
    }
}
