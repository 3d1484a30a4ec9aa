/*
 * Ticket card view for the sampling screen. It holds two parallel sets of views, one for a single
 * ticket and one for a multiple-ticket layout, and fills whichever set the caller's flag selects.
 * Callers load the ticket image from the app image cache or through a load task, write the expiry
 * date and color, then call animateIn, which slides the content into place and then moves and
 * scales it. Progress is reported through DrinkTicketListener, and the revealed flag turns true
 * only after the second stage ends. setImageSize and setLargeLayout resize the multiple-ticket
 * image according to screen metrics.
 */
package jp.co.galrevik.vmapp.ui.news.SamplingDrinkTicket;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.TicketLayout;

import unnamed.AnimationUtil;
import unnamed.DisplayUtil;
import unnamed.FontUtil;
import unnamed.ImageLoadCallback;
import unnamed.ImageLoadTask;
import unnamed.Logger2;
public class SamplingDrinkTicketView extends TicketLayout {

    private final FrameLayout multipleTicketLayout;
    private final ImageView multipleTicketImage;
    private final TicketLayout contentLayout;
    private final TextView expirationTagSingle;
    private final TextView expirationTagMultiple;
    private final TextView dateText;
    private final TextView dateTextMultiple;
    private final TextView expirationTimeSingle;
    private final TextView expirationTimeMultiple;
    private final TicketLayout ticketImageLayout;
    private final ImageView ticketImage;
    private final ImageView ticketImageMultiple;

    /**
     * Optional. Every callback site checks it for null, so the animation also runs without a
     * listener.
     */
    private DrinkTicketListener drinkTicketListener;

    /**
     * False until the move-and-scale stage of animateIn finishes. Nothing in this class sets it
     * back to false.
     */
    private boolean revealed;

    public boolean isRevealed() {
        return revealed;
    }

    public SamplingDrinkTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root and attachToRoot true returns the root, so contentLayout is
        // this view itself. The translation and scale in animateIn therefore apply to the whole
        // ticket view.
        contentLayout = (TicketLayout) inflater.inflate(R.layout.layout_sampling_ticket_content, this); // コンテンツ
        expirationTagSingle = (TextView) contentLayout.findViewById(R.id.expiration_date_tag); // 有効期限タグ 単一
        dateText = (TextView) contentLayout.findViewById(R.id.text_date);
        FontUtil.setFont(dateText, FontUtil.FontStyle.REGULAR);
        expirationTimeSingle = (TextView) contentLayout.findViewById(R.id.expiration_date_time);
        FontUtil.setFont(expirationTimeSingle, FontUtil.FontStyle.REGULAR);
        ticketImage = (ImageView) contentLayout.findViewById(R.id.image_ticket);
        ticketImageLayout = (TicketLayout) contentLayout.findViewById(R.id.image_ticket_layout);

