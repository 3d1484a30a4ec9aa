/*
 * Receives the step-four overlay's callbacks for HowToUseTicketTutorial4Activity. onClose records
 * completion, logs analytics and finishes the activity. onTapArea shows the index-0 sample product
 * in the check view and hides the overlay. It reaches the activity's views only through the
 * activity's static getters.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AnalyticsEvent;
import unnamed.ProductInfo;
import unnamed.ProfileAttribute;

public class TutorialActionListener implements HowToUseTicketTutorial4View.Listener {

    public final HowToUseTicketTutorial4Activity activity;

    public TutorialActionListener(HowToUseTicketTutorial4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        VmApp appInstance = VmApp.getInstance();
        // チュートリアル完了を記録する
        appInstance.updateSecureData("tutorial-complete", "use_ticket", null);

        // Track tutorial complete event
        Map<ProfileAttribute, String> attributes = new HashMap<>();
        attributes.put(ProfileAttribute.TUTORIAL_TYPE, AnalyticsTracker.TutorialType.USE_TICKET.getValue());
        AnalyticsTracker.track(activity, AnalyticsEvent.TUTORIAL_COMPLETE, attributes);

        this.activity.finish();
    }

    @Override
    public void onTapArea() {
        // Mirrors the activity's onSampleClick, which setTapArea replaced on the first tile.
        ProductInfo sample = HowToUseTicketTutorial4Activity.getProductAt(this.activity, 0);

        TutorialProductCheckView productCheckView = HowToUseTicketTutorial4Activity.getProductCheckView(this.activity);
        productCheckView.showProduct(sample);

        HowToUseTicketTutorial4View tutorialView = HowToUseTicketTutorial4Activity.getTutorialView(this.activity);
        tutorialView.hide();
    }
}
