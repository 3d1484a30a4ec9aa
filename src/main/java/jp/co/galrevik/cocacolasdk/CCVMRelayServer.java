/*
 * Turns an encrypted vending machine payload into relay server credentials, then fetches and
 * serves that server's data. authorizeRelayServer splits the payload into IV and ciphertext,
 * builds a key from the payload and CCVMAuthKey.SECRET_KEY, decrypts it, and reads an auth ID plus
 * three BCD fields that derive the password. It then creates a CCVMRemote that becomes the shared
 * mRemote and starts its fetch, reporting through onAuthorize. The read methods make no requests:
 * they post mRemote's cached results to the main thread, so they are meaningful only after a
 * successful onAuthorize.
 */
package jp.co.galrevik.cocacolasdk;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * コカ・コーラ中継サーバ
 */
public class CCVMRelayServer {

    /**
     * 中継サーバーからのリモートデータ取得
     */
    private CCVMRemote mRemote;

    /**
     * Read at completion time, so a callback set after a request still receives its result.
     */
    private CCVMRelayServerCallback mCallback;

    /**
     * 中継サーバー認証後のレスポンスを受け取るコールバック
     */
    public static abstract class CCVMRelayServerCallback {

        /**
         * 中継サーバーから自販機情報、商品情報をリモートデータ取得後に呼び出される。
         * @param relayServer 中継サーバーオブジェクト
         * @param error 認証エラー
         */
        public void onAuthorize(CCVMRelayServer relayServer, CCError error) {
        }

        /**
         * 中継サーバーの機能情報を取得後に呼び出される。
         * @param relayServer 中継サーバーオブジェクト
         * @param info 中継サーバー機能情報
         * @param error 中継サーバー機能情報取得エラー
         */
        public void onReadCapability(CCVMRelayServer relayServer, @Nullable CCVMCapability info, CCError error) {
        }

        /**
         * 自販機情報を取得後に呼び出される。
         * @param relayServer 中継サーバーオブジェクト
         * @param info 自販機情報
         * @param error 自販機情報取得エラー
         */
        public void onReadInfo(CCVMRelayServer relayServer, @Nullable CCVMInfo info, CCError error) {
        }

        /**
         * 商品リスト取得後に呼び出される。
         * @param relayServer 中継サーバーオブジェクト
         * @param products 商品リスト
         * @param error 商品リスト取得エラー
         */
        public void onReadProducts(CCVMRelayServer relayServer, @Nullable List<CCVMProduct> products, CCError error) {
        }
    }

    /**
     * 中継サーバーに認証を投げる。認証後、データを取得する。<br>
     * @param vmeData 先頭16バイトがIV、以降が暗号化されたデータ。
     */
    public void authorizeRelayServer(byte[] vmeData) throws CCException {

        // Null is rejected before any copying.
        if (vmeData == null) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(vmeData));
        }

        // At least the 16 IV bytes are required; exactly 16 bytes leaves an empty ciphertext.
        if (vmeData.length < 16) {
            throw new CCException(CCErrorHelper.makeInvalidParamError(vmeData));
        }

        // IV
        byte[] iv = new byte[16];
        // The first 16 bytes are the IV.
        System.arraycopy(vmeData, 0, iv, 0, iv.length);

        // Crypt
        byte[] crypt = new byte[vmeData.length - iv.length];
        // Everything after the IV is ciphertext.
        System.arraycopy(vmeData, iv.length, crypt, 0, crypt.length);

        // Key
        byte[] key = new byte[32];
        // The key's first half repeats those same 16 leading payload bytes.
        System.arraycopy(vmeData, 0, key, 0, 16);
        // The key's second half is the first 16 bytes of the shared secret, giving a 32-byte key.
        System.arraycopy(CCVMAuthKey.SECRET_KEY, 0, key, 16, 16);

        // Decrypted data
        byte[] encOrig = new CCCryption(crypt, key, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }).decrypt();

        byte[] authIdData;
        byte welcomeKey;
        long userCokeOn;
        long linkValue;

        // The plaintext is read in order with BCD swapping on: 24 raw bytes of auth ID, then the
        // welcome key and the two numeric fields used for the password.
        try (CCByteArrayInputStream baiStream = new CCByteArrayInputStream(encOrig)) {
            baiStream.setBCDSwap(true);
            authIdData = baiStream.readBytesToData(24);
            welcomeKey = baiStream.readBCDToInt8(2);
            userCokeOn = baiStream.readBCDToUInt64(10);
            linkValue = baiStream.readBCDToUInt64(10);
        } catch (IOException e) {
            // Any read failure on the plaintext surfaces as an invalid-parameter error.
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        // The password is derived from the three BCD fields, not carried in the payload.
        byte[] password = CCUtil.makeCokeOnPWWithBC(welcomeKey, userCokeOn, linkValue);
        String authId = CCUtil.bytesToString(authIdData);
        String pw = CCUtil.bytesToString(password);

        URL url;
        try {
            // Rebuilt from the configured relay URL's string; a malformed value becomes an
            // invalid-parameter error.
            url = new URL(CCSDK.connectRelayServerURL().toString());
        } catch (MalformedURLException e) {
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        }

        // リモート取得開始
        final CCVMRemote remote = new CCVMRemote(url, authId, pw);

        // Replaced before the fetch finishes, so read calls made in between see this remote with
        // null data.
        mRemote = remote;
        CCLog.dfmt("中継サーバーからデータ取得開始 %s", mRemote.toString());

        // An empty event ID is sent. The listener holds the local remote, so the log names the
        // request that finished even if mRemote changed since.
        mRemote.updateData("", new CCVMRemote.OnUpdateDataListener() {
            @Override
            public void onUpdateData(@Nullable String eventId, @Nullable CCError error) {
                CCLog.dfmt("中継サーバーからデータ取得終了 %s", remote.toString());
                if (mCallback != null) {
                    mCallback.onAuthorize(CCVMRelayServer.this, error);
                }
            }
        });
    }

    /**
     * 中継サーバーの機能情報を接続後読み込む。
     */
    public void readCapabilityRelayServer() throws CCException {

        // With no remote yet, this returns without ever calling the callback; the same holds for
        // the other read methods.
        if (mRemote == null) {
            return;
        }

        // Results are delivered asynchronously on the main looper, with the error always null. The
        // value is null if the fetch failed or has not finished.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onReadCapability(CCVMRelayServer.this, mRemote.getCapability(), null);
                }
            }
        });
    }

    /**
     * 自販機情報を接続後読み込む。
     */
    public void readInfoRelayServer() throws CCException {

        if (mRemote == null) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onReadInfo(CCVMRelayServer.this, mRemote.getInfo(), null);
                }
            }
        });
    }

    /**
     * 商品リストを接続後読み込む。
     */
    public void readProductsRelayServer() throws CCException {

        if (mRemote == null) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onReadProducts(CCVMRelayServer.this, mRemote.getProducts(), null);
                }
            }
        });
    }

    /**
     * コールバックの設定
     * @param callback コールバック
     */
    public void setCallback(final CCVMRelayServerCallback callback) {
        mCallback = callback;
    }
}
