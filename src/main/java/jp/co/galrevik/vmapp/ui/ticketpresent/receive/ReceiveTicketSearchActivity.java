/*
 * Shows the friend-search screen for receiving a presented ticket. Each resume fetches the held
 * tickets; when the list is full, a limit dialog is shown and later fetches are skipped. Tapping
 * search checks location permission and availability, then opens the matching screen with request
 * code 1000. The result code from that screen picks the caption: 1 for no friend found, 2 for no
 * location, and anything else the default text, which onStop also restores.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.receive;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.VendingMachineController;
import unnamed.BleConnectionEvent;
import unnamed.Logger;
import unnamed.AppUtils;
import unnamed.ActivityTracker;
import unnamed.AnalyticsEvent3;
import unnamed.TicketInfo;
import unnamed.MaxTicketDialogFragment;

/**
 * チケットプレゼント(もらう)の友だち検索画面のActivity
 */
public class ReceiveTicketSearchActivity extends ReceiveTicketBaseActivity {
    /**
     * Caption set from the matching result; it is null-checked before use in onActivityResult and
     * onStop.
     */
    public TextView captionText;
    public ImageView searchImage;
    /** 上限ダイアログを表示済みの場合はtrue(onResumeでの再取得を行わない) */
    public boolean friendSearched = false;

    private void onSearchClicked(View view) {
        if (!tryPostDelayedAction()) {
            return;
        }
        
        VmApp.getInstance().updateSecureData("present-ticket-search-friend", "get_user", null);
        AnalyticsTracker.sendEvent(ReceiveTicketSearchActivity.this, AnalyticsEvent3.TICKET_PRESENT_SEARCH_TO_GET);

        ActivityTracker.trackActivity(ReceiveTicketSearchActivity.this);
        
        // 位置情報判定
        if (VmApp.hasLocationPermission(getApplicationContext()) == false || AppUtils.isLocationAvailable() == false) {
            // 位置情報を取得できない場合は案内ダイアログを表示
            Logger.info("位置情報を取得できないため、案内ダイアログを表示");
            // The matching screen is not opened, so no result comes back and the caption stays as
            // it was.
            showLocationErrorDialog();
            return;
        }
        
        Intent intent = new Intent(getApplicationContext(), ReceiveTicketMatchingActivity.class);
        // Request code 1000 is the only one onActivityResult acts on.
        startActivityForResult(intent, 1000);
    }
    
    public final void onFriendSearchResult(BleConnectionEvent.Request req, BleConnectionEvent.Response res) {
        // Closes the progress shown in onResume first, so the progress also ends when the list is
        // empty.
        finishProgress();
        
        ArrayList<TicketInfo> ticketList = res.getTickets();
        if (ticketList.isEmpty()) {
            // 空の場合は処理を終了
            return;
        }
        
        VendingMachineController vmc = VendingMachineController.getInstance();
        // Only a full list sets friendSearched. A list that is not full leaves it false, so the
        // next onResume fetches again.
        if (vmc.isListFull(ticketList)) {
            // 最大枚数に達していれば受け取り不可のダイアログを表示
            MaxTicketDialogFragment dialog = MaxTicketDialogFragment.newInstance();
            dialog.show(getFragmentManager(), MaxTicketDialogFragment.class.getSimpleName());
            
            friendSearched = true;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 友だち検索のマッチング処理結果を取得した場合
        if (requestCode == 1000) {
            String text = getString(R.string.presentSearchText);
            // For example, resultCode 2, which the matching screen sets when it finds no location,
            // selects presentInvalidLocation. A code such as 0 keeps presentSearchText.
            if (resultCode == 1) {
                text = getString(R.string.presentNotFoundFriendText);
                Logger.debug("マッチング結果が0件でした。");
            } else if (resultCode == 2){
                text = getString(R.string.presentInvalidLocation);
                Logger.debug("位置情報が取得できませんでした。");
            }
            if (captionText != null) {
                captionText.setText(text);
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receive_ticket_search);
        
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleTicketPresent), VmHeaderLayout.RightButton.NONE);
        
        finishOnStart = false;
        
        captionText = ((TextView) findViewById(R.id.captionText));
        searchImage = (ImageView) findViewById(R.id.searchImage);
        
        bindProfile((ImageView) findViewById(R.id.profileImage), (OswaldTextView) findViewById(R.id.nicknameText));
        
        TextView profileGuideText = (TextView) findViewById(R.id.profileGuideText);
        // The guide is shown only when the inherited defaultProfile flag is true.
        profileGuideText.setVisibility(defaultProfile ? View.VISIBLE : View.GONE);
        
        ((TouchScaleLayout) findViewById(R.id.presentSearchButton)).setOnClickListener(v -> onSearchClicked(v));

        VmApp.getInstance().updateLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        cleanupView(searchImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        VmApp.getInstance().attachDataStore(this,
                "チケットプレゼント(もらう) - 友だち検索");
        
        // 上限ダイアログを表示していない場合はチケット情報を取得
        if (!friendSearched) {
            showProgress();
            // The listener runs onFriendSearchResult, which closes the progress shown just above.
            VendingMachineController.getInstance().fetchDTickets((req, resp) -> onFriendSearchResult(req, resp), null);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // 表示中の場合は案内文を初期状態に戻す
        if (captionText != null && VmApp.isActivityVisible()) {
            // Runs only while VmApp reports visibility, returning the caption to its default text
            // so an earlier matching result does not remain after the screen is left.
            captionText.setText(getString(R.string.presentSearchText));
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // 友だち検索アニメーションの開始
        if (hasFocus && !launchedInBackground) {
            // Same one-shot guard as on the matching screen: the search animation starts only on
            // the first focus gain, and the drawable must be an AnimationDrawable for the cast.
            launchedInBackground = true;
            
            // アニメーションの開始
            searchImage.setImageResource(R.drawable.animation_present_search);
            AnimationDrawable searchAnime = (AnimationDrawable) searchImage.getDrawable();
            searchAnime.start();
        }
    }
    
}
