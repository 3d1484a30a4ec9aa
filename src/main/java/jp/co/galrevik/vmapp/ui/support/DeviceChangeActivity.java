/*
 * Hosts the device-change screen as two swipeable tabs, one fragment each: index 0 holds
 * MigrationToFragment and index 1 holds DeviceChangeRestoreFragment. onCreate reads the
 * isFirstTimeLogin extra before calling setupTabLayout. setupTabLayout passes the flag to the
 * restore fragment and uses it, or the "tabIndex" extra, to pick the starting tab. The activity
 * acts as the listener for both fragments, turning their callbacks into navigation to login or
 * settings, a mail of the ID and PIN held in VmApp, the app-launch API call, or the home page
 * followed by tracker news.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.AppUtils;
import unnamed.DeviceChangeRestoreFragment;
import unnamed.Logger3;
import unnamed.MigrationToFragment;
import unnamed.TabFragmentAdapter;

/**
 * Class name: DeviceChangeActivity<br/>
 * <p>
 * 機種変更（リストア）UI.
 */
public class DeviceChangeActivity extends BaseActivity
        implements DeviceChangeRestoreFragment.OnDeviceChangeListener, MigrationToFragment.MigrationListener {

    /**
     * Read once in onCreate with a default of false. setupTabLayout and onLoginRequested both
     * depend on it, so it must be set before setupTabLayout runs.
     */
    public boolean isFirstTimeLogin;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_change);
        setupHeaderMenu(
                VmHeaderLayout.LeftButton.BACK,
                getString(R.string.titleDeviceChange),
                VmHeaderLayout.RightButton.NONE);

        isFirstTimeLogin = getIntent().getBooleanExtra("isFirstTimeLogin", false);

        setupTabLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * ViewPagerとTabLayoutをセットする
     * ViewerPagerのPageAdapterにそれぞれのTabで表示するフラグメントを登録する
     * TabLayoutのセットアップ。タブをスワイプ or クリック可とする
     */
    public final void setupTabLayout() {
        Logger3.trace();
        Logger3.info("setTabLayout start...");

        MigrationToFragment migrationToFragment = MigrationToFragment.newInstance();
        Fragment migrationFromFragment = DeviceChangeRestoreFragment.newInstance(isFirstTimeLogin);

        // 初回ログイン時は初回ログイン時かどうかをDeviceChangeRestoreFragmentに渡す
        if(isFirstTimeLogin){
            // When the flag is true, it is also written into a fresh argument bundle that replaces
            // the fragment's arguments, so the fragment then holds only this one key.
            Bundle args = new Bundle();
            args.putBoolean("isFirstTimeLogin", isFirstTimeLogin);
            migrationFromFragment.setArguments(args);
        }

        // LinkedHashMap keeps insertion order, which fixes the page order that tab indexes 0 and 1
        // below rely on.
        Map<CharSequence, Fragment> pageList = new LinkedHashMap<>();
        pageList.put("migrationTo", migrationToFragment);
        pageList.put("migrationFrom", migrationFromFragment);

        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getFragmentManager(), pageList);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(tabFragmentAdapter);
        // A limit of 1 keeps the other page alive as well, since there are only two pages.
        viewPager.setOffscreenPageLimit(1);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.category);
        // This call creates the tabs from the adapter's pages, so the tabs exist only after it;
        // getTabAt can still return null, which is why each tab is checked.
        tabLayout.setupWithViewPager(viewPager);

        // 引き継ぎコードタブの取得
        TabLayout.Tab migrationToTab = tabLayout.getTabAt(0);
        if (migrationToTab != null) {
            // The custom tab view replaces the default label with a string resource and copies the
            // TabLayout's colour state list, so the selected and unselected colours still apply.
            @SuppressLint("InflateParams") View customTab = LayoutInflater.from(this).inflate(R.layout.tab_migration, null);
            final TextView tabText1 = (TextView) customTab.findViewById(R.id.tabText);
            tabText1.setText(getString(R.string.migrationToTab));
            tabText1.setTextColor(tabLayout.getTabTextColors());
            migrationToTab.setCustomView(customTab);
        }

        // 機種変更内容タブの取得
        TabLayout.Tab migrationFromTab = tabLayout.getTabAt(1);
        if (migrationFromTab != null) {
            @SuppressLint("InflateParams") View customTab = LayoutInflater.from(this).inflate(R.layout.tab_migration, null);
            final TextView tabText2 = (TextView) customTab.findViewById(R.id.tabText);
            tabText2.setText(getString(R.string.migrationFromTab));
            tabText2.setTextColor(tabLayout.getTabTextColors());
            migrationFromTab.setCustomView(customTab);
        }
        String targetTabIndex = getIntent().getStringExtra("tabIndex");
        // The extra must be numeric, because a non-numeric string makes parseInt throw. Any
        // non-zero value selects tab 1 (restore), and "0" selects tab 0. For example, "1" sets the
        // pager to item 0 and then selects the restore tab.
        if (targetTabIndex != null) {
            if (Integer.parseInt(targetTabIndex) != 0) {
                viewPager.setCurrentItem(0);
                if (migrationFromTab != null) {
                    migrationFromTab.select();
                }
            } else {
                viewPager.setCurrentItem(1);
                if (migrationToTab != null) {
                    migrationToTab.select();
                }
            }
        } else {
            // 初回ログイン時の振る舞い
            if (isFirstTimeLogin) {
                viewPager.setCurrentItem(0);
                if (migrationFromTab != null) {
                    migrationFromTab.select();
                }
            } else {
                viewPager.setCurrentItem(1);
                if (migrationToTab != null) {
                    migrationToTab.select();
                }
            }
        }

        Logger3.trace();
    }

    /**
     * ログイン画面表示
     */
    @Override
    public void onLoginRequested(){
        Intent loginIntent;
        loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        // Forwards the same first-login flag that this activity received to LoginActivity.
        loginIntent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
        startActivity(loginIntent);
    }


    // アプリ起動APIを呼び出す
    @Override
    public void onDeviceChangeStarted(){
        callApiAppLaunch();
    }

    /**
     * アプリ設定画面表示
     */
    @Override
    public void onLinkedRequested(){
        Intent appSettingIntent = new Intent(getApplicationContext(), AppSettingActivity.class);
        startActivity(appSettingIntent);
    }

    /**
     * アプリID・PIN通知メール送信
     */
    @Override
    public void onSendMailClicked(){
        // Uses the ID and PIN last stored in VmApp, for example by AppIDCheckActivity or
        // AppIdPinInputActivity; nothing is fetched here.
        AppUtils.sendPinMail(
                VmApp.getInstance().getAppId(),
                VmApp.getInstance().getAppPin(),
                this
        );
    }

    /**
     * トラッカーお知らせの内容を表示する
     */
    @Override
    public void onPushVersionChecked(){
        // The home page is shown first, then the tracker news detail.
        showHomePage();
        showTrackerNewsDetail();
    }
}
