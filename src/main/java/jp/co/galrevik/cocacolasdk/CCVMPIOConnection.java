/*
 * Opens a TLS socket to a host, checks the certificate against the host name, then hands every
 * received byte to a listener from a dedicated receive thread. Connecting, sending and closing all
 * run as tasks on one single-thread executor, so they happen in the order they were submitted. The
 * receive thread gathers reads and offers the growing buffer until the listener accepts it. A send
 * may arm a 3-second timer that disconnects and reports a timeout unless a reply is accepted
 * first. disconnect raises a cancel flag, queues the socket close, waits for the receive thread
 * and then drops the listener. The socket, its streams and the timer are shared by the executor,
 * receive and timer threads.
 */
package jp.co.galrevik.cocacolasdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class CCVMPIOConnection {

    public interface CCVMPIOConnectionListener {
        public void onFinishConnected(CCVMPIOConnection sender);
        public boolean onReceiveData (CCVMPIOConnection sender, byte [] data);
        public void onOccurError(CCVMPIOConnection sender, Throwable ex);
    }

    private Socket mSocket = null;
    private OutputStream mOut = null;
    private InputStream mIn = null;
    private CCVMPIOConnectionListener mListener = null;
    private Thread mReceiveThread;
    /**
     * Raised by disconnect. The receive loop stops on it and stays silent about the exception
     * caused by the closed socket.
     */
    private AtomicBoolean mCancel = new AtomicBoolean(false);
    /**
     * A send submitted before connecting finishes runs after the connect task, because the
     * executor holds a single thread.
     */
    final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Armed by a send with timeout; cancelled by an accepted reply, a later send or disconnect.
     */
    private Timer mTimeoutTimer = null;

    public CCVMPIOConnection(final String host, final int port, final CCVMPIOConnectionListener listener) {
        CCLog.d("CCVMPIOConnection start");
        // The constructor returns before connecting; each outcome reaches the listener on the
        // executor thread.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                CCLog.d("CCVMPIOConnection run");
                try {
                    // Only the first resolved address is used; an unknown host throws and is
                    // reported unchanged.
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    String ipAddress = addresses[0].getHostAddress();

                    // Created unconnected with the default factory; the handshake happens when the
                    // session is requested below.
                    SSLSocket socket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket();
                    SocketAddress sockaddr = new InetSocketAddress(ipAddress, port);

                    CCLog.d("CCVMPIOConnection connecting...");

                    // Timeout after 3 seconds
                    int timeoutClientConnect = 3000;
                    // A refused connect is a ConnectException and becomes
                    // CCErrorCannotConnectToHost. A timeout is a SocketTimeoutException, which is
                    // not one, so it passes through as it is.
                    socket.connect(sockaddr, timeoutClientConnect);

                    CCLog.d("CCVMPIOConnection connected");

                    // ここでhttpsチェック
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // getSession starts the handshake if needed, and the session is verified
                    // against the host name given, not the resolved address.
                    SSLSession session = socket.getSession();

                    if (hv.verify(host, session) == false) {
                        throw new Exception("SSL証明書が不正");
                    }

                    // Fields are set only after verification, so a rejected socket is never used
                    // for sending.
                    mSocket = socket;
                    mOut = mSocket.getOutputStream();
                    mIn = mSocket.getInputStream();

                    // After the loop ends, the thread closes both streams.
                    mReceiveThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            receiveProcess();
                            if (mIn != null) {
                                try {
                                    mIn.close();
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                                mIn = null;
                            }

                            if (mOut != null) {
                                try {
                                    mOut.close();
                                }
                                catch (IOException e) {
                                    e.printStackTrace();
                                }
                                mOut = null;
                            }
                        }
                    });

                    CCLog.d("PIO接続開始");

                    CCLog.d("PIO接続成功");
                    // The listener is set and told of the connection before the receive thread
                    // starts, so bytes the server sends at once reach it after that report.
                    mListener = listener;
                    // onFinishConnected runs on the executor thread, so any sendData it calls is
                    // queued behind this task and runs after the receive thread has started.
                    listener.onFinishConnected(CCVMPIOConnection.this);

                    mReceiveThread.start();
                }
                catch (Exception ex) {
                    CCLog.d("PIO接続失敗");
                    CCLog.d("CCVMPIOConnection connect exception " + ex.getLocalizedMessage());
                    if (ex instanceof ConnectException){
                        CCError timeoutError = new CCError(CCError.CCErrorCannotConnectToHost, ex.getMessage(), null);
                        listener.onOccurError(CCVMPIOConnection.this, new CCException(timeoutError));
                    }
                    else {
                        listener.onOccurError(CCVMPIOConnection.this, ex);
                    }
                }
            }
        });
    }

    private void receiveProcess(){

        // Each read fills at most 65535 bytes; baos carries data across reads until the listener
        // accepts it.
        byte [] buffer = new byte[65535];
        try (
                ByteArrayOutputStream baos = new ByteArrayOutputStream()
        )
        {
            while (!mCancel.get()) {
                int len = mIn.read(buffer, 0, buffer.length);
                // read gives -1 at end of stream; the loop then sleeps 100 ms and keeps polling
                // until cancelled.
                if (len != -1) {

                    byte [] processBuffer = new byte[len];
                    System.arraycopy(buffer, 0, processBuffer, 0, len);
                    baos.write(processBuffer);

                    CCLog.d("CCVMPIOConnection receiveData length=" + len + " buffer=" + CCUtil.bytesToString2(processBuffer));
                    if (mListener != null) {
                        // The whole accumulated buffer is offered each time. For example, a reply
                        // arriving as 3 then 7 bytes is offered as 3 bytes, refused, and then
                        // offered as all 10.
                        boolean result = mListener.onReceiveData(this, baos.toByteArray());
                        if (result) {

                            if (mTimeoutTimer != null) {
                                mTimeoutTimer.cancel();
                                mTimeoutTimer = null;
                                CCLog.d("CCVMPIOConnection Timerを解除しました。2");
                            }

                            baos.reset();
                        }
                    }
                } else {
                    Thread.sleep(100);
                }
            }
        }
        catch (Exception e) {
            //キャンセルによる切断でなければエラーを通知する。
            if (!mCancel.get()) {
                if (mListener != null) {
                    mListener.onOccurError(this, e);
                }
                e.printStackTrace();
            }
        }
    }

    public void disconnect() throws IOException {

        CCLog.d("CCVMPIOConnection disconnect " + mSocket );
        // Set before anything is closed so the receive thread treats the coming exception as a
        // cancel.
        mCancel.set(true);

        if (mTimeoutTimer != null){
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;            
        }

        if (mSocket != null) {
            // The close is queued behind any pending connect or send rather than run at once.
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mSocket != null) {
                        try {
                            mSocket.close();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        mSocket = null;
                    }
                }
            });
        }

        //受信スレッドの終了を待つ
        if (mReceiveThread != null) {
            try {
                //最大3秒待つ
                mReceiveThread.join(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mReceiveThread = null;
        }

        //リスナーは最後にnull
        mListener = null;
    }

    /**
     * Returns at once; the write happens later on the executor.
     */
    public void sendData(final byte [] buffer, final boolean timeout) {

        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer = null;
            CCLog.d("CCVMPIOConnection Timerを解除しました。3");
        }

        CCLog.d("CCVMPIOConnection sendData buffer=" + CCUtil.bytesToString2(buffer));

        mExecutor.submit(new Runnable() {
            public void run() {
                // A send still queued at the check above arms its timer only when it runs, so
                // that timer is cancelled here, before this send arms its own.
                if (mTimeoutTimer != null) {
                    mTimeoutTimer.cancel();
                    mTimeoutTimer = null;
                }

                // The timer fires after 3 seconds unless the receive loop accepts a reply first.
                if (timeout) {
                    mTimeoutTimer = new Timer(true);
                    mTimeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            if (mTimeoutTimer != null) {
                                mTimeoutTimer.cancel();
                                mTimeoutTimer = null;
                                CCLog.d("CCVMPIOConnection Timerを解除しました。");
                            }

                            // Copied first because disconnect sets mListener to null.
                            CCVMPIOConnectionListener listener = mListener;
                            try {
                                disconnect();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (listener != null) {
                                listener.onOccurError(CCVMPIOConnection.this, new CCException(CCErrorHelper.makeTimeoutError()));
                            }
                        }
                    }, 3000);
                    CCLog.d("CCVMPIOConnection Timerを作成しました。");
                }

                try {
                    // A write failure is reported through the listener but does not close the
                    // connection.
                    mOut.write(buffer);
                    mOut.flush();
                } catch (Exception ex) {
                    if (mListener != null) {
                        mListener.onOccurError(CCVMPIOConnection.this, ex);
                    }
                }
            }
        });
    }
}
