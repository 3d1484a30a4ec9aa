/*
 * Builds an HTTPS POST to the service. The constructor Base64-encodes the caller's bytes once, and
 * openRequest sends headers that mark the body as Base64 octet-stream, an X-Header value chosen by
 * the client enum, and an X-SessionID when one is given. openRequest returns a configured,
 * unconnected connection: the caller writes getData() (the encoded bytes) and reads the response,
 * which VCSServerResponseParser Base64-decodes by default.
 */
package jp.co.galrevik.vcssdk;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * VCSRequestクラス
 * HTTP Request Clientは、リクエストメッセージの情報を保持し、
 * VendingMachineCommunicationServiceとHTTP通信を実施します。
 */
public class VCSServerRequest implements VCSServerRequestInterface {

    /**
     * Added only when the session ID is non-null and non-empty.
     */
    public static final String HEADER_KEY_XSESSION_ID = "X-SessionID";

    /**
     * Connect timeout default, in milliseconds.
     */
    private static final int TIMEOUT_INTERVAL_FOR_REQUEST_DEFAULT =
            10000;  // 10 sec
    /**
     * Read timeout default, in milliseconds.
     */
    private static final int TIMEOUT_INTERVAL_FOR_RESPONSE_DEFAULT =
            10000; // 10 sec

    /**
     * Sent on every request before the client-specific and session headers.
     */
    public static final Map<String, String> HEADERS;

    // HEADER
    static {
        Map<String, String> tmpHeaders = new HashMap<>();
        tmpHeaders.put("Content-Type", "application/octet-stream");
        tmpHeaders.put("Content-Transfer-Encoding", "base64");

        HEADERS = tmpHeaders;
        Collections.unmodifiableMap(HEADERS);
    }


    /**
     * Chooses which of the two X-Header maps openRequest adds.
     */
    public enum VCSServerRequestClient {
        VCSServerRequestClientSDK,
        VCSServerRequestClientBT;
    }

    /**
     * Each map holds a single X-Header entry, "SDK" or "BT", so the order in which its entries are
     * added does not matter.
     */
    public static final Map<String, String> ADD_CLIENT_SDK_HEADERS;
    public static final Map<String, String> ADD_CLIENT_BT_HEADERS;
    static {
        Map<String, String> tmpHeaders = new HashMap<>();
        tmpHeaders.put("X-Header", "SDK");
        ADD_CLIENT_SDK_HEADERS = tmpHeaders;

        tmpHeaders = new HashMap<>();
        tmpHeaders.put("X-Header", "BT");
        ADD_CLIENT_BT_HEADERS = tmpHeaders;
    }


    private String mSessionId = null;

    private URL mURL;
    private VCSServerRequestClient mClient;
    /**
     * Holds the encoded bytes, not the caller's, so every length derived from getData() is the
     * encoded length.
     */
    private byte[] mData;
    private byte[] mSslCertificateData;
    private int mTimeoutMillisForRequest;
    private int mTimeoutMillisForResource;


    public static VCSServerRequest requestWithURL(
            URL url, @Nullable String sessionId, VCSServerRequestClient client,
            byte[] data) throws VCSException {
        // Same as the full factory, with null certificate data.
        return requestWithURL(url, sessionId, client, data, null);
    }

    public static VCSServerRequest requestWithURL(
            URL url, @Nullable String sessionId, VCSServerRequestClient client,
            byte[] data, byte[] sslCertificateData) throws VCSException {
        return new VCSServerRequest(url, sessionId, client, data, sslCertificateData);
    }

    public VCSServerRequest(URL url, @Nullable String sessionId, VCSServerRequestClient client,
                             byte[] data,
                             byte[] sslCertificateData) throws VCSException {

        // A null or empty body gives InvalidParameter (code 2), before anything is encoded.
        if (data == null || data.length == 0) {
            VCSError err
                    = new VCSError(
                    VCSError.VCSErrorCodeInvalidParameter,
                    VCSError.VCSErrorDescriptionInvalidParameter, null);
            throw new VCSException(err);
        }

        mURL = url;
        mSessionId = sessionId;
        mClient = client;
        // Example: 3 input bytes encode to 4, and 10 encode to 16 with padding; NO_WRAP leaves out
        // line breaks, so the streamed length matches the output exactly.
        mData = Base64.encode(data, Base64.NO_WRAP);    // リクエストボディはBase64で送る
        mSslCertificateData = sslCertificateData;
        mTimeoutMillisForRequest = TIMEOUT_INTERVAL_FOR_REQUEST_DEFAULT;
        mTimeoutMillisForResource = TIMEOUT_INTERVAL_FOR_RESPONSE_DEFAULT;
    }

    public VCSServerRequestClient getClient() {
        return mClient;
    }

    @Override
    public byte[] getData() {
        return mData;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Stored and returned only; openRequest does not read it.
     */
    @Override
    @Nullable
    public byte[] getSslCertificateData() {
        return mSslCertificateData;
    }

    @Override
    public int getTimeoutMillisForRequest() {
        return mTimeoutMillisForRequest;
    }

    @Override
    public int getTimeoutMillisForResource() {
        return mTimeoutMillisForResource;
    }

    @Override
    public URL getURL() {
        return mURL;
    }

    @Override
    public HttpsURLConnection openRequest() throws IOException {

        if (getURL() == null) {
            throw new IOException();
        }

        // The cast requires an https URL, and the Firebase Performance wrapper instruments the
        // connection for monitoring.
        HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(getURL().openConnection());
        connection.setConnectTimeout(getTimeoutMillisForRequest());
        connection.setReadTimeout(getTimeoutMillisForResource());
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // Uses the Base64 length, so the caller must write exactly getData(), not the original
        // bytes.
        connection.setFixedLengthStreamingMode(getData().length);

        //
        // RequestHeaderの設定
        // 最初のヘッダの設定
        boolean first = true;
        // With two base entries, one is set and the other added, in HashMap order.
        for (Map.Entry<String, String> entry : HEADERS.entrySet()) {
            if (first) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
                first = false;
            } else {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // clientに応じたヘッダ
        Map<String, String> headers = null;
        // The client must be non-null, because switching on a null enum throws
        // NullPointerException.
        switch (getClient()) {
            case VCSServerRequestClientBT:
                headers = ADD_CLIENT_BT_HEADERS;
                break;
            case VCSServerRequestClientSDK:
                headers = ADD_CLIENT_SDK_HEADERS;
                break;
            default:
                break;
        }

        // Adds the single X-Header entry for the chosen client.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.addRequestProperty(entry.getKey(), entry.getValue());
        }


        // SessionID
        String sessionId = getSessionId();
        // An empty string counts as no session, so no X-SessionID header is sent.
        if (sessionId != null && sessionId.length() > 0) {

            connection.addRequestProperty(HEADER_KEY_XSESSION_ID, sessionId);
        }

        // Returned unconnected, with timeouts and all headers in place.
        return connection;
    }


    @Override
    public void setTimeoutMillisForRequest(int timeoutMillisForRequest) {
        // Read by the next openRequest.
        mTimeoutMillisForRequest = timeoutMillisForRequest;
    }

    @Override
    public void setTimeoutMillisForResource(int timeoutMillisForResource) {
        mTimeoutMillisForResource = timeoutMillisForResource;
    }
}
