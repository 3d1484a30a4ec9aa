/*
 * Builds an HTTPS POST to a relay endpoint that carries the caller's bytes as they are, with no
 * Base64 step, and uses Basic authentication from authId and password. The factories call the
 * constructor, which rejects an empty body and sets the default timeouts. openRequest configures a
 * connection and returns it without connecting or writing, so the caller must write exactly
 * getData().length bytes and then read the response. The session ID is stored and returned by
 * getSessionId, but openRequest puts it in no header.
 */
package jp.co.galrevik.vcssdk;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * VCSRelayRequestクラス
 * HTTP Request Clientは、リクエストメッセージの情報を保持し、
 * VendingMachineCommunicationServiceとHTTP通信を実施します。
 */
public class VCSRelayServerRequest implements VCSServerRequestInterface {

    /**
     * Sent explicitly in openRequest, next to the fixed-length streaming mode that uses the same
     * byte count.
     */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HTTP_METHOD = "POST";

    /**
     * Custom header sent with the fixed HEADER_XVCCS_VALUE on every relay request.
     */
    public static final String HEADER_XVCCS_KEY = "X-VCCS";
    public static final String HEADER_XVCCS_VALUE = "010101";
    /**
     * Base headers shared by all instances; openRequest walks them before adding the per-request
     * headers.
     */
    public static final Map<String, String> HEADERS;

    // HEADER
    static
    {
        // Filled once when the class loads.
        Map<String, String> tmpHeaders = new HashMap<>();
        tmpHeaders.put("Content-Type", "application/octet-stream");

        HEADERS = tmpHeaders;
        Collections.unmodifiableMap(HEADERS);
    }


    /**
     * Used as the connect timeout, in milliseconds.
     */
    private static final int TIMEOUT_INTERVAL_FOR_REQUEST_DEFAULT = 10000;  // 10 sec
    /**
     * Used as the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_INTERVAL_FOR_RESPONSE_DEFAULT = 10000; // 10 sec

    /**
     * Only stored and returned by getSessionId.
     */
    private String mSessionId = null;
    /**
     * Read together with mPassword only when openRequest builds the Authorization header.
     */
    private String mAuthId = null;
    private String mPassword = null;

    private URL mURL;
    /**
     * The caller's array is kept as is, so changing it before openRequest changes both the bytes
     * sent and the declared length.
     */
    private byte[] mData;
    /**
     * Only stored and returned by its getter; openRequest does not read it.
     */
    private byte[] mSslCertificateData;
    private int mTimeoutMillisForRequest;
    private int mTimeoutMillisForResource;

    /**
     * インスタンス生成メソッド
     *
     * @param url        URL
     * @param sessionId  セッション ID
     * @param authId     認証 ID
     * @param password   パスワード
     * @param data       データ
     * @return VCSRelayServerRequest
     * @throws VCSException VCSException
     */
    public static VCSRelayServerRequest requestWithURL(URL url,
                                                       @Nullable String sessionId,
                                                       String authId,
                                                       String password,
                                                       byte[] data) throws VCSException {
        // Same as the full factory, with null certificate data.
        return requestWithURL(url, sessionId, authId, password, data, null);
    }

    /**
     * インスタンス生成メソッド
     *
     * @param url                  URL
     * @param sessionId            セッション ID
     * @param authId               認証 ID
     * @param password             パスワード
     * @param data                 データ
     * @param sslCertificateData SSLのデータ
     * @return VCSRelayServerRequest
     * @throws VCSException VCSException
     */
    public static VCSRelayServerRequest requestWithURL(URL url,
                                                       @Nullable String sessionId,
                                                       String authId,
                                                       String password,
                                                       byte[] data,
                                                       byte[] sslCertificateData) throws VCSException {
        // Validation is in the constructor, so this throws the same VCSException.
        return new VCSRelayServerRequest(url,
                sessionId,
                authId,
                password,
                data,
                sslCertificateData);
    }


    /**
     * コンストラクタ
     *
     * @param url                  URL
     * @param sessionId            セッション ID
     * @param authId               認証 ID
     * @param password             パスワード
     * @param data                 データ
     * @param sslCertificateData SSLのデータ
     * @throws VCSException VCSException
     */
    public VCSRelayServerRequest(URL url,
                                 @Nullable String sessionId,
                                 String authId,
                                 String password,
                                 byte[] data,
                                 byte[] sslCertificateData) throws VCSException {

        // Only the body is checked: a null or empty body gives InvalidParameter (code 2). A null
        // URL is accepted here and fails later in openRequest with an IOException.
        if (data == null || data.length == 0) {
            VCSError err = new VCSError(VCSError.VCSErrorCodeInvalidParameter, VCSError.VCSErrorDescriptionInvalidParameter, null);
            throw new VCSException(err);
        }

        mURL = url;
        mSessionId = sessionId;
        mAuthId = authId;
        mPassword = password;
        mData = data;
        mSslCertificateData = sslCertificateData;
        // Both timeouts start at 10000 ms; the setters must be called before openRequest for a
        // change to apply.
        mTimeoutMillisForRequest = TIMEOUT_INTERVAL_FOR_REQUEST_DEFAULT;
        mTimeoutMillisForResource = TIMEOUT_INTERVAL_FOR_RESPONSE_DEFAULT;
    }

