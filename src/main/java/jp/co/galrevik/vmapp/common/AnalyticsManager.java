/*
 * Defines the Adjust events the app reports, each a readable name paired with an event token, and
 * sends them through the Adjust SDK. initAdjust starts the SDK in production with a
 * deferred-deeplink listener. Given a Google ad ID already stored in VmApp and a tracker query
 * parameter, that listener records the tracker, fires the realtime-callback event and posts the
 * pair to TargetingApi. The ad ID comes from requestGoogleAdId, run on a new thread by
 * fetchGoogleAdId, which yields null when ad tracking is limited or the lookup fails. Events go
 * out through trackAdjustEvent only when the SDK reports itself enabled.
 */
package jp.co.galrevik.vmapp.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeferredDeeplinkResponseListener;
import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;

import unnamed.ApiCallbacks;
import unnamed.Logger3;
import unnamed.TargetingApi;

/*
Adjust のイベント定義とイベント送信を扱う。
 */
public class AnalyticsManager {

  /**
   * Only the token is passed to AdjustEvent in this class. name is public and not final, so a
   * holder can rename an instance while its token stays fixed.
   */
  public static class TrackingEvent {
    public String name;
    public final String token;

    public TrackingEvent(String name,String token) {
      this.name = name;
      this.token = token;
    }

    public String getName() {
      return name;
    }

    public String getToken() {
      return token;
    }
  }

  //ユーザー作成
  public static TrackingEvent eventCreateUser() {
    // Each factory returns a new TrackingEvent per call, so callers never share one instance.
    return new TrackingEvent("CreateUser","k06hrg");
  }

  //クーポンコード入力
  public static TrackingEvent eventCompleteCouponCode() {
    return new TrackingEvent("CompleteCouponCode","obs4lv");
  }

  //スタンプ取得
  public static TrackingEvent eventGetStamp() {
    return new TrackingEvent("GetStamp","c6nia0");
  }

  //リワード券取得
  public static TrackingEvent eventGetRewardTicket() {
    return new TrackingEvent("GetRewardTicket","w92j0c");
  }

  //リワード券利用
  public static TrackingEvent eventUseRewardTicket() {
    return new TrackingEvent("UseRewardTicket","tbjug2");
  }

  //サンプリング券取得
  public static TrackingEvent eventGetSamplingTicket() {
    return new TrackingEvent("GetSamplingTicket","5z6s03");
  }

  //サンプリング券利用
  public static TrackingEvent eventUseSamplingTicket() {
    return new TrackingEvent("UseSamplingTicket","wvce01");
  }

  //レシートスキャン
  public static TrackingEvent eventScanReceipt() {
    return new TrackingEvent("scan_receipt","k8khxn");
  }

  //バーコードスキャン
  public static TrackingEvent eventScanBarcode() {
    return new TrackingEvent("scan_barcode ","wx778t");
  }

  //CAPコードスキャン
  public static TrackingEvent eventScanCapcode() {
    return new TrackingEvent("scan_capcode","qyn94o");
  }

  //QRコードスキャン
  public static TrackingEvent eventScanQrcode() {
    return new TrackingEvent("scan_qrcode ","syoh80");
  }

  //ウォーキング利用状況
  public static TrackingEvent eventSubmitWalk() {
    return new TrackingEvent("submit_walk","brf5wi");
  }

  //オリパ利用状況
  public static TrackingEvent eventGetOlpt() {
    return new TrackingEvent("get_olpt","ony9ad");
  }

  //アクティブユーザー数
  public static TrackingEvent eventActOv30d() {
    return new TrackingEvent("act_ov_30d","jkphxe");
  }

  //30day購入者数
  public static TrackingEvent eventPurchaseOv30d() {
    return new TrackingEvent("purch_ov_30d","5acel6");
  }

  //30day購入者数（DL)
  public static TrackingEvent eventPurchaseWithin30dDl() {
    return new TrackingEvent("purch_wtn_30d_dl","v8utsh");
  }

  //30day取得者数（オリパ）
  public static TrackingEvent eventGetOlptOv30d() {
    return new TrackingEvent("get_olpt_ov_30d","gutw6t");
  }

  //30day取得者数（DL）オリパ
  public static TrackingEvent eventGetOlptWithin30dDl() {
    return new TrackingEvent("get_olpt_wtn_30d_dl","3hdiy5");
  }

  //Real time callback call　カスタムイベント
  public static TrackingEvent eventRealtimeCallBackTrigger() {
    // Fired from the deferred-deeplink listener in initAdjust once a tracker token has been
    // stored.
    return new TrackingEvent("RealtimeCallBackTrigger","45lcxz");
  }

