/*
 * Keeps a queue of message bodies in the default SharedPreferences, stored as a Base64 string of a
 * serialized list and capped at 100 entries, and delivers them one at a time over a
 * CCVMPIOConnection. addMessage appends to the queue. startWithHost loads the head and opens a
 * connection, and onFinishConnected sends the head with a reply timeout. When a complete reply
 * arrives, onReceiveData sends a 10-byte answer, removes the head and schedules a 3-second timer.
 * That timer closes the connection and either starts the next entry or reports completion. mState
 * follows these phases, and pause/resume only gate whether a new connection may be opened.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the connection's listener, so the callbacks below run on the connection's executor and
 * receive threads, not on the caller's thread.
 */
class CCVMNonTunnelPIOSession implements CCVMPIOConnection.CCVMPIOConnectionListener {

    /**
     * startConnection sets Connecting, a finished connect sets Requesting, and a reply sets
     * ResponseSending. ResponseDisconnecting is set only briefly inside closeConnection before
     * Idle. WaitNextConnecting marks an entry held back by pause or queued between runs.
     */
    public static final int CCVMNonTunnelPIOSessionStateIdle = 0;
    public static final int CCVMNonTunnelPIOSessionStateConnecting = 1;
    public static final int CCVMNonTunnelPIOSessionStateRequesting = 2;
    public static final int CCVMNonTunnelPIOSessionStateResponseSending = 3;
    public static final int CCVMNonTunnelPIOSessionStateResponseDisconnecting = 4;
    public static final int CCVMNonTunnelPIOSessionStateResponseWaitNextConnecting = 5;

    public interface CCVMNonTunnelPIOSessionListener {
        void onStart(CCVMNonTunnelPIOSession sender);
        void onOccurError(CCVMNonTunnelPIOSession sender, CCException e);
        void onCompleted(CCVMNonTunnelPIOSession sender);
    }

    /**
     * SharedPreferences key holding the whole queue as one string, read and rewritten in full on
     * every change.
     */
    private static final String CCVMNonTunnelPIOSessionDataListKey = "PIODataList";
    /**
     * Enforced in saveData after each append.
     */
    private static final int dMaxSaveCount = 100;
    private CCVMNonTunnelPIOSessionListener mListener;
    private Context mContext;
    /**
     * Entry to send on the next connect, taken from the queue head. It is cleared once handed to
     * the connection or on close, and saveData reads it to protect the head from trimming.
     */
    private byte[] mCurrentData;
    private String mHost;
    private int mPort;
    private int mSuccessCount;
    /**
     * Reset by startConnection and raised by sendError. A non-zero value stops runDisconnectTimer
     * from chaining to the next entry.
     */
    private int mFailedCount;
    private Timer mTimer;
    private int mState;
    private CCVMPIOConnection mConnection;
    private boolean mIsStarting;
    private boolean mPaused;

    public CCVMNonTunnelPIOSession(Context context, CCVMNonTunnelPIOSessionListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * メッセージを追加します。
     */
    public boolean addMessage(byte [] message) {
        // The first three bytes are a header and only the rest is stored. For example, a 5-byte
        // message starting with 0x88 stores bytes 3 and 4, and anything shorter than 3 bytes is
        // refused.
        if (message.length < 3) {
            return false;
        }

        if (message[0] == (byte)0x88) {
            byte [] bodyMessage = Arrays.copyOfRange(message, 3, message.length);
            saveData(bodyMessage);
            CCLog.d("非トンネルPIOを追加しました。");
            return true;
        } else {
            CCLog.d("不明なTCP制御のため、追加しませんでした。");
            return false;
        }
    }

    /**
     * 現在貯めているデータ数を取得します。
     */
    public int getFileCount() {
        // Deserializes the whole stored list on every call.
        List<byte []> dataList = loadDataList();
        return  dataList.size();
    }

    /**
     * 通信状態を取得します。
     */
    public int getState() {
        return mState;
    }

    /**
     * データ送信処理が一時停止されているか否か。
     */
    public boolean isPaused() {
        return mPaused;
    }

    public boolean isStarting() {
        return mIsStarting;
    }

    /**
     * 貯めているファイルを全て削除します。
     */
    public void clearFiles(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        List<byte []> dataList = new ArrayList<byte []>();
        // Writes an empty list rather than removing the key, so a later saveData takes the
        // append-and-trim branch.
        editor.putString(CCVMNonTunnelPIOSessionDataListKey, convertListToString(dataList));
        editor.commit();
    }

    @Override
    public void finalize () throws Throwable {
        // disconnect can block up to 3 seconds while it joins the receive thread.
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }

        super.finalize();
    }

