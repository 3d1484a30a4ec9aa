/*
 * Drives the waiting screen for receiving a presented ticket. On creation it reads the best known
 * location; with none it returns result 2 and finishes, otherwise it sends a location search whose
 * reply stores a one-time token and starts polling. The polling Runnable asks the server for a
 * match and reposts itself on the shared Handler every 1000 ms until the status is 1, which opens
 * the connect screen, or until an error ends it. Cancel, back key, finish and destroy all remove
 * the pending Runnable from that Handler. Static helpers give the anonymous callbacks access to
 * the Handler, the Runnable and the finishing paths.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.receive;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.AsyncRequestTask;
import unnamed.Logger;
import unnamed.FriendSearchRequest;
import unnamed.FriendSearchCallback;
import unnamed.PresentErrorDialog;
import unnamed.ApiResponse;
import unnamed.AnalyticsEvent3;
import unnamed.BaseDialogFragment3;

/**
 * チケットプレゼント(もらう)のマッチング画面のActivity
 */
public class ReceiveTicketMatchingActivity extends ReceiveTicketBaseActivity {
    /** 処理遅延用 */
    public final Handler handler = new Handler();
    
    /**
     * Holds the matching animation: filled in onCreate, started on the first window focus, and
     * passed to cleanupView in onDestroy.
     */
    public ImageView matchingImage;
    
    /**
     * マッチングの確認をするRunnable
     */
    public final Runnable matchingTask = new Runnable() {
        
        @Override
        public void run() {
            Logger.debug("Check Matching...");
            // Each run sends one search and schedules nothing itself; only the reply decides
            // whether another run is posted.
            new FriendSearchRequest().search(new FriendSearchCallback(ReceiveTicketMatchingActivity.this) {
                /** 例外 */
                @Override
                public void onError(int statusCode, int result, AsyncRequestTask task) {
                    Logger.error("エラーが発生しました。 statusCode=" + statusCode + ", result=" + result + ", asyncRequestTask=" + task);
                    // Polling stops before any branch, so neither the no-friend exit nor the
                    // inherited error handling leaves a run pending.
                    stopCheckingForTask(ReceiveTicketMatchingActivity.this);
                    // Result 1 means no friend was found: the event is recorded and the screen
                    // finishes through finishWithResult. Every other result goes to the inherited
                    // handler.
                    if (result == 1) {
                        // 友だちが見つからなかった場合
                        VmApp.getInstance().updateSecureData("present-ticket-search-no-friend", "not_find", null);
                        AnalyticsTracker.sendEvent(ReceiveTicketMatchingActivity.this, AnalyticsEvent3.TICKET_PRESENT_UNMATCH_FRIEND);
                        showTicketPageOnNoFriend(ReceiveTicketMatchingActivity.this);
                    } else {
                        super.onError(statusCode, result, task);
                    }
                }
                
                /** 結果 */
                @Override
                public void onResponse(int statusCode, ApiResponse response) {
                    Map<String, String> data = response.getMap();
                    // A missing or non-numeric status makes Integer.parseInt throw
                    // NumberFormatException before either branch runs.
                    int status = Integer.parseInt(data.get("status"));
                    if (status == 1) {
                        // マッチングしている場合
                        Logger.info("友だちとつながりました");
                        VmApp.getInstance().updateSecureData("present-ticket-connect-friend", "get_user", null);
                        AnalyticsTracker.sendEvent(ReceiveTicketMatchingActivity.this, AnalyticsEvent3.TICKET_PRESENT_CONNECT_TO_GET);
                        // Resets to false the same cleanupPending field that setTokenAcquiredFlag
                        // set to true when the token arrived.
                        setConnectedFlag(ReceiveTicketMatchingActivity.this, false);
                        Intent intent = new Intent(ReceiveTicketMatchingActivity.this.getApplicationContext(), ReceiveTicketConnectActivity.class);
                        ReceiveTicketMatchingActivity.this.startActivity(intent);
                    } else {
                        // まだマッチングしていない場合、1秒遅延させて再度このRunnableを実行
                        Logger.info("未接続のため再確認");
                        // Not matched yet, so the same Runnable is posted again after 1000 ms. For
                        // example, a match found on the third check comes about 2 seconds of delay
                        // plus three round trips after the first check.
                        getMatchingHandler(ReceiveTicketMatchingActivity.this).postDelayed(getMatchingTask(ReceiveTicketMatchingActivity.this), 1000L);
                    }
                }
            });
        }
    };
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key triggers finishAndBack; every event, whatever its key,
        // is still passed to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 戻るボタンを押したときに券画面に戻るための処理
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finishAndBack();
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void finish() {
        // Removing the callback here covers every call to finish, including the no-location exit
        // in onCreate and the cancel button.
        super.finish();
        // マッチング確認を停止する
        handler.removeCallbacks(matchingTask);
    }
    
    @Override
    public void finishAndBack() {
        // Polling stops before the ticket page is shown, so no later run can open the connect
        // screen.
        stopChecking();
        showTicketPage();
    }
    
