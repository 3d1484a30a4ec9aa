/*
 * Wraps one CCVMNonTunnelPIOSession behind a lazily created shared instance, forwarding message
 * queuing, file clearing, file counts and pause state to it, and starting an upload to the host
 * and port taken from CCSDK. init must run before sendToPIOServer, because init creates the
 * session and stores the context that sendToPIOServer checks. The session reports back through the
 * listener methods, which clear the sending flag and then post the registered callback's onFinish
 * to the main looper, passing null on success or the exception's CCError on failure.
 */
package jp.co.galrevik.cocacolasdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public class CCVM88hFileManager implements CCVMNonTunnelPIOSession.CCVMNonTunnelPIOSessionListener {
    static private CCVM88hFileManager shared88hFileManager = null;

    public static abstract class CCVM88hFileManagerCallback {
        public void onFinish(CCVM88hFileManager manager, @Nullable CCError error) {
            // override me
        }
    }

    private Context mContext = null;
    private CCVM88hFileManagerCallback mCallback = null;
    private CCVMNonTunnelPIOSession mPIOSession = null;
    private boolean mSending = false;
    private final Handler mHandler;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * constructor is private, so this is the only way to obtain one.
     */
    static public CCVM88hFileManager shared88hFileManager() {
        if (shared88hFileManager == null) {
            shared88hFileManager = new CCVM88hFileManager();
        }
        return shared88hFileManager;
    }

    private CCVM88hFileManager() {
        super();

        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Before init there is no session and the data is silently dropped; clearFiles, getFileCount
     * (which reports 0) and paused (which reports false) follow the same rule.
     */
    public void addMessage(byte[] data) {
        if (mPIOSession != null) {
            mPIOSession.addMessage(data);
        }
    }

    public void clearFiles() {
        if (mPIOSession != null) {
            mPIOSession.clearFiles();
        }
    }

    public int getFileCount() {
        if (mPIOSession == null) {
            return 0;
        }
        return mPIOSession.getFileCount();
    }

    /**
     * Each call builds a new session with this manager as its listener and replaces the reference
     * to any earlier one.
     */
    public void init(Context context) {
        mPIOSession = new CCVMNonTunnelPIOSession(context, this);
        mContext = context;
    }

    @Override
    public void onCompleted(CCVMNonTunnelPIOSession pioSession) {
        // The flag is cleared on the calling thread before posting, so a new sendToPIOServer is
        // accepted even before onFinish has run.
        mSending = false;

        // Posting through the main-looper handler makes onFinish run on the main thread, whichever
        // thread the session reports on.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CCLog.d("CCVM88hFileManager PIO onCompleted");

                if (mCallback != null) {
                    mCallback.onFinish(CCVM88hFileManager.this, null);
                }
            }
        });
    }

    @Override
    public void onOccurError(CCVMNonTunnelPIOSession pioSession, CCException error) {
        // As in onCompleted, the flag is reset before the callback is posted, and the callback
        // receives the CCError carried by the exception.
        mSending = false;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CCLog.d("CCVM88hFileManager PIO onOccurError " + error.getLocalizedMessage());

                if (mCallback != null) {
                    mCallback.onFinish(CCVM88hFileManager.this, error.getError());
                }
            }
        });
    }

    @Override
    public void onStart(CCVMNonTunnelPIOSession pioSession) {

    }

    public boolean paused() {
        if (mPIOSession == null) {
            return false;
        }
        return mPIOSession.isPaused();
    }

    /**
     * Throws an unknown error if init was never called and an exclusive error while an earlier
     * send has neither completed nor failed; otherwise it marks sending and starts the session,
     * whose outcome arrives through onCompleted or onOccurError.
     */
    public void sendToPIOServer() throws CCException {
        if (mContext == null) {
            throw new CCException(CCErrorHelper.makeUnknownError());
        }

        if (mSending) {
            throw new CCException(CCErrorHelper.makeExclusiveError());
        }

        mSending = true;
        mPIOSession.startWithHost(CCSDK.pioServerHost(), CCSDK.pioServerPort());
    }

    public void setCallback(CCVM88hFileManagerCallback callback) {
        mCallback = callback;
    }

    /**
     * true pauses and false resumes; without a session neither does anything.
     */
    public void setPaused(boolean isPaused) {
        if (isPaused) {
            if (mPIOSession != null) {
                mPIOSession.pause();
            }
        }
        else {
            if (mPIOSession != null) {
                mPIOSession.resume();
            }
        }
    }
}
