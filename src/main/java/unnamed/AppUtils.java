/*
 * Static helpers for an Android app: query and URI building and parsing, device status checks
 * (network, data saver, Bluetooth, location), date parsing, comparison and day arithmetic in Japan
 * time, JSON-to-string-map conversion, hex digests, two kinds of AES string encryption, bitmap
 * loading and file caching, and storing a login response on the VmApp singleton. The class keeps
 * no state of its own; anything device-wide goes through VmApp.getAppContext() or
 * VmApp.getInstance(). Image loading runs loadSampledBitmap → decodeStream (bounds only) →
 * computeTargetSize → calculateInSampleSize → decodeStream again → optional rescale. Passphrase
 * decryption runs decryptWithFallbackKeys → decryptWithKey per Utf16Encoding, each wrapping the
 * passphrase in a Utf16Passphrase entity.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.galrevik.vmapp.common.VmApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract so it cannot be instantiated directly; every member, including the nested
 * passphrase class, is static.
 */
public abstract class AppUtils {

    /**
     * 文字列をURIに変換する。URIとして不正ならnullを返す。
     */
    public static URI toUri(String uri) {
        // Stays null both for a null argument and for a string that fails URI syntax, so callers
        // cannot tell the two cases apart.
        URI result = null;
        if (uri != null) {
            try {
                result = new URI(uri);
            } catch (URISyntaxException e) {
                // URLが不正
                Logger2.warnWithCause("URIのパースに失敗", e);
            }
        }
        return result;
    }

    public static boolean isMeteredNetwork() {
        // Asks the system whether the current default network is metered; the answer comes
        // straight from ConnectivityManager with no extra logic.
        ConnectivityManager cm = (ConnectivityManager)VmApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.isActiveNetworkMetered();
    }

    /**
     * 端末のBluetoothをON/OFF状態を取得する
     * @return false:OFF true:ON
     */
    public static boolean isBluetoothOn(){

        // Bluetoothの調査
        // 端末のアダプタを取得する
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, which is reported the same
        // as "off".
        if(bluetoothAdapter==null){
            Logger2.info("no bluetooth device.");
            return false;
        }
        // 取得したアダプタが無効ならOFF
        if(!bluetoothAdapter.isEnabled()){
            Logger2.debug("bluetooth off");
            return false;
        }
        Logger2.debug("bluetooth on");
        return true;
    }

