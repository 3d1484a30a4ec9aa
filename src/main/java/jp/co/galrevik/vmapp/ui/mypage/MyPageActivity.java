/*
 * Builds the my page screen: a header with a background image, nickname, profile photo and wallet
 * balance, and a three-tab pager of drink, special and olympic stamps. onCreate calls initViews,
 * which shows progress, wires every header button to onClick and starts three independent loads:
 * the background image, the account info (which may start a balance inquiry) and the stamp list,
 * which builds the pager and applies the intent's tabIndex and stampId extras. The account and
 * balance callbacks fill the userStatus, balanceText, walletUser and walletBalance fields, which
 * are read when the wallet link is tapped. markLoaded collects three completion flags before
 * showPage scrolls to the top and ends progress, and onRestart can run the whole initialisation
 * again.
 */
package jp.co.galrevik.vmapp.ui.mypage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.wallet.BalanceInquiryInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.challenge.fragment.TeamChallengeChallengingFragment;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.mypage.bean.GroupStampsBean;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageGroupStampBean;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileActivity;
import jp.co.galrevik.vmapp.ui.mypage.view.NonScrollViewPager;
import jp.co.galrevik.vmapp.ui.support.AppSettingActivity;
import jp.co.galrevik.vmapp.ui.support.DeviceChangeActivity;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.AppUtils;
import unnamed.BalanceInquiryApi;
import unnamed.BaseActivityTask;
import unnamed.DrinkStampsFragment;
import unnamed.ExecutorProvider;
import unnamed.FontUtil;
import unnamed.HttpAsyncTask;
import unnamed.ImageLoadTask;
import unnamed.JsonUtils;
import com.google.gson.Gson;
import unnamed.Logger2;
import unnamed.TabPagerAdapter;
import unnamed.MyPageOlympicFragment;
import unnamed.ApiResponse;
import unnamed.RoundedBitmapCropper;
import unnamed.SpecialStampFragment;
import unnamed.StampDetailDialogFragment;
import unnamed.StampDetailFragment;
import unnamed.StampsApi;
import unnamed.WalletInfoCache;
import unnamed.WalletUserStatus;

/**
 * A single listener serves every clickable header view, and onClick picks the action from the view
 * id.
 */
