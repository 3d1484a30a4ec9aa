/*
 * Base activity for ticket present and send screens that keeps the flow working when a screen is
 * started while the app is in the background. startActivity and startActivityForResult mark
 * outgoing intents with a background flag when no activity is visible; the started screen sees the
 * flag in onCreate, moves its task back, and skips one showVendingConnectedActivity call by
 * removing the flag. startActivity also finishes the current screen by default, and finish or
 * onDestroy run releaseResources only while cleanupPending is set. It also throttles repeated
 * actions for one second and builds round-cropped bitmaps with a silhouette fallback.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.Logger;
import unnamed.RoundedBitmapCropper;

/**
 * チケットのプレゼント・送信の共通処理を行うアクティビティ親クラス
 */
public class TicketPresentCommonBaseActivity extends BaseActivity {

    /**
     * Intent extra key that carries the background flag from the starting screen to the started
     * one.
     */
    private static final String BACKGROUND_FLAG = "TicketPresentCommonBaseActivity.backgroundFlag";

    public boolean launchedInBackground;
    /**
     * トランジションのための判定用変数
     */

    public boolean finishOnStart = true;

    /**
     * Guards releaseResources: finish and onDestroy call it only while this is true, and
     * releaseResources resets it, so the pair releases at most once.
     */
    public boolean cleanupPending = false;

    /**
     * Left true by bindProfile only when neither a stored profile image nor a nickname is
     * available.
     */
    public boolean defaultProfile = true;

    /**
     * True during the one-second window after tryPostDelayedAction accepts an action.
     */
    public boolean actionPending = false;

    @Override
    public void finish() {
        super.finish();
        if(cleanupPending) {
            releaseResources();
        }
    }

    /**
     * チケット プレゼントおよび送信処理のリソース解放を行います。
     * このメソッドはfinishメソッドとonDestroyメソッドから呼び出されます。
     */
    public void releaseResources() {
        // Overrides must call super so the flag is cleared and the release does not run a second
        // time from onDestroy.
        cleanupPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchedInBackground = false;
        Intent intent = getIntent();

        // The flag is present when the previous screen started this one while the app was not
        // visible; moveTaskToBack(true) sends the whole task back so this screen does not come to
        // the front.
        if (intent.getBooleanExtra(BACKGROUND_FLAG, false)) {
            Logger.info("フラグがONの場合はバックグラウンドに戻す");
            moveTaskToBack(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy is called. ==>" + this);

        if(cleanupPending) {
            releaseResources();
        }
    }

    /**
     * 結果コード1を設定してfinishを呼び出す。
     */
    public void finishWithResult() {
        setResult(1);
        finish();
    }

    @Override
    public void showVendingConnectedActivity() {
        Intent intent = getIntent();
        // The first call after a background launch only consumes the flag, so the
        // vending-connected screen is suppressed once; later calls use the inherited behaviour.
        if (intent.getBooleanExtra(BACKGROUND_FLAG, false)) {
            getIntent().removeExtra(BACKGROUND_FLAG);
        } else {
            super.showVendingConnectedActivity();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // NEW_TASK is added to every intent started here, but not in startActivityForResult.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (!VmApp.isActivityVisible()) {
            Logger.debug("バックグラウンド時はフラグをセットする");
            intent.putExtra(BACKGROUND_FLAG, true);
        }

        super.startActivity(intent);

        // While finishOnStart is true, each startActivity closes this screen so the flow moves
        // forward without earlier screens; when false this screen stays open.
        if (finishOnStart) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (!VmApp.isActivityVisible()) {
            Logger.debug("バックグラウンド時はフラグをセットする");
            intent.putExtra(BACKGROUND_FLAG, true);
        }

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * アクションを短時間で複数回起動不可にします。
     * <p>アクションを起動できた場合はtrue、起動不可の時間内ではfalseを返却します。
     */
    public boolean tryPostDelayedAction() {
        // new Handler() needs a thread with a Looper, so call this from the main thread. Example:
        // a tap at 0 ms returns true, one at 500 ms returns false, and one after the 1000 ms
        // callback clears the flag returns true again.
        if(actionPending) {
            return false;
        } else {
            actionPending = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearActionPending();
                }
            }, 1000L);
        }

        return true;
    }

    public final void clearActionPending() {
        actionPending = false;
    }

    /**
     * 画像読込後に円形に切り取ったBitmapを生成する。
     *
     * @param sourceBitmap 読み込んだBitmap(未読み込みの場合はnull可)
     * @param width 出力するBitmapの幅
     * @param height 出力するBitmapの高さ
     * @return 円形に切り取ったBitmap
     */
    public Bitmap createCroppedBitmap(Bitmap sourceBitmap, Integer width, Integer height) {
        Bitmap result = sourceBitmap;
        if (result == null) {
            // 受信できなかった場合は代替画像を使用
            result = BitmapFactory.decodeResource(getResources(), R.mipmap.coke_on_silhouette);
        }
        // The crop rectangle starts at the origin with the requested size; width and height are
        // unboxed here, so null values throw NullPointerException.
        RoundedBitmapCropper cropper = new RoundedBitmapCropper(result, new Rect(0, 0, width, height));
        cropper.process();

        return cropper.getResult();
    }

    public void bindProfile(ImageView imageView, TextView textView) {
        // defaultProfile starts true and is cleared when either a stored image or a nickname is
        // found.
        defaultProfile = true;
        Bitmap profile = VmApp.getInstance().getBitmap("profileImage");
        if(profile == null) {
            profile = BitmapFactory.decodeResource(this.getResources(), R.mipmap.coke_on_silhouette);
        } else {
            defaultProfile = false;
        }

        //送信時のアイコンサイズ
        int presentProfileSize = getResources().getDimensionPixelSize(R.dimen.presentProfileImageSize);
        RoundedBitmapCropper cropper = new RoundedBitmapCropper(profile, new Rect(0, 0, presentProfileSize, presentProfileSize));
        cropper.process();
        imageView.setImageBitmap(cropper.getResult());

        //ニックネーム
        String nickname = VmApp.getInstance().getCokeOnNickname();
        // A null or empty nickname falls back to showing the connection ID.
        if(nickname != null && !nickname.isEmpty()) {
            textView.setText(nickname);
            defaultProfile = false;
        } else {
            textView.setText(VmApp.getInstance().getVmConnectionId());
        }
    }
}
