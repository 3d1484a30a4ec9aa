/*
 * Shows a full-screen menu as a start-edge drawer over a translucent background, and ends the
 * activity whenever that drawer finishes closing. onCreate sets up the drawer, binds every menu
 * row's icon, title, badge, spoken description and click handler, then fetches wallet info to fill
 * in the profile picture and nickname. onStart opens the drawer after the first layout pass. Most
 * row taps go through onClick, which applies a one-second double-tap guard, starts the chosen
 * screen and usually finishes the menu. The rate row is different: it keeps the menu open until
 * its dialog returns a result. An accordion row reveals the quick-menu and product-voice toggles,
 * and a refused RECORD_AUDIO request is carried through needsPermissionRefresh into a dialog on
 * the next resume.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zaltador.cokeon.R;

import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.Invitefriends.InviteFriendsActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.news.NoticeActivity;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;

import unnamed.ApiResponse;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import unnamed.BaseDialogFragment3;
import unnamed.ActivityHelper;
import unnamed.ImageLoader;
import unnamed.QuickMenuDialog;
import unnamed.RateDialogs;
import unnamed.TicketNavigator;
import unnamed.AppUtils;
import unnamed.TrackingEvent;
import unnamed.WalletInfoCache;
import com.bumptech.glide.request.RequestOptions;
import unnamed.HttpAsyncTask;
import unnamed.ApiCallback;

/**
 * Implements OnClickListener so the plain navigation rows can share one onClick switch. The close
 * button, background, accordion and toggle rows get their own method references instead.
 */
