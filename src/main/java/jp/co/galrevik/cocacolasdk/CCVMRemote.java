/*
 * Fetches capability, machine info and product data from the relay server and caches them on the
 * instance. updateData builds a request for tags 14, 15 and 16 plus a SHA-256 digest of part of
 * the secret key and the auth ID, and hands them to serverRequest. serverRequest picks a
 * connection class by reflection, creates the connection, and keeps it in a static list until its
 * completion listener fires. Results come back as a map keyed by tag number, which fills mInfo,
 * mCapability and mProducts. VCS error codes are translated to CCError before reaching listeners.
 */
package jp.co.galrevik.cocacolasdk;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vcssdk.VCSError;
import jp.co.galrevik.vcssdk.VCSServerConnection;
import jp.co.galrevik.vcssdk.VCSServerRequestInterface;
import jp.co.galrevik.vcssdk.VCSServerResponseParser;
import jp.co.galrevik.vcssdk.VCSURLServerConnection;

/**
 * 中継サーバーからの自販機情報リモート連携機能。
 */
class CCVMRemote {

    private URL             mURL;
    private String          mAuthId;
    private String          mPassword;
    private CCVMCapability  mCapability;
    private CCVMInfo        mInfo;
    private List<CCVMProduct> mProducts;

    /**
     * Static and shared by every request; it holds each connection from creation until onComplete
     * removes it.
     */
    private static List<VCSServerConnection> smSharedConnections = new ArrayList<>();

    public static Class getServerConnectionClass() {
        // Chooses between a real URL connection and CCPrefServerConnection, depending on
        // CCSDK.isConnectServerEnabled.
        return CCSDK.isConnectServerEnabled() ? VCSURLServerConnection.class : CCPrefServerConnection.class;
    }

