/*
 * Shows vending machines on a Google map around the camera centre, and opens a help page or the
 * Play Store page on request. onResume checks Play services, reads the last known location and
 * asks for the map. onMapReady then sets up the map and moves the camera to that location, or to
 * the fixed default. Each camera change calls loadVmInfo, whose response handler rebuilds the
 * markers in infoMarkers and placedPositions. The marker whose info window is open is kept across
 * reloads. The first response seen while GPS is on also sends a one-time search record holding the
 * nearest distance.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltador.cokeon.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.api.model.general.GetVmInfoVO;
import jp.co.galrevik.vmapp.api.model.general.VmInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.ApiResponse;
import unnamed.BaseDialogFragment3;
import unnamed.Logger2;
import unnamed.MarkerInfo;
import unnamed.MustBuyRequest;
import unnamed.PlayServicesDialogFactory;
import unnamed.VmErrorHandler;

public class VmSearchActivity extends BaseActivity implements OnMapReadyCallback {
    // 画面のタイトル。
    public static final String screenTitle = VmApp.getAppContext().getString(R.string.titleVmSearchActivity);

    // メンバ変数。
    public final Set<LatLng> placedPositions = new HashSet<>();  // 緯度・経度が一致するマーカーは配置しない。
    /**
     * Used as the camera target by onMapReady whenever lastLocation is null; its coordinates are
     * set in the static block below.
     */
    public final static Location defaultLocation = new Location(LocationManager.GPS_PROVIDER);
    /**
     * Obtained in onCreate and used both to read the last location and to log and check provider
     * state in each response.
     */
    public LocationManager locationManager;
    /**
     * May be null when no location is available; the search record then reports "-" instead of a
     * distance.
     */
    public Location lastLocation;
    /**
     * Stays null until onMapReady runs; the response handler adds markers to it.
     */
    public GoogleMap googleMap;

    /**
     * Reset to Integer.MAX_VALUE at the start of each response, so MAX_VALUE afterwards means the
     * response held no machines.
     */
    public int minDistance;  // 自販機の最短距離。
    public boolean searchLogged = false;  // true にすると以後、自販機検索ログを出力しない。
    /**
     * Holds the markers currently on the map so the next response can remove them; kept in step
     * with placedPositions.
     */
    public final Set<Marker> infoMarkers = new HashSet<>();  // 地図に配置したマーカーのセット。

    // 固定値を定義。
    static {
        defaultLocation.setLatitude(35.681382);  // デフォルトの緯度 → 東京駅。
        defaultLocation.setLongitude(139.766084);  // デフォルトの経度。→ 東京駅。
    }

    /**
     * Every key event goes to the base helper and its result is returned as-is;
     * super.dispatchKeyEvent is not called here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return moveTaskToBackIfBackKeyDown(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info("onCreate is called.");
        setContentView(R.layout.activity_vm_search);

        // LocationManagerを取得
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info("onPause is called.");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info("onResume is called.");

        // Runs on every resume, so the data store is re-attached each time the screen comes back.
        VmApp.getInstance().attachDataStore(this, "自販機検索");

        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, screenTitle, VmHeaderLayout.RightButton.NONE);

        // [Google Play Servicesチェック]
        checkPlayServices();

        // 現在地を取得。
        lastLocation = VmApp.getInstance().getBestLocation(locationManager);

        // lastLocation is read before this call, so onMapReady, which runs later through the async
        // callback, can centre on it.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        View vmSearchHelp = findViewById(R.id.vmSearchHelp);
        vmSearchHelp.setOnClickListener(this::onHelpClicked);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.info("onStart is called.");
    }

    /**
     * 地図の準備が完了したときに呼び出されます。
     */
    @Override
    public void onMapReady(GoogleMap map) {
        Logger2.info("onMapReady is called.");
        this.googleMap = map;

        // InfoWindow のレイアウトを設定
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marker) {
                // getInfoWindow returns null, so the map keeps its default window frame and only
                // this inflated title and snippet view fills it.
                View v = getLayoutInflater().inflate(R.layout.map_info_window, null);

                TextView infoTitle = v.findViewById(R.id.title);
                TextView infoSnippet = v.findViewById(R.id.snippet);

                infoTitle.setText(marker.getTitle());
                infoSnippet.setText(marker.getSnippet());

                return v;
            }

            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }
        });

        // [現在地への遷移]
        if (VmApp.getInstance().hasLocationPermission()) {
            // The my-location layer and its button are turned on only when location permission is
            // held.
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // Hides the map toolbar that appears on marker taps.
        map.getUiSettings().setMapToolbarEnabled(false);

        // カメラ移動時に自販機情報を取得。
        map.setOnCameraChangeListener(cameraPosition -> onCameraMoved(cameraPosition));

        // The same null test picks the location and triggers the fallback log message.
        Location location = (lastLocation != null) ? lastLocation : defaultLocation;
        if (lastLocation == null) {
            Logger2.info("位置情報を取得できないため、規定値を利用します。");
        }

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        LatLng position = new LatLng(latitude, longitude);

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position)  // 地図の中心。
                .zoom(15.5f)
                .bearing(0)
                .build();
        // The camera-change listener is registered before this move, so the move itself leads to
        // the first loadVmInfo call.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * 地図のカメラ位置が変わったときに、地図の中央位置の自販機情報を取得します。
     */
    public final void onCameraMoved(CameraPosition cameraPosition) {
        Logger2.info("onCameraChange. cameraPosition=" + cameraPosition);

        LatLng center = cameraPosition.target;  // 地図の中央位置。
        loadVmInfo(center.latitude, center.longitude);
    }

    /**
     * Requests machines near the given centre; all map changes happen in the response handler.
     * Each camera move sends a new request.
     */
    public final void loadVmInfo(double centerLatitude, double centerLongitude) {
        MustBuyRequest request = new MustBuyRequest();
        request.getVmInfo(centerLatitude, centerLongitude, new VmErrorHandler(this, this) {
            @Override
            public void onResponse(int statusCode, ApiResponse apiResponse) {
                Logger2.info("getVmInfo.onResponse. response=" + apiResponse);

                // Reset per response, so the nearest distance describes only this result set.
                minDistance = Integer.MAX_VALUE;  // 初期化。

                // InfoWindow 表示中のマーカーは削除しない。
                Marker infoMarker = null;
                // Every marker whose info window is not showing is removed. A shown one is kept so
                // its open window survives the reload. If several were shown, the last one seen is
                // kept.
                for (Marker marker : infoMarkers) {
                    if (marker.isInfoWindowShown()) {
                        Logger2.debug("InfoWindow を表示中のマーカーです。");
                        infoMarker = marker;
                    } else {
                        marker.remove();
                    }
                }
                infoMarkers.clear();
                if (infoMarker != null) {
                    infoMarkers.add(infoMarker);
                }

                GetVmInfoVO getVmInfoVO;
                try {
                    // A failed conversion logs and returns after the old markers have already been
                    // removed, so the map then shows only the kept info-window marker, if any.
                    getVmInfoVO = (GetVmInfoVO) VmVOFactory.getInstance().convertDto(apiResponse, VmCommonVO.Type.GET_VM_INFO);
                } catch (Exception e) {
                    Logger2.error("Error: failed to convert json." + e);
                    return;
                }
                List<VmInfo> vmInfoS = getVmInfoVO.vmInfo;
                Logger2.debug(vmInfoS.toString());
                List<MarkerInfo> markerInfoList = new ArrayList<>();
                for (VmInfo vmInfo : vmInfoS) {
                    double lat = vmInfo.lat;
                    double lng = vmInfo.lng;
                    int status = vmInfo.status;
                    int distance = vmInfo.distance;
                    int twoDegrees = vmInfo.twoDegrees;
                    String address = vmInfo.address;
                    boolean pay = vmInfo.pay == VmInfo.PayStatus.SUPPORTED;
                    boolean charge = vmInfo.charge == VmInfo.ChargeStatus.SUPPORTED;
                    MarkerInfo markerInfo = new MarkerInfo(lat, lng, status, twoDegrees, distance, address, pay, charge);

                    // 同じ座標地点 → 既存が決済未対応で新しい方が決済対応のときだけ置き換える
                    boolean alreadyHas = false;
                    // Keeps one entry per exact coordinate. The first entry stays unless it lacks
                    // payment and the new one has it. Example: entries A(pay=false) then
                    // B(pay=true) at one point leave only B, while A(pay=true) then B(pay=false)
                    // leave A. The loop breaks right after replacing, so the modified list is not
                    // iterated further.
                    for (MarkerInfo each : markerInfoList) {
                        if ((new LatLng(each.lat, each.lng)).equals(new LatLng(lat, lng))) {
                            if (!each.pay && markerInfo.pay) {
                                markerInfoList.remove(each);
                                markerInfoList.add(markerInfo);
                            }
                            alreadyHas = true;
                            break;
                        }
                    }
                    if (!alreadyHas) {
                        markerInfoList.add(markerInfo);
                    }

                    // 最短距離を求めておく。
                    if (distance < minDistance) {
                        minDistance = distance;
                    }
                }

                Logger2.info("LocationManager.PASSIVE_PROVIDER=" + locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
                Logger2.info("LocationManager.NETWORK_PROVIDER=" + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                Logger2.info("LocationManager.GPS_PROVIDER=" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

                // 自販機検索ログは GPS がオンのときに最初の一回だけ出力する。
                if (!searchLogged && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Example: minDistance 1234 gives "1230m". It is "-" when nothing was returned
                    // or no device location was known.
                    String distanceStr = (minDistance != Integer.MAX_VALUE && lastLocation != null) ? (roundToTen(minDistance) + "m") : "-";

                    VmApp.getInstance().updateSecureData("vm-search", distanceStr, null);
                    searchLogged = true;
                }

                // With no machines, the kept info-window marker is also removed from the map
                // before returning.
                if (markerInfoList.isEmpty()) {
                    Logger2.info("自販機情報がありません。");
                    if (infoMarker != null) {
                        infoMarker.remove();
                    }
                    return;
                }

                // マーカー共通アイコンを設定。
                BitmapDescriptor basicIcon = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_cokeon);
                BitmapDescriptor payIcon = BitmapDescriptorFactory.fromResource(R.mipmap.map_icon_pay);
                BitmapDescriptor payIconCharge = BitmapDescriptorFactory.fromResource(R.drawable.map_charge_payon);
                BitmapDescriptor basicIconCharge = BitmapDescriptorFactory.fromResource(R.drawable.map_charge_payoff);

                // マーカーを配置し直すので、緯度・経度が一致したマーカーは配置しないための Set を作り直す。
                placedPositions.clear();

                LatLng infoMarkerPosition = (infoMarker != null) ? infoMarker.getPosition() : null;
                for (MarkerInfo markerInfo : markerInfoList) {
                    LatLng position = new LatLng(markerInfo.lat, markerInfo.lng);
                    if (placedPositions.contains(position)) {
                        Logger2.debug("既に配置済みのマーカーはスキップ。 " + position);
                        continue;  // 配置スキップ。
                    }
                    // The kept info-window marker is not drawn again. Its position is still
                    // recorded so the check after the loop keeps it on the map.
                    if (position.equals(infoMarkerPosition)) {
                        Logger2.debug("InfoWindow を表示中マーカーは配置済みなのでスキップ " + position);
                        placedPositions.add(position);  // 戻ったとき残るようにセット。
                        continue;
                    }

                    MarkerOptions options = new MarkerOptions();
                    options.position(position);  // 座標
                    // Anchors the icon's bottom-centre on the coordinate.
                    options.anchor(0.5f, 1.0f);

                    options.snippet(markerInfo.address);

                    if (markerInfo.pay) {
                        // Payment-capable markers get a higher z-index, so they are drawn above
                        // markers that lack payment (default z-index).
                        options.zIndex(0.5f);
                    }

                    // アイコンとタイトルを4種類から選ぶ
                    if (markerInfo.pay && markerInfo.charge) {
                        options.icon(payIconCharge);  // 決済対応＋充電器あり
                        options.title(getString(R.string.vmSearchInfoTitlePayAndCharge));
                    } else if (markerInfo.pay) {
                        options.icon(payIcon);  // 決済対応＋充電器なし
                        options.title(getString(R.string.vmSearchInfoTitlePay));
                    } else if (markerInfo.charge) {
                        options.icon(basicIconCharge);  // 決済未対応＋充電器あり
                        options.title(getString(R.string.vmSearchInfoTitleNormalAndCharge));
                    } else {
                        options.icon(basicIcon);  // 決済未対応＋充電器なし
                        options.title(getString(R.string.vmSearchInfoTitleNormal));
                    }

                    Logger2.debug("マーカーを配置します。 " + position);

                    // Each new marker goes into infoMarkers, so the next response removes it
                    // unless its info window is open.
                    infoMarkers.add(googleMap.addMarker(options));
                    placedPositions.add(position);
                }

                // InfoWindow 表示中のマーカーが今回の表示範囲外なら削除。
                if (infoMarker != null && !placedPositions.contains(infoMarkerPosition)) {
                    Logger2.info("表示範囲外なので、InfoWindow 表示中のマーカーを削除");
                    infoMarker.remove();
                }
            }
        });
    }

    /**
     * Rounds to the nearest ten with float rounding: 1234 becomes 123.4, then 123, then 1230; 1235
     * becomes 123.5, then 124, then 1240.
     */
    public final int roundToTen(int distance) {
        return Math.round(distance / 10.0f) * 10;
    }

    public final void onHelpClicked(View view) {
        openHelpPage();
    }

    public final void openHelpPage() {
        // Opens the icon help page in WebViewActivity. The title extra is passed as a string
        // resource id, not as text.
        Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
        intent.putExtra("url", "https://maker.example/spn/app/map/icon.html");
        intent.putExtra("title", R.string.titleVmSearchHelp);
        // FLAG_ACTIVITY_NEW_TASK starts the web view in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // Google Play Servicesチェック
    public final void checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS hides the map layout, leaving it INVISIBLE, and shows the
        // Play services dialog.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (ConnectionResult.SUCCESS == resultCode) {
            Logger2.info("isGooglePlayServicesAvailable ConnectionResult.SUCCESS == resultCode");
        } else {
            Logger2.info("isGooglePlayServicesAvailable ConnectionResult.SUCCESS != resultCode. resultCode=" + resultCode);
            findViewById(R.id.mapLayout).setVisibility(View.INVISIBLE);
            BaseDialogFragment3 dialog = PlayServicesDialogFactory.create();
            // Whatever result the dialog reports, the listener opens the Play Store page.
            dialog.setResultListener((base, result) -> openPlayStore(base, result));
            // Uses the platform fragment manager, not the support one that holds the map fragment.
            dialog.show(getFragmentManager(), "VmGooglePlayServicesRequiredDialogFragment");
        }
    }

    // Play Storeを開く
    public final void openPlayStore(BaseDialogFragment3 base, int result) {
        // Opens the store listing for the Google Play services package through ACTION_VIEW. Both
        // parameters are ignored.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms&hl=ja"));
        startActivity(intent);
    }
}
