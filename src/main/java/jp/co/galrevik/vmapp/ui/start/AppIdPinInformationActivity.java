/*
 * Shows a newly created user their app ID and PIN, which arrive as intent extras, and offers two
 * login routes that each ask for a birthday first. Tapping a login button records its view id and
 * reveals the matching birthday fragment. The fragment then calls back onBirthdaySelected or
 * hideSelectedBirthdayFragment, which use that recorded id to hide the right fragment. On a chosen
 * birthday they open either the LINE check screen or a web login page. The screen can also mail
 * the ID and PIN, or continue to home through callGetTrackerNewsApi.
 */
package jp.co.galrevik.vmapp.ui.start;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.support.LineCheckActivity;

import unnamed.AppLog;
import unnamed.BirthdayInputFragment;
import unnamed.CcpBirthdayFragmentFactory;

/**
 * 起動時に表示される新規ユーザー作成結果を案内するページ。
 */
public class AppIdPinInformationActivity extends BaseActivity  implements BirthdayInputFragment.BirthdayInputListener {

    /**
     * Set once from the intent in onCreate and read by showPinInformation on each start; null when
     * the extra is missing.
     */
    private String appId;
    private String pinCode;
    /**
     * View id of the last login button tapped. It is 0 until a button is tapped, and in that case
     * the birthday callbacks match no case and do nothing.
     */
    private int selectedLoginButtonId;
    /**
     * Containers for the two birthday fragments; they are looked up again on each
     * showPinInformation and toggled between VISIBLE and GONE.
     */
    private View birthdayInputFragmentView;
    private View birthdayInputCcpFragmentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_id_pin_information);
        setupHeaderMenu(VmHeaderLayout.LeftButton.NONE, "重要なお知らせ", VmHeaderLayout.RightButton.NONE);


        Intent intent = getIntent();
        appId = intent.getStringExtra("appId");
        pinCode = intent.getStringExtra("pinCode");

        // Drops the earlier start-up screens from the app's activity tracker, since this screen is
        // reached after them in the first-start flow.
        VmApp.activityTracker.remove(SplashActivity.class);
        VmApp.activityTracker.remove(FirstTimeStartupActivity.class);
        VmApp.activityTracker.remove(TutorialActivity.class);
        VmApp.activityTracker.remove(VideoPlayerActivity.class);
    }


    @Override
    public void onStart() {
        super.onStart();

        // Google Analytics
        VmApp app = VmApp.getInstance();
        app.attachDataStore("初回起動 重要なお知らせ案内");

        // This runs on every onStart. The birthday fragments are added only once; the listeners and
        // spans are set again.
        showPinInformation(appId, pinCode);
    }

    /**
     * Wires up the views each time it runs; the final parameters are captured by the mail button's
     * listener.
     */
    public void showPinInformation(final String appId, final String pinCode){
        birthdayInputFragmentView = findViewById(R.id.birthdayInputFragment);
        birthdayInputCcpFragmentView = findViewById(R.id.birthdayInputCCPFragment);

        // Only the first container is checked. Both fragments are added together in one
        // transaction on the first start and skipped afterwards.
        if (getFragmentManager().findFragmentById(R.id.birthdayInputFragment) == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.birthdayInputFragment, BirthdayInputFragment.newInstance());
            transaction.add(R.id.birthdayInputCCPFragment, CcpBirthdayFragmentFactory.newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
        }

        ImageButton lineLoginBtn = (ImageButton)findViewById(R.id.lineLoginButton);
        lineLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info("LINEログインボタンを選択");
                // Remembered so that onBirthdaySelected knows which route the chosen birthday is
                // for.
                selectedLoginButtonId = v.getId();
                birthdayInputFragmentView.setVisibility(View.VISIBLE);
                VmApp.getInstance().attachDataStore("生年月日の確認");
            }
        });

        ImageButton ccpLoginBtn = (ImageButton)findViewById(R.id.ccpLoginButton);
        ccpLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info("CCPログインボタンを選択");
                selectedLoginButtonId = v.getId();
                birthdayInputCcpFragmentView.setVisibility(View.VISIBLE);
            }
        });

        // ログイン注記の先頭1文字を小さめにする処理
        TextView loginNotice = (TextView)findViewById(R.id.appIdPinInformationLoginNotice);
        SpannableStringBuilder loginNoticeStr = new SpannableStringBuilder();
        loginNoticeStr.append(loginNotice.getText());
        // Styles only the first character (range 0 to 1) with VmNoticeStyle; the rest keeps the
        // TextView's own appearance.
        loginNoticeStr.setSpan(new TextAppearanceSpan(this, R.style.VmNoticeStyle),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginNotice.setText(loginNoticeStr);

        // パーク注記の先頭1文字を小さめにする処理
        TextView parkNotice = (TextView)findViewById(R.id.appIdPinInformationParkNotice);
        SpannableStringBuilder parkNoticeStr = new SpannableStringBuilder();
        parkNoticeStr.append(parkNotice.getText());
        parkNoticeStr.setSpan(new TextAppearanceSpan(this, R.style.VmNoticeStyle),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        parkNotice.setText(parkNoticeStr);

        // アプリID・PIN部分
        TextView appIdText = (TextView)findViewById(R.id.appIdPinInformationId);
        appIdText.setText(appId);
        TextView pinCodeText = (TextView)findViewById(R.id.appIdPinInformationPin);
        pinCodeText.setText(pinCode);

        // 注記部分：先頭1文字を小さめにする
        TextView noticeText = (TextView)findViewById(R.id.appIdPinInformationNotice);
        SpannableStringBuilder noticeStr = new SpannableStringBuilder();
        noticeStr.append(noticeText.getText());
        noticeStr.setSpan(new TextAppearanceSpan(this, R.style.VmNoticeStyle),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeText.setText(noticeStr);

        ImageButton infoMailBtn = (ImageButton)findViewById(R.id.appIdPinInformationMailBtn);
        infoMailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInfoMail(appId, pinCode);
            }
        });

        ImageButton infoNextBtn = (ImageButton)findViewById(R.id.appIdPinInformationNextBtn);
        infoNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToNextScreen();

            }
        });
    }

    /**
     * The new user is set up: home opens as on the first start.
     */
    private void proceedToNextScreen() {
        callGetTrackerNewsApi(true);
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps and leaves the
     * recipient empty. The body holds the ID and PIN on two lines separated by CRLF.
     */
    private void sendInfoMail(String appId, String pin){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Sample App アプリID・PIN");
        intent.putExtra(Intent.EXTRA_TEXT, "アプリID：" + appId + "\r\nPIN：" + pin);
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back sends the task to the background, as on the other first-start screens.
        return moveTaskToBackIfBackKeyDown(event);
    }

    @Override
    public void onBirthdaySelected(int year, int month, int day) {
        // Builds an eight-digit year-month-day string from the given numbers; for example, 1990,
        // 4, 7 gives 19900407.
        String birthday = String.format("%04d%02d%02d", year, month, day);
        AppLog.info("birthday=" + birthday);

        // Picks the route from the button tapped last, and hides the chosen fragment before the
        // next screen starts.
        switch (selectedLoginButtonId){
            case R.id.lineLoginButton:
                birthdayInputFragmentView.setVisibility(View.GONE);
                Intent intent = new Intent(getApplicationContext(), LineCheckActivity.class);
                intent.putExtra("birthday", birthday);
                intent.putExtra("screenName", "appTop");
                startActivity(intent);
                break;
            case R.id.ccpLoginButton:
                birthdayInputCcpFragmentView.setVisibility(View.GONE);
                VmApp app = VmApp.getInstance();
                // The web login route keeps the birthday on the app object, because only the URL
                // and title are passed to the web view.
                app.setBirthdayCcp(birthday);

                intent = new Intent(getApplicationContext(), WebViewActivity.class);
                // The login page is told the screen name appTop and an empty return URL through
                // its query string.
                intent.putExtra("url", String.format("https://secure-c.beverage.example/spn/vmapp/vm_login.html?appscnm=%s&appurl=%s", "appTop", ""));
                intent.putExtra("title", "サンプル会員 ログイン");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void hideSelectedBirthdayFragment() {
        // Hides only the fragment for the last tapped route; if no route has been chosen, nothing
        // changes.
        switch (selectedLoginButtonId){
            case R.id.lineLoginButton:
                birthdayInputFragmentView.setVisibility(View.GONE);
                break;
            case R.id.ccpLoginButton:
                birthdayInputCcpFragmentView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