    /**
     * 共通処理基礎部分 - サーバに接続実行し、その応答を返す。
     *
     * @param request CCRelayServerRequest
     * @param parser レスポンスパーサクラス
     * @param identifier リクエスト識別子
     * @param digest ダイジェスト値
     * @param listener リスナ
     */
    public static void serverRequest(final CCRelayServerRequest request, final Class parser, final String identifier, final Object digest, final OnServerRequestListener listener) {

        Class c = getServerConnectionClass();
        CCError error = null;

        try {
            // Both candidate classes need a public constructor with exactly this parameter list;
            // otherwise NoSuchMethodException is only printed.
            Constructor constructor = c.getConstructor(VCSServerRequestInterface.class, Class.class, Object.class, String.class, VCSServerConnection.OnCompletionListener.class);
            // Arguments follow the constructor's order: request, parser class, digest, then
            // identifier.
            VCSServerConnection connection = (VCSServerConnection) constructor.newInstance(request.getServerRequest(), parser, digest, identifier, new VCSServerConnection.OnCompletionListener() {
                @Override
                public void onComplete(VCSServerConnection connection, @Nullable VCSServerResponseParser responseParser, @Nullable String response, @Nullable VCSError error) {
                    smSharedConnections.remove(connection);
                    CCError err = null;

                    if (error != null) {
                        // A VCS error is translated; codes without a mapping become null.
                        err = vcsErrorMapping(error);
                    }

                    if (listener != null) {
                        // The identifier given to serverRequest comes back as the event ID.
                        listener.onServerRequest(responseParser, identifier, err);
                    }
                }
            });
            smSharedConnections.add(connection);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Only a CCException thrown by the constructor, matched by exact class, is passed to
            // the listener. Other reflection failures are printed, and the listener is never
            // called for them.
            e.printStackTrace();
            if (e.getTargetException().getClass().equals(CCException.class)) {
                CCException ce = (CCException)e.getTargetException();
                error = ce.getError();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // エラーで完了
        if (error != null && listener != null) {
            // The early-failure path gives no parser and no event ID.
            listener.onServerRequest(null, null, error);
        }
    }

    @Nullable
    private static CCError vcsErrorMapping(@Nullable VCSError vcsError) {

        if (vcsError == null) {
            return null;
        }

        // VCSError のコードを CCError に変換する
        CCError error = null;

        // Invalid data and invalid response both map to CCErrorInvalidResponse, and unknown or
        // invalid parameter both map to the unknown error. Any unlisted code returns null, so the
        // completion carries no error.
        switch (vcsError.getCode()) {
        case VCSError.VCSErrorCodeInvalidData:
            error = new CCError(CCError.CCErrorInvalidResponse, vcsError.getMessage(), null);
            break;
        case VCSError.VCSErrorCodeUnknown:
        case VCSError.VCSErrorCodeInvalidParameter:
            error = CCErrorHelper.makeUnknownError();
            break;
        case VCSError.VCSErrorCodeRequestFailed:
            error = new CCError(CCError.CCErrorRequestFailed, vcsError.getMessage(), null);
            break;
        case VCSError.VCSErrorCodeInvalidResponse:
            error = new CCError(CCError.CCErrorInvalidResponse, vcsError.getMessage(), null);
            break;
        case VCSError.VCSErrorCodeTimeout:
            error = new CCError(CCError.CCErrorTimeout, vcsError.getMessage(), null);
            break;
        case VCSError.VCSErrorCodeCannotConnectToHost:
            error = new CCError(CCError.CCErrorCannotConnectToHost, vcsError.getMessage(), null);
            break;
        case VCSError.VCSErrorCodeCannotFindHost:
            error = new CCError(CCError.CCErrorCannotFindHost, vcsError.getMessage(), null);
            break;
        }

        return error;
    }

    /**
     * イニシャライザ
     * @param url URL
     * @param authId 認証ID
     * @param password パスワード
     */
    public CCVMRemote(URL url, String authId, String password) {
        // Values are stored as given; updateData uses them to build the request and the digest.
        mURL = url;
        mAuthId = authId;
        mPassword = password;
    }

    /**
     * 認証ID取得
     */
    public String getAuthId() {
        return mAuthId;
    }

    /**
     * 中継サーバー・機能情報取得
     */
    public CCVMCapability getCapability() {
        return mCapability;
    }

    /**
     * 自販機・情報取得
     */
    public CCVMInfo getInfo() {
        return mInfo;
    }

    /**
     * パスワード取得
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * 商品情報取得
     */
    public List<CCVMProduct> getProducts() {
        return mProducts;
    }

    /**
     * URL取得
     */
    public URL getURL() {
        return mURL;
    }

    /**
     * 中継サーバーから機能情報、自販機情報、商品情報をリモートデータ取得する。
     * @param eventId         イベント ID
     * @param listener 取得完了リスナ
     */
    public void updateData(String eventId, final OnUpdateDataListener listener) {

        // 14:自販機情報, 15:機能情報, 16:商品情報
        ArrayList<Integer> tags = new ArrayList<>(Arrays.asList(14, 15, 16));

        try {
            // Tag numbers select which data the server returns; they match the response map keys
            // read below.
            CCRelayServerRequest server = CCRelayServerRequest.requestWithURL(mURL, mAuthId, mPassword, tags, eventId);

            // 認証情報をダイジェストの為に作成する。
            byte[] secretKey = new byte[8];
            // Only the first 8 bytes of the secret key go into the digest.
            System.arraycopy(CCVMAuthKey.SECRET_KEY, 0, secretKey, 0, secretKey.length);
            byte[] authId    = CCUtil.stringToBytes(mAuthId);
            // Digest input is those 8 key bytes followed by the auth ID bytes, e.g. a 24-byte ID
            // gives a 32-byte buffer.
            byte[] digestBuf = new byte[secretKey.length + authId.length];

            System.arraycopy(secretKey, 0, digestBuf, 0, secretKey.length);
            System.arraycopy(authId, 0, digestBuf, secretKey.length, authId.length);

            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If SHA-256 is unavailable, the method returns without calling the listener at
                // all.
                return;
            }

            messageDigest.update(digestBuf);
            byte[] digestByte = messageDigest.digest();

            // 共通処理
            serverRequest(server, CCRelayServerResponseParser.class, eventId, digestByte, new OnServerRequestListener() {

                @Override
                public void onServerRequest(@Nullable VCSServerResponseParser parser, @Nullable String eventId, @Nullable CCError error) {

                    // The cache is updated only for a parsed response with no error.
                    if (parser != null && error == null) {
                        try {
                            Map<Integer, Object> dataDict = ((CCRelayServerResponseParser)parser).getParseDatas();
                            // Map keys match the tags: 15 capability, 16 products, 14 info. A
                            // missing key leaves that field null.
                            mCapability = (CCVMCapability) dataDict.get(15);
                            // The List cast checks only the outer type; element types are not
                            // checked here.
                            mProducts   = (List<CCVMProduct>) dataDict.get(16);
                            mInfo       = (CCVMInfo) dataDict.get(14);
                        } catch (ClassCastException e) {
                            mCapability = null;
                            mProducts   = null;
                            mInfo       = null;
                            listener.onUpdateData(eventId, CCErrorHelper.makeUnknownError());
                            return;
                        }
                    }
                    // エラー確認
                    listener.onUpdateData(eventId, error);
                }
            });
        } catch (CCException e) {
            // Errors thrown while building the request reach the listener with a null event ID.
            if (listener != null) {
                listener.onUpdateData(null, e.getError());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onUpdateData(null, CCErrorHelper.makeUnknownError());
            }
        }
    }

    /**
     * データ更新完了通知リスナ
     */
    public interface OnUpdateDataListener {
        /**
         * データ更新完了通知
         * @param eventId イベントID
         * @param error 個別エラー
         */
        void onUpdateData(@Nullable String eventId, @Nullable CCError error);
    }

    /**
     * サーバーへの接続要求完了通知リスナ
     */
    public interface OnServerRequestListener {
        /**
         * サーバーへの接続要求完了通知
         * @param parser パーザ
         * @param eventId イベントID
         * @param error 個別エラー
         */
        void onServerRequest(@Nullable VCSServerResponseParser parser, @Nullable String eventId, @Nullable CCError error);
    }
}
