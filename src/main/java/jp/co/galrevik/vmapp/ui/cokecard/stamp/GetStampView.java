/*
 * Places and plays the stamp-earned animation for one to five stamps, using a fixed set of stamp
 * and wave ImageViews inflated from layout_get_stamp and split into four arrangements.
 * startStampAnimation schedules startStampGroupAnimation 200 ms later and returns an expected
 * duration. That method works out a scale that fits the arrangement into the given area and
 * computes a center for each stamp. It then hands each pair to animateStampPair, either directly
 * or staggered through animatePairWithDelay; each stamp zooms and spins into place, and when it
 * lands its wave expands and fades.
 */
package jp.co.galrevik.vmapp.ui.cokecard.stamp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

import unnamed.AnimationUtil;

/**
 * スタンプ獲得View
 */
public class GetStampView extends RelativeLayout {

    /**
     * スタンプ数: 1
     */
    private static final int STEP_1 = 1;
    /**
     * スタンプ数: 2
     */
    private static final int STEP_2 = 2;
    /**
     * スタンプ数: 3
     */
    private static final int STEP_3 = 3;
    /**
     * スタンプ数: 4
     */
    private static final int STEP_4 = 4;
    /**
     * スタンプ数: 5
     */
    private static final int STEP_5 = 5;

    /**
     * スタンプの配置グループ
     */
    public enum StampGroup {G1, G2, G3_4, G5}

    /**
     * Views are paired by index: each stamp lands first and its wave expands from the same spot.
     * The plain pair serves G1, the 2 pairs G2, the M set both the three- and four-stamp layouts,
     * and the S set G5.
     */
    private final ImageView stampImage;
    private final ImageView waveImage;
    private final ImageView stamp2Image1;
    private final ImageView wave2Image1;
    private final ImageView stamp2Image2;
    private final ImageView wave2Image2;
    private final ImageView stampMImage1;
    private final ImageView waveMImage1;
    private final ImageView stampMImage2;
    private final ImageView waveMImage2;
    private final ImageView stampMImage3;
    private final ImageView waveMImage3;
    private final ImageView stampMImage4;
    private final ImageView waveMImage4;
    private final ImageView stampSImage1;
    private final ImageView waveSImage1;
    private final ImageView stampSImage2;
    private final ImageView waveSImage2;
    private final ImageView stampSImage3;
    private final ImageView waveSImage3;
    private final ImageView stampSImage4;
    private final ImageView waveSImage4;
    private final ImageView stampSImage5;
    private final ImageView waveSImage5;
    /**
     * Inflating with this as the parent makes LayoutInflater return that parent, so rootView is
     * this view; STEP_5 centers on its width and height.
     */
    private final View rootView;

