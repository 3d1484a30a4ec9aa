/*
 * Waits three seconds, then searches for nearby friends using the device's best location and turns
 * the outcome into a result for the caller. friendSearchRunnable is posted from onCreate and
 * removed on cancel, back, finish and destroy, so it does not run after any of those. A single
 * match becomes the recipient through setRecipient, after an optional profile image load. Several
 * matches go to PresentTicketSelectActivity under request 1000, and that screen's result is then
 * forwarded. A missing location closes the screen with result 2, while no match, error status 0
 * and result 999 all end in finishWithResult.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.PresentRecipient;
import unnamed.AsyncRequestTask;
import unnamed.Logger2;
import unnamed.ImageLoadTask2;
import unnamed.FriendSearchRequest;
import unnamed.FriendSearchCallback;
import unnamed.ApiResponse;
import unnamed.AnalyticsEvent3;
import unnamed.ExecutorProvider;

public class PresentTicketMatchingActivity extends PresentTicketBaseActivity {
    public LocationManager locationManager;
    /**
     * Created during field initialisation on the thread that constructs the activity, so the
     * runnable it posts runs on that same thread.
     */
    public final Handler friendSearchHandler = new Handler();
    public ImageView matchingImage;

    public final Runnable friendSearchRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.debug("getReceiptList...");
            // getBestLocation reads from locationManager, which onCreate assigns before posting
            // this runnable.
            Location location = VmApp.getInstance().getBestLocation(locationManager);
            if (location == null) {
                Logger2.info("位置情報が取得できませんでした。");
                // Result code 2 makes PresentTicketSearchActivity show the invalid-location
                // caption.
                setResult(2);
                closeScreen();
                return;
            }
            FriendSearchRequest request = new FriendSearchRequest();
            request.search(location, new FriendSearchCallback(PresentTicketMatchingActivity.this) {
                @Override
                public void onError(int statusCode, int result, AsyncRequestTask asyncRequestTask) {
                    Logger2.error("エラーが発生しました。 statusCode=" + statusCode + ", result=" + result + ", asyncRequestTask=" + asyncRequestTask);

                    // Status 0 is handled like a found match and result 999 like a timeout; both
                    // helpers end with finishWithResult. Every other failure falls through to the
                    // callback's own onError handling.
                    if (statusCode == 0) {
                        onMatchFound(PresentTicketMatchingActivity.this);
                    } else {
                        if (result == 999) {
                            onMatchTimeout(PresentTicketMatchingActivity.this);
                        } else {
                            super.onError(statusCode, result, asyncRequestTask);
                        }
                    }
                }

                @Override
                public void onResponse(int result, ApiResponse response) {
                    List<Map<String, String>> list = response.getList();
                    // For an empty list, the no-friend flag is stored and the event is logged to
                    // analytics before the screen finishes with finishWithResult.
                    if (list.size() == 0) {
                        Logger2.info("友だちが見つかりません。");
                        VmApp.getInstance().updateSecureData("present-ticket-search-no-friend", "not_find", null);

                        AnalyticsTracker.logEvent(PresentTicketMatchingActivity.this, AnalyticsEvent3.TICKET_PRESENT_UNMATCH_FRIEND);

                        onNoFriendFound(PresentTicketMatchingActivity.this);
                    } else if (list.size() == 1) {
                        Logger2.info("友だちを選択しました。");
                        Map<String, String> map = list.get(0);
                        String id = map.get("vmConnectionId");
                        String token = map.get("oneTimeToken");
                        String name = map.get("cokeOnNickname");
                        String imageUrl = map.get("profileImageUrl");
                        final PresentRecipient recipient = new PresentRecipient(id, token, name, imageUrl);
                        // Without an image URL the recipient is set at once. Otherwise
                        // setRecipient waits for the image load, and a null bitmap still sets the
                        // recipient, just without a picture.
                        if (recipient.profileImageUrl == null || recipient.profileImageUrl.isEmpty()) {
                            setRecipient(recipient);
                        } else {
                            ImageLoadTask2 loadTask2 = new ImageLoadTask2(null, false) {
                                @Override
                                public void onPostExecute(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        recipient.profileImage = bitmap;
                                    }
                                    setRecipient(recipient);
                                }
                            };
                            loadTask2.executeOnExecutor(ExecutorProvider.getExecutor(), recipient.profileImageUrl);
                        }
                    } else {
                        Logger2.info("友だちが複数見つかりました。選択してください。");
                        // Each map becomes a PresentRecipient built from the same four keys as in
                        // the single-match case; for example, three results give a three-element
                        // array for the select screen.
                        List<PresentRecipient> users = new ArrayList<>();
                        for (Map<String, String> map : list) {
                            String id = map.get("vmConnectionId");
                            String token = map.get("oneTimeToken");
                            String name = map.get("cokeOnNickname");
                            String imageUrl = map.get("profileImageUrl");
                            users.add(new PresentRecipient(id, token, name, imageUrl));
                        }

                        Intent intent = new Intent(getApplicationContext(), PresentTicketSelectActivity.class);
                        // Sent as an Object[]. PresentTicketSelectActivity reads it back under
                        // this same key and copies it into a PresentRecipient array.
                        intent.putExtra("PresentTicketBaseActivity.recipient", users.toArray());
                        startActivityForResult(intent, 1000);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_ticket_matching);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleTicketPresent), VmHeaderLayout.RightButton.NONE);

        ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
        OswaldTextView nicknameText = (OswaldTextView) findViewById(R.id.nicknameText);
        bindProfile(profileImage, nicknameText);
        matchingImage = (ImageView) findViewById(R.id.matchingImage);
        TouchScaleLayout cancelButton = (TouchScaleLayout) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> onCancelClick(v));
        VmApp.getInstance().updateLocation();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The search runs 3000 ms after creation, after updateLocation has been requested above.
        // The matching animation started on first focus plays in the meantime.
        friendSearchHandler.postDelayed(friendSearchRunnable, 3000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callback here is harmless if finish already did it, and it stops a search
        // that is still pending when the activity is destroyed.
        friendSearchHandler.removeCallbacks(friendSearchRunnable);
        cleanupView(matchingImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "チケットプレゼント(おくる) - 検索中(マッチング待ち)");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.debug("onActivityResult. requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
            case 1000:
                // Only result code 1 from the select screen is forwarded with finishWithResult.
                // Any other code, such as RESULT_CANCELED (0), just finishes this screen.
                if (resultCode != 1) {
                    finish();
                } else {
                    finishWithResult();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Uses the same once-only flag as the other present screens, so the matching animation
        // starts only on the first focus gain.
        if (hasFocus && !launchedInBackground) {
            launchedInBackground = true;
            matchingImage.setImageResource(R.drawable.animation_present_matching);
            AnimationDrawable ad = (AnimationDrawable) matchingImage.getDrawable();
            ad.start();
        }
    }

    private void onCancelClick(View view) {
        // The pending search is removed before closeScreen so it cannot fire after the user
        // cancels.
        if (!tryPostDelayedAction()) {
            return;
        }
        friendSearchHandler.removeCallbacks(friendSearchRunnable);
        closeScreen();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finishAndBack();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including finish() from onActivityResult, cancels the pending search.
        friendSearchHandler.removeCallbacks(friendSearchRunnable);
    }

    @Override
    public void finishAndBack() {
        // Back cancels the pending search before showTicketPage, so no search result arrives after
        // leaving.
        friendSearchHandler.removeCallbacks(friendSearchRunnable);
        showTicketPage();
    }

    /**
     * onMatchFound, onMatchTimeout and onNoFriendFound all do the same thing; each outcome still
     * has its own call site in the search callback.
     */
    public static void onMatchFound(PresentTicketMatchingActivity activity) {
        activity.finishWithResult();
    }

    public static void onMatchTimeout(PresentTicketMatchingActivity activity) {
        activity.finishWithResult();
    }

    public static void onNoFriendFound(PresentTicketMatchingActivity activity) {
        activity.finishWithResult();
    }
}
