/*
 * Restore screen where the user enters the app ID and PIN from a previous device. The restore
 * button checks the input, may ask for confirmation, and then revertUserInfo sends the encrypted
 * PIN to the server. On success the app state is reset, the returned login, PIN, walk and MA ID
 * data are stored, and wallet info is fetched. RevertUserInfoCallback then stores the personal
 * data and starts payment authorization, and onAuthorized shows the completion dialog. The host
 * must implement OnDeviceChangeListener and be a BaseActivity, because both are cast from the
 * context.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import org.json.JSONException;

/**
 * 機種変更時復元入力
 */
public class DeviceChangeRestoreFragment extends Fragment implements PayListener, PayAuthorizeManager.AuthorizeResultListener {

    // 親インタフェース
    public OnDeviceChangeListener listener;

    /**
     * Made visible on a failed local check or a server field error (result 2), and hidden again on
     * every resume.
     */
    public TextView validationErrorView;

    // 初回ログインフラグ
    public boolean isFirstTimeLogin;

    /**
     * Callbacks to the hosting activity. onDeviceChangeStarted fires just before the completion
     * dialog is shown. onPushVersionChecked fires once that dialog is answered, whatever the
     * answer.
     */
    public interface OnDeviceChangeListener {
        void onLoginRequested();

        void onLinkedRequested();

        void onPushVersionChecked();

        void onDeviceChangeStarted();
    }