    /**
     * 通信接続に対するコールバック
     */
    @Override
    public void onFinishConnected(CCVMPIOConnection connection) {
        mState = CCVMNonTunnelPIOSessionStateRequesting;
        if (mCurrentData != null){
            // Sent with the timeout flag, so the connection reports a timeout error if no reply is
            // accepted within 3 seconds.
            mConnection.sendData(mCurrentData, true);
            mCurrentData = null;
        }
    }

    @Override
    public void onOccurError(CCVMPIOConnection connection, Throwable ex) {
        // Closing first resets mState and mCurrentData. The entry stays stored because only a
        // reply deletes it.
        this.closeConnection();
        sendError(ex);
    }

    @Override
    public boolean onReceiveData(CCVMPIOConnection connection, byte[] data) {
        // Returning false makes the receive loop keep buffering, and true clears its buffer and
        // timeout. A frame is a 4-byte header whose bytes 2 and 3 give a big-endian payload
        // length: 0x01, 0x02 means 258, so the frame is complete at 262 bytes.
        if (data.length < 4){
            return false;
        }
        int length = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        if (data.length < 4 + length){
            return false;
        }

        // Complete frames with payloads under 6 bytes are consumed without any action.
        if (length < 6) {
            return true;
        }

        // Only the first reply while Requesting is answered; later frames arrive in
        // ResponseSending and are simply consumed.
        if (mState == CCVMNonTunnelPIOSessionStateRequesting) {
            if (data.length < 10) {
                if (mListener != null) {
                    mListener.onOccurError(this, new CCException(CCErrorHelper.makeInvalidResponseError()));
                }
                return true;
            }

            // Fixed 10-byte frame whose header length bytes give 6, echoing bytes 5 to 7 of the
            // reply.
            byte [] buf = new byte [10];
            buf[0] = 0x02;	//chk
            buf[1] = 0x02;	//type
            buf[2] = 0x00; 	//len
            buf[3] = 0x06;
            buf[4] = 0x20; 	//FC
            buf[5] = data[5];	//DI.1
            buf[6] = data[6];	//DI.2
            buf[7] = data[7];	//DI.3
            buf[8] = 0x03;
            buf[9] = 0x00;

            mState = CCVMNonTunnelPIOSessionStateResponseSending;
            // Sent without a timeout, so the connection arms no timer for this answer.
            mConnection.sendData(buf, false);
            //ファイルから削除
            deleteFirstData();
            //切断タイマー
            mTimer = new Timer(true);
            // Daemon timer that gives the answer 3 seconds before the connection is closed and the
            // queue advances.
            mTimer.schedule(new TimerTask() {
                public void run() {
                    runDisconnectTimer();
                }
            }, 3000);
            return true;
        }
        return true;
    }

    /**
     * 非PIO通信を開始します。
     */
    public void startWithHost(String host, int port){

        // Kept for later connections started from resume or runDisconnectTimer.
        mHost = host;
        mPort = port;
        mCurrentData = loadFirstData();
        if (mCurrentData == null) {
            //空です。
            if (mListener != null) {
                mListener.onCompleted(this);
                return;
            }
        }

        CCLog.d("PIO接続の非トンネル通信を受信。");

        // With a connection already open, the call only reloads mCurrentData and the running
        // exchange continues.
        if (mConnection == null) {
            if (isPaused() == false) {
                startConnection();
            } else {
                CCLog.d("非トンネル通信はPause状態なので後で送信する。");
                mState = CCVMNonTunnelPIOSessionStateResponseWaitNextConnecting;
            }
        }
    }

    /**
     * データ送信処理を一時停止します。
     */
    public void pause() {
        // Does not touch an open connection; it only stops new connections from being started.
        mPaused = true;
        CCLog.d("非PIO通信の一時停止。");
    }

    /**
     * データ送信処理を再開します。
     */
    public void resume() {
        if (isPaused()){
            CCLog.d("非PIO通信の再開。");
            mPaused = false;
            // WaitNextConnecting is set by startWithHost while paused or by runDisconnectTimer, so
            // only those held-back entries are resumed here.
            if (mState == CCVMNonTunnelPIOSessionStateResponseWaitNextConnecting){
                CCLog.d("非PIO通信の次の接続を再開。");
                startConnection();
            }
        }
    }

    //region util