    /**
     * スタンプアニメーション
     *
     * @param isVertical 縮小しない場合のY方向オフセット
     * @param stampGroup スタンプ数(1〜5)
     * @param interval スタンプの配置領域の高さ
     * @param startX 配置領域のX座標
     * @param space スタンプの配置領域の幅
     * @param startY 配置領域のY座標
     * @param activeStampResId スタンプ画像
     * @param activeWaveResId wave画像
     */
    public final void startStampGroupAnimation(
            int isVertical, int stampGroup, int interval, float startX, int space, float startY, int activeStampResId, int activeWaveResId) {
        final float animationDomain;
        final int stepVariable;
        final int elementDomainFixedValue;
        final int elementStartDomainFixedValue;
        // distanceX and distanceY are used only by STEP_5: they are the horizontal middle of this
        // view and a point 20/53 of its height from the top, so a height of 1060 px gives 400.
        final int distanceX = rootView.getWidth() / 2; // x軸の中間値
        final int distanceY = rootView.getHeight() * 20 / 53; // Y軸の最初値
        // stampGroup is the stamp count from 1 to 5, and any other value does nothing. Each case
        // builds the height it needs from the stamp height (times 1, 1, 2, 2.1 or 2.54) plus the
        // absolute offset, shrinks that to fit interval through computeScale, and applies the
        // isVertical offset only when no shrinking took place.
        switch (stampGroup) {
            case STEP_1:
                // For example, a stamp height of 200, an offset of -40 and an interval of 300 need
                // 240, which fits; the scale stays 1 and the stamp centers at startY + 150 - 40 =
                // startY + 110.
                animationDomain = stampImage.getHeight() + Math.abs(isVertical);
                final float animationFraction1 = computeScale(animationDomain, interval);
                final int stampAreaCenterFixedY = pickOffset(animationFraction1, isVertical);
                stepVariable = (int) (startX + space * 0.5f);
                elementDomainFixedValue = (int) (startY + interval * 0.5f) + stampAreaCenterFixedY;
                animateStampPair(stampImage, waveImage, stepVariable, elementDomainFixedValue, activeStampResId, activeWaveResId, animationFraction1);
                break;
            case STEP_2:
                animationDomain = stamp2Image1.getHeight() + Math.abs(isVertical);
                final float animationFraction2 = computeScale(animationDomain, interval);
                final int stamp2AreaCenterFixedY = pickOffset(animationFraction2, isVertical);

                // The width is split into sevenths and the two stamps center at 2/7 and 5/7 of it,
                // so a space of 700 gives startX + 200 and startX + 500; the second stamp starts
                // 100 ms later.
                int xs2Image1 = (int) (space / 7f);
                int centerY = (int) (startY + interval * 0.5f) + stamp2AreaCenterFixedY;
                animateStampPair(stamp2Image1, wave2Image1, (int) (startX + xs2Image1 * 2), centerY, activeStampResId, activeWaveResId, animationFraction2);
                animatePairWithDelay(stamp2Image2, wave2Image2, (int) (startX + xs2Image1 * 5), centerY, activeStampResId, activeWaveResId, 100, animationFraction2);
                break;
            case STEP_3:
                animationDomain = stampMImage1.getHeight() * 2 + Math.abs(isVertical);
                final float animationFraction3 = computeScale(animationDomain, interval);
                final int stampMAreaCenterFixedY = pickOffset(animationFraction3, isVertical);
                final int stampMCenterX = (int) (startX + space * 0.5f);
                stepVariable = (int) (startY + interval * 0.5f);
                // stampMTop is the scaled measured width and stampMLeft the scaled measured
                // height; half of the scaled height moves the top stamp up and the two lower
                // stamps down from the area center.
                final int stampMTop = (int) (stampMImage1.getMeasuredWidth() * animationFraction3);
                final int stampMLeft = (int) (stampMImage1.getMeasuredHeight() * animationFraction3);
                final int stampMSs2Image1 = stampMLeft / 2;
                elementStartDomainFixedValue = stepVariable - stampMSs2Image1 + stampMAreaCenterFixedY;

                animatePairWithDelay(stampMImage1, waveMImage1, stampMCenterX, elementStartDomainFixedValue, activeStampResId, activeWaveResId, 100, animationFraction3);

                // The lower stamps sit 0.55 scaled widths left and right of center. The delays are
                // 100, 100 and 200 ms, so the top and lower-left stamps start together, and this
                // case does not use stampMImage4.
                final float offsetSize = stampMTop * 0.55F;
                final int centerYMImage = stepVariable + stampMSs2Image1 + stampMAreaCenterFixedY;
                animatePairWithDelay(stampMImage2, waveMImage2, (int) (stampMCenterX - offsetSize), centerYMImage, activeStampResId, activeWaveResId, 100, animationFraction3);

                animatePairWithDelay(stampMImage3, waveMImage3, (int) (stampMCenterX + offsetSize), centerYMImage, activeStampResId, activeWaveResId, 200, animationFraction3);
                break;
            case STEP_4:
                animationDomain = (float) (stampMImage1.getHeight() * 2.1 + Math.abs(isVertical));
                final float scaleMImage4 = computeScale(animationDomain, interval);
                final int stampMImage4AreaCenterFixedY = pickOffset(scaleMImage4, isVertical);
                // This case lays out a 2x2 grid. Each stamp is 0.55 scaled widths from center
                // horizontally and 0.55 scaled heights vertically, and they start at 0, 100, 200
                // and 300 ms from top-left and top-right to bottom-left and bottom-right. These
                // sizes come from getWidth and getHeight, not from the measured size.
                final double sr2Image1 = stampMImage1.getWidth() * 0.55 * scaleMImage4;
                final double sr2Image2 = stampMImage1.getHeight() * 0.55 * scaleMImage4;
                final int centerXMImage4 = (int) (startX + space * 0.5f);
                elementStartDomainFixedValue = (int) (startY + interval * 0.5f);
                //上右
                final int upMImage = (int) (elementStartDomainFixedValue - sr2Image2) + stampMImage4AreaCenterFixedY;
                final int rtMImage = (int) (centerXMImage4 + sr2Image1);
                final int forthRightYMImage = (int) (elementStartDomainFixedValue + sr2Image2) + stampMImage4AreaCenterFixedY;
                animateStampPair(stampMImage1, waveMImage1, (int) (centerXMImage4 - sr2Image1), upMImage, activeStampResId, activeWaveResId, scaleMImage4);
                animatePairWithDelay(stampMImage2, waveMImage2, rtMImage, upMImage, activeStampResId, activeWaveResId, 100, scaleMImage4);
                animatePairWithDelay(stampMImage3, waveMImage3, (int) (centerXMImage4 - sr2Image1), forthRightYMImage, activeStampResId, activeWaveResId,
                        200, scaleMImage4);
                animatePairWithDelay(stampMImage4, waveMImage4, rtMImage, forthRightYMImage, activeStampResId, activeWaveResId, 300, scaleMImage4);
                break;
            case STEP_5:
                //G5
                float animationScaleSImage1 = computeScale((float) (stampSImage1.getHeight() * 2.54 + Math.abs(isVertical)), interval);
                int fixedValue = pickOffset(animationScaleSImage1, isVertical);
                double distance = stampSImage1.getWidth() * 0.77 * animationScaleSImage1;
                // When shrunk, the center Y is the middle of the given area; otherwise it is
                // distanceY. In this case X centers on distanceX rather than on startX and space.
                int forthDistanceY = animationScaleSImage1 > 0 && animationScaleSImage1 < 1 ? (int) (startY + interval * 0.5f) :
                        distanceY;
                animateStampPair(stampSImage2, waveSImage2, (int) (distanceX - distance), (int) (forthDistanceY - distance) + fixedValue,
                        activeStampResId, activeWaveResId, animationScaleSImage1);
                animatePairWithDelay(stampSImage3, waveSImage3, (int) (distanceX + distance), (int) (forthDistanceY - distance) + fixedValue,
                        activeStampResId, activeWaveResId, 100, animationScaleSImage1);
                animatePairWithDelay(stampSImage1, waveSImage1, distanceX, (forthDistanceY) + fixedValue, activeStampResId, activeWaveResId, 200,
                        animationScaleSImage1);
                animatePairWithDelay(stampSImage4, waveSImage4, (int) (distanceX - distance), (int) (forthDistanceY + distance) + fixedValue,
                        activeStampResId, activeWaveResId, 300, animationScaleSImage1);
                animatePairWithDelay(stampSImage5, waveSImage5, (int) (distanceX + distance), (int) (forthDistanceY + distance) + fixedValue,
                        activeStampResId, activeWaveResId, 400, animationScaleSImage1);
                break;
            default:
                break;
        }
    }