  /**
   * Reads the applinksAdjustBrand string from the app's manifest meta-data.
   * PackageManager.NameNotFoundException propagates to the caller, and a missing key yields null
   * from Bundle.getString.
   */
  public static String getAdjustBrand() throws PackageManager.NameNotFoundException {
    ApplicationInfo ai = VmApp.getAppContext().getPackageManager().getApplicationInfo(VmApp.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
    Bundle bundle = ai.metaData;
    return bundle.getString("applinksAdjustBrand");
  }

  /**
   * Same lookup as getAdjustBrand, but for the applinksAdjustRaw key.
   */
  public static String getAdjustRaw() throws PackageManager.NameNotFoundException {
    ApplicationInfo ai = VmApp.getAppContext().getPackageManager().getApplicationInfo(VmApp.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
    Bundle bundle = ai.metaData;
    return bundle.getString("applinksAdjustRaw");
  }

  /**
   * GoogleIDを非同期で取得する
   *
   *　別スレッド
   */
  public static void fetchGoogleAdId(final Context activity, final OnGoogleAdIdReadListener listener) {
    // 別スレッドを用意
    new Thread(
      new Runnable() {
        @Override
        public void run() {
          // Runs the blocking lookup here, so the listener is called on this background thread,
          // not the caller's; UI work inside it must be posted to the main thread.
          requestGoogleAdId(activity, listener);
        }
      }
    ).start();
  }

  /**
   * GoogleIDの取得処理
   *
   * @param activity Activity
   * @param listener OnGoogleAdIdReadListener.onGoogleAdIdRead(String) は、呼び出し元のスレッドのコンテキストで呼び出されます
   *
   */
  public static void requestGoogleAdId(final Context activity, final OnGoogleAdIdReadListener listener) {
    try {
      // This is a blocking call. Any failure lands in the catch below, which logs it and passes
      // null to the listener.
      AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
      String googleAdId = adInfo.getId();
      boolean isLat = adInfo.isLimitAdTrackingEnabled();
      // The limit-ad-tracking flag is stored in VmApp before the branch, so it is recorded even
      // when the ID is withheld.
      VmApp.getInstance().setAdTrackingEnabled(isLat);

      Logger3.debug("googleAdID : " + googleAdId);
      Logger3.debug("OptOutFlag : " + isLat);

      // A limited user gets null, the same value a failed lookup gives, so listeners cannot tell
      // the two cases apart.
      if (isLat) {
        Logger3.info("オプトアウトされているため、広告IDは返却しない。");
        listener.onGoogleAdIdRead(null);
      } else {
        listener.onGoogleAdIdRead(googleAdId);
      }
    } catch (Exception e) {
      Logger3.error("広告IDの取得時に例外が発生",e);
      listener.onGoogleAdIdRead(null);
    }
  }

  /**
   * App token given to AdjustConfig in initAdjust, always with the production environment.
   */
  public static final String PROD_ADJUST_APP_TOKEN = "YOUR_ADJUST_APP_TOKEN";

  /**
   * Every setting, the deeplink listener included, is put on the config before Adjust.initSdk at
   * the end starts the SDK with it.
   */
  public void initAdjust(Context context, LogLevel logLevel) {

    AdjustConfig config = new AdjustConfig(context, PROD_ADJUST_APP_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION);

    // ログレベルセットアップ
    config.setLogLevel(logLevel);

    //deep link Url cb
    config.setOnDeferredDeeplinkResponseListener(new OnDeferredDeeplinkResponseListener() {
      @Override
      public boolean launchReceivedDeeplink(Uri uri) {
        Logger3.info("launchReceivedDeeplink. uri=" + uri);
        // The ad ID must already be in VmApp when Adjust delivers the deeplink; otherwise the
        // tracker is dropped and not retried here.
        String googleAdId = VmApp.getInstance().getGoogleAdid();
        Logger3.debug("googleAdId=" + googleAdId);
        if (googleAdId == null) {
          Logger3.debug("googleAdIdを取得できなかったため、スキップ");
          return false;
        }

        // Read from the deeplink's query string; e.g. a URI ending ?tracker=abc123 stores abc123.
        String trackerToken = uri.getQueryParameter("tracker");
        if (trackerToken == null) {
          Logger3.debug("トラッカートークンを取得できなかったため、スキップ");
          return false;
        }

        Logger3.debug("トラッカートークンの取得に成功。 trackerToken=" + trackerToken);
        // The token is stored and the event fired before the network call, so both happen whatever
        // sendTrackerUsersHist returns.
        VmApp.getInstance().setTrackerToken(trackerToken);
        VmApp.getInstance().trackAdjustEvent(eventRealtimeCallBackTrigger());

        //トラッカートークンを登録
        Logger3.debug("createTrackerUsersHist の呼び出し。");
        TargetingApi model = new TargetingApi();
        model.sendTrackerUsersHist(googleAdId, trackerToken, new ApiCallbacks() {
          //メンテナンス処理
          @Override
          public void onMaintenance(MaintenanceType meta) {
            // On a maintenance response the maintenance screen opens over the current activity,
            // with request code 900 for its result.
            super.onMaintenance(meta);
            Intent intent = new Intent(VmApp.getAppContext(), MaintenanceInformationActivity.class);
            VmApp.activityTracker.getCurrentActivity().startActivityForResult(intent, 900);
          }
        });

        // ディープリンクのURLを開くかどうか
        return false;
      }
    });

    // Adjust SDKの初期化
    Adjust.initSdk(config);
  }

  /**
   * トークンをもとに、Adjust へイベントを発行する
   *
   * @param eventToken token
   * @param isEnabled isEnabled
   */
  public static void trackAdjustEvent(String eventToken, boolean isEnabled) {
    // When not enabled, the event is only logged and dropped, not queued for later.
    if (isEnabled) {
      Logger3.info("Adjust event token:" + eventToken);
      Adjust.trackEvent(new AdjustEvent(eventToken));
    } else {
      Logger3.info("Adjust is not ready");
    }
  }

  /**
   * Adjust の有効状態を取得し、有効であればイベントを発行する
   *
   * @param eventToken トークン
   */
  public void trackEventWhenEnabled(String eventToken) {
    // Adjust.isEnabled answers through a callback, so the event may not yet be sent when this
    // method returns.
    Adjust.isEnabled(VmApp.getAppContext(), isEnabled -> {
      trackAdjustEvent(eventToken, isEnabled);
    });
  }
}