public class MyPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Status label and balance string that onClick passes to updateSecureData on a wallet tap. The
     * account callback sets them, and for statuses 2 and 3 the balance callback then overwrites
     * balanceText.
     */
    private String userStatus = "";
    private String balanceText = "-";
    /**
     * Values sent as the WALLET_USER and WALLET_BALANCE analytics parameters on a wallet tap; they
     * follow the same update path as the two fields above.
     */
    private String walletUser = "";
    private String walletBalance = "";

    /**
     * Its measured height is only valid after the first global layout, which is why the pager
     * height is computed inside the layout listener.
     */
    private LinearLayout topLayout;
    // 初回ロードフラグ
    private boolean profileLoadFlg = false;
    /**
     * Set by markLoaded for types 1 and 2. No shown code resets these flags, so once all three are
     * true every later markLoaded call runs showPage again.
     */
    private boolean balanceLoadFlg = false;
    private boolean getstampsLoadFlg = false;

    /**
     * Stays 0 until the first global layout after initViews, so calculateViewPagerHeight gives a
     * zero-height view if it runs earlier.
     */
    private int viewPagerHeight = 0;
    private MyPageViews headerViews;
    private LinearLayout loginLayout;
    private DisplayMetrics displayMetrics;
    private NonScrollViewPager viewPager;
    /**
     * Kept so that the listener from an earlier stamp load can be removed before a new one is
     * added.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The three fragments are held so the stamp error path can refresh their grids and
     * trackPageView can check that drinkStampsFragment is resumed.
     */
    private DrinkStampsFragment drinkStampsFragment;
    private SpecialStampFragment specialStampsFragment;
    private MyPageOlympicFragment olympicStampsFragment;

    /**
     * Click guard: true for one second after a handled click, so taps during that window are
     * dropped.
     */
    private boolean onClickFlg = false;

    // スタンプDeepLink有効/無効フラグ
    // スタンプのデータ取得に失敗している場合に、"スタンプID"による
    // 初期表示スタンプの設定を行わないように制御する。
    private boolean stampDeepLinkFlg = true;

    /**
     * displayMetrics must be captured before initViews, because the layout listener registered
     * there reads it through computeViewPagerHeight.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        displayMetrics = getResources().getDisplayMetrics();
        this.setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleMyPage),
                VmHeaderLayout.RightButton.NONE);
        initViews();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Always reports the drink-stamp label, even if another tab is showing; tab switches are
     * reported separately by trackPageView.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* GAトラッキング */
        VmApp.getInstance().attachDataStore(this, "マイページ（ドリンクスタンプ）");
    }

    /**
     * レイアウト初期化
     */
    private void initViews() {
        // プログレス表示開始
        showProgress();

        // マイページ初期化
        loginLayout = findViewById(R.id.loginLayout);
        // A new holder is made on each call; onRestart can call initViews again, which looks up
        // the same views and restarts all three loads.
        headerViews = new MyPageViews();

        // ログインアイコンのViewを取得
        headerViews.loginIcon = findViewById(R.id.textviewLoginIcon);

        // ログインレイアウトにクリックリスナーを登録
        loginLayout.setOnClickListener(this);

        // プロファイル背景
        headerViews.backgroundImage = findViewById(R.id.imageProfileBack);
        // プロファイル画像
        headerViews.profilePhoto = (ImageView) findViewById(R.id.imageProfilePhoto);

        // 鉛筆アイコン
        headerViews.editIcon = (ImageView) findViewById(R.id.imageEditIcon);

        // プロファイル画像編集ボタン
        findViewById(R.id.pressMypagePhoto).setOnClickListener(this);

        // WALLET画面への遷移リンク
        findViewById(R.id.btnWallet).setOnClickListener(this);

        // ヒストリー画面への遷移リンク
        findViewById(R.id.btnHistory).setOnClickListener(this);

        // デバイス変更画面への遷移リンク
        findViewById(R.id.btnDeviceChange).setOnClickListener(this);

        // アプリ設定画面への遷移リンク
        findViewById(R.id.btnSetting).setOnClickListener(this);

        // プロファイル画像編集ボタン
        headerViews.editIcon.setOnClickListener(this);

        // ニックネーム
        headerViews.nickNameText = findViewById(R.id.textMypageNickName);
        // Applies the regular font style to the stamp collection heading.
        FontUtil.apply((TextView) findViewById(R.id.stampCollection), FontUtil.FontStyle.REGULAR);

        // 座標取得
        topLayout = (LinearLayout) findViewById(R.id.myPagetopLayout);

        // イメージを設定
        loadBackgroundImage();

        /* ユーザ状態確認 */
        loadAccountInfo();

        // スタンプ情報取得
        loadStamps();

        // 座標取得
        ViewTreeObserver vto = topLayout.getViewTreeObserver();
        // Runs once layout has measured the views, so the heights it reads are real. It removes
        // itself on the first call, so the height is computed once for each initViews call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                
                // viewPager高さ設定
                viewPagerHeight = computeViewPagerHeight();

            }
        });

    }

    /**
     * The top of the window's visible display frame is the space taken by the status bar above the
     * content.
     */
    public int getStatusBarHeight() {

        Rect rectangle = new Rect();
        Window window = getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Screen height minus top layout, header and status bar, plus the soft navigation bar height.
     * For example 1920 − 600 − 150 − 75 + 126 = 1221 pixels. Both findViewById results must
     * already be measured, or their heights count as 0.
     */
    public int computeViewPagerHeight() {
        return displayMetrics.heightPixels - findViewById(R.id.myPagetopLayout).getMeasuredHeight()
                - findViewById(R.id.vmHeader).getMeasuredHeight() - getStatusBarHeight()
                + getNavigationBarHeight(getApplicationContext());
    }

    public int getViewPagerHeight() {
        return viewPagerHeight;
    }

    /**
     * viewpagerの高さ
     */
    public void calculateViewPagerHeight(View view) {
        // Replaces the view's layout params with new RelativeLayout params of full width and
        // viewPagerHeight, so any earlier params of that view, such as margins or rules, are not
        // kept.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, viewPagerHeight);
        view.setLayoutParams(layoutParams);
    }

    /**
     * A device counts as having soft navigation only when it has neither a permanent menu key nor
     * a hardware back key.
     */
    public boolean hasSoftNavigation(Context context) {

        return ((!ViewConfiguration.get(context).hasPermanentMenuKey()) && (!KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK)));
    }

    /**
     * Returns 0 unless soft navigation is present and the system navigation_bar_height dimen
     * resolves.
     */
    public int getNavigationBarHeight(Context context) {
        int result = 0;
        if (hasSoftNavigation(context)) {
            Resources resources = context.getResources();

            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is not found, so result stays 0 in that
            // case.
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * 画面の最後完了を判断するメソッド
     */
    public void markLoaded(int type) {
        // Types 0, 1 and 2 mark profile, balance and stamps as done; any other value sets no flag
        // but still runs the all-done check.
        switch (type) {
            case 0:
                profileLoadFlg = true;
                break;
            case 1:
                balanceLoadFlg = true;
                break;
            case 2:
                getstampsLoadFlg = true;
                break;
        }
        // The page is only revealed once all three loads have reported in, in any order.
        if (profileLoadFlg && balanceLoadFlg && getstampsLoadFlg) {
            showPage();
        }
    }

    /**
     * 完了画面の設定
     */
    public void showPage() {
        // スクロールビュー要素取得
        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
        // Reset to the top because the stamp pager may have changed the content height while
        // hidden behind the progress display.
        scrollview.setScrollY(0);
        // プログレス解放
        finishProgress();
    }

    /**
     * アカウント情報取得
     */
    private void loadAccountInfo() {
        // The callback runs on the activity through BaseActivityTask; the same response drives
        // login state, profile and balance display.
        WalletInfoCache.Companion.getInstance().getWalletInfo(new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int retCode, ApiResponse response) {
                // appId and the AES-decrypted pinCode are stored in VmApp before anything else,
                // since the later balance inquiry may depend on them.
                Map<String, String> map = response.getMap();

                // WalletのappIdとappPinを設定
                VmApp.getInstance().setAppId(map.get("appId"));
                // pinCodeからappPinを設定
                VmApp.getInstance().setAppPin(AppUtils.decryptAes(map.get("pinCode")));

                // thirdPartyInfoによるログイン状態を確認
                String thirdPartyInfo = map.get("thirdPartyInfo");
                // The user counts as logged in only when thirdPartyInfo is present and its
                // thirdPartyType is not empty; then the raw JSON is stored as login data and the
                // login button is hidden. Otherwise the login data is cleared and the button is
                // shown.
                if ( !TextUtils.isEmpty(thirdPartyInfo)) {
                    String type = JsonUtils.getString(thirdPartyInfo, "thirdPartyType");
                    if (type.isEmpty()) {
                        // ログインしていないため、ログインボタン表示
                        loginLayout.setVisibility(View.VISIBLE);
                        // ログイン状態：ログインしてない
                        VmApp.getInstance().setLoginData(null);
                    } else {
                        // ログインボタン非表示
                        loginLayout.setVisibility(View.GONE);
                        VmApp.getInstance().setLoginData(thirdPartyInfo);

                    }
                } else {
                    // ログインしていないため、ログインボタン表示
                    loginLayout.setVisibility(View.VISIBLE);
                    // ログイン状態：ログインしてない
                    VmApp.getInstance().setLoginData(null);
                }

                // Nickname and profile photo come from the same map.
                applyProfile(map);

                // A missing walletUserStatus is treated as "0"; a value that is not a number makes
                // Integer.parseInt throw NumberFormatException. Statuses outside 0 to 3 match no
                // branch and leave the balance views and tracking fields unchanged.
                int status = Integer.parseInt(map.get("walletUserStatus") == null ? "0" : map.get("walletUserStatus"));
                ImageView imageHint = (ImageView) findViewById(R.id.mypageHintImageId);
                // Status 0 shows a balance of 0, while status 1 shows "-"; in both cases no
                // balance inquiry is made.
                if (status == 0) {
                    // 未ログイン
                    imageHint.setVisibility(View.GONE);
                    // カード残高を表示させる
                    setBalanceSpans(getString(R.string.walletBalanceText), "0",
                            getString(R.string.walletBalanceUnitText));

                    userStatus = "notloggedin";
                    balanceText = "-";

                    walletUser = WalletUserStatus.NOT_LOGGED_IN.getValue();
                    walletBalance = "-";

                } else if (status == 1) {
                    // プレゲストユーザ
                    imageHint.setVisibility(View.GONE);

                    // カード残高を表示させる
                    setBalanceSpans(getString(R.string.walletBalanceText), "-",
                            getString(R.string.walletBalanceUnitText));

                    // GAトラッキングのための設定
                    userStatus = "pre_guestuser";
                    balanceText = "-";

                    walletUser = WalletUserStatus.PRE_GUEST_USER.getValue();
                    walletBalance = "-";

                } else if (status == 2) {
                    // ゲストユーザ
                    // GAトラッキングのための設定
                    userStatus = "guestuser";

                    // Guest users and users (status 3) both go on to the balance inquiry, which
                    // sets the balance display and the balance tracking fields.
                    walletUser = WalletUserStatus.GUEST_USER.getValue();

                    // 残高取得
                    loadWalletBalance();
                } else if (status == 3) {
                    // ユーザ
                    // GAトラッキングのための設定
                    userStatus = "user";

                    walletUser = WalletUserStatus.USER.getValue();

                    // 残高取得
                    loadWalletBalance();
                }

            }

            @Override
            public void onError(int ret, HttpAsyncTask response) {
                // 400 opens the account error dialog with a link and 500 opens the connection
                // error dialog with 0 in place of a link; every other code gets the base class
                // handling.
                if (ret == 400) {
                    showAccountErrorDialog(R.string.strAccountErrorDialogTitle,
                            R.string.strAccountErrorDialogMessage,
                            R.string.strAccountErrorDialogLink);
                } else if (ret == 500) {
                    showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle,
                            R.string.strAccountConnectErrorDialogMessage, 0);
                } else {
                    super.onError(ret, response);
                }
            }
        });
    }

    /**
     * マイページの背景ロード
     */
    private void loadBackgroundImage() {

        // The cached bitmap is looked up by category and URL; only on a miss is an async load
        // started.
        VmApp app = VmApp.getInstance();
        Bitmap bitmap = app.getImageCache(ImageCache.CacheCategory.MY_PAGE_PROFILE_BACK_IMAGE,
                "https://contents.app.example/images/mypage/mypage_bg.png");

        if (bitmap == null) {
            final String url = "https://contents.app.example/images/mypage/mypage_bg.png";
            // A null result leaves the background view as it was.
            new ImageLoadTask(ImageCache.CacheCategory.MY_PAGE_PROFILE_BACK_IMAGE, null) {
                @Override
                public void onPostExecute(Bitmap result) {
                    if (result != null) {
                        headerViews.backgroundImage.setImageBitmap(result);
                    }
                }
            }.executeOnExecutor(ExecutorProvider.getExecutor(), url);
        } else {
            headerViews.backgroundImage.setImageBitmap(bitmap);
        }

    }

    /**
     * Fills the nickname and profile photo from the account map; a missing nickname becomes blank
     * text.
     */
    private void applyProfile(Map<String, String> data) {
        // Nickname
        String nickName = data.get("cokeOnNickname");
        if (null == nickName) {
            nickName = "";
        }

        headerViews.nickNameText.setText(nickName);

        // プロファイル画像の取り込み
        final String picUrl = data.get("profileImageUrl");
        final String url = picUrl;
        // With no URL the bundled silhouette is set at once; otherwise loading is posted to the
        // photo view.
        if (null == picUrl || picUrl.equals("")) {
            // 画像が返ってこなかった場合
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.coke_on_silhouette);
            setProfilePhoto(bitmap);
        } else {

            // Posting defers loading until the view has been laid out, because loadProfilePhoto
            // sizes its placeholder from the view's width and height.
            headerViews.profilePhoto.post(() -> loadProfilePhoto(url));
        }
    }

    /**
     * ウオレットバランスの設定
     */
    private void loadWalletBalance() {

        // Asks for the wallet balance and turns the reply into the three balance texts, the hint
        // icon and the tracking fields.
        BalanceInquiryApi api = new BalanceInquiryApi();
        api.request(BalanceInquiryApi.INQUIRY_TYPE, new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int responseCode, ApiResponse response) {
                Logger2.log("onResponse");

                try {
                    BalanceInquiryInfo info;
                    Gson jsonParser = new Gson();
                    // The raw response body is parsed into BalanceInquiryInfo with Gson.
                    info = jsonParser.fromJson(response.getBody(), BalanceInquiryInfo.class);

                    ImageView imageHint = (ImageView) findViewById(R.id.mypageHintImageId);

                    // Result 0 shows the formatted total, 1 shows the needs-check text with the
                    // hint icon, and any other result shows "-".
                    if (info.getResult() == 0) {
                        // ウォレットバランス取得成功
                        // ヒントアイコン非表示
                        imageHint.setVisibility(View.GONE);

                        // カード残高表示
                        DecimalFormat df = new DecimalFormat("#,###");
                        // Groups thousands with commas, so a valueTotal of 12345 is shown as
                        // "12,345".
                        String walletBalanceText = df.format(info.getValueTotal());
                        setBalanceSpans(getString(R.string.walletBalanceText), walletBalanceText,
                                getString(R.string.walletBalanceUnitText));

                        // GAトラッキングのため、残高情報を設定
                        balanceText = Integer.toString(info.getValueTotal());

                        // The tracking value is the plain integer without separators, for example
                        // "12345".
                        walletBalance = Integer.toString(info.getValueTotal());

                    } else if (info.getResult() == 1) {
                        // 要確認の場合
                        // ヒントアイコン表示
                        imageHint.setVisibility(View.VISIBLE);
                        // カード残高を表示させる
                        setBalanceSpans("", "", getString(R.string.walletNeedCheckText));

                        // GAトラッキングのための設定
                        balanceText = "-";

                        walletBalance = "-";

                    } else {
                        // その他の場合
                        // ヒントアイコン非表示
                        imageHint.setVisibility(View.GONE);
                        // カード残高を表示させる
                        setBalanceSpans(getString(R.string.walletBalanceText), "-",
                                getString(R.string.walletBalanceUnitText));

                        // GAトラッキングのための設定
                        balanceText = "-";

                        walletBalance = "-";

                    }

                } catch (Exception e) {
                    // Any exception in the block above is only logged, so the balance views and
                    // tracking fields keep what they held before.
                    Logger2.log("requestRemoveTeamMember json parse Exception");
                }

            }

            // A failed inquiry shows "-" and hides the hint, the same as the "other result"
            // branch.
            @Override
            public void onError(int responseCode, HttpAsyncTask response) {
                // ウォレットバランス取得エラー
                Logger2.log("onError");
                // ヒントアイコン非表示
                ImageView imageHint = (ImageView) findViewById(R.id.mypageHintImageId);
                imageHint.setVisibility(View.GONE);
                // カード残高を表示させる
                setBalanceSpans(getString(R.string.walletBalanceText), "-",
                        getString(R.string.walletBalanceUnitText));

                // GAトラッキングのための設定
                balanceText = "-";

                walletBalance = "-";

            }

            // Only wallet maintenance is handled here, by showing the maintenance text; other
            // maintenance types go to the base class.
            @Override
            public void onMaintenance(MaintenanceType type) {
                Logger2.log("onMaintenance");
                // ウォレットメンテナンスの場合の処理
                if (type == MaintenanceType.WALLET) {
                    // ヒントアイコン非表示
                    ImageView imageHint = (ImageView) findViewById(R.id.mypageHintImageId);
                    imageHint.setVisibility(View.GONE);
                    // カード残高を表示させる
                    setBalanceSpans("", "", getString(R.string.walletMaintenanceText));

                    // GAトラッキングのための設定
                    balanceText = "-";
                    walletBalance = "-";
                } else {
                    super.onMaintenance(type);
                }
            }
        });
    }

    /**
     * Writes the three parts of the balance line into their own TextViews, each set in the Oswald
     * typeface. An empty part gives a zero-length span over empty text.
     */
    private void setBalanceSpans(String start, String middle, String end) {
        // ウォレット残高
        TextView mypageBalanceStartTextId = (TextView) findViewById(R.id.mypageBalanceStartTextId);
        TextView mypageBalanceMiddleTextId = (TextView) findViewById(R.id.mypageBalanceMiddleTextId);
        TextView mypageBalanceEndTextId = (TextView) findViewById(R.id.mypageBalanceEndTextId);

        // フォントの設定
        SpannableString startSpan = new SpannableString(start);
        SpannableString middleSpan = new SpannableString(middle);
        SpannableString endSpan = new SpannableString(end);

        // The typeface is loaded from assets again on each call.
        Typeface type = Typeface.createFromAsset(getAssets(), "Oswald-Regular.ttf");

        startSpan.setSpan(new TeamChallengeChallengingFragment.CustomTypefaceSpan("", type), 0,
                start.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        middleSpan.setSpan(new TeamChallengeChallengingFragment.CustomTypefaceSpan("", type), 0,
                middle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        endSpan.setSpan(new TeamChallengeChallengingFragment.CustomTypefaceSpan("", type), 0,
                end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mypageBalanceStartTextId.setText(startSpan);
        mypageBalanceMiddleTextId.setText(middleSpan);
        mypageBalanceEndTextId.setText(endSpan);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Intent intent = null;
        // Drops the click while the guard is set, then sets it and clears it one second later on
        // the main thread's Handler.
        if (onClickFlg) {
            return;
        }
        onClickFlg = true;
        (new Handler()).postDelayed(() -> onClickFlg = false, 1000);

        switch (viewId) {
            // No break here, so a tap on the photo falls through and opens the profile editor like
            // the pencil icon.
            case R.id.pressMypagePhoto:
                // プロファイル編集画面遷移
            case R.id.imageEditIcon:
                // プロファイル編集画面遷移
                intent = new Intent(this, ProfileActivity.class);
                break;
            case R.id.loginLayout:
                // The login event label and the screenName extra tell LoginActivity this screen
                // started it.
                VmApp.getInstance().setGaLoginEventLabel("mypage");
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("screenName","myPage");
                break;
            // The wallet link does not set intent; it logs, sends the analytics event and calls
            // showWalletTop instead.
            case R.id.btnWallet:

                // ロギング（マイページ）
                VmApp.getInstance().updateSecureData("mypage-wallet-tap", userStatus, balanceText);

                // GAトラッキング
                Map<AnalyticsParam, String> map = new HashMap<AnalyticsParam, String>();
                map.put(AnalyticsParam.WALLET_USER, walletUser);
                map.put(AnalyticsParam.WALLET_BALANCE, walletBalance);
                // GoogleAnalyticsイベント送信 (マイページ→ウォレットリンクタップ)
                AnalyticsTracker.sendEvent(this, AnalyticsEvent.MYPAGE_TAP_WALLETLINK, map);

                // ウォレットトップ表示
                showWalletTop(null);

                break;
            case R.id.btnHistory:
                // ヒストリー画面
                intent = new Intent(this, UsageHistoryActivity.class);

                break;

            case R.id.btnDeviceChange:
                // デバイス変更画面
                intent = new Intent(this, DeviceChangeActivity.class);

                break;

            case R.id.btnSetting:
                // アプリ設定画面
                intent = new Intent(this, AppSettingActivity.class);

                break;

        }
        // Cases that leave intent null, and ids not listed in the switch, start no activity.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * プロファイルロード
     */
    private void loadProfilePhoto(String url) {
        // ロード中は白画像を仮設定
        Bitmap bitmap = Bitmap.createBitmap(headerViews.profilePhoto.getWidth(),
                headerViews.profilePhoto.getHeight(), Bitmap.Config.ARGB_8888);
        // A white placeholder the size of the photo view is shown while loading.
        // Bitmap.createBitmap throws if the width or height is 0, so this must run after layout,
        // which is why it is reached through a post.
        bitmap.eraseColor(Color.WHITE);
        setProfilePhoto(bitmap);

        // イメージロード
        VmApp app = VmApp.getInstance();
        // A cache hit is applied directly; on a miss ProfilePhotoTask loads the image and passes
        // it back through setProfilePhoto.
        Bitmap cachedBitmap = app.getImageCache(ImageCache.CacheCategory.PROFILE_PHOTO, url);
        if (null == cachedBitmap) {
            new ProfilePhotoTask(this, ImageCache.CacheCategory.PROFILE_PHOTO, null).executeOnExecutor(ExecutorProvider.getExecutor(), url);
        } else {
            setProfilePhoto(cachedBitmap);
        }
    }

    /**
     * プロファイルセット
     */
    public void setProfilePhoto(final Bitmap bitmap) {
        // イメージセットはUIスレッドでする
        if (null != bitmap) {
            // Null bitmaps are ignored. Posting to the view lets this be called from any thread
            // and runs the crop after layout.
            headerViews.profilePhoto.post(() -> applyProfilePhoto(bitmap));
        }
    }

    private void applyProfilePhoto(Bitmap bitmap) {
        // The crop rectangle is the view's current size, so the rounded result matches the
        // displayed area.
        Rect roundRect = new Rect(0, 0, headerViews.profilePhoto.getWidth(),
                headerViews.profilePhoto.getHeight());
        RoundedBitmapCropper cropper = new RoundedBitmapCropper(bitmap, roundRect);
        cropper.process();
        Bitmap rounded = cropper.getResult();
        headerViews.profilePhoto.setImageBitmap(rounded);
        // The edit icon is only shown once some photo, even the placeholder, has been applied.
        headerViews.editIcon.setVisibility(View.VISIBLE);

    }

    @Override
    public void onRestart() {
        // When VmApp reports the badge as seen, the whole page is rebuilt, including all three
        // loads.
        super.onRestart();
        // 状態に応じて画面を再初期化
        if (VmApp.getInstance().isBadgeSeen()) {
            initViews();
        }
    }

    private void loadStamps() {
        // Loads the stamp data and builds the three stamp tabs from it, applying the tabIndex and
        // stampId deep-link extras from the intent.
        StampsApi api = new StampsApi();
        api.loadStamps(
                new BaseActivityTask(MyPageActivity.this, this) {
                    @Override
                    public void onResponse(int responseCode, ApiResponse response) {
                        // The response body is parsed into one MyPageGroupStampBean that feeds all
                        // three tabs.
                        String responseData = response.getBody();
                        MyPageGroupStampBean bean = new Gson().fromJson(responseData, MyPageGroupStampBean.class);

                        // Both extras are read from the intent that started the activity, so the
                        // same deep link is applied again if the page is rebuilt.
                        dispatchStamps(bean, getIntent().getStringExtra("tabIndex"), getIntent().getStringExtra("stampId"));
                    }

                    private void dispatchStamps(MyPageGroupStampBean bean, String tabIndex, String stampId) {
                        // オリンピックタブのみ、スペシャルスタンプデータから抽出
                        ArrayList<GroupStampsBean> olympicTabList = new ArrayList<>();

                        // Only special stamp groups with group type 3 go to the olympic tab list.
                        for (int i = 0; i < bean.getSpecialStamps().size(); i++) {
                            if (bean.getSpecialStamps().get(i).getGroupType() == 3) {
                                olympicTabList.add(bean.getSpecialStamps().get(i));
                            }
                        }

                        // Set true here so the deep-link stamp is looked up in the freshly loaded
                        // data.
                        stampDeepLinkFlg = true;
                        showStampDetails(bean, tabIndex, stampId, olympicTabList);
                    }

                    /* スタンプタブ設定（DeepLink指定スタンプ反映） */
                    private void showStampDetails(MyPageGroupStampBean bean, String tabIndex, String stampId, Serializable olympicTabList) {

                        // スタンプ
                        Bundle stampBundle3 = new Bundle();

                        /* オリンピックリスト */
                        stampBundle3.putSerializable("olympicList", olympicTabList);

                        // The drink and special tabs receive the same whole bean under different
                        // keys, and each fragment takes what it needs from it.
                        Bundle stampBundle1 = new Bundle();
                        stampBundle1.putSerializable("drinkList", bean);

                        Bundle stampBundle2 = new Bundle();
                        stampBundle2.putSerializable("specialList", bean);

                        /* 押したタブのdrinkStampBean specialStampBean情報設定 */
                        stampBundle1.putSerializable("drinkStampBean", null);
                        // The stamp-bean keys default to null, meaning no stamp detail is opened
                        // on that tab.
                        stampBundle2.putSerializable("specialStampBean", null);
                        stampBundle3.putSerializable("olympicStampBean", null);

                        // A stampId without a tabIndex matches no tab, so no stamp detail opens.
                        if(stampDeepLinkFlg){
                            // 押したタブのdrinkStampBean specialStampBean情報設定
                            if (!TextUtils.isEmpty(stampId) && "0".equals(tabIndex)) {
                                // Tab 0 first searches brand stamps and stops at the first id
                                // match.
                                for (int j = 0; j < bean.getBrandStamps().size(); j++) {
                                    if (stampId.equals(String.valueOf(bean.getBrandStamps().get(j).getId()))) {
                                        stampBundle1.putSerializable("drinkStampBean", bean.getBrandStamps().get(j));
                                        break;
                                    }
                                }

                                // The special stamp groups are then searched too. The inner break
                                // only ends the current group, so a match here replaces a brand
                                // match, and a match in a later group replaces an earlier one.
                                for (int i = 0; i < bean.getSpecialStamps().size(); i++) {
                                    for (int j = 0; j < bean.getSpecialStamps().get(i).getGroupList().size(); j++) {
                                        if (stampId.equals(String.valueOf(bean.getSpecialStamps().get(i).getGroupList().get(j).getId()))) {
                                            stampBundle1.putSerializable("drinkStampBean", bean.getSpecialStamps().get(i).getGroupList().get(j));
                                            break;
                                        }
                                    }
                                }

                            } else if (!TextUtils.isEmpty(stampId) && String.valueOf(1).equals(tabIndex)) {
                                // Tab 1 searches every special group without breaking, so the last
                                // matching stamp wins.
                                for (int i = 0; i < bean.getSpecialStamps().size(); i++) {
                                    for (int j = 0; j < bean.getSpecialStamps().get(i).getGroupList().size(); j++) {
                                        if (stampId.equals(String.valueOf(bean.getSpecialStamps().get(i).getGroupList().get(j).getId()))) {
                                            stampBundle2.putSerializable("specialStampBean", bean.getSpecialStamps().get(i).getGroupList().get(j));
                                        }
                                    }
                                }

                            } else if (!TextUtils.isEmpty(stampId) && String.valueOf(2).equals(tabIndex)) {
                                // Tab 2 searches all special groups, not only the group type 3
                                // olympic list, and the last match wins.
                                for (int i = 0; i < bean.getSpecialStamps().size(); i++) {
                                    for (int j = 0; j < bean.getSpecialStamps().get(i).getGroupList().size(); j++) {
                                        if (stampId.equals(String.valueOf(bean.getSpecialStamps().get(i).getGroupList().get(j).getId()))) {
                                            stampBundle3.putSerializable("olympicStampBean", bean.getSpecialStamps().get(i).getGroupList().get(j));
                                        }
                                    }
                                }
                            }
                        }

                        // ViewPager取得
                        viewPager = findViewById(R.id.viewPager);
                        // A limit of 3 keeps all three stamp pages alive when switching tabs.
                        viewPager
                                .setOffscreenPageLimit(3); // オフスクリーンページ数設定
                        // Fragment設定
                        drinkStampsFragment = new DrinkStampsFragment();
                        specialStampsFragment = new SpecialStampFragment();
                        olympicStampsFragment = new MyPageOlympicFragment();
                        drinkStampsFragment.setArguments(stampBundle1);
                        olympicStampsFragment.setArguments(stampBundle3);
                        specialStampsFragment.setArguments(stampBundle2);
                        // ページャーフラグメントリスト設定
                        List<Fragment> fragments = new ArrayList<Fragment>();
                        // List order fixes the tab positions: 0 drink, 1 special, 2 olympic,
                        // matching the tabIndex values checked above.
                        fragments.add(drinkStampsFragment);
                        fragments.add(specialStampsFragment);
                        fragments.add(olympicStampsFragment);

                        // ビューページャーのアダプターをセット
                        TabPagerAdapter myPageFragmentAdapter = new TabPagerAdapter(
                                getSupportFragmentManager(), fragments);
                        // A new adapter is made on each load, so a rebuilt page gets fresh
                        // fragments.
                        viewPager.setAdapter(myPageFragmentAdapter);

                        // setupWithViewPager creates one tab per adapter page, so getTabAt(0) to
                        // (2) are expected to exist; the null checks cover a shorter list.
                        TabLayout tabLayout = findViewById(R.id.category);
                        // ViewPager とTabLayoutを連動
                        tabLayout.setupWithViewPager(viewPager);

                        // タブのカスタムビュー設定
                        Context con = getApplicationContext();
                        // Each tab uses the tab_mypage layout with its title and the TabLayout's
                        // own text colours, so the custom view still follows the selected state.
                        TabLayout.Tab oneTab = tabLayout.getTabAt(0);
                        if (oneTab != null) {
                            View layoutOne = View.inflate(con, R.layout.tab_mypage, null);
                            TextView tabTextOne = layoutOne.findViewById(R.id.tabText);
                            tabTextOne.setText(R.string.mypage_drink_title);
                            tabTextOne.setTextColor(tabLayout.getTabTextColors());
                            oneTab.setCustomView(layoutOne);
                        }
                        TabLayout.Tab twoTab = tabLayout.getTabAt(1);
                        if (twoTab != null) {
                            View layoutTwo = View.inflate(con, R.layout.tab_mypage, null);
                            TextView tabTextTwo = layoutTwo.findViewById(R.id.tabText);
                            tabTextTwo.setText(R.string.mypage_special_title);
                            tabTextTwo.setTextColor(tabLayout.getTabTextColors());
                            twoTab.setCustomView(layoutTwo);
                        }
                        TabLayout.Tab threeTab = tabLayout.getTabAt(2);
                        if (threeTab != null) {
                            View layoutThree = View.inflate(con, R.layout.tab_mypage, null);
                            TextView tabTextThree = layoutThree.findViewById(R.id.tabText);
                            tabTextThree.setText(R.string.mypage_olympic_title);
                            tabTextThree.setTextColor(tabLayout.getTabTextColors());
                            threeTab.setCustomView(layoutThree);
                        }

                        // 対象となるタブ指定(deeplinkによる表示,通常)
                        String tabIndexExtra = getIntent().getStringExtra("tabIndex");
                        if (!TextUtils.isEmpty(tabIndexExtra)) {
                            // A non-numeric extra makes Integer.parseInt throw. Numbers other than
                            // 0, 1 and 2 skip both setCurrentItem and updateLayoutHeight.
                            int registerIndex = Integer.parseInt(tabIndexExtra);

                            if (registerIndex == 1) {
                                viewPager.setCurrentItem(1);
                                viewPager.updateLayoutHeight(1);

                            } else if (registerIndex == 0) {
                                viewPager.setCurrentItem(0);
                                viewPager.updateLayoutHeight(0);
                            } else if (registerIndex == 2) {
                                viewPager.setCurrentItem(2);
                                viewPager.updateLayoutHeight(2);
                            }
                        } else {
                            // With no tabIndex extra the first tab is shown and the pager is sized
                            // for it.
                            viewPager.setCurrentItem(0);
                            viewPager.updateLayoutHeight(0);
                        }

                        ScrollView scrollView = findViewById(R.id.scrollview); // スクロールビュー要素取得

                        // Removing the old listener stops a rebuilt page from reporting each tab
                        // switch twice.
                        if (pageChangeListener != null) {
                            viewPager.removeOnPageChangeListener(pageChangeListener);
                        }
                        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

                            @Override
                            public void onPageSelected(int position) {

                                // マイページタブ切り替え時のGAトラッキング
                                trackPageView(position);
                                // Each page switch resizes the pager to the selected page and
                                // scrolls the outer view back to the top.
                                viewPager.updateLayoutHeight(position);
                                // スクロールビュー一番上部へ
                                scrollView.smoothScrollTo(0, 0);

                            }
                        };
                        viewPager.addOnPageChangeListener(pageChangeListener);

                    }

                    @Override
                    public void onError(int retCode, HttpAsyncTask response) {
                        // タイムアウト、サーバエラーの場合
                        if (retCode == 408 || retCode == 500) {
                            // For timeout (408) or server error (500), the base error handling
                            // runs first, then the tabs are still built without stamp data.
                            super.onError(retCode, response);
                            String tabIndex = getIntent().getStringExtra("tabIndex");
                            String stampId = getIntent().getStringExtra("stampId");

                            // Turning the flag off makes showStampDetails skip the stampId lookup,
                            // since there is no data to search.
                            stampDeepLinkFlg = false;
                            showStampDetails(null, stampId, tabIndex, null);
                            /* スタンプグリッド生成処理 */
                            drinkStampsFragment.resetStamps();
                            // These calls need the fragments just created by showStampDetails, so
                            // the order of these two steps must stay.
                            specialStampsFragment.refreshStamps();
                            olympicStampsFragment.refreshStampLayout();

                        } else {
                            // Other errors reveal the page straight away and then use the base
                            // error handling, without building the stamp tabs.
                            showPage();
                            super.onError(retCode, response);
                        }

                    }
                });
    }

    /**
     * GAトラッキング：マイページタブ切り替え
     */
    private void trackPageView(int position) {

        // No tracking happens until the drink fragment has resumed, which keeps page-change events
        // before the first resume from being reported.
        if (!drinkStampsFragment.isResumed()) {
            return;
        }

        // GAトラッキング
        /* MyPage switching Detail GA tracking -------- */
        switch (position) {
            // Positions 0 and 1 report the drink and special labels; every other position reports
            // the olympic label.
            case 0:
                VmApp.getInstance().attachDataStore(MyPageActivity.this, "マイページ（ドリンクスタンプ）");
                break;
            case 1:
                VmApp.getInstance().attachDataStore(MyPageActivity.this, "マイページ（スペシャルスタンプ）");
                break;
            default:
                VmApp.getInstance().attachDataStore(MyPageActivity.this, "マイページ（オリンピックスタンプ）");
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only a back key press is examined here; every other event goes straight to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    FragmentManager manager = getSupportFragmentManager();
                    StampDetailFragment stampDetailFragment = (StampDetailFragment) manager.findFragmentByTag("StampDetailFragment");
                    StampDetailDialogFragment specialStampDetailFragment = (StampDetailDialogFragment) manager.findFragmentByTag("SpecialStampDetailFragment");

                    // While a stamp detail fragment or special stamp detail dialog is attached,
                    // back is consumed, so the activity is not closed under it.
                    if (stampDetailFragment != null) {
                        return true;
                    }

                    if (specialStampDetailFragment != null) {
                        return true;
                    }

                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Holds the header views looked up in initViews, so later callbacks can reach them without
     * further lookups.
     */
    private static class MyPageViews {
        ImageView backgroundImage;
        ImageView profilePhoto;
        ImageView editIcon;
        OswaldTextView nickNameText;
        TextView loginIcon;

        private MyPageViews() {

        }
    }
}