    /**
     * Basic認証ヘッダの値を取得（「ID:パスワード」をBase64エンコード）
     *
     * @param authId   認証ID
     * @param password パスワード
     * @return Authorizationヘッダの値
     */
    private String getBase64BasicAuthUserId(String authId, String password) {
        // Example: authId "user" and password "pw" become "user:pw", then UTF-8 bytes, then
        // "dXNlcjpwdw==", so the header is "Basic dXNlcjpwdw==". A null argument is formatted as
        // the text "null". NO_WRAP keeps the value on one line, which a header needs.
        String userId = String.format(Locale.getDefault(), "%s:%s", authId, password);
        byte[] encodeAuth = userId.getBytes(StandardCharsets.UTF_8);
        return String.format(Locale.getDefault(), "Basic %s", Base64.encodeToString(encodeAuth, Base64.NO_WRAP));
    }

    /**
     * リクエストデータ取得メソッド
     *
     * @return リクエストデータ
     */
    @Override
    public byte[] getData() {
        return mData;
    }

    /**
     * セッションID取得メソッド
     *
     * @return セッションID
     */
    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * SSL証明書データ取得メソッド
     *
     * @return SSL証明書データ
     */
    @Override
    public byte[] getSslCertificateData() {
        return mSslCertificateData;
    }

    /**
     * リクエストのタイムアウト時間を取得メソッド
     *
     * @return リクエストのタイムアウト時間を返します。
     */
    @Override
    public int getTimeoutMillisForRequest() {
        return mTimeoutMillisForRequest;
    }

    /**
     * レスポンスのタイムアウト時間を取得メソッド
     *
     * @return レスポンスのタイムアウト時間を返します。
     */
    @Override
    public int getTimeoutMillisForResource() {
        return mTimeoutMillisForResource;
    }

    /**
     * リクエストURLを取得メソッド
     *
     * @return リクエストURLを返します。
     */
    @Override
    public URL getURL() {
        return mURL;
    }

    /**
     * リクエストを送信するメソッド
     *
     * @return HttpsURLConnection
     * @throws IOException IOException
     */
    @Override
    public HttpsURLConnection openRequest() throws IOException {

        // Fails before any connection object exists.
        if (getURL() == null) {
            throw new IOException();
        }

        //
        // HttpsURLConnectionの設定
        HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(getURL().openConnection());
        // The timeouts are read here, not in the constructor, so the setters count only if called
        // before this method.
        connection.setConnectTimeout(getTimeoutMillisForRequest());
        connection.setReadTimeout(getTimeoutMillisForResource());
        // POST with output on, so the caller can write the body through getOutputStream.
        connection.setRequestMethod(HTTP_METHOD);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        // Never null or empty, because the constructor checks it.
        byte[] data = getData();
        //
        // 送信データのバイト数
        connection.setFixedLengthStreamingMode(data.length);

        //
        // ヘッダのセット
        // 最初のヘッダの設定
        boolean first = true;
        // The first entry is set, replacing any value already there, and later ones are added;
        // with the single Content-Type entry only the set branch runs. HashMap iteration order is
        // unspecified.
        for (Map.Entry<String, String> entry : HEADERS.entrySet()) {
            if (first) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
                first = false;
            } else {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        //
        // データのバイト数指定
        connection.addRequestProperty(HEADER_CONTENT_LENGTH,
                String.format(Locale.US, "%d", data.length));
        // Sent on every request, whatever the session.
        connection.addRequestProperty(HEADER_XVCCS_KEY, HEADER_XVCCS_VALUE);
        // Built again on each call from the stored credentials.
        connection.addRequestProperty(HEADER_AUTHORIZATION, getBase64BasicAuthUserId(mAuthId, mPassword));

        // Returned unconnected: the caller's first write or read opens the connection.
        return connection;
    }

    /**
     * リクエストのタイムアウト時間を設定するメソッド
     *
     * @param timeoutMillisForRequest リクエストのタイムアウト時間
     */
    @Override
    public void setTimeoutMillisForRequest(int timeoutMillisForRequest) {
        // Takes effect on the next openRequest.
        mTimeoutMillisForRequest = timeoutMillisForRequest;
    }

    /**
     * レスポンスのタイムアウト時間設定メソッド
     *
     * @param timeoutMillisForResource レスポンスのタイムアウト時間
     */
    @Override
    public void setTimeoutMillisForResource(int timeoutMillisForResource) {
        // Takes effect on the next openRequest.
        mTimeoutMillisForResource = timeoutMillisForResource;
    }
}