    private void runDisconnectTimer(){

        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        closeConnection();

        mSuccessCount++;

        // An error since the last startConnection ends the chain, leaving the rest of the queue
        // for the next startWithHost.
        if (mFailedCount > 0){
            return;
        }

        // onReceiveData already deleted the sent entry, so this is the next one.
        byte [] data = loadFirstData();
        if (data != null) {
            mState = CCVMNonTunnelPIOSessionStateResponseWaitNextConnecting;
            mCurrentData = data;
            if (isPaused() == false) {
                startConnection();
            }
        }
        else {
            if (mListener != null) {
                mListener.onCompleted(this);
            }
        }
    }

    private void sendError(Throwable ex){
        mFailedCount++;
        if (mListener != null) {
            if (ex instanceof CCException){
                mListener.onOccurError(this, (CCException) ex);
            }
            else {
                mListener.onOccurError(this, new CCException(CCErrorHelper.makeUnknownError()));
            }
        }
    }

    private void closeConnection() {
        if (mConnection != null) {
            // disconnect may block up to 3 seconds while the state reads Disconnecting; it always
            // ends as Idle.
            mState = CCVMNonTunnelPIOSessionStateResponseDisconnecting;
            try {
                mConnection.disconnect();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            mConnection = null;
        }
        // Cleared even when no connection exists, so a failed connect never resends stale data.
        mCurrentData = null;
        mState = CCVMNonTunnelPIOSessionStateIdle;
    }

    private void deleteFirstData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        List<byte []> dataList = loadDataList();
        if (dataList.size() == 0) {
            return;
        }

        // Copies before removing so the loaded list is left untouched.
        List<byte []> newList = new ArrayList<byte []>(dataList);
        newList.remove(0);

        pref.edit().putString(CCVMNonTunnelPIOSessionDataListKey, convertListToString(newList)).commit();
        CCLog.d("PIO DeleteFirstData");
    }

    private List<byte []> loadDataList(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        List<byte []> list  = convertStringToList(pref.getString(CCVMNonTunnelPIOSessionDataListKey, null));
        if (list == null) {
            list = new ArrayList<byte []>();
        }

        return list;
    }

    private byte [] loadFirstData(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Unlike loadDataList, this returns null for both a missing key and an empty list.
        List<byte []> list  = convertStringToList(pref.getString(CCVMNonTunnelPIOSessionDataListKey, null));
        if (list == null) {
            return null;
        }

        if (list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    private void saveData(byte [] data){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        // A null string means nothing has ever been saved under the key.
        String dataListString = pref.getString(CCVMNonTunnelPIOSessionDataListKey, null);

        // The first save creates the list. Later saves append and trim, so 100 stored plus 1 new
        // leaves 100 with the oldest entry that is not being sent dropped.
        if (dataListString == null) {
            List<byte []> list = new ArrayList<byte []>();
            list.add(data);
            editor.putString(CCVMNonTunnelPIOSessionDataListKey, convertListToString(list));
        }
        else {
            List<byte []> dataList = loadDataList();
            List<byte []>  newList = new ArrayList<byte []>(dataList);
            newList.add(data);
            // During Requesting the head has already been handed over and mCurrentData is null
            // again, so the state check keeps that entry protected too.
            boolean headInUse = mCurrentData != null || mState == CCVMNonTunnelPIOSessionStateRequesting;
            while (newList.size() > dMaxSaveCount) {
                newList.remove(headInUse ? 1 : 0);
            }

            editor.putString(CCVMNonTunnelPIOSessionDataListKey, convertListToString(newList));
        }

        editor.commit();
    }

    /**
     * Java serialization of the list, then Base64 with line breaks. If writing fails, whatever
     * bytes were written are still encoded.
     */
    private String convertListToString(List<byte []> list){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(list);
            oos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Nullable
    private List<byte []> convertStringToList(String s){

        if (s == null) {
            return null;
        }

        byte [] base = Base64.decode(s, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Unchecked cast; a stored value that fails to deserialize yields null, which
            // loadDataList treats as an empty queue.
            List list = (ArrayList) ois.readObject();
            ois.close();
            return list;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The constructor returns at once; connecting happens on the connection's executor and ends in
     * onFinishConnected or onOccurError.
     */
    private void startConnection() {
        mFailedCount = 0;
        mSuccessCount = 0;
        mConnection = new CCVMPIOConnection(mHost, mPort, this);
        mState = CCVMNonTunnelPIOSessionStateConnecting;
    }
    //endregion
}
