/*
 * Lets a caller monitor a beacon region through a separately running service.
 * startMonitoringForRegion stores the region, registers a non-exported receiver for three scan
 * broadcast actions, starts the service if it is not listed as running, and binds to it. When the
 * binding comes up, the connection callback sends a what=1 message and then a what=3 message
 * carrying the stored region through the service's Messenger, and then tells the listener that
 * monitoring started. Results come back as broadcasts, which the receiver unpacks and forwards to
 * the listener. stopMonitoringForRegion and detachMonitoringForRegion send further messages and
 * unbind, and detach also unregisters the receiver.
 */
package jp.co.galrevik.cocacolasdk.ble;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class CCVMBLELocationManager {
    private static final String TAG = "CCVMBLELocationManager";
    private static final boolean DLOG = false;

    /**
     * Callbacks fired from the broadcast receiver and the service connection, so they run on the
     * main thread unless a handler is given elsewhere.
     */
    public interface CCVMBLELocationManagerListener {
        void didStartMonitoringForRegion(final CCVMBLELocationManager manager, final CCVMBLEBeaconRegion region);

        void didDetermineState(final CCVMBLELocationManager manager, int state, final CCVMBLEBeaconRegion region);
        void didDetermineDetailState(final CCVMBLELocationManager manager, int state, final CCVMBLEBeaconRegion region, int major, int minor);

        void didFailWithError(final CCVMBLELocationManager manager, int status);
    }

    /**
     * Values carried in the state extra of the state broadcasts; UNKNOWN is also what the receiver
     * uses when that extra is missing.
     */
    public static final int REGIONSTATE_UNKNOWN = 0;
    public static final int REGIONSTATE_INSIDE = 1;
    public static final int REGIONSTATE_OUTSIDE = 2;

    private Context mContext = null;
    /**
     * Wraps ReplyHandler and is set as replyTo on every message sent, so the service has a channel
     * back to this object.
     */
    private Messenger mMessenger = null;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; stop and detach check it
     * before sending, because the binding may exist before the connection has come up.
     */
    private Messenger mService = null;

    /**
     * Set only when bindService returned true, so unbindService is only called for a binding that
     * was actually made.
     */
    private boolean mIsBound = false;

    /**
     * True while mScanBroadcastReceiver is registered; unregistering a receiver that is not
     * registered throws, so detach checks this flag first.
     */
    private boolean mStartServiced = false;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);

            try {
                // Order matters: the what=1 message carrying replyTo goes first, and only then the
                // what=3 message with the region, so the service sees them in that sequence.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);

                msg = Message.obtain(null, 3);
                Bundle data = new Bundle();
                data.putParcelable("EXTRA_BEACON_START_BEACONREGION", mRegion);
                msg.setData(data);
                msg.replyTo = mMessenger;

                mService.send(msg);

                // Reached only if both sends succeeded; a RemoteException skips the listener call
                // and only prints the trace.
                mListener.didStartMonitoringForRegion(CCVMBLELocationManager.this, mRegion);
            } catch (final RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Runs detach while mService is still set, so it still tries to send what=2 before
            // unbinding; a send failure there is caught and printed.
            detachMonitoringForRegion();
            mService = null;
        }
    };

    @Nullable
    private CCVMBLEBeaconRegion mRegion;

    private CCVMBLELocationManagerListener mListener;

    private BroadcastReceiver mScanBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_BEACON_DETERMINESTATE".equals(action)) {
                final CCVMBLEBeaconRegion in_region = intent.getParcelableExtra("EXTRA_BEACON_DETERMINESTATE_REGION");
                final int in_state = intent.getIntExtra("EXTRA_BEACON_DETERMINESTATE_STATE", REGIONSTATE_UNKNOWN);
                // State callbacks fire only when the broadcast carried a region and a listener
                // exists; otherwise the broadcast is dropped without notice.
                if ((in_region != null) && (mListener != null)) {
                    mListener.didDetermineState(CCVMBLELocationManager.this, in_state, in_region);
                }
            } else if ("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_BEACON_DETERMINEDETAILSTATE".equals(action)) {
                final CCVMBLEBeaconRegion in_region = intent.getParcelableExtra("EXTRA_BEACON_DETERMINESTATE_REGION");
                final int in_state = intent.getIntExtra("EXTRA_BEACON_DETERMINESTATE_STATE", REGIONSTATE_UNKNOWN);

                // Major and minor fall back to 0 when the broadcast lacks them.
                final int in_major = intent.getIntExtra("EXTRA_BEACON_DETERMINESTATE_MAJOR", 0);
                final int in_minor = intent.getIntExtra("EXTRA_BEACON_DETERMINESTATE_MINOR", 0);
                if ((in_region != null) && (mListener != null)) {
                    mListener.didDetermineDetailState(CCVMBLELocationManager.this, in_state, in_region, in_major, in_minor);
                }
            } else if ("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_BEACON_ERROR".equals(action)) {
                // A missing status extra is reported to the listener as status 0.
                final int in_status = intent.getIntExtra("EXTRA_BEACON_ERROR_STATUS", 0);
                if (mListener != null) {
                    mListener.didFailWithError(CCVMBLELocationManager.this, in_status);
                }
            }
        }
    };

    /**
     * Matches the service by fully qualified class name against the running services list; true
     * stops startMonitoringForRegion from calling startService again.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public CCVMBLELocationManager(final Context context, final CCVMBLELocationManagerListener listener) {
        super();

        mContext = context;
        mRegion = null;
        mListener = listener;

        // ReplyHandler's no-argument Handler constructor binds to the current thread's Looper, so
        // this constructor must run on a thread that has one.
        mMessenger = new Messenger(new ReplyHandler());
    }

    /**
     * Can be called more than once: the two flags are reset after their first use, so later calls
     * do nothing.
     */
    public void detachMonitoringForRegion() {
        if (mStartServiced) {
            mContext.unregisterReceiver(mScanBroadcastReceiver);
            mStartServiced = false;
        }

        if (mIsBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Unbinds even when mService is still null, meaning the connection had not come up
            // yet.
            mContext.unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    public void startMonitoringForRegion(final CCVMBLEBeaconRegion region) {
        // Overwrites any earlier region; the new value is what the next connection sends to the
        // service.
        mRegion = region;

        // BLEスキャンのブロードキャストの登録
        final IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_BEACON_DETERMINESTATE");
        filter.addAction("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_BEACON_DETERMINEDETAILSTATE");
        filter.addAction("jp.co.galrevik.cocacolasdk.ble.BLEScanService.ACTION_BLE_BEACON_ERROR");

        // From API 34, a runtime-registered receiver must state whether it is exported.
        // NOT_EXPORTED limits delivery to broadcasts from this app; below that ContextCompat
        // does the same (before API 33 through the app's signature permission).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mContext.registerReceiver(mScanBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(mContext, mScanBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Set right after registration so that detach will later unregister the receiver.
        mStartServiced = true;

        // サービスへ接続
        final Intent intent = new Intent(CCVMBLEService.class.getName()).setPackage(mContext.getPackageName());
        if (!isMyServiceRunning(CCVMBLEService.class)) {
            try {
                // Starting the service as well as binding keeps it running after the binding ends;
                // failures such as a background start being refused are caught and printed, and
                // binding is still tried.
                mContext.startService(intent);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        if (mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            mIsBound = true;
        }
        else {
            // Service未稼働
            mListener.didFailWithError(this, 0);
        }
    }

    /**
     * Sends what=4 with the given region and then what=2, each in its own try, so a failure of the
     * first does not stop the second. It then unbinds but leaves the receiver registered;
     * mStartServiced stays true, so a later detach still unregisters it.
     */
    public void stopMonitoringForRegion(final CCVMBLEBeaconRegion region) {
        if (mIsBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, 4);
                    Bundle data = new Bundle();
                    data.putParcelable("EXTRA_BEACON_STOP_BEACONREGION", region);
                    msg.setData(data);
                    msg.replyTo = mMessenger;

                    mService.send(msg);

                } catch (final RemoteException e) {
                    e.printStackTrace();
                }

                try {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;

                    mService.send(msg);
                } catch (final RemoteException e) {
                    e.printStackTrace();
                }
            }

            mContext.unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    /**
     * Handler behind mMessenger; replies from the service arrive here on the Looper of the thread
     * that built the manager.
     */
    public static class ReplyHandler extends Handler {
        private ReplyHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    }
}
