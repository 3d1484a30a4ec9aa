/*
 * Shows one vending machine's detail screen from a bean passed in the intent: nickname, theme
 * colours, favourite heart, last update time, a product grid and the last purchase. onCreate has
 * to read the bean before initViews runs, because initViews and applyFavoriteState both read
 * vmFavorite. A heart tap and a save from the edit dialog both go through updateVmInfo.
 * updateVmInfo sends the change and, only when the result is 0, copies the name, theme and
 * favourite flag into the shared bean and restyles the header. The heart listener is removed while
 * a request is in flight and put back by the callback.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.general.VmFavoriteVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.EditVmDialog;
import unnamed.FontUtil;
import unnamed.ImageLoader;
import unnamed.Logger2;
import unnamed.AppUtils;
import unnamed.ProductListAdapter;
import unnamed.MyVmRequest;
import com.bumptech.glide.request.RequestOptions;
import unnamed.HttpAsyncTask;

public class VmDetailActivity extends BaseActivity implements EditVmDialog.OnVmEditListener {

    /**
     * These views are assigned in initViews, which has to run before applyFavoriteState or any
     * update callback touches them.
     */
    public TextView nicknameView;
    public RelativeLayout themeView;
    public ImageView editView;
    public ImageView heartView;
    public VmFavoriteVO.MyvmBean vmFavorite;
    /**
     * The listener is held in one field so the same instance can be removed on tap and set again
     * by the request callbacks.
     */
    public final View.OnClickListener heartClickListener = this::onHeartClick;
    /**
     * Delay in milliseconds before the favourite-limit error hides itself; 3000 is three seconds.
     */
    public final int errorDelayMs = 3000;

    /**
     * Every value here comes from vmFavorite, so onCreate must assign it first. An empty or null
     * nickname falls back to the default nickname string.
     */
    private void initViews() {
        // 自販機ニックネーム(タイトル)
        nicknameView = findViewById(R.id.vmInfoNickname);
        //自販機ニックネーム
        nicknameView.setText(TextUtils.isEmpty(vmFavorite.getVmInfo().getName()) ? getString(R.string.strVMDefaultNickname) : vmFavorite.getVmInfo().getName());
        // 自販機テーマ
        themeView = findViewById(R.id.vmInfoTheme);
        // 自販機編集アイコン
        editView = findViewById(R.id.vmInfoEdit);
        //自販機お気に入りアイコン
        heartView = findViewById(R.id.vmInfoHeart);
        // お気に入りアイコン及び自販機テーマ変更処理
        applyFavoriteState();
        //自販機ニックネーム編集アイコン
        editView.setOnClickListener(this::onEditClick);
        //自販機お気に入りアイコン
        heartView.setOnClickListener(heartClickListener);
        //自販機最終補給時間
        TextView vmInfoTimeView = findViewById(R.id.vmInfoTime);
        vmInfoTimeView.setText(vmFavorite.getVmInfo().getLastUpdateDatetime());
        FontUtil.setFont(vmInfoTimeView, FontUtil.FontStyle.REGULAR);
        //自販機今ある商品リスト
        RecyclerView productListView = findViewById(R.id.vmInfoList);
        // The grid has 10 columns, so with one-cell items 23 products fill rows of 10, 10 and 3.
        productListView.setLayoutManager(new GridLayoutManager(this, 10));
        productListView.setNestedScrollingEnabled(false);
        productListView.setAdapter(new ProductListAdapter(this, vmFavorite.getProducts()));
        //　自販機最終購入商品時間
        TextView buyItemDateView = findViewById(R.id.vmInfoHistoryTime);
        var buyingHistoriesBean = vmFavorite.getBuyingHistories();
        // With no purchase history, the history time, name and image views keep their layout
        // defaults.
        if (buyingHistoriesBean != null) {
            buyItemDateView.setText(buyingHistoriesBean.getPurchaseDatetime());
            //　自販機最終購入商品名
            TextView itemNameView = findViewById(R.id.vmInfoHistoryName);
            itemNameView.setText(String.format(getString(R.string.strVmHistoryBuy), buyingHistoriesBean.getName()));
            //　自販機最終購入商品イメージ
            RequestOptions requestOptions = new RequestOptions();
            ImageView itemImageView = findViewById(R.id.vmInfoHistoryImage);
            //自販機最終購入商品イメージファイルパス
            var imageFile = buyingHistoriesBean.getImageUrl();
            // The empty RequestOptions carries no extra settings into the loader.
            ImageLoader.load(itemImageView, requestOptions, imageFile, this, getApplicationContext());
        }
    }

    /**
     * お気に入り変更のエイベント
     *
     * @param v アイコン
     */
    public final void onHeartClick(View v) {
        // Removing the listener first means further taps do nothing until a callback sets it
        // again.
        v.setOnClickListener(null);
        // Toggles the flag: OFF becomes ON, and every other value, ON included, becomes OFF.
        int isFav = vmFavorite.getVmInfo().getIsFav() == VmFavoriteVO.IsFavorite.IS_FAVORITE_OFF.getIsFav() ? VmFavoriteVO.IsFavorite.IS_FAVORITE_ON.getIsFav() : VmFavoriteVO.IsFavorite.IS_FAVORITE_OFF.getIsFav();
        // 自販機情報更新
        updateVmInfo(vmFavorite.getVmInfo().getId(), vmFavorite.getVmInfo().getName(), vmFavorite.getVmInfo().getTheme(), isFav);
    }

    /**
     * 自販機情報変更
     *
     * @param id     自販機ID
     * @param name   自販機ニックネーム
     * @param theme  自販機テーマ
     * @param isFav  お気に入り状態
     */
    public final void updateVmInfo(String id, String name, int theme, final int isFav) {
        // The progress shown here is hidden by finishProgress in the callbacks below.
        showProgress();
        final MyVmRequest updateRequest = new MyVmRequest();
        updateRequest.updateFavorite(id, name, theme, isFav, new ApiCallback(this, this) {
            @Override
            public void onError(int statusCode, HttpAsyncTask error) {
                // This override hides progress itself only for 408 and 500; for other status codes
                // it leaves that to the parent callback.
                if (statusCode == 408 || statusCode == 500) {
                    finishProgress();
                }
                super.onError(statusCode, error);
                Logger2.error("onError. statusCode: " + statusCode);
                // The heart is re-enabled so the user can retry after a failed request.
                heartView.setOnClickListener(heartClickListener);
            }

            @Override
            public void onMaintenance(MaintenanceType type) {
                super.onMaintenance(type);
                Logger2.error("onMaintenance. maintenanceType: " + type);
                // After a maintenance notice, the heart is re-enabled as on error.
                heartView.setOnClickListener(heartClickListener);
            }

            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                Logger2.info("onResponse. statusCode=" + statusCode + ", response=" + response);
                var map = response.getMap();
                // A result of 0 means success. Integer.parseInt throws NumberFormatException if
                // "result" is missing or not numeric.
                if (Integer.parseInt(map.get("result")) == 0) {
                    //自販機ニックネーム
                    nicknameView.setText(TextUtils.isEmpty(name) ? getString(R.string.strVMDefaultNickname) : name);
                    // The bean is only changed after the server accepts the update, so later
                    // toggles start from the saved state.
                    vmFavorite.getVmInfo().setName(name);
                    vmFavorite.getVmInfo().setTheme(theme);
                    vmFavorite.getVmInfo().setIsFav(isFav);
                    // Restyles from the new flag and theme; for example, theme red with isFav ON
                    // gives the red background and white text.
                    applyFavoriteState();
                    heartView.setOnClickListener(heartClickListener);
                } else {
                    // A result of 1 carries a JSON "reason" whose "code" field picks the handling
                    // below.
                    if (1 == Integer.parseInt(map.get("result"))) {
                        try {
                            JSONObject jsonObject = new JSONObject(map.get("reason"));
                            var jsonMap = AppUtils.jsonToMap(jsonObject);
                            String errorCode = jsonMap.get("code");
                            // For code 101, only the heart is re-enabled, with no message.
                            if (VmFavoriteVO.REASON_CODE_101.equals(errorCode)) {
                                heartView.setOnClickListener(heartClickListener);
                            } else if (VmFavoriteVO.REASON_CODE_102.equals(errorCode)) {
                                heartView.setOnClickListener(heartClickListener);
                                // Code 102 means the favourite limit was reached. The error text
                                // is shown and hides either after errorDelayMs or when tapped,
                                // whichever comes first.
                                TextView errorView = findViewById(R.id.favoriteLimitErrorTextView);
                                errorView.setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(() -> hideTextView(errorView), errorDelayMs);
                                errorView.setOnClickListener(VmDetailActivity::hideView);
                            }
                        } catch (JSONException e) {
                            // A malformed reason only prints the stack trace. The view is not
                            // changed.
                            e.printStackTrace();
                        }
                    }
                }
                // Progress is hidden here after any response whose result parses, whatever the
                // result.
                finishProgress();
            }
        });
    }

    /**
     * This static method serves as a click listener that hides the tapped view.
     */
    public static void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    private static void hideTextView(TextView textView) {
        textView.setVisibility(View.GONE);
    }

    /**
     * お気に入り状態に応じて処理をする
     */
    public final void applyFavoriteState() {
        // Only the OFF and ON values change the styling; any other flag value leaves the views as
        // they are.
        if (vmFavorite.getVmInfo().getIsFav() == VmFavoriteVO.IsFavorite.IS_FAVORITE_OFF.getIsFav()) {
            // 自販機テーマ
            themeView.setBackgroundResource(R.mipmap.vm_myvm_theme_white);
            // 自販機ニックネーム(タイトル)
            nicknameView.setTextColor(getColor(R.color.black));
            // 自販機編集アイコン
            editView.setImageResource(R.mipmap.vm_name_edit_bfr_favorite);
            //自販機お気に入りアイコン
            heartView.setImageResource(R.mipmap.vm_heart_bfr_favorite);
        } else if (vmFavorite.getVmInfo().getIsFav() == VmFavoriteVO.IsFavorite.IS_FAVORITE_ON.getIsFav()) {
            // 自販機テーマ
            applyThemeBackground();
            // 自販機ニックネーム(タイトル)
            nicknameView.setTextColor(getColor(R.color.white));
            // 自販機編集アイコン
            editView.setImageResource(R.mipmap.vm_name_edit_aftr_favorite);
            //自販機お気に入りアイコン
            heartView.setImageResource(R.mipmap.vm_heart_aftr_favorite);
        }
    }

    /**
     * テーマ背景変更
     */
    public final void applyThemeBackground() {
        // Each known theme maps to its background image; an unknown theme falls back to white, the
        // same image used when the machine is not a favourite.
        if (VmFavoriteVO.VmTheme.VM_THEME_RED.getTheme() == vmFavorite.getVmInfo().getTheme()) {
            themeView.setBackgroundResource(R.mipmap.vm_myvm_theme_red);
        } else if (VmFavoriteVO.VmTheme.VM_THEME_ORANGE.getTheme() == vmFavorite.getVmInfo().getTheme()) {
            themeView.setBackgroundResource(R.mipmap.vm_myvm_theme_orange);
        } else if (VmFavoriteVO.VmTheme.VM_THEME_YELLOW.getTheme() == vmFavorite.getVmInfo().getTheme()) {
            themeView.setBackgroundResource(R.mipmap.vm_myvm_theme_yellow);
        } else if (VmFavoriteVO.VmTheme.VM_THEME_GREEN.getTheme() == vmFavorite.getVmInfo().getTheme()) {
            themeView.setBackgroundResource(R.mipmap.vm_myvm_theme_green);
        } else if (VmFavoriteVO.VmTheme.VM_THEME_BLUE.getTheme() == vmFavorite.getVmInfo().getTheme()) {
            themeView.setBackgroundResource(R.mipmap.vm_myvm_theme_blue);
        } else if (VmFavoriteVO.VmTheme.VM_THEME_PURPLE.getTheme() == vmFavorite.getVmInfo().getTheme()) {
            themeView.setBackgroundResource(R.mipmap.vm_myvm_theme_purple);
        } else {
            themeView.setBackgroundResource(R.mipmap.vm_myvm_theme_white);
        }
    }

    @Override
    public void onVmEdited(String vmId, String nickname, int theme, int isfav) {
        // Edits from the dialog use the same request and callback as a heart tap, with the
        // favourite value supplied by the dialog.
        updateVmInfo(vmId, nickname, theme, isfav);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vm_detail);
        // ヘッダーレイアウトの設定
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.strVMInfo),
                VmHeaderLayout.RightButton.NONE);
        // 自販機情報取得
        vmFavorite = (VmFavoriteVO.MyvmBean) getIntent().getSerializableExtra(VmFavoriteVO.TAG);
        // 画面項目初期化
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // スクリーン名設定
        VmApp.getInstance().attachDataStore(this, "自販機 - マイ自販機情報(2-3件目詳細)");
    }

    public final void onEditClick(View v) {
        EditVmDialog edit = EditVmDialog.newInstance();
        Bundle args = new Bundle();
        // Only the vmInfo part of the bean goes to the dialog, not the products or purchase
        // history.
        args.putSerializable(VmFavoriteVO.TAG, vmFavorite.getVmInfo());
        edit.setArguments(args);
        // Setting this activity as the listener routes the dialog's result into onVmEdited.
        edit.setListener(this);
        edit.show(getFragmentManager(), "VmEditDialogFragment");
    }
}