    /**
     * グループのスタンプViewをReturnする
     *
     * @param stampGroup グループ
     * @return スタンプView
     */
    public View[] getStampViews(StampGroup stampGroup) {
        // A new array is built on each call, in the same order as getWaveViews, so index i of both
        // arrays is one stamp and its wave. G3_4 holds all four M views, so onMeasure sizes the
        // fourth even when only three stamps are shown.
        final View[] stampViews;

        switch (stampGroup) {
            case G1:
                stampViews = new View[]{stampImage};
                break;
            case G2:
                stampViews = new View[]{stamp2Image1, stamp2Image2};
                break;
            case G3_4:
                stampViews = new View[]{stampMImage1, stampMImage2, stampMImage3, stampMImage4};
                break;
            case G5:
                stampViews = new View[]{stampSImage1, stampSImage2, stampSImage3, stampSImage4,
                        stampSImage5};
                break;
            default:
                stampViews = null;
                break;
        }

        return stampViews;
    }

    /**
     * 波View Stamp*ImageViewesの取得
     *
     * @param stampGroup Stampグループ
     * @return Stamp*ImageViews
     */
    public View[] getWaveViews(StampGroup stampGroup) {
        final View[] stampViews;

        switch (stampGroup) {
            case G1:
                stampViews = new View[]{waveImage};
                break;
            case G2:
                stampViews = new View[]{wave2Image1, wave2Image2};
                break;
            case G3_4:
                stampViews = new View[]{waveMImage1, waveMImage2, waveMImage3, waveMImage4};
                break;
            case G5:
                stampViews = new View[]{waveSImage1, waveSImage2, waveSImage3, waveSImage4,
                        waveSImage5};
                break;
            default:
                stampViews = null;
                break;
        }

        return stampViews;
    }