    private void onCancelClicked(View view) {
        // When tryPostDelayedAction returns false, the tap is ignored.
        if (!tryPostDelayedAction()) {
            return;
        }
        
        stopChecking();
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receive_ticket_matching);
        
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleTicketPresent), VmHeaderLayout.RightButton.NONE);
        
        bindProfile((ImageView) findViewById(R.id.profileImage), (OswaldTextView) findViewById(R.id.nicknameText));
        
        matchingImage = (ImageView) findViewById(R.id.matchingImage);
        
        ((TouchScaleLayout) findViewById(R.id.cancelButton)).setOnClickListener(v -> onCancelClicked(v));
        
        VmApp.getInstance().updateLocation();
        
        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        Location currentLocation = VmApp.getInstance().getBestLocation(locationManager);
        // 位置情報が取得できない場合は結果を返して終了
        if (currentLocation == null) {
            Logger.info("位置情報が取得できませんでした。");
            setResult(2);
            finish();
            return;
        }
        
        // Polling depends on this search: its reply supplies the one-time token and posts the
        // first matching run with no delay.
        new FriendSearchRequest().searchByLocation(currentLocation, new FriendSearchCallback(this) {
            /** ダイアログの結果を受けて券画面を表示 */
            private void onDialogResult(BaseDialogFragment3 dialog, int which) {
                ReceiveTicketMatchingActivity.this.showTicketPage();
            }
            
            /** 例外 */
            @Override
            public void onError(int statusCode, int result, AsyncRequestTask task) {
                Logger.error("エラーが発生しました。 statusCode=" + statusCode + ", result=" + result + ", asyncRequestTask=" + task);
                // Status code 0 is checked before the result codes, so it finishes through
                // finishWithResult whatever the result is. Result 2 shows the receive-limit
                // dialog, whose answer opens the ticket page, and 999 finishes the same way as
                // status 0.
                if (statusCode == 0) {
                    showTicketPageOnAccepted(ReceiveTicketMatchingActivity.this);
                } else if (result == 2) {
                    // 受取上限の場合はダイアログで案内
                    PresentErrorDialog dialog = PresentErrorDialog.newInstance(PresentErrorDialog.PresentErrorType.ReceiveLimit);
                    dialog.setResultListener((dialog1, which) -> onDialogResult(dialog1, which));
                    dialog.show(ReceiveTicketMatchingActivity.this.getFragmentManager(), "VmPresentErrorFragment");
                } else if (result == 999) {
                    showTicketPageOnError(ReceiveTicketMatchingActivity.this);
                } else {
                    super.onError(statusCode, result, task);
                }
            }
            
            /** 結果 */
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                final Map<String, String> data = response.getMap();
                VmApp.getInstance().setOneTimeToken(data.get("oneTimeToken"));
                // Sets cleanupPending to true; the matching reply sets it back to false before the
                // connect screen opens.
                setTokenAcquiredFlag(ReceiveTicketMatchingActivity.this, true);
                getMatchingHandler(ReceiveTicketMatchingActivity.this).post(getMatchingTask(ReceiveTicketMatchingActivity.this));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Repeats the removal done in finish, so a destroy that does not pass through finish also
        // leaves no pending run.
        handler.removeCallbacks(matchingTask);
        
        cleanupView(matchingImage);
    }

    @Override
    public void onResume() {
        super.onResume();

        VmApp.getInstance().attachDataStore(this, 
                "チケットプレゼント(もらう) - 検索中(マッチング待ち)");
    }
    
    public final void stopChecking() {
        // 実行中のRunnableをremove
        handler.removeCallbacks(matchingTask);
        
        // Cancel, back and the matching error path all reach releaseResources through here, after
        // the Runnable is removed.
        releaseResources();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // launchedInBackground is a one-shot guard: the animation starts on the first focus gain
        // only. The cast requires the drawable resource to be an AnimationDrawable.
        if (hasFocus && !launchedInBackground) {
            launchedInBackground = true;
            // マッチング画面アニメーションの開始
            matchingImage.setImageResource(R.drawable.animation_present_matching);
            AnimationDrawable matchingAnime = (AnimationDrawable) matchingImage.getDrawable();
            matchingAnime.start();
        }
    }
    
    /**
     * setConnectedFlag and setTokenAcquiredFlag both write the inherited cleanupPending field and
     * return the value written; only the name differs.
     */
    public static boolean setConnectedFlag(ReceiveTicketMatchingActivity self, boolean cleanupPending) {
        self.cleanupPending = cleanupPending;
        return cleanupPending;
    }
    
    public static boolean setTokenAcquiredFlag(ReceiveTicketMatchingActivity self, boolean cleanupPending) {
        self.cleanupPending = cleanupPending;
        return cleanupPending;
    }
    
    /**
     * Lets the anonymous callbacks post on the same Handler that every stop path clears.
     */
    public static Handler getMatchingHandler(ReceiveTicketMatchingActivity self) {
        return self.handler;
    }
    
    /**
     * マッチング終了の処理
     */
    public static void stopCheckingForTask(ReceiveTicketMatchingActivity self) {
        self.stopChecking();
    }
    
    public static Runnable getMatchingTask(ReceiveTicketMatchingActivity self) {
        return self.matchingTask;
    }
    
    /**
     * The no-friend, error and accepted paths all end the same way, through finishWithResult.
     */
    public static void showTicketPageOnNoFriend(ReceiveTicketMatchingActivity self) {
        self.finishWithResult();
    }
    
    public static void showTicketPageOnError(ReceiveTicketMatchingActivity self) {
        self.finishWithResult();
    }
    
    public static void showTicketPageOnAccepted(ReceiveTicketMatchingActivity self) {
        self.finishWithResult();
    }
}
