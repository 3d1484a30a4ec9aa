/*
 * Entry screen for sending a ticket: it shows the user's profile and a search animation. On tap it
 * starts PresentTicketMatchingActivity under request 1000 when location permission and the
 * location service are both available, and shows a location error dialog otherwise. The matching
 * screen's result code chooses the caption: 2 for a missing location, 1 for no friend found, and
 * anything else the default search text, which onStop also restores.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.Logger2;
import unnamed.AppUtils;
import unnamed.ActivityTracker;
import unnamed.AnalyticsEvent3;

public class PresentTicketSearchActivity extends PresentTicketBaseActivity {
    public TextView captionText;
    public ImageView searchImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_ticket_search);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleTicketPresent), VmHeaderLayout.RightButton.NONE);
        finishOnStart = false;
        captionText = (TextView) findViewById(R.id.captionText);
        searchImage = (ImageView) findViewById(R.id.searchImage);
        ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
        OswaldTextView nicknameText = (OswaldTextView) findViewById(R.id.nicknameText);
        bindProfile(profileImage, nicknameText);

        TextView profileGuideText = (TextView) findViewById(R.id.profileGuideText);
        // The guide text is shown only while defaultProfile is true; otherwise it is removed from
        // the layout with GONE.
        profileGuideText.setVisibility(defaultProfile ? View.VISIBLE : View.GONE);

        // The location is refreshed on creation here as well as in the matching screen's onCreate.
        VmApp.getInstance().updateLocation();

        TouchScaleLayout presentSearchButton = (TouchScaleLayout) findViewById(R.id.presentSearchButton);
        presentSearchButton.setOnClickListener(view -> onSearchClick(view));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanupView(searchImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "チケットプレゼント(おくる) - 友だち検索");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // Starting from the default text means any result other than 1 or 2, for example a
                // cancel, resets the caption.
                String text = getString(R.string.presentSearchText);
                if (resultCode == 2) {
                    Logger2.debug("位置情報が取得できませんでした。");
                    text = getString(R.string.presentInvalidLocation);
                } else if (resultCode == 1) {
                    Logger2.debug("マッチング結果が0件でした。");
                    text = getString(R.string.presentNotFoundFriendText);
                }
                if (captionText != null) {
                    captionText.setText(text);
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the search animation once, on the first focus gain; the flag blocks restarts when
        // the window regains focus later.
        if (hasFocus && !launchedInBackground) {
            launchedInBackground = true;
            searchImage.setImageResource(R.drawable.animation_present_search);
            AnimationDrawable ad = (AnimationDrawable) searchImage.getDrawable();
            ad.start();
        }
    }

    private void onSearchClick(View view) {
        // When the guard returns false, the tap is ignored, so nothing is recorded, tracked or
        // started.
        if (!tryPostDelayedAction()) {
            return;
        }

        VmApp.getInstance().updateSecureData("present-ticket-search-friend", "send_user", null);

        AnalyticsTracker.logEvent(this, AnalyticsEvent3.TICKET_PRESENT_SEARCH_TO_SEND);

        ActivityTracker.track(this);

        // Both the app permission and the device location setting must pass. For example,
        // permission granted but location switched off still leads to the dialog.
        if (VmApp.hasLocationPermission(getApplicationContext()) && AppUtils.isLocationAvailable()) {
            Intent intent = new Intent(getApplicationContext(), PresentTicketMatchingActivity.class);
            // Request code 1000 is the one onActivityResult checks to choose the caption.
            startActivityForResult(intent, 1000);
        } else {
            Logger2.info("位置情報を取得できないため、案内ダイアログを表示");
            showLocationErrorDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the caption when the screen stops while VmApp.isActivityVisible() is true, so an
        // old no-friend or location message is not kept.
        if (captionText != null && VmApp.isActivityVisible()) {
            captionText.setText(getString(R.string.presentSearchText));
        }
    }
}
