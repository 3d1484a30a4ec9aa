/*
 * Runs the closing step of the stamp-earned screen once the bottom info fade-in ends. A worker
 * thread waits while the UI thread reveals the wallet and campaign point views of the given
 * GetStampContentLayout, and then the FinishListener is called. All view state is read through
 * that layout's static getters, so the flags, views and URL set by setWalletPoints,
 * setCampaignVisibility and setCampaignPointURL must be in place before the animation ends.
 */
package jp.co.galrevik.vmapp.ui.cokecard.stamp;

import android.animation.Animator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AnimationUtil;
import unnamed.ImageLoader;
import unnamed.Logger2;
import com.bumptech.glide.request.RequestOptions;

/**
 * AnimationエンドLister
 */
public class AnimationEndListener implements Animator.AnimatorListener {

    private final GetStampContentLayout.FinishListener finishListener;
    private final GetStampContentLayout layout;

    public AnimationEndListener(GetStampContentLayout layout, GetStampContentLayout.FinishListener finishListener
    ) {
        this.layout = layout;
        this.finishListener = finishListener;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The wait runs on a new thread so Thread.sleep does not block the UI thread; as a result,
        // onFinish is also called from that worker thread, not the main thread.
        new Thread(() -> runCallbackAfterDelay(finishListener)).start();
    }

    /**
     * ポイント表示後、少し待ってからエンドリスナを呼ぶ
     *  @param callback スタンプ獲得アニメーションエンドリスナ
     */
    private void runCallbackAfterDelay(GetStampContentLayout.FinishListener callback) {
        try {
            // The view work is posted through the activity returned by VmApp.activityTracker
            // rather than through the layout, so that it runs on that activity's UI thread.
            final Activity activity = VmApp.activityTracker.getCurrentActivity();
            if (GetStampContentLayout.isWalletVisible(layout) || GetStampContentLayout.isCampaignVisible(layout)) {
                activity.runOnUiThread(this::showPointsViews);
                // onFinish waits 1500 ms in total when wallet or campaign points are shown, and
                // 1000 ms otherwise; the extra 500 ms overlaps the 1000 ms fade-ins. If a sleep is
                // interrupted, the error is logged and onFinish still runs.
                Thread.sleep(500);
            }
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Logger2.error("Sleep時エラーが発生しました。");
        }
        callback.onFinish();
    }

    /**
     * Must run on the UI thread. With wallet points shown, it clears the area's click listener,
     * copies the point number text into the content description for screen readers, and fades in
     * the number and description; otherwise it looks the area up again and hides it.
     */
    private void showPointsViews() {
        //ウォレットポイント表示
        if (GetStampContentLayout.isWalletVisible(layout)) {
            ImageLoader.load((ImageView) layout.findViewById(R.id.animation_wallet), R.mipmap.cokeonpoint_get);
            GetStampContentLayout.getWalletPointsArea(layout).setVisibility(View.VISIBLE);
            GetStampContentLayout.getWalletPointsArea(layout).setOnClickListener(null);
            GetStampContentLayout.getWalletPointsArea(layout).setContentDescription(GetStampContentLayout.getPointNumView(layout).getText().toString());
            AnimationUtil.showAnimator(GetStampContentLayout.getPointNumView(layout), 1000).start();
            AnimationUtil.showAnimator(GetStampContentLayout.getPointDesView(layout), 1000).start();

        } else {
            GetStampContentLayout.setWalletPointsArea(layout, layout.findViewById(R.id.walletPointsArea));
            GetStampContentLayout.getWalletPointsArea(layout).setVisibility(View.GONE);
        }
        //キャンペーンポイント表示
        if (GetStampContentLayout.isCampaignVisible(layout)) {
            GetStampContentLayout.getCampaignArea(layout).setVisibility(View.VISIBLE);
            // TextUtils.isEmpty is true for null as well, so when setCampaignPointURL was never
            // called the coin image is hidden instead of loaded.
            if (TextUtils.isEmpty(GetStampContentLayout.getCampaignPointUrl(layout))) {
                GetStampContentLayout.getCoinImage(layout).setVisibility(View.GONE);
            } else {
                GetStampContentLayout.getCoinImage(layout).setVisibility(View.VISIBLE);
                ImageLoader.loadImage(GetStampContentLayout.getCoinImage(layout), new RequestOptions(), GetStampContentLayout.getCampaignPointUrl(layout),
                        layout.getContext(), VmApp.getInstance().getApplicationContext());
            }
            AnimationUtil.showAnimator(GetStampContentLayout.getCampaignPointsImage(layout), 1000).start();
            AnimationUtil.showAnimator(GetStampContentLayout.getCampaignKeyImage(layout), 1000).start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
