/*
 * Bridges a byte-framed command channel to a TCP connection. sendMessage reads a 3-byte header: a
 * command byte, then a big-endian 16-bit body length. Depending on the command it opens the
 * connection, closes it, forwards the body over it, or queues the whole frame with the 88h file
 * manager. Data from the connection, and its connect and close events, come back to the session
 * listener as frames with the same header shape. The shared 88h file manager is paused from
 * startConnection until closeConnection or close lifts the pause.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;

/**
 * VMPIOセッションクラス
 */
class CCVMPIOSession implements Closeable {
    /**
     * Receives every frame built by this session: 0x00 with a length header for data, 0x00 with
     * zero length once connected, and 0xFF with zero length after closing.
     */
    public interface CCVMPIOSessionListener {
        void onReceiveData(final CCVMPIOSession sender, final byte[] data);
    }

    /* サーバーのホストとポート番号 */
    private final String mHost;
    private final int mPort;

    /**
     * May be null; each notification checks for it, so a session without a listener drops its
     * frames.
     */
    private final CCVMPIOSessionListener mSessionListener;

    /* 接続クラスのインスタンス */
    private CCVMPIOConnection mConnection;

    /* デリゲート */
    private final CCVMPIOConnection.CCVMPIOConnectionListener mConnectionListener = new CCVMPIOConnection.CCVMPIOConnectionListener() {
        @Override
        public void onFinishConnected(CCVMPIOConnection sender) {
            // A data frame with a zero-length body tells the listener the connection is up.
            byte[] receiveData = { (byte)0x00, (byte)0x00, (byte)0x00 };

            if (mSessionListener != null) {
                mSessionListener.onReceiveData(CCVMPIOSession.this, receiveData);
            }
        }

        @Override
        public void onOccurError(CCVMPIOConnection sender, Throwable error) {
            // Any connection error tears the session down and reports the 0xFF frame to the
            // listener.
            closeConnection();
        }

        @Override
        public boolean onReceiveData(CCVMPIOConnection sender, byte[] data) {
            byte[] receiveData = new byte[3 + data.length];

            receiveData[0] = 0x00;
            // The length header is big-endian: for a 300-byte body, byte 1 is 1 and byte 2 is 44
            // (1*256+44).
            receiveData[1] = (byte)(data.length / 256);
            receiveData[2] = (byte)(data.length % 256);
            System.arraycopy(data, 0, receiveData, 3, data.length);
            if (mSessionListener != null) {
                mSessionListener.onReceiveData(CCVMPIOSession.this, receiveData);
            }

            return true;
        }
    };

    public CCVMPIOSession(String host, int port, CCVMPIOSessionListener sessionListener) {
        mHost = host;
        mPort = port;
        mSessionListener = sessionListener;
    }

    /** 接続終了処理 */
    private void closeConnection() {

        CCLog.d("closeConnection");

        if (mConnection != null) {
            try {
                mConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mConnection = null;
        }

        // Unlike close(), this path tells the listener with a 0xFF frame that the connection is
        // gone.
        byte[] receiveData = { (byte)0xFF, (byte)0x00, (byte)0x00 };

        if (mSessionListener != null) {
            mSessionListener.onReceiveData(CCVMPIOSession.this, receiveData);
        }

        // Undoes the pause set in startConnection.
        CCVM88hFileManager.shared88hFileManager().setPaused(false);
    }

    /** 接続開始処理 */
    private void startConnection() {
        CCVM88hFileManager.shared88hFileManager().setPaused(true);

        // Any earlier connection is dropped first, so the session holds at most one
        // CCVMPIOConnection.
        if (mConnection != null) {
            try {
                mConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mConnection = null;
        }

        mConnection = new CCVMPIOConnection(mHost, mPort, mConnectionListener);
    }

    @Override
    public void close() throws IOException {
        // Disconnects without sending a 0xFF frame to the listener, unlike closeConnection.
        if (CCVM88hFileManager.shared88hFileManager().paused()) {
            // 一時停止中だったら一時停止を解除
            CCVM88hFileManager.shared88hFileManager().setPaused(false);
        }

        if (mConnection != null) {
           mConnection.disconnect();
           mConnection = null;
        }
    }

    public void sendMessage(final byte[] data) throws CCException {
        // Frames shorter than the 3-byte header end the session and raise an invalid-parameter
        // error.
        if (data.length < 3) {
            if (mConnection != null) {
                try {
                    mConnection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mConnection = null;
            }
            CCLog.d("データサイズが不正なため、PIOセッションを終了します。");
            closeConnection();
            throw new CCException(CCErrorHelper.makeInvalidParamError());
        } else {
            /** コマンドの中にどのコマンドが来てるのか */
            byte command = data[0];
            /** コマンドの中に入ってるボディのサイズ */
            int dataSize = (data[1] & 0xFF) * 256 + (data[2] & 0xFF);

            // dataSize combines bytes 1 and 2 as unsigned values, e.g. 0x01 0x2C gives 300; only
            // data and 88h frames check it against the actual length.
            switch (command) {
                case (byte)0xF0: // PIO接続
                    CCLog.d("PIO接続のTCP制御を受信。");
                    startConnection();
                    break;
                case (byte)0xFF: // PIO切断
                    CCLog.d("PIO切断のTCP制御を受信。");
                    closeConnection();
                    break;
                case (byte)0x00: // BLE送信データ
                    if (data.length != dataSize + 3) {
                        CCLog.d("ボディ部のデータサイズが不正なため、データサイズエラーを返却します。");
                        throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
                    }

                    // A data frame that arrives with no open connection is dropped silently after
                    // passing the size check.
                    if (mConnection != null) {
                        mConnection.sendData(Arrays.copyOfRange(data, 3, data.length), false);
                    }
                    break;
                case (byte)0x88: /* 88hファイル */
                    if(data.length != dataSize + 3)
                    {
                        CCLog.d("88ファイルボディ部のデータサイズが不正なため、データサイズエラーを返却します。");
                        throw new CCException(CCErrorHelper.makeInvalidDataSizeError());
                    }

                    // The full frame, header included, is handed to the file manager.
                    CCVM88hFileManager.shared88hFileManager().addMessage(data);
                    break;
                default:
                    CCLog.d("不明なTCP制御のため、PIOセッションを終了します。");
                    // An unknown command byte ends the session before the error is thrown, so the
                    // listener sees a 0xFF frame first.
                    closeConnection();
                    throw new CCException(CCErrorHelper.makeInvalidParamError());
            }
        }
    }

}