    /**
     * 獲得スタンプアニメーション
     *
     * @param stampGroup スタンプ数(1〜5)
     * @param step スタンプ画像リソースID
     * @param borderStrokeWidth 波画像リソースID
     * @param trueBottomBboxHeight 縮小しない場合のY方向オフセット
     * @param rootOriginPosX 配置領域のX座標
     * @param rootOriginPosY 配置領域のY座標
     * @param scaleLength 配置領域の幅
     * @param interval 配置領域の高さ
     * @return アニメーション時間(ms)
     */
    public int startStampAnimation(
            int stampGroup, int step, int borderStrokeWidth, int trueBottomBboxHeight, float rootOriginPosX,
            float rootOriginPosY, int scaleLength, int interval) {
        // The Handler is bound to the calling thread's Looper. The parameters are passed on under
        // new names: trueBottomBboxHeight becomes the offset, step the stamp image,
        // borderStrokeWidth the wave image, scaleLength the area width and interval its height.
        new Handler().postDelayed(() ->
                startStampGroupAnimation(trueBottomBboxHeight, stampGroup, interval,
                        rootOriginPosX, scaleLength, rootOriginPosY, step, borderStrokeWidth),
                200);
        // This is a fixed estimate that grows by 100 ms per extra stamp, from 1100 ms for 1 stamp
        // to 1500 ms for 5, and it does not include the 200 ms start delay above.
        return 1100 + (stampGroup - 1) * 100;
    }

    /**
     * 必要なサイズが領域を超える場合の縮小率
     *
     * @param gettingStepLimit 利用可能なサイズ
     * @param scaleLength 必要なサイズ
     * @return 縮小率(範囲外は1)
     */
    public final float computeScale(float scaleLength, float gettingStepLimit) {
        // The ratio available / required is used only when required is larger; for example,
        // required 500 and available 400 give 0.8. A ratio outside (0, 1), such as from a negative
        // size, falls back to 1, so the result is always in (0, 1], and 1 means no shrinking.
        float stampAreaCenterFraction = 1.0f;
        if (scaleLength > gettingStepLimit) {
            stampAreaCenterFraction = gettingStepLimit / scaleLength;
            if (stampAreaCenterFraction <= 0 || stampAreaCenterFraction >= 1) {
                stampAreaCenterFraction = 1.0f;
            }
        }
        return stampAreaCenterFraction;
    }

    /**
     * 縮小しない場合のみオフセットを返す
     *
     * @param offset オフセット
     * @param animationFraction 縮小率
     * @return 縮小時は0、それ以外はオフセット
     */
    public final int pickOffset(float animationFraction, int offset) {
        // computeScale yields either a value strictly between 0 and 1 or exactly 1, so this drops
        // the offset whenever the layout was shrunk and keeps it at 1.
        return (animationFraction > 0 && animationFraction < 1) ? 0 : offset;
    }

    /**
     * スタンプアニメーション
     *
     * @param stampImage　表示されるスタンプ画像ImageView
     * @param waveImage　アニメーション終了後のスタンプの波画像 Imageview
     * @param originLeftPos 中心のX座標
     * @param lineHeightTop　中心のY座標
     * @param activeStampResId　スタンプ画像
     * @param activeWaveResId　スタンプの波画像
     * @param scale　縮小率
     */
    public final void animateStampPair(
            ImageView stampImage, ImageView waveImage, int originLeftPos, int lineHeightTop,
            int activeStampResId, int activeWaveResId, float scale) {
        stampImage.setImageResource(activeStampResId);
        waveImage.setImageResource(activeWaveResId);
        // The translations are the top-left corner that puts the view's center at (originLeftPos,
        // lineHeightTop). For Y, the two subtracted terms always add up to half the measured
        // height, so height 200, scale 0.8 and center 500 give 500 - 80 - 20 = 400. The wave
        // copies the stamp's translation, so both share one center.
        stampImage.setTranslationX(originLeftPos - stampImage.getMeasuredWidth() / 2f);
        waveImage.setTranslationX(originLeftPos - stampImage.getMeasuredWidth() / 2f);
        float forwardTopMin = lineHeightTop - stampImage.getMeasuredHeight() * scale / 2f;
        float forwardTopMax = 1 - scale;
        forwardTopMin -= stampImage.getMeasuredHeight() * forwardTopMax / 2f;
        stampImage.setTranslationY(forwardTopMin);
        waveImage.setTranslationY(lineHeightTop - stampImage.getMeasuredHeight() * scale / 2f -
                forwardTopMax * stampImage.getMeasuredHeight() / 2f);

        stampImage.setVisibility(View.VISIBLE);
        // The wave stays invisible until the stamp animation ends.
        waveImage.setVisibility(INVISIBLE);
        AnimatorSet animation = new AnimatorSet();
        // The stamp's scale animators are built with 15.0 and the computed scale, and its rotation
        // with 90 and 360, all linear; they play together with a show animator.
        final ObjectAnimator[] scaleXY = AnimationUtil.scaleAnimators(
                stampImage,
                500,
                15.0f,
                scale,
                new LinearInterpolator());
        final Animator fade = AnimationUtil.rotateAnimator(stampImage, 500, 90, 360);
        fade.setInterpolator(new LinearInterpolator());

        animation.playTogether(
                fade,
                scaleXY[0],
                scaleXY[1],
                AnimationUtil.showAnimator(stampImage, 300)
        );

        // setDuration on an AnimatorSet applies to every child, so the 500 ms and 300 ms passed
        // above all become 600 ms.
        animation.setDuration(600L);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // On landing, the wave becomes visible and is scaled with 1.0 and 5.0 while a hide
                // animator runs, all over 500 ms; no listener is attached, so nothing waits for
                // the wave.
                waveImage.setVisibility(VISIBLE);
                AnimatorSet waveAnimation = new AnimatorSet();
                final ObjectAnimator[] scaleXY;
                scaleXY = AnimationUtil.scaleAnimators(
                        waveImage, 500, 1.0f, 5.0f, new LinearInterpolator());

                waveAnimation.playTogether(
                        scaleXY[0], scaleXY[1], AnimationUtil.hideAnimator(waveImage, 500)
                );

                waveAnimation.setDuration(500L);
                waveAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        animation.start();
    }