public class SlideMenuActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled asynchronously by loadUserProfile, either with the downloaded image or with the
     * no-image drawable.
     */
    public ImageView profileImage;
    public TextView profileText;
    /**
     * Every standard row reuses the child ids layoutDefaultImg and layoutDefaultText, so these
     * icon and title fields are looked up inside their own row view and not through the activity.
     */
    public TextView noticeTitle;
    public ImageView noticeIcon;
    public TextView settingTitle;
    public ImageView settingIcon;
    public TextView couponTitle;
    public ImageView couponIcon;
    public TextView inviteTitle;
    public ImageView inviteIcon;
    public TextView dataMigrationTitle;
    public ImageView dataMigrationIcon;
    public TextView evaluateTitle;
    public ImageView evaluateIcon;
    public TextView termsTitle;
    public ImageView termsIcon;
    public TextView privacyTitle;
    public ImageView privacyIcon;

    public TextView headerTitle;
    public TextView accessibilityTitle;
    /**
     * Rotated by onAccordionClick: 90 degrees while collapsed, -90 while expanded.
     */
    public ImageView accordionButtonIcon;
    public TextView quickMenuTitle;
    /**
     * Reflects the stored quick-menu setting. It is flipped by taps on the whole row
     * (onQuickMenuClick), not by its own change listener.
     */
    public Switch quickMenuSwitch;

    public TextView productVoiceTitle;
    /**
     * Checked at start-up only when the voice-control setting is on and RECORD_AUDIO is granted.
     */
    public Switch productVoiceSwitch;

    /**
     * Starts locked closed because of SlideMenuView's constructor. Any completed close ends the
     * activity through onDrawerClosed.
     */
    public SlideMenuView drawerView;
    /**
     * Translucent area beside the drawer. Its visibility follows the slide offset in initDrawer,
     * and tapping it closes the drawer.
     */
    public FrameLayout slideMenuBackground;

    public ImageView accessibilityIcon;

    public View accessibilityMenuItem;
    public View quickMenuItem;
    public View noticeMenuItem;
    public View settingMenuItem;
    public View couponMenuItem;
    public View inviteMenuItem;
    public View evaluateMenuItem;
    public View dataMigrationMenuItem;
    public View termsMenuItem;
    public View privacyMenuItem;

    public View productVoiceMenuItem;

    /**
     * One-second tap guard for onClick. It is set by the first accepted tap and cleared by
     * resetClickGuard through a delayed Handler post.
     */
    public boolean isClicking = false;
    /**
     * Starts false, so the first accordion tap expands the toggle rows.
     */
    public boolean isAccordionOpen = false;
    /**
     * Set by onRequestPermissionsResult when RECORD_AUDIO is still missing. onResume reads it,
     * shows the dialog once and clears it.
     */
    public boolean needsPermissionRefresh = false;

    /**
     * アクティビティが初めて生成されるときに呼ばれます。
     *
     * @param savedInstanceState リソース解放時の状態が格納されたデータ
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // スライドメニューの画面を表示
        setContentView(R.layout.activity_slide_menu);

        // ドロワーの初期化処理
        this.initDrawer();
        this.initMenuViews();
        // Must run after initMenuViews, because the response callback writes into profileImage and
        // profileText, which are only assigned there.
        this.loadUserProfile();
    }

    /**
     * Looks up each row and fills its icon, title, click handler and content description. Badge
     * rows and toggle rows pick their text from VmApp state read once here, so any change to that
     * state shows up only the next time the menu is created.
     */
    public final void initMenuViews(){
        // ヘッダの「閉じる」メニューボタン
        ImageView headerCloseButton = findViewById(R.id.headerCloseButton);
        headerCloseButton.setOnClickListener(this::onCloseButtonClick);
        // Gives the close button a delegate that marks the background as important for
        // accessibility once the button takes accessibility focus.
        setupAccessibilityDelegate(headerCloseButton);

        headerTitle = findViewById(R.id.headerMenuTitle);
        ViewCompat.setAccessibilityDelegate(headerTitle, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info){
                super.onInitializeAccessibilityNodeInfo(host, info);

                // treat the menu title as a heading
                info.setHeading(true);
            }
        });

        // プロフィール画像、名前
        profileImage = findViewById(R.id.layoutDefaultProfileImg);
        profileText = findViewById(R.id.layoutDefaultProfileText);
        // マイページオプションを表すためのリスナー設定
        findViewById(R.id.menuLayoutMyPage).setOnClickListener(this);

        // 新規会員ガイドのリスナー設定
        findViewById(R.id.layoutNewMemberGuide).setOnClickListener(this);
        // When the guide is already read, the badge is hidden with INVISIBLE, which keeps its
        // layout space. When it is unread, the accessibilityNotice text is appended so screen
        // readers announce the badge too.
        if (VmApp.getInstance().isNewMemberGuideRead()) {
            // 新規会員ガイド既読の場合、バッジを非表示にする
            findViewById(R.id.layoutNewMemberGuideBadge).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutNewMemberGuide)
                    .setContentDescription(getString(R.string.strMenuNewMemberGuide));
        } else {
            findViewById(R.id.layoutNewMemberGuideBadge).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutNewMemberGuide)
                    .setContentDescription(getString(R.string.strMenuNewMemberGuide) +
                            getString(R.string.accessibilityNotice));
        }

        // VMのつかい方・取引履歴オプションに対するリスナー設定
        findViewById(R.id.layoutUsageGuide).setOnClickListener(this);
        // VMのつかい方・取引履歴バッジ
        if (VmApp.getInstance().isUsageBadgeVisible()) {
            // Here the flag is a visibility flag, not a read flag, so true means badge shown plus
            // notice suffix. That is the opposite polarity of the guide check above.
            findViewById(R.id.layoutUsageBadge).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutUsageGuide)
                    .setContentDescription(getString(R.string.strMenuHowVmHistory) +
                            getString(R.string.accessibilityNotice));
        } else {
            findViewById(R.id.layoutUsageBadge).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutUsageGuide).setContentDescription(getString(R.string.strMenuHowVmHistory));
        }

        // ヘルプオプションをタブしたとき、ウェブヘルプのURLを表示
        findViewById(R.id.layoutHelp).setOnClickListener(this);


        // お知らせ
        noticeMenuItem = findViewById(R.id.menuLayoutNotice);
        // All standard rows share this activity as listener; onClick tells them apart by view id.
        noticeMenuItem.setOnClickListener(this);
        noticeIcon = noticeMenuItem.findViewById(R.id.layoutDefaultImg);
        noticeIcon.setImageResource(R.mipmap.menu_icon_info);
        noticeTitle = noticeMenuItem.findViewById(R.id.layoutDefaultText);
        noticeTitle.setText(getString(R.string.strMenuNotice));


        // 設定
        settingMenuItem = findViewById(R.id.menuLayoutApplicationSetting);
        settingMenuItem.setOnClickListener(this);
        settingIcon = settingMenuItem.findViewById(R.id.layoutDefaultImg);
        settingIcon.setImageResource(R.mipmap.menu_icon_setting);
        settingTitle = settingMenuItem.findViewById(R.id.layoutDefaultText);
        settingTitle.setText(getString(R.string.strMenuAppSetting));

        // クーポンコードの入力
        couponMenuItem = findViewById(R.id.menuLayoutInputCouponCode);
        couponMenuItem.setOnClickListener(this);
        couponIcon = couponMenuItem.findViewById(R.id.layoutDefaultImg);
        couponIcon.setImageResource(R.mipmap.menu_icon_coupon);
        couponTitle = couponMenuItem.findViewById(R.id.layoutDefaultText);
        couponTitle.setText(getString(R.string.strMenuInputCouponCode));

        // 友だち招待
        inviteMenuItem = findViewById(R.id.menuLayoutInvite);
        inviteMenuItem.setOnClickListener(this);
        inviteIcon = inviteMenuItem.findViewById(R.id.layoutDefaultImg);
        inviteIcon.setImageResource(R.mipmap.menu_icon_friends);
        inviteTitle = inviteMenuItem.findViewById(R.id.layoutDefaultText);
        inviteTitle.setText(getString(R.string.strMenuInvite));

        // 機種変復元
        dataMigrationMenuItem = findViewById(R.id.menuLayoutDataMigrationRestoration);
        dataMigrationMenuItem.setOnClickListener(this);
        dataMigrationIcon = dataMigrationMenuItem.findViewById(R.id.layoutDefaultImg);
        dataMigrationIcon.setImageResource(R.mipmap.menu_icon_data);
        dataMigrationTitle = dataMigrationMenuItem.findViewById(R.id.layoutDefaultText);
        dataMigrationTitle.setText(getString(R.string.strMenuDeviceChange));

        // アプリ評価
        evaluateMenuItem = findViewById(R.id.menuLayoutEvaluateCokeOn);
        evaluateMenuItem.setOnClickListener(this);
        evaluateIcon = evaluateMenuItem.findViewById(R.id.layoutDefaultImg);
        evaluateIcon.setImageResource(R.mipmap.menu_icon_rate);
        evaluateTitle = evaluateMenuItem.findViewById(R.id.layoutDefaultText);
        evaluateTitle.setText(getString(R.string.strMenuEvaluationCokeOn));

        // 利用規約
        termsMenuItem = findViewById(R.id.menuLayoutTermsOfService);
        termsMenuItem.setOnClickListener(this);
        termsIcon = termsMenuItem.findViewById(R.id.layoutDefaultImg);
        termsIcon.setImageResource(R.mipmap.menu_icon_term);
        termsTitle = termsMenuItem.findViewById(R.id.layoutDefaultText);
        termsTitle.setText(getString(R.string.strMenuUsePolicy));

        // プライバシーポリシー
        privacyMenuItem = findViewById(R.id.menuLayoutPrivacyPolicy);
        privacyMenuItem.setOnClickListener(this);
        privacyIcon = privacyMenuItem.findViewById(R.id.layoutDefaultImg);
        privacyIcon.setImageResource(R.mipmap.menu_icon_policy);
        privacyTitle = privacyMenuItem.findViewById(R.id.layoutDefaultText);
        privacyTitle.setText(getString(R.string.strMenuPrivacyPolicy));

        // 아코디언 메뉴
        accessibilityMenuItem = findViewById(R.id.menuLayoutAccessibility);
        accessibilityMenuItem.setOnClickListener(this);

        accessibilityIcon = accessibilityMenuItem.findViewById(R.id.layoutAccordionImg);
        accessibilityIcon.setImageResource(R.mipmap.menu_icon_accesibility);
        accessibilityTitle = accessibilityMenuItem.findViewById(R.id.layoutAccordionText);
        accessibilityTitle.setText(getString(R.string.strMenuAccessibilitySetting));

        accordionButtonIcon = accessibilityMenuItem.findViewById(R.id.accordionImgButton);
        accessibilityMenuItem.setContentDescription(getString(R.string.accessibilitySettingDescription));


        // クイックメニュー
        quickMenuItem = findViewById(R.id.menuLayoutQuickMenu);
        quickMenuTitle = quickMenuItem.findViewById(R.id.layoutToggleText);
        quickMenuTitle.setText(getString(R.string.strMenuUseQuickMenu));
        quickMenuSwitch = quickMenuItem.findViewById(R.id.layoutToggleSwitch);

        // The spoken description and the switch state come from the same getter, so they agree
        // when the menu opens. Only the row taps afterwards update them.
        if(VmApp.getInstance().isQuickMenuDialogNeeded()){
            quickMenuItem.setContentDescription(getString(R.string.quickMenuDescriptionON));
        } else {
            quickMenuItem.setContentDescription(getString(R.string.quickMenuDescriptionOFF));
        }
        quickMenuSwitch.setChecked(VmApp.getInstance().isQuickMenuDialogNeeded());
        // The row, not the switch, carries the listener. onQuickMenuClick flips the switch itself.
        quickMenuItem.setOnClickListener(this::onQuickMenuClick);

        // 상품음성 토글 스위치
        productVoiceMenuItem = findViewById(R.id.menuLayoutProductVoice);
        productVoiceTitle = productVoiceMenuItem.findViewById(R.id.layoutToggleText);
        productVoiceTitle.setText(getString(R.string.StrMenuProductVoice));
        productVoiceSwitch = productVoiceMenuItem.findViewById(R.id.layoutToggleSwitch);

        // 상품음성 설정이 켜져 있고 녹음 권한이 있으면 ON, 아니면 OFF
        boolean isVoiceAccessEnabled = VmApp.getInstance().isVoiceControl() && VmApp.hasRecordAudioPermission(VmApp.getAppContext());
        if(isVoiceAccessEnabled){
            productVoiceMenuItem.setContentDescription(getString(R.string.productVoiceDescriptionON));
        } else {
            productVoiceMenuItem.setContentDescription(getString(R.string.productVoiceDescriptionOFF));
        }
        productVoiceSwitch.setChecked(isVoiceAccessEnabled);


        productVoiceMenuItem.setOnClickListener(this::onProductVoiceClick);

        // Replaces the onClick listener set on this row earlier; the later call wins. Taps on the
        // accessibility row therefore go to onAccordionClick, not to the onClick switch.
        accessibilityMenuItem.setOnClickListener(this::onAccordionClick);
    }

    /**
     * Asks the wallet-info cache for the user's data. On success it fills the picture and
     * nickname; on failure it shows a dialog chosen by HTTP status.
     */
    private void loadUserProfile() {
        WalletInfoCache.Companion.getInstance().getWalletInfo(new ApiCallback(this, this) {

            @Override
            public void onResponse(int httpStatus, ApiResponse response) {
                // The map keys read below are "profileImageUrl" and "cokeOnNickname".
                Map<String, String> content = response.getMap();

                // プロフィール画像
                String profileImageUrl = content.get("profileImageUrl");
                // プロフィール画像のURLが設定されていない場合、デフォルト画像を表示する
                if (TextUtils.isEmpty(profileImageUrl)) {
                    profileImage.setImageResource(R.mipmap.menu_mypage_noimage);
                } else {
                    loadProfileImage(profileImageUrl);
                }

                // プロフィール名称
                String profileTextStr = content.get("cokeOnNickname");
                // プロフィール名称が設定されていない場合、プロフィール名称のTextViewのデフォルトテキストを表示する
                if (TextUtils.isEmpty(profileTextStr)) {
                    profileText.setText(getString(R.string.strRankingNoName));
                    profileText.setTextColor(getColor(R.color.neutral_gray60));
                    // The My Page row's spoken label is the accessibilityProfileImage text
                    // followed by the shown name, or by the no-name text when the nickname is
                    // empty.
                    findViewById(R.id.menuLayoutMyPage).setContentDescription(getString(R.string.accessibilityProfileImage) + getString(R.string.strRankingNoName));
                } else {
                    profileText.setText(profileTextStr);
                    profileText.setTextColor(getColor(R.color.black));
                    findViewById(R.id.menuLayoutMyPage).setContentDescription(getString(R.string.accessibilityProfileImage) + profileTextStr);
                }
            }

            @Override
            public void onError(int httpStatus, HttpAsyncTask error) {
                // Status 400 shows the account-error dialog with its link text. Status 500 shows
                // the connection-error dialog and passes 0 as the third argument. Any other status
                // falls back to ApiCallback's own error handling.
                if (httpStatus == 400) {
                    showAccountErrorDialog(R.string.strAccountErrorDialogTitle, R.string.strAccountErrorDialogMessage, R.string.strAccountErrorDialogLink);
                } else if (httpStatus == 500) {
                    showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
                } else {
                    super.onError(httpStatus, error);
                }
            }
        });
    }

    /**
     * スライドメニューのドロワーを初期化します。
     */
    public final void initDrawer() {

        // スライドメニュードロワーの参照取得、ドロワーイベントリスナーの設定
        drawerView = findViewById(R.id.slide_menu);
        // Drives both the background's visibility and the lock mode from drawer events, and ties
        // the end of a close to finishing the activity.
        drawerView.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Uses two thresholds, so offsets between 0.2 and 0.7 leave the visibility
                // unchanged. For example, while opening from 0 to 1 the background appears once
                // the offset passes 0.7. While closing from 1 it stays visible until the offset
                // drops below 0.2.
                if (slideOffset > 0.7) {
                    getSlideMenuBackground().setVisibility(View.VISIBLE);
                } else if (slideOffset < 0.2) {
                    getSlideMenuBackground().setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Unlocks once the drawer is fully open, so the user can also swipe it shut. Until
                // then the constructor's LOCK_MODE_LOCKED_CLOSED applies.
                getDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // Every finished close ends here, whether it came from the close button, the
                // background, a swipe or the quick-menu toggle. So the menu activity never
                // outlives its closed drawer.
                getDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                finish();
            }

            // Left empty; DrawerListener requires this method.
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // スライドメニューの半透明部分の参照取得、クリックリスナーの設定
        slideMenuBackground = findViewById(R.id.slide_menu_background);
        slideMenuBackground.setOnClickListener(this::onBackgroundClick);
    }

    /**
     * 「閉じる」ボタンをクリックした際のイベントハンドラです。
     *
     * @param v 「閉じる」ボタンのビューインスタンス
     */
    public final void onCloseButtonClick(View v) {

        // Does not finish directly. The finish happens in onDrawerClosed once the close animation
        // completes.
        drawerView.close();
    }

    /**
     * 快速菜单开关点击事件
     */

    public final void onQuickMenuClick(View v){

        // Sets the isShowQuickMenu flag, which this class itself never reads.
        isShowQuickMenu = true;

        // 현재 상태 취득
        boolean currentStatus = VmApp.getInstance().isQuickMenuDialogNeeded();

        // Switch UI 갱신
        quickMenuSwitch.setChecked(!currentStatus);

        //クイックメニューの新着メッセージを表示/非表示
        QuickMenuDialog.setQuickMenuSwitch(!currentStatus);

        // クイックメニュー表示状態を反転して保存
        VmApp.getInstance().setQuickMenuDialogNeeded(!currentStatus);

        // ドロワーを閉じる
        drawerView.close();
    }


    // 상품음성 토글 클릭 시 호출
    public final void onProductVoiceClick(View v){
        // 상품음성 설정이 켜져 있으면 OFF, 꺼져 있으면 ON
        if(VmApp.getInstance().isVoiceControl()){
            VmApp.getInstance().setVoiceControl(false);
            productVoiceSwitch.setChecked(false);
            productVoiceMenuItem.setContentDescription(getString(R.string.productVoiceDescriptionOFF));
        }else{
            // 녹음 권한 요청
            if(!VmApp.hasRecordAudioPermission(VmApp.getAppContext())){
                // Request code 5 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        5
                );
            }
            VmApp.getInstance().setVoiceControl(true);
            productVoiceSwitch.setChecked(true);
            productVoiceMenuItem.setContentDescription(getString(R.string.productVoiceDescriptionON));
        }
    }

    /**
     * Shows or hides the two toggle rows together. GONE removes their space from the layout, so
     * the rows below move up.
     */
    public final void onAccordionClick(View v) {
        if (isAccordionOpen) {
            accordionButtonIcon.setRotation(90);
            quickMenuItem.setVisibility(View.GONE);
            productVoiceMenuItem.setVisibility(View.GONE);
        } else {
            accordionButtonIcon.setRotation(-90);
            quickMenuItem.setVisibility(View.VISIBLE);
            productVoiceMenuItem.setVisibility(View.VISIBLE);
        }
        // The flag flips after the views are updated, so the branch above reads the state from
        // before this tap.
        isAccordionOpen = !isAccordionOpen;
    }

    /**
     * スライドメニューの半透明な部分をクリックした際のイベントハンドラです。
     *
     * @param v 半透明部分のインスタンス
     */
    public final void onBackgroundClick(View v) {

        drawerView.close();
    }

    /**
     * Calls overridePendingTransition(0, 0) after super.finish, which removes the window exit
     * animation; the drawer has already animated closed by then.
     */
    @Override
    public void finish() {

        super.finish();

        // 閉じるアニメーションの解除
        overridePendingTransition(0, 0);
    }

    /**
     * このアクティビティが開始されるたびに呼ばれます。
     */
    @Override
    public void onStart() {

        super.onStart();

        // 初期化してからドロワーを開く
        drawerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before opening, so later layout passes, such as the accordion expanding,
                // do not reopen the drawer.
                getDrawerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // ドロワーを開く
                getDrawerView().open();
            }
        });
    }

    /**
     * アクティビティが停止状態から再開されるときに呼ばれます。
     */
    @Override
    public void onRestart() {

        super.onRestart();
    }

    /**
     * このアクティビティ再開時に毎回呼ばれます。
     */
    @Override
    public void onResume() {
        super.onResume();

        // The same call is made with a different label in the privacy-policy branch of onClick,
        // just before the external view starts.
        VmApp.getInstance().attachDataStore(this, "メニュー");

        // 상품음성 권한 설정 여부 확인
        if (needsPermissionRefresh) {
            // The activity resumes after the system permission prompt closes, so a refusal
            // recorded in onRequestPermissionsResult is shown here. The flag is then cleared so
            // the dialog appears once per refusal.
            ActivityHelper.INSTANCE.showPermissionDeniedDialog(this);
            needsPermissionRefresh = false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the permission through VmApp instead of reading grantResults. The stored
        // voice-control setting stays on either way.
        if (requestCode == 5) {
            if (!VmApp.hasRecordAudioPermission(VmApp.getAppContext())) {
                needsPermissionRefresh = true;
            }
        }
    }

    /**
     * A tap starts the guard, records "menu" as the transition source, then in the switch either
     * builds an Intent, runs an action directly or does nothing. Afterwards it starts any Intent
     * and finishes unless a case cleared isFinish.
     */
    @Override
    public void onClick(View v) {

        // 連打制御対応のチェック
        if (isClicking) {
            return;
        }
        isClicking = true;
        new Handler().postDelayed(this::resetClickGuard, 1000);

        // 遷移元としてメニューを登録する
        VmApp.getInstance().setTransitionSource("menu");

        // Stays null for the coupon and rate cases and for the default case, which then start no
        // activity here.
        Intent intent = null;
        boolean isFinish = true;
        switch (v.getId()) {
            // 新規会員ガイドをタップしたとき、同オプションに対してリスナーが登録され、チュートリアルを表すウェブビューを呼び出す処理
            case R.id.layoutNewMemberGuide:
                intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // チュートリアルを表すウェブビューURL
                intent.putExtra("url", "https://app.vending.example/spn/app/guide/beginner.html");

                // 新規会員ガイドを既読にする
                VmApp.getInstance().setNewMemberGuideRead(true);

                AnalyticsTracker.logEvent(SlideMenuActivity.this, TrackingEvent.MENU_TAP_TUTORIAL);
                break;

            // VMのつかい方、取引履歴画面をタップしたとき、同オプションに対してリスナーが登録され、つかい方の履歴画面を呼び出す処理
            case R.id.layoutUsageGuide:
                intent = new Intent(VmApp.getAppContext(), UsageHistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // つかい方・取引履歴のバッジ表示を解除
                VmApp.getInstance().clearUsageBadge();
                break;

            // ヘルプ画面をタップしたとき、同オプションに対してリスナーが登録され、ヘルプ用のウェブページアドレスを呼び出す処理
            case R.id.layoutHelp:
                // Fills the appid and version query parameters through %s from VmApp's app id and
                // the version name.
                String helpWebviewUrlstr = String.format("https://app.vending.example/spn/app/help/?appid=%s&version=%s", VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
                intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
                intent.putExtra("url", helpWebviewUrlstr);
                // The title extra is an int resource id, not text.
                intent.putExtra("title", R.string.strTitleWebViewHelp);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            // マイページのオプションにリスナーを登録、マイページ画面を呼び出す処理
            case R.id.menuLayoutMyPage:
                intent = new Intent(VmApp.getAppContext(), MyPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            // お知らせをタップしたとき、同オプションに対してリスナーが登録され、お知らせ画面を呼び出す処理
            case R.id.menuLayoutNotice:
                intent = new Intent(VmApp.getAppContext(), NoticeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            // アプリの設定をタップしたとき、同オプションに対してリスナーが登録され、アプリ設定画面を呼び出す処理
            case R.id.menuLayoutApplicationSetting:
                intent = new Intent(VmApp.getAppContext(), AppSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            // クーポンコードの入力をタップしたとき、同オプションに対してリスナーが登録され、クーポンコードの入力画面を呼び出す処理
            case R.id.menuLayoutInputCouponCode:
                // クーポン入力画面を表示
                TicketNavigator.startCouponCampaign(SlideMenuActivity.this);
                // The coupon screen is started by TicketNavigator, so the Intent stays null, but
                // isFinish stays true and the menu still closes.
                break;

            // 友達招待をタップしたとき、同オプションに対してリスナーが登録され、招待画面を呼び出す処理
            case R.id.menuLayoutInvite:
                intent = new Intent(VmApp.getAppContext(), InviteFriendsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            // 機種変更復元をタップしたとき、同オプションに対してリスナーが登録され、機種変更復元画面を呼び出す処理
            case R.id.menuLayoutDataMigrationRestoration:
                intent = new Intent(VmApp.getAppContext(), DeviceChangeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            // アプリ評価をタップしたとき、同オプションに対してリスナーが登録され、評価ダイアログを表示する処理
            case R.id.menuLayoutEvaluateCokeOn:
                BaseDialogFragment3 dialog = RateDialogs.newInstance();
                dialog.setResultListener((prevDialog, result) -> onRateDialogResult(prevDialog, result));
                dialog.show(getFragmentManager(), RateDialogs.class.getSimpleName());
                // ダイアログの結果を受けてから閉じる
                isFinish = false;
                break;

            // 利用規約をタップしたとき、同オプションに対してリスナーが登録され、利用規約へ遷移する処理で、利用規約用のウェブページアドレスを呼び出す処理
            case R.id.menuLayoutTermsOfService:
                String termWebviewUrlstr = "https://app.vending.example/spn/app/term/";
                intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
                intent.putExtra("url", termWebviewUrlstr);
                intent.putExtra("title", R.string.titleTermsOfService);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;

            // プライバシーポリシーをタップしたとき、同オプションに対してリスナーが登録され、プライバシーポリシーへ遷移する処理
            case R.id.menuLayoutPrivacyPolicy:
                VmApp.getInstance().attachDataStore(this, "プライバシーポリシー");
                String privacyPolicyUrlstr = "https://www.beverage.example/jp/ja/legal/privacy-policy";
                // Opens the policy page through ACTION_VIEW with the parsed URI. This is the only
                // Intent here without FLAG_ACTIVITY_NEW_TASK.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrlstr));
                break;

            // Starts nothing and keeps the menu open. Since the accessibility row's listener is
            // replaced in initMenuViews, this case is reached only through other ids, and the
            // one-second guard still applies.
            case R.id.menuLayoutAccessibility:
            default:
                isFinish = false;
                break;

        }

        if (intent != null) {
            startActivity(intent);
        }

        if (isFinish) {
            finish();
        }
    }

    /**
     * 返回评价弹框结果后的处理
     */
    public final void onRateDialogResult(BaseDialogFragment3 dialog, int result) {

        // 드로어 잠금
        getDrawerView().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // 슬라이드 메뉴 닫기
        finish();
    }


    /**
     * 通過Accessibility Delegate監控焦點事件
     *
     * @param view 対象ビュー
     */
    public final void setupAccessibilityDelegate(View view) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }

            @Override
            public boolean performAccessibilityAction(@NonNull View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                    getSlideMenuBackground().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                // Still delegates to super, so the normal focus handling runs after the background
                // is marked.
                return super.performAccessibilityAction(host, action, args);
            }

            @Override
            public void sendAccessibilityEvent(@NonNull View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    getSlideMenuBackground().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                }
            }
        });
    }


    /**
     * プロフィール画像を表示するためのメソッドです。
     */
    public final void loadProfileImage(String pathUrl) {

        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop())
                .placeholder(R.mipmap.menu_mypage_noimage)
                .error(R.mipmap.menu_mypage_noimage);
        ImageLoader.loadImage(profileImage, options, pathUrl, this, getApplicationContext());
    }

    private SlideMenuView getDrawerView() {
        return drawerView;
    }

    private FrameLayout getSlideMenuBackground() {
        return this.slideMenuBackground;
    }

    /**
     * Posted by onClick with a 1000 ms delay.
     */
    public final void resetClickGuard() {
        // クリックを許可する
        isClicking = false;
    }
}