    /**
     * インスタンスを生成する
     *
     * @param isFirstTimeLogin 初回ログインフラグ
     * @return フラグメント
     */
    public static DeviceChangeRestoreFragment newInstance(boolean isFirstTimeLogin) {
        DeviceChangeRestoreFragment fragment = new DeviceChangeRestoreFragment();

        // 初回ログインフラグ
        Bundle args = new Bundle();
        // The flag travels in the arguments so it survives recreation of the fragment; onCreate
        // reads it back, defaulting to false.
        args.putBoolean("isFirstTimeLogin", isFirstTimeLogin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binding here makes listener available before any click handler or callback can run; a
        // host without the interface fails with a RuntimeException.
        attachListener(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初回ログインフラグ
        isFirstTimeLogin = getArguments().getBoolean("isFirstTimeLogin", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_migration_from, container, false);
        validationErrorView = (TextView) view.findViewById(R.id.validationErrorMessage);
        // Login state decides the button: a logged-in user gets the linked layout wired to
        // onLinkedRequested, anyone else gets the login button wired to onLoginRequested.
        if (VmApp.getInstance().isLoggedIn()) {
            view.findViewById(R.id.loginButton).setVisibility(View.GONE);
            view.findViewById(R.id.layoutLinked).setVisibility(View.VISIBLE);
            view.findViewById(R.id.linkedButton).setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onLinkedRequested();
                }
            });
        } else {
            view.findViewById(R.id.loginButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layoutLinked).setVisibility(View.GONE);
            view.findViewById(R.id.loginButton).setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    listener.onLoginRequested();
                }
            });
        }

        final EditText idEdit = (EditText) view.findViewById(R.id.deviceChangeOldIdEdit);
        final EditText pinEdit = (EditText) view.findViewById(R.id.deviceChangeOldPinEdit);
        view.findViewById(R.id.deviceChangeRestoreBtn).setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {

                String appId = idEdit.getText().toString();
                String pin = pinEdit.getText().toString();
                // Values are read at click time, not at creation, so the latest edits are checked;
                // a failed check only reveals the error text and sends nothing.
                if (isValidCredentials(appId, pin)) {
                    confirmAndRestore(appId, pin);
                } else {
                    Logger2.info("バリデーションエラーです。");
                    validationErrorView.setVisibility(View.VISIBLE);
                }
            }
        });

        // エディットフィールドにフォーカス選ばないようにする
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard and giving focus to the root view keeps either edit field from
        // taking focus when the screen opens.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        view.requestFocus();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is dropped on detach, so the listener calls below are only valid
        // while the fragment is attached.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        VmApp.getInstance().attachDataStore(getActivity(), "機種変更時のデータの復元（他の端末から引き継ぐ）");
        // Resetting the error on each resume keeps a message from an earlier attempt from showing
        // when the user comes back.
        validationErrorView.setVisibility(View.INVISIBLE);
    }

    //---------------------------------------------
    // 各種処理
    //---------------------------------------------

    /**
     * リスナを追加する
     *
     * @param context コンテキスト
     */
    public final void attachListener(Context context) {
        Logger2.info("onAttachContext is called.");
        if (context instanceof OnDeviceChangeListener) {
            listener = (OnDeviceChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public final void confirmAndRestore(final String appId, final String pin) {
        // On a first-time login the restore starts at once; otherwise it waits for the
        // confirmation dialog and runs only when its result is 1.
        if (isFirstTimeLogin) {
            revertUserInfo(appId, pin);
        }
        else {
            // 復元前の確認ダイアログ表示
            BaseDialogFragment3 deviceChangeDialog = ConfirmationDialogFactory.newInstance();
            deviceChangeDialog.setResultListener((dialog, result) -> {
                if (result == 1) {
                    revertUserInfo(appId, pin);
                }
            });
            deviceChangeDialog.show(getFragmentManager(), "VmDeviceChangeConfirmationDialogFragment");
        }
    }

    /**
     * Payment authorization runs inside an AsyncTask2 with this fragment as listener, so its
     * result comes back through onAuthorized and onFinished.
     */
    public void finishAccountSetup(final BaseActivity baseActivity) {
        // 購入できるか確認
        new AsyncTask2() {
            @Override
            public void doTask() {
                PayAuthorizeManager.INSTANCE.authorizeWithActivity(baseActivity, DeviceChangeRestoreFragment.this);
            }
        }.execute(getActivity());
    }

    @Override
    public boolean isStateResumed() {
        // Lets the payment flow ask whether this fragment is currently resumed.
        return isResumed();
    }

    @Override
    public void onAuthorized(BaseActivity baseActivity, PayAuthorizeVO result) {
        // The authorization result is not inspected; any call here leads straight to the
        // completion dialog.
        showDeviceChangeCompletion(baseActivity);
    }

    @Override
    public void onFinished() {
    }

    public final boolean isValidCredentials(String appId, String pin) {
        // Requires exactly 13 characters of app ID and 8 of PIN, and rejects the device's own
        // current app ID. For example, a 13-character ID with an 8-character PIN passes unless it
        // equals VmApp's app ID, while a 12-character ID fails.
        if (appId.length() == 13 && pin.length() == 8 && !appId.equals(VmApp.getInstance().getAppId())) {
            return true;
        } else {
            Logger2.debug("invalid. appId=" + appId);
            return false;
        }
    }

    /**
     * ユーザ情報再取得
     *
     * @param appId アプリID
     * @param pin   PIN
     */
    public final void revertUserInfo(String appId, String pin) {
        // The progress shown here is closed either by the field-error branch below or by
        // showDeviceChangeCompletion.
        final BaseActivity baseActivity = (BaseActivity) getActivity();

        baseActivity.showProgress();

        // PIN暗号化
        String encryptPin = AppUtils.encryptAes(pin);

        // プッシュ用regId取得
        String regId = VmApp.getInstance().getRegistrationId();


        new AnalyticsLogger().log("app_api-wapi-revertUserInfo_request", "2", null, null);
        // The request carries the encrypted PIN, not the typed one, plus the push registration ID,
        // which may be null.
        new UserApi().revertUserInfo(appId, encryptPin, 2, regId,
                new VmErrorHandler(baseActivity, baseActivity) {

                    @Override
                    public void onError(int statusCode, int result, AsyncRequestTask requestTask) {
                        Logger2.debug("result==" + result);
                        // HTTP 200 with result 2 counts as a field error: progress stops and the
                        // validation message appears. Any other status or result goes to the base
                        // VmErrorHandler.
                        if (statusCode == 200 && result == 2) {
                            // フィールドエラー
                            baseActivity.finishProgress();
                            Logger2.info("バリデーションエラーです。");
                            validationErrorView.setVisibility(View.VISIBLE);
                        } else {
                            super.onError(statusCode, result, requestTask);
                        }
                    }

                    /**
                     * ユーザ情報復元の結果を処理する。
                     *
                     * @param status   ステータス
                     * @param response レスポンス
                     */
                    @Override
                    public void onResponse(int status, ApiResponse response) {
                        Logger2.info("revertUserInfo onResponse. response=" + response);

                        TracingLogParams params = new TracingLogParams();
                        params.setResponse(String.valueOf(response));
                        new AnalyticsLogger().log("app_api-wapi-revertUserInfo_response", "4", null, params.toMap());

                        // アプリ状態リセットを実施
                        AppStateResetter.Companion.clearAllState();

                        // アナリティクス設定
                        jp.co.galrevik.vmapp.common.AnalyticsTracker.initialize(baseActivity.getApplicationContext());
                        // Analytics is initialised again after the state reset above, then tagged
                        // with the app version.
                        jp.co.galrevik.vmapp.common.AnalyticsTracker.setUserProperty(baseActivity.getApplicationContext(),
                                AnalyticsProperty.APP_VERSION,
                                AppUtils.getAppVersionName());

                        Map<String, String> responseParams = response.getMap();
                        // login type
                        String snsType = responseParams.get("snsType");
                        // A missing or empty snsType stores null login data, and a non-empty one
                        // is stored as is.
                        if (TextUtils.isEmpty(snsType)) {
                            // 未登録....
                            VmApp.getInstance().setLoginData(null);
                        } else {
                            VmApp.getInstance().setLoginData(snsType);
                        }

                        String appId = responseParams.get("appId");

                        // pin code
                        String pinCode = responseParams.get("pinCode");
                        // The server returns the PIN encrypted, so it is decrypted before being
                        // saved together with the rest of the response map.
                        pinCode = AppUtils.decryptAes(pinCode);
                        AppUtils.saveLoginResponse(responseParams, pinCode);

                        // アナリティクス設定
                        jp.co.galrevik.vmapp.common.AnalyticsTracker.setUserProperty(baseActivity.getApplicationContext(),
                                AnalyticsProperty.LOGIN,
                                String.valueOf(VmApp.getInstance().isLoggedIn() ?
                                        jp.co.galrevik.vmapp.common.AnalyticsTracker.LoginStatus.LOGGED_IN.getValue() : jp.co.galrevik.vmapp.common.AnalyticsTracker.LoginStatus.NOT_LOGGED_IN.getValue()));

                        // 購入済フラグ
                        VmApp.getInstance().setPurchaseDone(true);

                        // プッシュ送信済
                        if (regId != null) {
                            // The registration ID is marked updated only when one was sent with
                            // the request.
                            VmApp.getInstance().setRegistrationIdUpdated(true);
                        }

                        // birthday and appId from the response are handed to
                        // RevertUserInfoCallback, which stores them together with the gender.
                        String birthday = responseParams.get("birthday");

                        // 歩数データ
                        String walk = responseParams.get("walk");

                        // MA ID
                        VmApp.getInstance().setMaId(responseParams.get("maid"));

                        NewsReadTracker.INSTANCE.clear();

                        // 歩数データの更新
                        try {
                            // If the goal refresh or walk update throws JSONException, onError(-1,
                            // 1, null) fails the 200 check and goes to the base handler. The
                            // wallet fetch below still runs.
                            GoalStateStore.getInstance().refresh();
                            if (!TextUtils.isEmpty(walk)) {
                                VmApp.getInstance().getApiClient().updateWalk(walk);
                            }
                        } catch (JSONException e) {
                            // A JSON failure is reported through onError with -1 and 1, which
                            // goes to the base handler.
                            onError(-1, 1, null);
                        }

                        // The wallet fetch result drives the rest of the flow through
                        // RevertUserInfoCallback, with this fragment's activity as the
                        // PayListener.
                        WalletInfoCache.Companion.getInstance().getWalletInfo(new RevertUserInfoCallback(baseActivity, baseActivity, appId, birthday));
                    }
                }
        );
    }

    /**
     * Flags the SDK manager for restart, notifies the host, stops progress and shows the
     * completion dialog.
     */
    public final void showDeviceChangeCompletion(final BaseActivity baseActivity) {
        VmApp.getInstance().setRestartSdkManager(true);
        VmApp vmApp = VmApp.getInstance();
        listener.onDeviceChangeStarted();
        String appId = vmApp.getAppId();
        Logger2.trace();
        Logger2.debug("appID=" + appId);
        baseActivity.finishProgress();

        // 復元後の確認ダイアログ表示
        final BaseDialogFragment3 deviceChangeCompletionDialog = DialogFactory2.newInstance();
        // Every answer triggers the push version check and notifies the host; only result 1 also
        // opens the pay top screen.
        deviceChangeCompletionDialog.setResultListener((dialog, result) -> {
            ((BaseActivity) DeviceChangeRestoreFragment.this.getActivity()).checkAppVersionForPush();
            listener.onPushVersionChecked();
            if (result == 1) {
                ((BaseActivity) getActivity()).showPayTop();
            }
        });
        deviceChangeCompletionDialog.show(getFragmentManager(), "VmDeviceChangeCompletionDialogFragment");
    }

    /**
     * Handles the wallet info result after a restore. Success saves the returned gender and
     * continues through finishAccountSetup. Error and maintenance save a null gender and authorize
     * payment directly, so authorization is reached on all three paths.
     */
    public class RevertUserInfoCallback extends BaseActivityTask {
        public final BaseActivity activity;
        public final String appId;
        public final String birthday;

        public RevertUserInfoCallback(BaseActivity baseActivity, PayListener payListener, String appId, String birthday) {
            super(baseActivity, payListener);
            this.activity = baseActivity;
            this.appId = appId;
            this.birthday = birthday;
        }

        @Override
        public void onResponse(int statusCode, ApiResponse apiResult) {
            Logger2.info("getUserInfo.onResponse. statusCode=" + statusCode + ", response=" + apiResult);
            // A missing gender key leaves gender null, which saveGender stores just as on the
            // error paths.
            saveGender(apiResult.getMap().get("gender"));
            VmApp.getInstance().setServerLanguage("");
            finishAccountSetup(activity);
        }

        public void saveGender(String gender) {
            // 個人情報の保存
            VmApp.getInstance().storeSecureData(appId, birthday, gender);
        }

        @Override
        public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
            // エラー時のメッセージを表示
            Logger2.info("getUserInfo.onError. statusCode=" + statusCode + ", asyncRequestTask=" + asyncRequestTask);
            // A 400 and a 500 each show their own account error dialog, the 500 one with 0 in
            // place of a link string; other codes use the base handling. Authorization follows in
            // every case.
            if (statusCode == 400) {
                ((BaseActivity) DeviceChangeRestoreFragment.this.getActivity()).showAccountErrorDialog(R.string.strAccountErrorDialogTitle,
                        R.string.strAccountErrorDialogMessage,
                        R.string.strAccountErrorDialogLink);
            } else if (statusCode == 500) {
                ((BaseActivity) DeviceChangeRestoreFragment.this.getActivity()).showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle,
                        R.string.strAccountConnectErrorDialogMessage,
                        0);
            } else {
                super.onError(statusCode, asyncRequestTask);
            }

            // 性別情報の保存
            saveGender(null);

            // エラーが発生しても課金認証を行う
            PayAuthorizeManager.INSTANCE.authorizeWithActivity(activity, DeviceChangeRestoreFragment.this);
        }

        /**
         * Maintenance is treated like an error: no gender is stored and payment authorization
         * still runs.
         */
        @Override
        public void onMaintenance(MaintenanceType maintenanceType) {
            // メンテナンス対応
            Logger2.info("getUserInfo.onMaintenance.");
            // 個人情報の保存
            saveGender(null);
            // エラーが発生しても課金認証を行う
            PayAuthorizeManager.INSTANCE.authorizeWithActivity(activity, DeviceChangeRestoreFragment.this);
        }
    }
}
