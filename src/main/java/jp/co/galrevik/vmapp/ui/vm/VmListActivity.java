/*
 * Shows the user's registered vending machines in up to five fixed slots and lets them favorite or
 * edit each one. Each time the screen resumes, loadVmList fetches the list through MyVmRequest,
 * zeroes the seconds of each update time and hands the list to renderVmList. renderVmList binds
 * slot 1 with full detail and slots 2 to 5 through bindSubVm, then reports the decrypted machine
 * IDs to analytics. Heart taps and the edit dialog's callback both lead into updateFavorite, which
 * sends analytics, checks the server's result code and reloads the list without a progress
 * indicator. The five slot layouts found in onCreate are reused across reloads, so each render
 * overwrites the visibilities and images left by the previous one.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.general.VmFavoriteVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MyVmRequest;
import unnamed.ApiCallback;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.ScreenName;
import unnamed.EditVmDialog;
import unnamed.ProductListAdapter;
import unnamed.ApiEndpoints;
import unnamed.Logger3;
import com.google.gson.Gson;
import unnamed.AppUtils;
import unnamed.FontUtil;
import unnamed.ViewUtils;
import unnamed.ApiResponse;
import unnamed.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import unnamed.HttpAsyncTask;

public class VmListActivity extends BaseActivity implements EditVmDialog.OnVmEditListener {

    /**
     * Action tags passed to updateFavorite. actionEdit selects the edit analytics event;
     * actionHeart falls through to the heart or heart-release event, depending on the new favorite
     * value.
     */
    public final int actionEdit = 1;
    public final int actionHeart = 2;
    public final int limitMessageDelayMillis = 3000;

    /**
     * Visible when the fetched list is empty, with all five slots hidden; hidden again once a
     * non-empty list is rendered.
     */
    public TextView emptyText;
    /**
     * Five fixed slots filled in list order. A slot whose position exceeds the list size is
     * hidden, and entries beyond the fifth are not displayed.
     */
    public LinearLayout vm1Layout;
    public LinearLayout vm2Layout;
    public LinearLayout vm3Layout;
    public LinearLayout vm4Layout;
    public LinearLayout vm5Layout;
    /**
     * Maps theme numbers 1 to 6 to color names for the edit analytics value. The frame drawing in
     * bindVmInfo compares against VmFavoriteVO.VmTheme instead.
     */
    public enum ThemeColor {
        VM_THEME_RED("red", 1),
        VM_THEME_ORANGE("orange", 2),
        VM_THEME_YELLOW("yellow", 3),
        VM_THEME_GREEN("green", 4),
        VM_THEME_BLUE("blue", 5),
        VM_THEME_PURPLE("purple", 6);

        public String colorName;
        public int theme;
        ThemeColor(String color, int value){
            this.colorName = color;
            this.theme = value;
        }
        public int getTheme(){
            return theme;
        }

        /**
         * Does a linear search over the six constants and returns null when no number matches,
         * e.g. for 0 or 7.
         */
        public static String findColorName(int index){
            for(ThemeColor item : ThemeColor.values()){
                if(item.getTheme() == index){
                    return item.colorName;
                }
            }
            return null;
        }
    }

    /**
     * Hides the closing popup when a press starts outside it. The event is still dispatched
     * normally afterwards, so the touch also reaches whatever lies under it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent t) {
        View closingPopup = findViewById(R.id.closing_popup);
        if (closingPopup != null && closingPopup.isShown() && t.getAction() == MotionEvent.ACTION_DOWN) {
            if (!ViewUtils.isTouchInView(t, closingPopup)) {
                closingPopup.setVisibility(View.GONE);
            }
        }
        return super.dispatchTouchEvent(t);
    }

        /**
         * Only looks up views and wires the help icon. Data loading happens in onResume, so the
         * list is fetched on first display and again each time the activity resumes.
         */
        @Override
        public void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_vm_list);
            super.setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.vendingMachineTitle), VmHeaderLayout.RightButton.NONE);

            emptyText = findViewById(R.id.vmTextView);
            vm1Layout = findViewById(R.id.vm1);
            vm2Layout = findViewById(R.id.vm2);
            vm3Layout = findViewById(R.id.vm3);
            vm4Layout = findViewById(R.id.vm4);
            vm5Layout = findViewById(R.id.vm5);

            findViewById(R.id.vmHelpImageView).setOnClickListener(this::onHelpClick);
        }

        @Override
        public void onResume () {
            super.onResume();
            VmApp.getInstance().attachDataStore(this, "自販機 - 共通");
            // Passing true shows a progress indicator. Reloads started from updateFavorite pass
            // false, because that method has already shown one.
            loadVmList(true);
        }

        /**
         * 自販機一覧をAPIから取得.
         */
        public final void loadVmList ( boolean showProgress){
            // All three callback paths close the progress indicator, even when showProgress was
            // false.
            if (showProgress) {
                showProgress();
            }
            MyVmRequest myVmRequest = new MyVmRequest();
            myVmRequest.fetchMyVmList(new ApiCallback(this, this) {
                @Override
                public void onResponse ( int statusCode, ApiResponse response){
                    Logger3.debug("onResponse. statusCode=" + statusCode + ", response=" + response);
                    VmListActivity.this.finishProgress();

                    // The body is parsed with Gson. When the result is not RESULT_OK, nothing in
                    // the layout changes and the previous content stays on screen.
                    VmFavoriteVO vmFavoriteVO = new Gson().fromJson(response.getBody(), VmFavoriteVO.class);

                    if (VmFavoriteVO.ResultType.RESULT_OK.getValue() == vmFavoriteVO.getResult()) {
                        // 取得成功
                        if (vmFavoriteVO.getMyvm() != null && vmFavoriteVO.getMyvm().size() > 0) {

                            // Edits the parsed beans in place before rendering, so both the slot
                            // and the detail screen opened from it receive the trimmed time. For
                            // example, a value ending 12:34:56 becomes 12:34:00. This assumes the
                            // string ends in two seconds digits.
                            for (int i = 0; i < vmFavoriteVO.getMyvm().size(); i++) {
                                String lastUpdateDateTime = vmFavoriteVO.getMyvm().get(i).getVmInfo().getLastUpdateDatetime();
                                if(lastUpdateDateTime != null && !lastUpdateDateTime.isEmpty()) {
                                    // 秒の桁を "00" に置き換える
                                    String newLastUpdateDateTime = lastUpdateDateTime.substring(0, (lastUpdateDateTime.length() - 2))+"00";
                                    vmFavoriteVO.getMyvm().get(i).getVmInfo().setLastUpdateDatetime(newLastUpdateDateTime);
                                }
                            }

                            renderVmList(vmFavoriteVO.getMyvm());
                            emptyText.setVisibility(View.GONE);
                        } else {
                            // 自販機登録ゼロ
                            emptyText.setVisibility(View.VISIBLE);
                            vm1Layout.setVisibility(View.GONE);
                            vm2Layout.setVisibility(View.GONE);
                            vm3Layout.setVisibility(View.GONE);
                            vm4Layout.setVisibility(View.GONE);
                            vm5Layout.setVisibility(View.GONE);
                            // An empty ID string is still reported, so the screen view is counted
                            // with no machines.
                            trackScreen("");
                        }
                    }
                }

                // Failures and maintenance only close the progress indicator and log; the slots
                // keep their previous content.
                @Override
                public void onError ( int statusCode, HttpAsyncTask error){
                    super.onError(statusCode, error);
                    Logger3.error("onError. statusCode: " + statusCode);
                    VmListActivity.this.finishProgress();
                }

                @Override
                public void onMaintenance (MaintenanceType maintenanceType){
                    super.onMaintenance(maintenanceType);
                    Logger3.error("onMaintenance. maintenanceType: " + maintenanceType);
                    VmListActivity.this.finishProgress();
                }
            });
        }

        /**
         * Opens the help page in WebViewActivity. The title extra is the string resource ID, not
         * resolved text.
         */
        private void onHelpClick (View view){
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("url", ApiEndpoints.getMyVmHelpUrl());
            intent.putExtra("title", R.string.strMyVmHelp);
            startActivity(intent);
        }

        /**
         * 画面に自販機をレンダリング.
         */
        public final void renderVmList (List < VmFavoriteVO.MyvmBean > data){
            // Slot 1 is filled only when the list has an entry. loadVmList passes only non-empty
            // lists here, since it handles the empty case itself.
            if (data.size() >= 1) {
                bindVmInfo(vm1Layout, data.get(0).getVmInfo());

                // Without products, slot 1 shows only the error view and hides the time, labels,
                // grid and history. Both branches set each of these views, because the layout
                // keeps whatever state the last reload left.
                if (data.get(0).getProducts() == null || data.get(0).getProducts().size() == 0) {
                    vm1Layout.findViewById(R.id.vmInfoTimeLayout).setVisibility(View.GONE);
                    vm1Layout.findViewById(R.id.vmInfoError).setVisibility(View.VISIBLE);
                    vm1Layout.findViewById(R.id.vmInfoLabelLayout).setVisibility(View.GONE);
                    vm1Layout.findViewById(R.id.vmInfoList).setVisibility(View.GONE);
                    vm1Layout.findViewById(R.id.vmInfoHistoryLayout).setVisibility(View.GONE);
                } else {
                    vm1Layout.findViewById(R.id.vmInfoTimeLayout).setVisibility(View.VISIBLE);
                    vm1Layout.findViewById(R.id.vmInfoError).setVisibility(View.GONE);

                    TextView timeTextView = vm1Layout.findViewById(R.id.vmInfoTime);
                    timeTextView.setText(data.get(0).getVmInfo().getLastUpdateDatetime());
                    FontUtil.applyStyle(timeTextView, FontUtil.FontStyle.REGULAR);
                    vm1Layout.findViewById(R.id.vmInfoLabelLayout).setVisibility(View.VISIBLE);

                    RecyclerView productList = vm1Layout.findViewById(R.id.vmInfoList);
                    // Ten cells per row; for example, 12 products fill one full row and two cells
                    // of a second row.
                    productList.setLayoutManager(new GridLayoutManager(this, 10));
                    productList.setNestedScrollingEnabled(false);
                    productList.setAdapter(new ProductListAdapter(this, data.get(0).getProducts()));

                    vm1Layout.findViewById(R.id.vmInfoHistoryLayout).setVisibility(View.VISIBLE);
                    VmFavoriteVO.MyvmBean.BuyingHistoriesBean buyingHistory = data.get(0).getBuyingHistories();
                    // The history time, name and image are set only when a purchase exists.
                    if (buyingHistory != null) {
                        TextView buyingHistoryTimeText = vm1Layout.findViewById(R.id.vmInfoHistoryTime);
                        buyingHistoryTimeText.setText(buyingHistory.getPurchaseDatetime());

                        TextView buyingHistoryLabelText = vm1Layout.findViewById(R.id.vmInfoHistoryName);
                        buyingHistoryLabelText.setText(String.format(getString(R.string.strVmHistoryBuy), buyingHistory.getName()));

                        ImageView buyingHistoryImage = vm1Layout.findViewById(R.id.vmInfoHistoryImage);
                        ImageLoader.load(buyingHistoryImage, new RequestOptions(), buyingHistory.getImageUrl(), this, getApplicationContext());
                    }
                }

            }

            // Slots 2 to 5 follow one pattern: bound when the list reaches that length, hidden
            // otherwise. For example, three machines show slots 1 to 3 and hide slots 4 and 5.
            if (data.size() >= 2) {
                bindSubVm(vm2Layout, 1, data);
            } else {
                vm2Layout.setVisibility(View.GONE);
            }

            if (data.size() >= 3) {
                bindSubVm(vm3Layout, 2, data);
            } else {
                vm3Layout.setVisibility(View.GONE);
            }

            if (data.size() >= 4) {
                bindSubVm(vm4Layout, 3, data);
            } else {
                vm4Layout.setVisibility(View.GONE);
            }

            if (data.size() >= 5) {
                bindSubVm(vm5Layout, 4, data);
            } else {
                vm5Layout.setVisibility(View.GONE);
            }

            // Joins the decrypted IDs of every entry with underscores, including entries beyond
            // the fifth that are not displayed. For example, three machines give id1_id2_id3.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.size(); i++) {
                if (i > 0) {
                    sb.append("_");
                }

                sb.append(AppUtils.decryptAes(data.get(i).getVmInfo().getId()));
            }

            trackScreen(sb.toString());
        }

        /**
         * Sends one screen view that carries the joined ID string under the VM master ID array
         * key.
         */
        public final void trackScreen(String vmIdsSb){
            Map<String, String> screenValues = new HashMap<>();
            screenValues.put(AnalyticsParam.VM_MASTER_ID_ARRAY.getKey(), vmIdsSb);
            AnalyticsTracker.sendScreenView(this, ScreenName.SCREEN_VIEW_VM, screenValues);
        }

        /**
         * 画面に自販機情報をレンダリング.
         */
        public final void bindVmInfo (LinearLayout vm, VmFavoriteVO.MyvmBean.VmInfoBean
        vmInfo){
            // Makes the slot visible again, since an earlier empty result or a shorter list may
            // have hidden it.
            vm.setVisibility(View.VISIBLE);

            // ニックネーム
            TextView nickname = vm.findViewById(R.id.vmInfoNickname);
            // A null or empty name falls back to the default nickname string.
            nickname.setText(TextUtils.isEmpty(vmInfo.getName()) ? getString(R.string.strVMDefaultNickname) : vmInfo.getName());
            RelativeLayout frame = vm.findViewById(R.id.vmInfoTheme);
            ImageView edit = vm.findViewById(R.id.vmInfoEdit);
            ImageView heart = vm.findViewById(R.id.vmInfoHeart);

            // A non-favorite gets the white frame, black text and the before-favorite icons. A
            // favorite gets its theme's frame, white text and the after-favorite icons. A favorite
            // value matching neither constant changes none of these, and an unmatched theme leaves
            // the frame's previous background.
            if (vmInfo.getIsFav() == VmFavoriteVO.IsFavorite.IS_FAVORITE_OFF.getIsFav()) {
                //フレーム・ニックネームテーマ色・お気に入りボタン・編集ボタン
                frame.setBackgroundResource(R.mipmap.vm_myvm_theme_white);
                nickname.setTextColor(getColor(R.color.black));
                edit.setImageResource(R.mipmap.vm_name_edit_bfr_favorite);
                heart.setImageResource(R.mipmap.vm_heart_bfr_favorite);
            } else if (vmInfo.getIsFav() == VmFavoriteVO.IsFavorite.IS_FAVORITE_ON.getIsFav()) {
                //フレームの色
                if (VmFavoriteVO.VmTheme.VM_THEME_RED.getTheme() == vmInfo.getTheme()) {
                    frame.setBackgroundResource(R.mipmap.vm_myvm_theme_red);
                } else if (VmFavoriteVO.VmTheme.VM_THEME_ORANGE.getTheme() == vmInfo.getTheme()) {
                    frame.setBackgroundResource(R.mipmap.vm_myvm_theme_orange);
                } else if (VmFavoriteVO.VmTheme.VM_THEME_YELLOW.getTheme() == vmInfo.getTheme()) {
                    frame.setBackgroundResource(R.mipmap.vm_myvm_theme_yellow);
                } else if (VmFavoriteVO.VmTheme.VM_THEME_GREEN.getTheme() == vmInfo.getTheme()) {
                    frame.setBackgroundResource(R.mipmap.vm_myvm_theme_green);
                } else if (VmFavoriteVO.VmTheme.VM_THEME_BLUE.getTheme() == vmInfo.getTheme()) {
                    frame.setBackgroundResource(R.mipmap.vm_myvm_theme_blue);
                } else if (VmFavoriteVO.VmTheme.VM_THEME_PURPLE.getTheme() == vmInfo.getTheme()) {
                    frame.setBackgroundResource(R.mipmap.vm_myvm_theme_purple);
                }
                nickname.setTextColor(getColor(R.color.white));
                edit.setImageResource(R.mipmap.vm_name_edit_aftr_favorite);
                heart.setImageResource(R.mipmap.vm_heart_aftr_favorite);
            }

            // お気に入り・編集ボタン
            edit.setOnClickListener(view -> showEditDialog(vmInfo, view));

            // Both listeners capture this bean, so a tap acts on the values from the last render.
            // They are set again on every reload.
            heart.setOnClickListener(v -> onHeartClick(vmInfo, v));
        }

        /**
         * Lighter version of slot 1's binding that shows either the detail area or the error view.
         * Only when products exist does a tap on the detail area open VmDetailActivity for the
         * entry at index.
         */
        public final void bindSubVm (LinearLayout vmLayout,int index, List<VmFavoriteVO.MyvmBean > data){
            bindVmInfo(vmLayout, data.get(index).getVmInfo());

            if (data.get(index).getProducts() == null || data.get(index).getProducts().size() == 0) {
                vmLayout.findViewById(R.id.vmInfoDetail).setVisibility(View.GONE);
                vmLayout.findViewById(R.id.vmInfoError).setVisibility(View.VISIBLE);
            } else {
                vmLayout.findViewById(R.id.vmInfoDetail).setVisibility(View.VISIBLE);
                vmLayout.findViewById(R.id.vmInfoError).setVisibility(View.GONE);

                vmLayout.findViewById(R.id.vmInfoDetail).setOnClickListener(view -> openVmDetail(data, index, view));
            }
        }

        /**
         * Hands the bean to EditVmDialog as a serializable argument and registers this activity as
         * the dialog's listener, so a confirmed edit returns through onVmEdited.
         */
        public final void showEditDialog (VmFavoriteVO.MyvmBean.VmInfoBean vmInfo, View v){
            EditVmDialog newFragment = EditVmDialog.newInstance();
            Bundle args = new Bundle();
            args.putSerializable(VmFavoriteVO.TAG, vmInfo);
            newFragment.setArguments(args);
            newFragment.setListener(this);
            newFragment.show(getFragmentManager(), "VmEditDialogFragment");
        }

        /**
         * Passes the whole entry, products included, as a serializable extra under
         * VmFavoriteVO.TAG.
         */
        public final void openVmDetail (List < VmFavoriteVO.MyvmBean > data, int index, View view){
            Intent intent = new Intent(this, VmDetailActivity.class);
            intent.putExtra(VmFavoriteVO.TAG, (Serializable) data.get(index));
            startActivity(intent);
        }

        public final void onHeartClick (VmFavoriteVO.MyvmBean.VmInfoBean
        vmInfo, View v){
            // Removes this heart's click listener, so further taps do nothing until the list is
            // reloaded and bindVmInfo sets it again.
            v.setOnClickListener(null);
            int isFav;
            // OFF becomes ON, and any other value becomes OFF. Name and theme are resent
            // unchanged.
            if (vmInfo.getIsFav() == VmFavoriteVO.IsFavorite.IS_FAVORITE_OFF.getIsFav()) {
                isFav = VmFavoriteVO.IsFavorite.IS_FAVORITE_ON.getIsFav();
            } else {
                isFav = VmFavoriteVO.IsFavorite.IS_FAVORITE_OFF.getIsFav();
            }

            updateFavorite(vmInfo.getId(), vmInfo.getName(), vmInfo.getTheme(), isFav, actionHeart);
        }

        /**
         * Callback from EditVmDialog. The dialog's values are sent as they are, tagged actionEdit
         * so that updateFavorite reports an edit event.
         */
        @Override
        public void onVmEdited (String vmId, String nickname,int theme, int isFav){
            updateFavorite(vmId, nickname, theme, isFav, actionEdit);
        }

        /**
         * お気に入りを更新.
         */
        public final void updateFavorite ( final String vmId, final String name, final int theme, final int isFav,
        final int action){
            // The progress indicator opened here is closed at the end of onResponse, and in
            // onError only for status 408 or 500.
            showProgress();
            MyVmRequest myVmRequest = new MyVmRequest();
            myVmRequest.updateFavorite(vmId, name, theme, isFav, new ApiCallback(this, this) {
                @Override
                public void onResponse(int statusCode, ApiResponse response){
                    Logger3.debug("onResponse. statusCode=" + statusCode + ", response=" + response);

                    // Analytics go out before the result code is read, so an event is sent for
                    // every response, including refused updates.
                    Map<AnalyticsParam, String> params = new HashMap<>();
                    String vmMasterId = AppUtils.decryptAes(vmId);
                    params.put(AnalyticsParam.VM_MASTER_ID, vmMasterId);

                    if(action == actionEdit){
                        // The edit record joins the name and the color name. For example, name
                        // Office with theme 3 gives Office_yellow; a theme outside 1 to 6 gives
                        // Office_null.
                        AnalyticsTracker.sendEvent(VmListActivity.this, AnalyticsEvent.VM_EDIT, params);
                        //イベント送信
                        VmApp.getInstance().updateSecureData("favorite-vm-edit", String.format("%1$s_%2$s", name, ThemeColor.findColorName(theme)), null);
                    }else
                    if(isFav == VmFavoriteVO.IsFavorite.IS_FAVORITE_ON.getIsFav()){
                        // For heart taps, isFav holds the new value: ON means the machine was just
                        // favorited, and anything else means it was released.
                        AnalyticsTracker.sendEvent(VmListActivity.this, AnalyticsEvent.VM_HEART, params);
                        VmApp.getInstance().updateSecureData("favorite-vm-heart", "tap", null);
                    }else{
                        AnalyticsTracker.sendEvent(VmListActivity.this, AnalyticsEvent.VM_HEART_RELEASE, params);
                        VmApp.getInstance().updateSecureData("favorite-vm-heart-released", "tap", null);
                    }

                    Map<String,String> result = response.getMap();
                    // Result 0 reloads the list. Result 1 reads a code from the reason JSON: 101
                    // reloads, and 102 reloads and shows the limit message. Any other result or
                    // code leaves the list as it is.
                    if (Integer.parseInt(result.get("result")) == 0 ) {
                        // 更新成功（一覧再読み込み）
                        loadVmList(false);
                    } else if (1 == Integer.parseInt(result.get("result"))){
                        // お気に入り更新不可（理由コードで分岐）
                        try {
                            String reasonCode = AppUtils.jsonToMap(new JSONObject((result.get("reason")))).get("code");
                            if (VmFavoriteVO.REASON_CODE_101.equals(reasonCode)) {
                                // 一覧再読み込み
                                loadVmList(false);
                            } else if (VmFavoriteVO.REASON_CODE_102.equals(reasonCode)) {
                                // お気に入りの数がすでに上限達している（一覧再読み込み＆エラー文言表示）
                                loadVmList(false);
                                // The limit message hides after 3000 ms or when tapped, whichever
                                // comes first. A new Handler is created for each refusal.
                                TextView textView = VmListActivity.this.findViewById(R.id.favoriteLimitErrorTextView);
                                textView.setVisibility(View.VISIBLE);
                                Handler handler = new Handler();
                                handler.postDelayed(() -> textView.setVisibility(View.GONE), 3000L );
                                textView.setOnClickListener(v -> v.setVisibility(View.GONE));
                            }
                        } catch (JSONException e) {
                            // A malformed reason is only logged; execution still reaches
                            // finishProgress below.
                            e.printStackTrace();
                        }
                    }
                    VmListActivity.this.finishProgress();
                }
                @Override
                public void onError ( int statusCode, HttpAsyncTask error){
                    // Other statuses do not close the progress indicator in this method.
                    if (statusCode == 408 || statusCode == 500) {
                        VmListActivity.this.finishProgress();
                    }
                    super.onError(statusCode, error);
                    Logger3.error("onError. statusCode: " + statusCode);
                }

                @Override
                public void onMaintenance (MaintenanceType maintenanceType){
                    // Unlike the matching handler in loadVmList, this one does not call
                    // finishProgress.
                    super.onMaintenance(maintenanceType);
                    Logger3.error("onMaintenance. maintenanceType: " + maintenanceType);
                }

            });
        }
    }