    /**
     * 遅延付きスタンプアニメーション
     * @param stampImage　表示されるスタンプ画像ImageView
     * @param waveImage　アニメーション終了後のスタンプの波画像 Imageview
     * @param originLeftPos 中心のX座標
     * @param lineHeightTop　中心のY座標
     * @param activeStampResId　スタンプ画像
     * @param activeWaveResId　波画像
     * @param delay 開始までの遅延(ms)
     * @param scale　縮小率
     */
    public final void animatePairWithDelay(
            ImageView stampImage,
            ImageView waveImage,
            int originLeftPos,
            int lineHeightTop,
            int activeStampResId, int activeWaveResId, int delay, float scale) {
        // The Handler is bound to the calling thread's Looper; the delay counts from when
        // startStampGroupAnimation runs, which is itself 200 ms after startStampAnimation.
        new Handler().postDelayed(() ->
                animateStampPair(stampImage, waveImage, originLeftPos, lineHeightTop, activeStampResId, activeWaveResId, scale),
                delay);
    }

    /**
     * This is the two-argument form used when inflating from XML; all 24 image views are looked up
     * once here and kept in final fields.
     */
    public GetStampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_get_stamp, this);
        stampImage = rootView.findViewById(R.id.image_stamp);
        waveImage = rootView.findViewById(R.id.image_wave);
        stamp2Image1 = rootView.findViewById(R.id.image_stamp2_1);
        wave2Image1 = rootView.findViewById(R.id.image_wave2_1);
        stamp2Image2 = rootView.findViewById(R.id.image_stamp2_2);
        wave2Image2 = rootView.findViewById(R.id.image_wave2_2);
        stampMImage1 = rootView.findViewById(R.id.image_stamp_m_1);
        waveMImage1 = rootView.findViewById(R.id.image_wave_m_1);
        stampMImage2 = rootView.findViewById(R.id.image_stamp_m_2);
        waveMImage2 = rootView.findViewById(R.id.image_wave_m_2);
        stampMImage3 = rootView.findViewById(R.id.image_stamp_m_3);
        waveMImage3 = rootView.findViewById(R.id.image_wave_m_3);
        stampMImage4 = rootView.findViewById(R.id.image_stamp_m_4);
        waveMImage4 = rootView.findViewById(R.id.image_wave_m_4);
        stampSImage1 = rootView.findViewById(R.id.image_stamp_s_1);
        waveSImage1 = rootView.findViewById(R.id.image_wave_s_1);
        stampSImage2 = rootView.findViewById(R.id.image_stamp_s_2);
        waveSImage2 = rootView.findViewById(R.id.image_wave_s_2);
        stampSImage3 = rootView.findViewById(R.id.image_stamp_s_3);
        waveSImage3 = rootView.findViewById(R.id.image_wave_s_3);
        stampSImage4 = rootView.findViewById(R.id.image_stamp_s_4);
        waveSImage4 = rootView.findViewById(R.id.image_wave_s_4);
        stampSImage5 = rootView.findViewById(R.id.image_stamp_s_5);
        waveSImage5 = rootView.findViewById(R.id.image_wave_s_5);
    }
}