    /**
     * HEXカラーコード文字列かどうかを判定する
     * @param str 判定する文字列
     * @return true:HEXコード形式、false:非HEXコード形式
     */
    public static boolean isHexColor(String str){
        // Anchored at both ends and requiring exactly six hex digits after '#': "#1a2B3c" matches,
        // "#fff" and "#1a2b3c4d" do not. The pattern is compiled again on each call.
        String pattern = "^#[0-9a-fA-F]{6}$";

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * ネットワークと接続できているかを判定する
     * @return true:接続している
     *          false:接続していない
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) VmApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no default network; any non-null value counts as
        // connected, since isConnected() is not consulted.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info == null){
            Logger2.debug("not connect network!");
            return false;
        } else {
            Logger2.debug("connected network!");
            return true;
        }
    }

    /**
     * データセーバーが有効かを判定する
     * @return true:ON
     *         false:OFF
     */
    public static boolean isDataSaverOn(){

        ConnectivityManager connectivityManager = (ConnectivityManager) VmApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only RESTRICT_BACKGROUND_STATUS_ENABLED yields true; WHITELISTED means Data Saver is on
        // but this app is exempt, so it is reported as off.
        switch (connectivityManager.getRestrictBackgroundStatus()) {

            case ConnectivityManager
                    .RESTRICT_BACKGROUND_STATUS_ENABLED:
                // Background data usage is blocked for this app. Wherever possible,
                // the app should also use less data in the foreground.
                Logger2.debug("データセーバーON：RESTRICT_BACKGROUND_STATUS_ENABLED");
                return true;

            case ConnectivityManager
                    .RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                // The app is whitelisted. Wherever possible,
                // the app should also use less data in the foreground.
                Logger2.debug("データセーバー（ONかつ）ホワイトリスト：RESTRICT_BACKGROUND_STATUS_WHITELISTED");
                return false;

            case ConnectivityManager
                    .RESTRICT_BACKGROUND_STATUS_DISABLED:
                // Data Saver is disabled. Since the device is connected to a
                // non-metered network, the app should use less data wherever
                // possible. This approach helps prevent the user from exceeding their
                // data limit.
                Logger2.debug("データセーバーOFF：RESTRICT_BACKGROUND_STATUS_DISABLED");
                return false;

            default:
                break;
        }

        // Reached only for a status value not listed above, which is treated as Data Saver off.
        return false;
    }
    /**
     * 端末のGPSをON/OFF状態を取得する
     * @return false:OFF true:ON
     */
    public static boolean isLocationAvailable(){
        // GPSの調査
        Context context =VmApp.getAppContext();
        // 端末の位置情報を示します。LOCATION_SERVICEフラグを使用
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        // Location counts as available when either the GPS or the network provider is enabled;
        // only both disabled gives false.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // 位置情報の利用不可能な場合の処理
            Logger2.debug("位置情報の利用不可能");
            return false;
        } else {
            Logger2.debug("GPSかネットワークかが利用可能");
            return true;
        }
    }
    /**
     * 各Calendarインスタンスの日付が同一日かを調べる。紀元、年、年内の通日を比較する
     * TimeZoneなどは必要に応じて各Calendar側に設定する
     * @return trueは同一日
     *
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        // Either argument null gives false. Each calendar's ERA, YEAR and DAY_OF_YEAR are read in
        // its own time zone, so calendars in different zones are compared by their local dates.
        if( cal1 == null || cal2 == null){
            return false;
        }else if(cal1.get(Calendar.ERA)          == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR)          == cal2.get(Calendar.YEAR)&&
                cal1.get(Calendar.DAY_OF_YEAR)   == cal2.get(Calendar.DAY_OF_YEAR) ){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 2つの日時が日本時間で同一日かを調べる。
     */
    public static boolean isSameDayJst(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }

        // Both instants are read in Asia/Tokyo, so 14:59 and 15:00 UTC on the same UTC day fall on
        // different JST days (23:59 and 00:00 JST) and compare as different.
        Calendar cal1 = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        cal2.setTime(date2);

        return isSameDay(cal1, cal2);
    }


    /**
     * 指定された日付が正しいかを判定する
     * @return 判定結果。正しければTrue
     */
    public static boolean isValidDate(int year, int month,
                                      int day) {

        // Month is 1-based here because the text is parsed with "M". With lenient parsing off,
        // month 2 with day 30 throws and returns false, where lenient parsing would roll it into
        // the next month.
        String date = year + "/" + month + "/" + day;
        DateFormat df = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);
        df.setLenient(false); // 厳密に有効性を判定

        try {
            // パースを試みる。不正な日付の場合は例外が発生
            df.parse(date);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * JSONObjectを、Key-ValueがStringだけのMapに変換する。<br>
     * 値はすべてStringに変換される。<br>
     *
     * @param json JSON Object。String以外の値を格納していると、すべて<br>
     *             String型に変換される。<br>
     *             ただしJSONNULLは""にしない。
     * @return Key-ValueがString,Stringの連想配列。
     */
    @NonNull
    public static Map<String, String> jsonToMap(JSONObject json) throws JSONException {
        // JSONObject.getString turns numbers, booleans and nested objects into their string form.
        // Keys whose value is JSON null are left out entirely, so map.get returns null for them
        // rather than "".
        Map<String, String> map = new HashMap<String, String>();

        for (Iterator<String> keyItr = json.keys(); keyItr.hasNext(); ) {
            String key = keyItr.next();
            if (json.isNull(key) == false) {
                map.put(key, json.getString(key));
            }
        }

        return map;
    }

    /**
     * 配列として入った{@link JSONArray}を、同様の構造を持つMapの配列に変換する。
     * @see #jsonToMap(JSONObject)
     */
    public static List<Map<String, String>> jsonArrayToMapList(JSONArray json) throws JSONException{
        List<Map<String, String>> map = new ArrayList<Map<String, String>>();

        // The length is read once; getJSONObject throws JSONException for an element that is not
        // an object, and that exception propagates out of this method.
        for (int i = 0, size = json.length(); i < size; i++) {
            map.add(jsonToMap(json.getJSONObject(i)));
        }
        return map;
    }

    // 文字列をMD5に変換するメソッド
    public static String md5(String arg) {
        try {
            //指定したアルゴリズムのダイジェストを取得
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(arg.getBytes());
            //digest()でバイナリの配列を取得
            byte[] temp = md.digest();
            //文字列に整形
            int[] array = new int[temp.length];
            StringBuilder md5Result = new StringBuilder();
            for(int i = 0; i < temp.length; i++){
                //負の数が出ることがあるのでtemp[i]と0xffのAND値をとる(16進数表記にすると0xff)
                array[i] = temp[i] & 0xff;
                // Values up to 0x0F get a leading "0" so every byte takes two hex digits (0x0a →
                // "0a"); MD5's 16 bytes always give 32 lowercase characters.
                if(array[i] <= 0x0F){
                    md5Result.append("0");
                }
                md5Result.append(Integer.toHexString(array[i]));
            }

            return md5Result.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.warnWithCause("MD5変換中に例外。", e);
            return null;
        }
    }

    /**
     * 暗号化された文字列とパスフレーズから復号化された文字列を返す。<br>
     * パスフレーズをUTF-16の各エンコードで順に試し、最初に復号できた結果を返す。
     */
    public static String decryptWithFallbackKeys(String message, String password) {
        // Encodings are tried in declaration order (UTF_16LE_BOM, UTF_16BE_BOM, UTF_16BE), and the
        // first non-null result wins. The error is logged only after all three have failed.
        for (Utf16Passphrase.Utf16Encoding algorithm : Utf16Passphrase.Utf16Encoding.values()) {
            String decrypted = decryptWithKey(message, password, algorithm);
            if (decrypted != null) {
                return decrypted;
            }
        }
        Logger2.error("復号化リカバリ処理にてエラーが発生");
        return null;
    }

    /**
     * bitmapのリサイクル
     *
     * @param bitmap
     * @return nullのBitmap
     */
    public static Bitmap recycleBitmap(Bitmap bitmap) {
        // Always returns null, so callers can clear their reference in one statement: bmp =
        // recycleBitmap(bmp). A null or already-recycled bitmap is left alone.
        Logger2.debug("bitmap=" + bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            Logger2.debug("bitmapのリサイクル");
            bitmap.recycle();
        }
        return null;
    }

    /**
     * 表示に適したサイズにまで縮小されたBitmapを読み込む。<br>
     * 元画像のサイズが指定サイズを超えない場合はそのまま読み込む。<br>
     * 指定サイズは0でもよい。その場合は縦横いずれかはそのまま読み込んだ値を適用し、<br>
     * 0以外の値はアスペクト比を保持して縮小する。<br>
     * 指定サイズはアスペクト比を保持して縮小する。
     *
     * @param requestWidth  横幅を適用サイズ
     * @param requestHeight 縦幅を適用サイズ
     * @return Bitmap
     */
    public static Bitmap loadSampledBitmap(URL imageUrl,
                                           int requestWidth,
                                           int requestHeight) {

        InputStream inputStream = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: BitmapFactory fills outWidth/outHeight without allocating pixels.
        // decodeStream reads the stream to its end, so the URL is opened a second time for the
        // real decode.
        options.inJustDecodeBounds = true;

        // まずサイズを読む
        try {
            inputStream = FirebasePerfUrlConnection.openStream(imageUrl);

            decodeStream(inputStream, options);
        } catch (IOException e) {
            Logger2.warnWithCause("bitmapのリサイズ時にIOExceptionが発生しました。" + imageUrl, e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.warnWithCause("inputStream.close() で IOException が発生。", e);
                }
            }
        }

        // If the header could not be decoded, BitmapFactory sets these to -1; the later size
        // checks then see them as smaller than any request of zero or more.
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;

        Bitmap bitmap = null;
        try {
            // 必要な画像の読み込みを行う。
            inputStream = FirebasePerfUrlConnection.openStream(imageUrl);
            options.inJustDecodeBounds = false;

            // A resize happens only when both source dimensions reach the request: 800x600 with
            // request 400x300 is resized, 800x200 with the same request is loaded as is. Zero
            // request values are met by any source.
            boolean needResize = (srcWidth >= requestWidth &&
                    srcHeight >= requestHeight);
            if (!needResize) {
                // 指定サイズより小さい場合はそのまま読み込む
                bitmap = decodeStream(inputStream, options);
                Logger2.debug("bitmap=" + bitmap);
            } else {

                // ※引数のサイズはWithとHightのペアになっているが、
                //  縦横どちらが大きい画像かを考慮する必要がないので、あえてHeightとWidthを逆転させて呼び出す
                int targetWidth = computeTargetSize(requestWidth, requestHeight, srcWidth, srcHeight);
                int targetHeight = computeTargetSize(requestHeight, requestWidth, srcHeight, srcWidth);

                // ある程度サイズを落として読み込む
                options.inSampleSize = calculateInSampleSize(
                        srcWidth, srcHeight, targetWidth, targetHeight);

                Bitmap tempBitmap = decodeStream(inputStream, options);
                Logger2.debug("tempBitmap=" + tempBitmap);

                // WidthとHeightのどちらもリクエストサイズ以下になるように再度サイズを落とす
                if (tempBitmap == null || !(tempBitmap.getWidth() > targetWidth || tempBitmap.getHeight() > targetHeight)) {
                    // この時点でリサイズ不要
                    Logger2.debug("bitmap = tempBitmap");
                    bitmap = tempBitmap;
                } else {
                    // もう一度リサイズ
                    Logger2.debug("サイズ変換");
                    bitmap = Bitmap.createScaledBitmap(
                            tempBitmap, targetWidth, targetHeight, true);
                    // The intermediate bitmap is recycled only after the scaled copy exists.
                    // Because at least one side differs from the target here, the scaled bitmap is
                    // a different object.
                    tempBitmap.recycle();
                }
            }
        } catch (IOException e) {
            Logger2.warnWithCause("bitmapのリサイズ時にIOExceptionが発生しました。" + imageUrl, e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.warnWithCause("inputStream.close() で IOException が発生。", e);
                }
            }
        }
        return bitmap;
    }

    /**
     * 画像を縮小してInSampleSizeだけの必要サイズを事前算出する。<br>
     * 縮小対象の縦横比を保持したまま縮小後の即どちらかに収まるInSampleSizeのサイズを計算する。
     */
    public static int calculateInSampleSize(int width,
                                            int height,
                                            int requestWidth,
                                            int requestHeight) {
        // Ratios of source to target per side; values above 1 mean shrinking.
        double scaleWidth = (double) width / requestWidth;
        double scaleHeight = (double) height / requestHeight;

        // サイズ縮小後の倍率（縮小の場合は1以上、拡大の場合は1以下になる）
        double scale = Math.min(scaleWidth, scaleHeight);
        float inSampleSize = 1;
        // Finds the largest power of two not above scale: scale 5.3 gives 4, and scale 0.8 (an
        // enlargement) leaves 1.
        while (inSampleSize * 2 <= scale) {
            inSampleSize *= 2;
        }
        return (int) inSampleSize;
    }

    public static void saveBitmapToFile(final Bitmap bitmap, final String filename) {
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE creates or overwrites the file in the app's internal files directory,
            // the same place loadCachedBitmap looks via getFileStreamPath. The quality value 100
            // has no effect for lossless PNG.
            fileOutputStream = VmApp.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        } catch (FileNotFoundException e) {
            Logger2.warnWithCause("ファイルの保存に失敗", e);

        } finally {
            // ファイルをcloseする。
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger2.warnWithCause("FileOutputStreamのcloseに失敗。", e);
                }
            }
        }
    }


    /**
     * ログイン、認証等のレスポンスを保存する。
     *
     * @param responseMap レスポンスのMap(accessToken,hardwareNo,appIdが含まれる)
     * @param pinCode     入力したPINコード
     */
    public static void saveLoginResponse(final Map<String, String> responseMap, final String pinCode) {

        // Copies the server response onto the VmApp singleton; keys missing from the map come back
        // as null and are still passed to the setters below.
        Logger2.info("saveLoginResponse.");

        String accessToken = responseMap.get("accessToken");
        String refreshToken = responseMap.get("refreshToken");
        final String hardwareNo = responseMap.get("hardwareNo");
        final String appId = responseMap.get("appId");
        final String vmConnectionId = responseMap.get("vmConnectionId");
        final String newsDelivFlg = responseMap.get("newsDelivFlg");
        final String vmNoticeFlg = responseMap.get("vmNoticeFlg");


        // The appId comparison must run before setAppId below, or the stored value would already
        // equal the new one.
        VmApp vmApp = VmApp.getInstance();

        //appIdを保存前に前回のappIdと変わったかどうかチェックする。
        if (appId != null && !appId.equals(vmApp.getAppId())) {
            // 変わっていたらMustBuyダイアログの非表示フラグ等をリセットする。
            Logger2.debug("appId が変化したので、MustBuyダイアログの非表示フラグ、および保持しているIDスタンプカードをリセットします。"
                    + " appId=" + appId
                    + ", oldAppId=" + vmApp.getAppId());
            // Runs only when the response carries a non-null appId different from the stored one;
            // a null appId never resets these flags.
            vmApp.clearMustBuyHidden();
        }

        //VMアプリ共通変数に保持
        vmApp.setAppId(appId);
        // appId, PIN, hardware number, tokens and connection ID are set unconditionally, so a
        // missing key overwrites the stored value with null.
        vmApp.setAppPin(pinCode);
        vmApp.setHardwareNo(hardwareNo);
        vmApp.setAccessToken(accessToken);
        vmApp.setRefreshToken(refreshToken);
        vmApp.setVmConnectionId(vmConnectionId);

        // ニュース配信のフラグ
        if (newsDelivFlg != null) {
            Logger2.debug("newsDelivFlg=" + newsDelivFlg);
            // Flags are stored only when present, otherwise the previous value stays. A
            // non-numeric flag makes Integer.valueOf throw NumberFormatException, which leaves the
            // later steps undone.
            vmApp.setNewsDelivFlag(Integer.valueOf(newsDelivFlg));
        }

        if (vmNoticeFlg != null) {
            Logger2.debug("vmNoticeFlg=" + vmNoticeFlg);
            vmApp.setVmNoticeFlag(Integer.valueOf(vmNoticeFlg));
        }

        // Card registration and the setup-finished mark are set last, after every other value has
        // been stored.
        VmApp.getInstance().setCardRegistered(Boolean.TRUE);

        vmApp.markSetupFinished();
    }

    /**
     * 下線付きリンク文字列でのクリックイベントを設定する
     */
    public static void setUnderlinedClickSpan(SpannableStringBuilder spannable,
                                              final View.OnClickListener onClickListener,
                                              int start,
                                              int end) {
        // The span covers characters from start up to, but not including, end;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the clickable range.
        spannable.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // クリックイベントの設定
                        onClickListener.onClick(widget);
                    }

                    // This replaces ClickableSpan's default drawing, which also applies the link
                    // color; only the underline is set, so the text keeps its current paint color.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // 下線自動処理
                        ds.setUnderlineText(true);
                    }
                },
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * 日時文字列から所定のフォーマットに変換する。<br>
     * <ul>
     * <li>input：yyyy-mm-mmThh:MM:ss+9:00[UTC] など</li>
     * <li>outout：yyyy-mm-mm hh など</li>
     * </ul>
     *
     * @param strDate      日時文字列
     * @param inputformat  日時文字列のフォーマット
     * @param outputformat 変換後のフォーマット
     */
    public static String reformatDate(String strDate, String inputformat, String outputformat) {

        // 変換前の日時文字列のフォーマット
        DateFormat dtFormat = new SimpleDateFormat(inputformat, Locale.JAPAN);
        // 変換後の日時文字列フォーマットの形式設定
        DateFormat output = new SimpleDateFormat(outputformat, Locale.JAPAN);
        // Both formatters use the device's default time zone. If the input pattern carries an
        // offset (such as XXX), the parsed instant is shown in that default zone rather than the
        // input's zone.
        Date strToDate;

        try {
            strToDate = dtFormat.parse(strDate);
            return output.format(strToDate);
        } catch (ParseException e) {
            Logger2.warnWithCause("日時文字列のパースに失敗。", e);
            return null;
        }
    }

    /**
     * アプリIDとPINを本文に入れたメール作成画面を開く。
     */
    public static void sendPinMail(String appId, String pin, Activity activity) {

        // Null ID or PIN become empty strings so the mail body never contains the word "null".
        if (appId==null){
            appId = "";
        }
        if(pin==null){
            pin = "";
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        // A "mailto:" URI with no address limits the chooser to email apps and leaves the
        // recipient blank; if no app handles it, startActivity throws ActivityNotFoundException.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Vendy アプリID・PIN");
        intent.putExtra(Intent.EXTRA_TEXT, "アプリID：" + appId + "\r\n" + "PIN：" + pin);
        activity.startActivity(intent);
    }

    /**
     * 2つの日付文字列を所定のフォーマットで評価し、比較結果を数値（マイナスの場合1番目の日付が2番目の日付より過去という意味）で返す。
     *
     * @param        dateStr1 日時文字列
     * @param        dateStr2 日時文字列
     * @param format フォーマット
     * @return 比較結果を数値（マイナスの場合1番目の日付が2番目の日付より過去という意味）
     */
    public static int compareDates(String dateStr1, String dateStr2, String format) {
        Date date1, date2;

        // Parsing is lenient (the default), so out-of-range fields roll over instead of failing. A
        // ParseException is logged and rethrown as an unchecked RuntimeException without the
        // original cause.
        DateFormat df = new SimpleDateFormat(format, Locale.JAPAN);

        try {
            date1 = df.parse(dateStr1);
            date2 = df.parse(dateStr2);
        } catch (ParseException e) {
            Logger2.errorWithCause("日付のパースに失敗。", e);
            throw new RuntimeException();
        }

        // Only the sign matters: negative when date1 is earlier, zero when equal, positive when
        // later.
        return date1.compareTo(date2);

    }

    /**
     * "yyyy/MM/dd"形式の2つの日付文字列を評価し、比較結果を数値（マイナスの場合1番目の日付が2番目の日付より過去という意味）で返す。
     *
     * @param dateStr1 日時文字列
     * @param dateStr2 日時文字列
     * @return 比較結果を数値（マイナスの場合1番目の日付が2番目の日付より過去という意味）
     */
    public static int compareSlashDates(String dateStr1, String dateStr2) {
        return compareDates(dateStr1, dateStr2, "yyyy/MM/dd");
    }


    /**
     * 本日の日付を"yyyy/MM/dd"形式の文字列で返す。
     *
     * @return 本日の文字列
     */
    public static String todayString() {
        String format = "yyyy/MM/dd";

        Date date = new Date();                                                // 本日取得
        // Uses the device's default time zone, unlike the *Jst helpers, which fix Asia/Tokyo.
        DateFormat df = new SimpleDateFormat(format, Locale.JAPAN);    // 日付フォーマット指定
        String todayStr = df.format(date);                                        // 日付フォーマット適用

        return todayStr;
    }

    /**
     * appIdと現在時刻からトークン文字列を作成する
     *
     * @return appId + unixtime をSHA-256で変換した文字列
     */
    public static String createToken() {
        VmApp vmApp = VmApp.getInstance();
        // If no appId is stored, string concatenation inserts "null". The time is in milliseconds,
        // so appId "abc" at 1700000000000 ms hashes the string "abc1700000000000".
        String token = vmApp.getAppId();
        Date date = new Date();
        long time = date.getTime();

        Logger2.debug(token + time);
        return AppUtils.sha256(token + time);
    }

    /**
     * Analytics に送るユーザーID。MA ID があればそのまま使い、なければ null（ユーザーIDを外す）。
     */
    public static String toAnalyticsUserId(String maId) {
        // Both null and "" map to null, so an empty MA ID is never sent as a user ID.
        return TextUtils.isEmpty(maId) ? null : maId;
    }

    /**
     * 文字列をSHA-256で変換する
     *
     * @param string
     * @return SHA-256変換した文字列
     */
    public static String sha256(String string) {
        // Gives 64 lowercase hex characters, or null if the SHA-256 algorithm is unavailable.
        return digest(string, "SHA-256");
    }

    /**
     * Base64文字列をAESで復号化する。失敗時は引数をそのまま返す。
     */

    public static String decryptAes(String strKey) {
        // The key string is Base64-decoded into raw AES key bytes. A length that AES does not
        // accept makes init throw, which ends in the catch below.
        String ALGORITHM = "AES";
        String key = "AES_KEY_PLACEHOLDER";

        try {
            byte[] encodedkey = Base64.decode(key, Base64.DEFAULT);
            SecretKeySpec keySpec = new SecretKeySpec(encodedkey, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decodedkey = Base64.decode(strKey, Base64.DEFAULT);
            byte[] decryptedValue = cipher.doFinal(decodedkey);
            return new String(decryptedValue, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, including invalid Base64 input, returns the argument unchanged, so the
            // caller cannot tell a failed decryption from one that happened to produce the same
            // text.
            e.printStackTrace();
            return strKey;
        }
    }

    /**
     * 文字列をAESで暗号化してBase64文字列で返す。失敗時は引数をそのまま返す。
     */
    public static String encryptAes(String strKey){
        // Uses the same key string and transformation as decryptAes, so output from this method
        // decrypts with it.
        String ALGORITHM = "AES";
        String key = "AES_KEY_PLACEHOLDER";
        try{
            byte[] encryptedValue1 = null;
            byte[] encodedkey = Base64.decode(key, Base64.DEFAULT);
            SecretKeySpec keySpec = new SecretKeySpec(encodedkey, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            encryptedValue1 = cipher.doFinal(strKey.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP yields a single line with no line breaks; decryptAes decodes with DEFAULT,
            // which accepts it.
            byte[] ecryptedValueBase64Encode = Base64.encode(encryptedValue1, Base64.NO_WRAP);
            return new String(ecryptedValueBase64Encode);
        } catch (Exception e) {
            e.printStackTrace();
            return strKey;
        }
    }

    /**
     * 指定されたURIの末尾にパラメータを追加したものを返す。<br>
     * クエリパラメータが存在する場合は「&」をつけて追加する。<br>
     * フラグメント情報があれば保存する。
     */
    public static URI appendQuery(String uriString, String param)
            throws URISyntaxException {
        URI uri = new URI(uriString);

        String query = uri.getQuery();
        if (query == null) {
            query = param;
        } else {
            query += "&" + param;
        }

        return new URI(uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(),
                query,
                uri.getFragment());
    }

    public static long truncateToDayJst(long millis) {
        // Returns midnight JST of the JST day containing millis: an instant at 15:30 UTC is 00:30
        // JST the next day, so it truncates to that day's 00:00 JST, which is 15:00 UTC.
        return addDaysJst(millis, 0, true);
    }

    public static long addDaysJst(long millis, int amount, boolean leaveOnlyDays) {
        // Fixing Asia/Tokyo makes both the day step and the midnight truncation follow Japan time,
        // whatever the device zone is.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        cal.setTimeInMillis(millis);
        // Adding to DAY_OF_MONTH carries into the next month or year, and a negative amount goes
        // backwards; truncation happens after the add.
        cal.add(Calendar.DAY_OF_MONTH, amount);

        if (leaveOnlyDays) {
            // 時刻の部分を0にする。
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        return cal.getTimeInMillis();
    }

    public static Date truncateToDayJst(Date date) {
        // Date overload of truncateToDayJst, converting through epoch milliseconds.
        return new Date(truncateToDayJst(date.getTime()));
    }


    /**
     * 文字列を復号化する
     *
     * @param message  Base64の暗号化文字列
     * @param password パスフレーズ
     * @param encoding パスフレーズのエンコード
     * @return 復号化に失敗した際はnull
     */
    public static String decryptWithKey(String message,
                                        String password,
                                        Utf16Passphrase.Utf16Encoding encoding) {

        // A new key chain and engine are created on each call; the 128-bit key comes from
        // SharedPreferences through SharedPrefsBackedKeyChain.
        String decryptedMessage = null;
        //戻り値

        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(VmApp.getAppContext(), CryptoConfig.KEY_128);
        Crypto engine = AndroidConceal.get().createCrypto128Bits(keyChain);
        if (!engine.isAvailable()) {
            Logger2.warn("Crypto is not available...");
            return null;
        }

        // Base64.decode throws IllegalArgumentException on malformed input; that exception is not
        // among the types caught below and propagates to the caller.
        byte[] encrypted = Base64.decode(message, Base64.DEFAULT);
        try {
            // The passphrase bytes act as the entity, so they must match byte for byte those used
            // at encryption; a wrong UTF-16 layout makes decrypt fail, which is why callers try
            // several encodings.
            byte[] decrypted = engine.decrypt(encrypted, new Utf16Passphrase(password, encoding));
            decryptedMessage = new String(decrypted, StandardCharsets.UTF_8);
        } catch (KeyChainException | CryptoInitializationException | IOException e) {
            return null;
        }
        return decryptedMessage;
    }

    /**
     * ハッシュ化。アルゴリズムを指定することで複数のアルゴリズムに対応可能。
     */
    public static String digest(String string, String algorithm) {

        // The input is written to the debug log, including any secret being hashed.
        Logger2.debug("start create digest with algorithm: " + algorithm + ". Input string: " + string);
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Input is encoded as US-ASCII, so each non-ASCII character becomes '?' before hashing
            // and distinct non-ASCII strings of equal length can hash the same.
            digest.update(string.getBytes(StandardCharsets.US_ASCII));
            byte[] hash = digest.digest();

            // 得られたバイナリを16進文字列に変換
            int[] array = new int[hash.length];
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                // 負の数が出ることがあるのでtemp[i]と0xffのAND値をとる(16進数表記にすると0xff)
                array[i] = hash[i] & 0xff;
                // Single-digit values get a leading "0", so each byte always gives two characters.
                if (array[i] <= 0x0F) {
                    // 一桁の場合は0を付与する
                    result.append("0");
                }
                result.append(Integer.toHexString(array[i]));
            }

            Logger2.debug("Digest created. Output string: " + result);
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.warnWithCause("変換中に例外。", e);
            return null;
        }
    }

    /** UTF-16の指定エンコードでバイト列化したパスフレーズ */
    public static class Utf16Passphrase extends Entity {
        /**
         * The encoded passphrase bytes, returned from getBytes() in place of the base Entity's
         * bytes.
         */
        public final byte[] bytes;

        /**
         * Utf-16の各文字コードを指定して、それぞれのEncodeに適した{@link Entity}を生成する。
         *
         * @param passphrase
         * @param encoding
         */
        public Utf16Passphrase(String passphrase, Utf16Encoding encoding) {
            super(passphrase);

            final byte[] baseBytes;
            switch (encoding) {
                case UTF_16LE_BOM: {
                    byte[] originalBytes = passphrase.getBytes(StandardCharsets.UTF_16LE);
                    // Two extra bytes make room for the BOM. For passphrase "A": UTF_16LE_BOM
                    // gives FF FE 41 00, UTF_16BE_BOM gives FE FF 00 41, and UTF_16BE gives 00 41.
                    ByteBuffer buffer = ByteBuffer.allocate(originalBytes.length + 2);
                    buffer.put((byte) 0xFF);
                    buffer.put((byte) 0xFE);
                    // array() returns the whole backing array, which is exactly filled because its
                    // size is the BOM plus the encoded bytes.
                    baseBytes = buffer.put(originalBytes).array();
                    break;
                }

                case UTF_16BE_BOM: {
                    byte[] originalBytes = passphrase.getBytes(StandardCharsets.UTF_16BE);
                    ByteBuffer buffer = ByteBuffer.allocate(originalBytes.length + 2);
                    buffer.put((byte) 0xFE);
                    buffer.put((byte) 0xFF);
                    baseBytes = buffer.put(originalBytes).array();
                    break;
                }

                // Every enum value is handled explicitly; default only shares this branch. A null
                // encoding throws NullPointerException at the switch.
                case UTF_16BE:
                default: {
                    baseBytes = passphrase.getBytes(StandardCharsets.UTF_16BE);
                    break;
                }
            }
            bytes = baseBytes;
        }

        @Override
        public byte[] getBytes() {
            return bytes;
        }

        /**
         * パスフレーズのUTF-16エンコーディング
         */
        public enum Utf16Encoding {
            /** Little Endian / BOMあり */
            UTF_16LE_BOM,

            /** Big Endian / BOMあり */
            UTF_16BE_BOM,

            /** Big Endian / BOMなし */
            UTF_16BE;

            /**
             * Same as values(), which returns a fresh array copy on each call.
             */
            public static Utf16Encoding[] all() {
                return Utf16Encoding.values();
            }
        }
    }

    /**
     * ストリームを全て読み込んでからBitmapにデコードする
     */
    public static Bitmap decodeStream(final InputStream inputStream,
                                      BitmapFactory.Options options) throws IOException {

        // Buffers the whole stream in memory, reading one byte per read() call. The caller keeps
        // ownership of inputStream and closes it; only the byte buffer is closed here.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] byteData;

        try {
            int buffer;
            while ((buffer = inputStream.read()) != -1) {
                bos.write(buffer);
            }
            byteData = bos.toByteArray();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                Logger2.warnWithCause("bos.close() で IOException が発生。", e);
            }
        }
        // With inJustDecodeBounds set this returns null and only fills the size fields; otherwise
        // it returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(byteData, 0, byteData.length, options);
    }

    /**
     * 文字列をAES256で復号化する
     *
     * @param strKey   復号化文字列
     * @param password
     * @return 復号失敗時は{@code null}
     */
    public static String decrypt256(String strKey, String password) {
        // Uses the 256-bit key chain and a plain Entity.create(password), matching encrypt256;
        // data from decryptWithKey's 128-bit, UTF-16 entity path does not decrypt here.
        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(VmApp.getAppContext(), CryptoConfig.KEY_256);
        Crypto engine = AndroidConceal.get().createDefaultCrypto(keyChain);
        if (!engine.isAvailable()) {
            Logger2.warn("Crypto is not available...");
            return null;
        }

        // As in decryptWithKey, malformed Base64 throws IllegalArgumentException, which the catch
        // below does not cover.
        byte[] encrypted = Base64.decode(strKey, Base64.DEFAULT);
        try {
            byte[] decrypted = engine.decrypt(encrypted, Entity.create(password));
            return new String(decrypted, StandardCharsets.UTF_8);

        } catch (KeyChainException | CryptoInitializationException | IOException e) {
            Logger2.errorWithCause("復号化処理中に例外が発生しました。", e);
            return null;

        }
    }


    /**
     * 文字列をAES256 + Base64エンコードで暗号化する
     *
     * @param text
     * @return base64エンコードされた暗号化文字列。暗号化に失敗した場合はnull
     */
    public static String encrypt256(String text, String password) {
        // The engine is built before the null check, so a null text still creates a key chain
        // before returning null.
        SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(VmApp.getAppContext(), CryptoConfig.KEY_256);
        Crypto engine = AndroidConceal.get().createDefaultCrypto(keyChain);

        if (text == null) {
            Logger2.info("text is null.");
            return null;
        }

        if (!engine.isAvailable()) {
            Logger2.warn("Crypto is not available...");
            return null;
        }

        byte[] encrypted;
        try {
            encrypted = engine.encrypt(text.getBytes(StandardCharsets.UTF_8), Entity.create(
                    password));
            // Base64.DEFAULT inserts line breaks every 76 characters and ends with a newline;
            // decrypt256 decodes with DEFAULT and accepts this.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);

        } catch (KeyChainException | CryptoInitializationException | IOException e) {
            Logger2.errorWithCause("暗号化処理中に例外が発生しました。", e);
            return null;

        }
    }

    /**
     * @param currWidth      現在のBitmapの幅
     * @param currHeight     現在のBitmapの高さ
     * @param requestWidth   指定サイズの幅
     * @param requestHeight  指定サイズの高さ
     * @return 縮小後のサイズ
     */
    public static int computeTargetSize(int requestWidth, int requestHeight, int currWidth, int currHeight) {

        // Returns one side of the target size. With source 800x600: request (0,0) keeps 800;
        // request width 0 with height 300 scales 800 by 300/600 to 400; request height 0 returns
        // the request width unchanged, and the swapped call from loadSampledBitmap then derives
        // the other side, e.g. (400,0) gives 400x300.
        if (requestWidth == 0 && requestHeight == 0) {
            // 両方とも0ならそのまま
            return currWidth;

        } else if (requestWidth == 0) {
            // 横幅が0の場合は縦幅に対する縮小幅をかける
            return (int) (currWidth * ((double) requestHeight / currHeight));

        } else if (requestHeight == 0) {
            // 縦幅が0の場合に横幅を指定する
            return requestWidth;
        }

        // 現在のサイズの縦横比を適用して計算する。
        double curr = (double) currHeight / currWidth;

        // 指定幅で縦横比を維持した高さが指定の高さに満たない場合は、高さに合わせて横幅を再計算する
        return (int) ((requestWidth * curr) < requestHeight ? requestHeight / curr : requestWidth);

    }

    /**
     * アプリのバージョン名を取得する。
     *
     * @return アプリのバージョン名
     */
    public static String getAppVersionName() {
        // If the package cannot be found, the fixed string "1.0.0" is returned instead of the real
        // version.
        PackageManager packageManager =
                VmApp.getAppContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo =
                    packageManager.getPackageInfo(
                            VmApp.getAppContext().getPackageName(),
                            PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // バージョン名を取得できなかったとき
            return "1.0.0";
        }

        return packageInfo.versionName;
    }

    /**
     * 内部ストレージからビットマップをベースにしたイメージデータを読み込む。
     *
     * @param fileName        ファイル名
     * @param cacheExpiredTime キャッシュの有効期限（ミリ秒）
     * @return 該当する画像ファイルが存在しないか、ファイルの状態がよくない場合はNULLを返す。
     */
    public static Bitmap loadCachedBitmap(final String fileName,
                                          final long cacheExpiredTime) {

        // Reads files written by saveBitmapToFile, since getFileStreamPath and openFileInput both
        // resolve names in the app's internal files directory.
        FileInputStream fileInputStream = null;
        Bitmap cachedBitmap = null;

        try {
            // キャッシュファイルの有無、鮮度の確認
            File file = VmApp.getAppContext().getFileStreamPath(fileName);
            if (!file.exists()) {
                // ファイルが存在しない
                return null;
            }
            long lastModified = file.lastModified();
            long currentTime = System.currentTimeMillis();
            // Age is now minus the last-modified time. With cacheExpiredTime 3600000, a file older
            // than one hour is rejected; an age exactly equal to the limit, or a negative age, is
            // still accepted.
            if (currentTime - lastModified > cacheExpiredTime) {
                // キャッシュの期限が切れている
                Logger2.debug("キャッシュ期限が切れているので無効。"
                        + " lastModified=" + lastModified
                        + ", currentTime=" + currentTime
                        + ", cacheExpiredTime=" + cacheExpiredTime);
                return null;
            }

            fileInputStream = VmApp.getAppContext().openFileInput(fileName);
            // decodeStream returns null for a file that is not a decodable image, and that null is
            // returned as is.
            cachedBitmap = BitmapFactory.decodeStream(fileInputStream);

        } catch (FileNotFoundException e) {
            Logger2.warnWithCause("ファイルが見つかりませんでした。 filename=" + fileName, e);
            return null;

        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Logger2.warnWithCause("InputStreamのcloseに失敗。", e);
                }
            }
        }

        return cachedBitmap;
    }

    /**
     * 指定されたキーのパラメータが1かどうか判定する。<br>
     * キーが存在しないか、値もつけていない場合はfalse
     */
    public static boolean isFlagSet(Map<String, String> queryMap,
                                    String key) {
        // Only the exact string "1" counts; "true", " 1" or a key mapped to null all give false.
        return queryMap.containsKey(key) && "1".equals(queryMap.get(key));
    }

    /**
     * 文字列を「/」で区切った最後の要素を返す。
     */
    public static String lastPathSegment(String fragment) {
        if (fragment == null) {
            return null;
        }

        // split drops trailing empty strings: "a/b/" gives "b", "/" gives an empty array and so
        // null, and "" gives a single "" that is returned.
        String[] separated = fragment.split("/");
        if (separated.length <= 0) {
            return null;
        }

        return separated[separated.length - 1];
    }

    public static Integer getInteger(Map<String, String> resultData,
                                     String key) {

        // Absent key gives null; a non-numeric value throws NumberFormatException from parseInt.
        String str = resultData.get(key);
        if (str != null) {
            return Integer.parseInt(str);
        }
        return null;
    }

    public static String getString(Map<String, String> resultData,
                                   String key) {

        // Same result as resultData.get(key): the stored value or null.
        if (resultData.get(key) != null) {
            return resultData.get(key);
        }
        return null;
    }

    public static Long getLong(Map<String, String> resultData,
                               String key) {

        // Absent key gives null; a non-numeric value throws NumberFormatException from parseLong.
        String str = resultData.get(key);
        if (str != null) {
            return Long.parseLong(str);
        }
        return null;
    }

    public static Date parseDate(String dateStr, String format) {

        // Lenient by default, so out-of-range fields roll over; only unparseable text gives null.
        DateFormat df = new SimpleDateFormat(format, Locale.JAPAN);

        try {
            return df.parse(dateStr);

        } catch (ParseException e) {
            Logger2.warnWithCause("日付フォーマットに失敗", e);
            return null;
        }
    }

    public static String formatDate(Date targetDate, String format) {

        // Formats in the device's default time zone with Locale.JAPAN symbols.
        DateFormat df = new SimpleDateFormat(format, Locale.JAPAN);

        return df.format(targetDate);
    }

    public static String calculateExpiryDate(String numberPlateRegDateStr) {

        // No locale or zone is given, so parsing and formatting use the device defaults for both.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date numberPlateRegDate = df.parse(numberPlateRegDateStr);

            // 登録日の365日後を計算
            Calendar expiryDateCal = Calendar.getInstance();
            expiryDateCal.setTime(numberPlateRegDate);
            // Adds 365 days rather than one calendar year, so when the following year contains a
            // February 29 the result lands one calendar day before the anniversary.
            expiryDateCal.add(Calendar.DAY_OF_MONTH, 365);
            // カレンダーを23:59:59に
            expiryDateCal.set(Calendar.HOUR_OF_DAY, 23);
            expiryDateCal.set(Calendar.MINUTE, 59);
            expiryDateCal.set(Calendar.SECOND, 59);
            expiryDateCal.set(Calendar.MILLISECOND, 0);

            String expiryDate = df.format(expiryDateCal.getTime());

            return expiryDate;

        } catch (ParseException e) {
            Logger2.warnWithCause("日時変換に失敗。", e);
            return null;
        } catch (NullPointerException e) {
            Logger2.warnWithCause("日時変換に失敗。", e);
            return null;
        }
    }

    /**
     * 与えられた文字列のURIクエリを解析し、キー・値配列解釈してMapで返す。<br>
     * 値は同じキーがあった場合上書きされる。<br>
     * URIエンコードについて：<br>
     * <ul>
     * <li>値は最初の「=」以降すべてとなる</li>
     * <li>&が入っている場合は、エンコードされたものないとだめ</li>
     * <li>デコードは行わずそのまま格納する</li>
     * </ul>
     * @param query "status=wait&text=今日は「元気ですよ", "& ="など
     * @return キー・値置き換えたもの
     */
    public static Map<String, String> parseQueryString(String query) {
        Map<String, String> queryMap = new HashMap<String, String>();

        // Null or empty input gives an empty, mutable map.
        if ((query == null) || query.isEmpty()) return queryMap;

        // split drops trailing empty pieces, so "a=1&" gives one entry. An empty middle segment,
        // as in "a=1&&b=2", adds key "" with a null value.
        String[] params = query.split("&");
        for (String sParam : params) {
            // Limit 2 splits only at the first '=': "b=x=y" gives key "b" and value "x=y", while
            // "c" alone maps to null. Later duplicates overwrite earlier ones, and nothing is
            // URL-decoded.
            String[] param = sParam.split("=", 2);
            queryMap.put(param[0], param.length > 1 ? param[1] : null);
        }
        return queryMap;
    }
}