        expirationTagMultiple = (TextView) contentLayout.findViewById(R.id.expiration_date_tag_multiple); // 有効期限タグ 複数
        dateTextMultiple = (TextView) contentLayout.findViewById(R.id.text_date_multiple);
        FontUtil.setFont(dateTextMultiple, FontUtil.FontStyle.REGULAR);
        expirationTimeMultiple = (TextView) contentLayout.findViewById(R.id.expiration_date_time_multiple);
        FontUtil.setFont(expirationTimeMultiple, FontUtil.FontStyle.REGULAR);
        ticketImageMultiple = (ImageView) contentLayout.findViewById(R.id.image_ticket_multiple);
        multipleTicketImage = (ImageView) contentLayout.findViewById(R.id.multiple_ticket);
        multipleTicketLayout = (FrameLayout) contentLayout.findViewById(R.id.multiple_ticket_layout);
    }

    public void setLargeLayout() {
        // イメージ
        ViewGroup.LayoutParams layoutParams = ticketImageMultiple.getLayoutParams();
        // Sizes set through LayoutParams are in pixels, so they do not scale with screen density.
        // Both multiple-ticket images get the same size.
        layoutParams.width = 664;
        layoutParams.height = 972;
        ticketImageMultiple.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParamsMultiple = multipleTicketImage.getLayoutParams();
        layoutParamsMultiple.width = 664;
        layoutParamsMultiple.height = 972;
        multipleTicketImage.setLayoutParams(layoutParamsMultiple);

        // コンテンツ
        Guideline line01 = (Guideline) this.findViewById(R.id.guidelineHorizontal01);
        // Moves the horizontal guidelines to 13% and 73% of the parent height, shifting any
        // content constrained to them.
        line01.setGuidelinePercent(0.13f);
        Guideline line076 = (Guideline) this.findViewById(R.id.guidelineHorizontal076);
        line076.setGuidelinePercent(0.73f);
        TextView useYourself = (TextView) this.findViewById(R.id.use_byyourself_multiple);
        // The text size is given in dip, unlike the pixel sizes set on the images.
        useYourself.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        ImageView imageBottom = (ImageView) this.findViewById(R.id.image_text_bottom_multiple);
        ViewGroup.LayoutParams bottomParams = imageBottom.getLayoutParams();
        bottomParams.width = 320;
        bottomParams.height = 200;
        imageBottom.setLayoutParams(bottomParams);
    }

    /**
     * 有効期限設定
     *
     * @param expirationDate  有効期限
     * @param color           color
     * @param multipleTickets プラス枚数有無
     */
    public void setExpirationText(String expirationDate, String color, boolean multipleTickets) {
        setDateText(expirationDate, multipleTickets);

        // A null or empty color keeps the layout's colors. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException for strings it cannot parse.
        if (color != null && !"".equals(color)) {
            if (multipleTickets) {
                expirationTagMultiple.setTextColor(Color.parseColor(color));
                dateTextMultiple.setTextColor(Color.parseColor(color));
            } else {
                expirationTagSingle.setTextColor(Color.parseColor(color));
                dateText.setTextColor(Color.parseColor(color));
            }
        }
    }

    /**
     * 日時表示設定
     *
     * @param expirationDate 有効期限
     * @param tickets　プラス枚数有無
     */
    public void setDateText(String expirationDate, boolean tickets) {
        // expirationDate must be non-null. Splitting on a single space must give exactly two
        // parts: for example, A B sets the date view to A and the time view to the whole A B. Any
        // other part count leaves both views unchanged.
        String[] dateTimeStr = expirationDate.split(" ");

        if (dateTimeStr.length == 2) {
            if (tickets) {
                dateTextMultiple.setText(dateTimeStr[0]);
                expirationTimeMultiple.setText(expirationDate);
            } else {

                dateText.setText(dateTimeStr[0]);
                expirationTimeSingle.setText(expirationDate);
            }
        }
    }

    /**
     * チケット画像を読み込む
     */
    public void loadTicketImage(String name, boolean multipleTickets) {

        // A cache hit sets the bitmap at once. Only the multiple-ticket branch resizes, since
        // setImageSize makes no change for a single ticket.
        Bitmap bitmap = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET, name);
        if (bitmap != null) {
            Logger2.debug("キャッシュあり：" + name);
            if (multipleTickets) {
                ticketImageMultiple.setImageBitmap(bitmap);
                setImageSize(multipleTickets);
            } else {
                ticketImage.setImageBitmap(bitmap);
            }
        } else {
            Logger2.debug("キャッシュなし：" + name);

            ImageLoadTask task;
            if (multipleTickets) {
                // The task is given the target ImageView. The callback below only resizes and does
                // not set the bitmap itself.
                task = new ImageLoadTask(ImageCache.CacheCategory.TICKET, ticketImageMultiple);
            } else {
                task = new ImageLoadTask(ImageCache.CacheCategory.TICKET, ticketImage);
            }
            task.setListener(new ImageLoadCallback() {
                @Override
                public void onCancel() {
                    // キャンセルは処理不要
                }

                // 読み込み完了
                @Override
                public void onImageReady(Bitmap bitmap) {
                    // Runs for both branches; for a single ticket setImageSize returns without
                    // changes.
                    setImageSize(multipleTickets);
                }
            });
            task.execute(name);
        }
    }

    /**
     * ドリンクチケットをアニメートして表示させる
     *
     * @param topPadding            　上へすらすら送られる分
     * @param ticketCenterYOffset   　送りきった時の下へすらすら送る分
     * @param scale                 　　ticketの大きさ scale
     */
    public void animateIn(final float topPadding, final float ticketCenterYOffset, final float scale, boolean tickets) {
        // Makes this view visible and shows only the layout that matches the tickets flag before
        // animating.
        setVisibility(View.VISIBLE);

        if (tickets) {
            ticketImageLayout.setVisibility(View.GONE);
            multipleTicketLayout.setVisibility(View.VISIBLE);
        } else {
            ticketImageLayout.setVisibility(View.VISIBLE);
            multipleTicketLayout.setVisibility(View.GONE);
        }

        // スライドアップしてきてせり出る
        ObjectAnimator slide1 = ObjectAnimator.ofFloat(contentLayout, "translationY",
                -(this.getMeasuredHeight() + topPadding), topPadding);
        // Stage one, 750 ms: translationY goes from -(height + topPadding) to topPadding. With
        // height 400 and topPadding 300, the content starts at -700, fully above its place, and
        // ends 300 px below it.
        slide1.setDuration(750);
        slide1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Not uses
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // コンテンツが出てきたので表示フェードイン
                if (drinkTicketListener != null) {
                    // Fired before stage two starts, so the activity's text fade-in overlaps the
                    // move-and-scale.
                    drinkTicketListener.onSlideInFinished();
                }

                // 出す
                AnimatorSet slide1set = new AnimatorSet();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(contentLayout, "translationY",
                        topPadding, ticketCenterYOffset);
                // Scale goes from 1.0 to the caller's factor. At the same time, translationY goes
                // from topPadding to ticketCenterYOffset, starting where stage one stopped.
                ObjectAnimator[] scaleAnimators = AnimationUtil.scale(contentLayout, 500, 1.0f, scale);
                slide1set.playTogether(animator1, scaleAnimators[0], scaleAnimators[1]);

                slide1set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Not use
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // チケット出終わり
                        if (drinkTicketListener != null) {
                            drinkTicketListener.onTicketRevealed();
                        }
                        // Set after onTicketRevealed, so a listener that checks isRevealed inside
                        // that callback still sees false.
                        revealed = true;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Not use
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // Not use
                    }
                });

                // The set's 500 ms duration overrides the durations of its child animators.
                slide1set.setDuration(500);
                slide1set.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Not use
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Not use
            }
        });
        slide1.start();
    }

    public void setDrinkTicketListener(DrinkTicketListener listener) {
        drinkTicketListener = listener;
    }

    public void setImageSize(boolean multipleTickets) {
        if (multipleTickets) {
            double density = DisplayUtil.getScreenRatio(getContext());
            int dpWidth = DisplayUtil.getScreenWidthDp(getContext());
            // The large pixel layout is used only when the DisplayUtil ratio exceeds 0.6081 and
            // the width is at least 420 dp; both conditions must hold.
            if (density > 0.6081 && dpWidth >= 420) {
                setLargeLayout();
            } else {
                // Otherwise the multiple-ticket image is sized to the white_ticket drawable's
                // intrinsic width and height for the current density.
                Drawable imageSrc = getResources().getDrawable(R.mipmap.white_ticket);
                int imageWidth = imageSrc.getIntrinsicWidth();
                int imageHeight = imageSrc.getIntrinsicHeight();
                ViewGroup.LayoutParams layoutParams = ticketImageMultiple.getLayoutParams();
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                ticketImageMultiple.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Callbacks arrive in order: onSlideInFinished after stage one, then onTicketRevealed after
     * stage two.
     */
    public interface DrinkTicketListener {
        /**
         * ドリンクチケットのコンテンツが出てきた
         */
        void onSlideInFinished();

        /**
         * ドリンクチケットが出終わった
         */
        void onTicketRevealed();
    }

}
