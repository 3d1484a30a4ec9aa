/*
 * Runs a four-page tutorial in a ViewPager, with previous/next buttons and a row of dot indicators
 * that follow the current page. A start button inside the pages, reported through the adapter's
 * item listener, registers push notifications and the user. On success, registerUser stores the
 * returned credentials and login state on the app singleton, hands the new app ID and PIN to
 * AppIdPinInformationActivity and finishes this screen. Back sends the task to the background
 * instead of closing the screen.
 */
package jp.co.galrevik.vmapp.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltador.cokeon.R;

import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.notification.RegistrationIntentService;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppLog;
import unnamed.RegistrationApi;
import unnamed.TutorialPagerAdapter;
import jp.co.galrevik.vmapp.common.AnalyticsManager;
import unnamed.AsyncRequestTask;

/**
 * チュートリアル画面
 *
 */
public class TutorialActivity extends BaseActivity {

    /**
     * インジケーターを描画するコンテナレイアウト
     */
    private LinearLayout circleIndicatorContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Must match the four indicators built in setupIndicators and checked in updateIndicators,
        // both of which use a literal 4.
        final int pageCount = 4;
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(this, pageCount);
        final ViewPager viewPager = (ViewPager)findViewById(R.id.tutorialViewPager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        final ImageButton prevButton = (ImageButton)findViewById(R.id.tutorialPrevBtn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back with animation; the button is hidden on the first page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });
        // The page listener is added later and is not called for the initial page, so the
        // first-page state is set here by hand.
        prevButton.setVisibility(View.INVISIBLE);

        final ImageButton nextButton = (ImageButton)findViewById(R.id.tutorialNextBtn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        adapter.setOnItemClickListener(new TutorialPagerAdapter.OnTutorialItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                switch (v.getId()){
                    case R.id.startBtn:
                        // The progress indicator stays up until registerUser's callback ends it,
                        // on success or on error.
                        showProgress();

                        // プッシュ通知登録・ユーザー登録
                        Intent intent = new Intent(getApplicationContext(), RegistrationIntentService.class);
                        startService(intent);

                        VmApp app = VmApp.getInstance();
                        // The id is read right after the service starts, so it is whatever the app
                        // already holds and may be null.
                        String registrationId = app.getRegistrationId();
                        AppLog.debug("registrationId=" + registrationId);
                        String birthday = getIntent().getStringExtra("birthday");
                        // The birthday comes from the extra of the intent that started this
                        // screen.
                        registerUser(2, birthday, registrationId);
                        break;
                }
            }
        });

        setupIndicators();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Hides the previous button on the first page and the next button on the last
                // (position 3 of 4), then moves the highlighted dot.
                if(position == 0) {
                    prevButton.setVisibility(View.INVISIBLE);
                } else {
                    prevButton.setVisibility(View.VISIBLE);
                }

                if(position == pageCount-1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }

                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Google Analytics
        VmApp app = VmApp.getInstance();
        app.attachDataStore("チュートリアル");
    }

    /**
     * Sends the registration request; the ApiCallback bound to this activity receives the outcome.
     */
    public void registerUser(int loginType, String birthday, String registrationId) {
        final RegistrationApi api = new RegistrationApi();
        api.register(loginType, birthday, registrationId, new ApiCallback(this){
            @Override
            public void onError(int requestType, int statusCode, AsyncRequestTask error) {
                // After the base handling, only the progress indicator is closed, so the user
                // stays on the tutorial and can tap start again.
                super.onError(requestType, statusCode, error);
                AppLog.debug("会員登録するときエラーが発生しました！result=" + statusCode);
                TutorialActivity.this.finishProgress();
            }

            @Override
            public void onResponse(int requestType, ApiResponse response) {
                Map<String, String> data = response.getMap();
                VmApp app = VmApp.getInstance();

                String appId = data.get("appId");
                String pinCode = data.get("pinCode");
                // The new app ID is stored as a secure value before the credentials below are set
                // and then saved together by saveLoginInfo.
                app.addSecureValue(appId);

                // Adjustの計測
                AppLog.verbose("Adjust: 新規ユーザー作成");
                app.trackAdjustEvent(AnalyticsManager.eventCreateUser());

                app.setAppId(appId);
                app.setAppPin(pinCode);
                app.setAccessToken(data.get("accessToken"));
                app.setRefreshToken(data.get("refreshToken"));
                app.setVmConnectionId(data.get("vmConnectionId"));
                app.setHardwareNo(data.get("hardwareNo"));
                app.saveLoginInfo();

                // Setup is marked finished after the login info is saved, so both are in place
                // before the next screen opens.
                TutorialActivity.this.onUserRegistered();
                TutorialActivity.this.finishProgress();

                // Google Analyticsイベント計測
                AppLog.debug("GAイベント計測（重要なお知らせからのログイン）");
                // The current label is read before it is replaced, so updateSecureData receives
                // the previous label and the next event starts from important.
                app.updateSecureData("cokeon-login", "important", app.getGaLoginEventLabel());
                app.setGaLoginEventLabel("important");

                Intent intent = new Intent(getApplicationContext(), AppIdPinInformationActivity.class);
                intent.putExtra("appId", appId);
                intent.putExtra("pinCode", pinCode);
                startActivity(intent);
                // Finishing removes the tutorial from the back stack, so it is not shown again
                // behind the information screen.
                finish();
            }
        });
    }

    /**
     * The new user is registered: setup counts as finished, and the registration id as sent when
     * there is one.
     */
    private void onUserRegistered() {
        VmApp app = VmApp.getInstance();
        app.markSetupFinished();
        // Without an id, the updated flag is left as it was.
        if (app.getRegistrationId() != null) {
            app.setRegistrationIdUpdated(true);
        }
    }

    private void setupIndicators() {
        // パディングサイズを 5dpに設定
        int padding = (int)(getResources().getDisplayMetrics().density * 5 + 0.5f);
        circleIndicatorContainer = LinearLayout.class.cast(findViewById(R.id.circles));

        for (int i = 0; i < 4; i++) {
            ImageView indicator = new ImageView(this);
            // Each dot starts with the current image; updateIndicators(0) below switches all but
            // the first to the plain one.
            indicator.setImageResource(R.mipmap.tutorial_nav_current);
            indicator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            indicator.setAdjustViewBounds(true);
            indicator.setPadding(padding, 0, padding, 0);
            circleIndicatorContainer.addView(indicator);
        }

        updateIndicators(0);
    }

    private void updateIndicators(int selectedPosition) {
        // Positions 4 and above have no dot and are ignored; any other position redraws all four
        // dots.
        if (selectedPosition >= 4) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            ImageView indicator = ImageView.class.cast(circleIndicatorContainer.getChildAt(i));

            if (i == selectedPosition) {
                indicator.setImageResource(R.mipmap.tutorial_nav_current);
            } else {
                indicator.setImageResource(R.mipmap.tutorial_nav);
            }
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    // Back is acted on only at key-down, and the event is still passed to the
                    // default handling.
                    moveTaskToBack(true);
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
