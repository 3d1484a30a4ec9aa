/*
 * Decides whether an enter-region broadcast is suppressed before it reaches app receivers;
 * isFilterBroadcast returns true to suppress. Once an enter notice for a vending-machine type is
 * let through, later ones for that type are dropped until an exit-region local broadcast clears
 * the remembered types through mVMReceiver. Whether a notice passes depends on the manager's
 * entering state and on the last purchase time and per-machine accumulated time read from
 * CCLogReader.
 */
package jp.co.galrevik.cocacolamessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Date;

import jp.co.galrevik.cocacolasdk.CCLogReader;
import jp.co.galrevik.cocacolasdk.CCVendingMachineManager;

/**
 * 自販機エリア進入通知のフィルター．
 */
class CCEnterRegionFilter {

    /*先来来店から同じ自販機種別のチェックイン/チェックアウト検知から通知を送らない時間（チェックイン/チェックアウトの検知時間）*/
    public static final long RESIDENCETIME_MAX = 5 * 60 * 1000;

    /*最終購入時刻から購入したか判断する時間*/
    public static final double FINALPURCHASETIME_WITHIN = 1 * 60 * 60;

    /**
     * Types already let through since the last exit-region broadcast.
     */
    private ArrayList<Integer> mEnteringVmTypes;

    private Context mContext;

    private final BroadcastReceiver mVMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("jp.co.galrevik.cocacolasdk.ACTION_DID_EXIT_REGION")) {
                mEnteringVmTypes.clear();
            }
        }
    };

    /**
     * Returns true to drop the broadcast. Every non-enter action passes; an enter broadcast is
     * dropped while the manager is not entering.
     */
    public boolean isFilterBroadcast(Intent intent) {

        if (!"jp.co.galrevik.cocacolasdk.ACTION_DID_ENTER_REGION".equals(intent.getAction())) {
            return false;
        }
        if (!CCVendingMachineManager.sharedVMManager(mContext).isEntering()) {
            return true;
        }

        //自販機種別のチェックイン/チェックアウトの検知時間に一回通知
        int vmtype = intent.getIntExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINE_TYPE", 0xFF);
        if (mEnteringVmTypes.contains(vmtype)) {
            return true;
        } else {
            boolean blocking = false;
            int[] vendingmachine_ids = intent.getIntArrayExtra("jp.co.galrevik.cocacolasdk.EXTRA_VENDINGMACHINEIDS");
            CCLogReader reader = CCLogReader.sharedReader();
            // Intent timestamp minus 3600 seconds: a timestamp of 10000 gives 6400, and a last
            // purchase at or after 6400 s skips the machine.
            double finalPurchaseTimestamp2 = intent.getDoubleExtra("jp.co.galrevik.cocacolasdk.EXTRA_TIMESTAMP", 0) - FINALPURCHASETIME_WITHIN;

            for (int vm_id : vendingmachine_ids) {
                //最終購入時刻から購入したか判断する時間を判断(Dateの方が時点が小さい場合に購入時刻有効のため満たさない(後で呼ぶように))
                Date finalPurchaseDate = reader.lastPurchaseDateVM(mContext);
                // The purchase date is in milliseconds, so it is divided by 1000 to compare with
                // the seconds-based threshold.
                if (finalPurchaseDate != null && finalPurchaseTimestamp2 <= ((double) finalPurchaseDate.getTime() / 1000)) {
                    continue;
                }

                //同じ自販機種別のチェックイン/チェックアウトの検知時間
                long time = reader.maxAccumulatedTimeVM(mContext, vm_id);
                // A machine whose accumulated time has reached RESIDENCETIME_MAX (300000) is
                // skipped.
                if (RESIDENCETIME_MAX <= time) {
                    continue;
                }
                // The first machine passing both checks records the type and lets this broadcast
                // through; if every machine is skipped, or the id array is empty, the broadcast is
                // dropped.
                mEnteringVmTypes.add(vmtype);
                blocking = true;
                break;
            }
            return !blocking;
        }
    }

    /**
     * Registers mVMReceiver with LocalBroadcastManager so the remembered types reset on each
     * exit-region broadcast.
     */
    public CCEnterRegionFilter(Context context) {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("jp.co.galrevik.cocacolasdk.ACTION_DID_EXIT_REGION");
        LocalBroadcastManager.getInstance(context).registerReceiver(mVMReceiver, intentfilter);

        mEnteringVmTypes = new ArrayList<Integer>();
        mContext = context;
    }

}
