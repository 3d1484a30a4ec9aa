/*
 * Screen shown after a sampling drink ticket is obtained. onCreate reads the ticket object from
 * the launching intent, decides whether it covers more than one ticket, and binds texts and
 * listeners through showTicket. The ticket itself is animated in from onWindowFocusChanged, once
 * views have been measured, using offsets computed from the positions of the text and the expiry
 * frame. SamplingDrinkTicketView reports each animation stage back through its listener, which
 * fades in the message text, the confirm button and the expiry frame. The confirm button opens the
 * card screen with the ticket serial and closes this one.
 */
package jp.co.galrevik.vmapp.ui.news.SamplingDrinkTicket;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;

import unnamed.AnimationUtil;
import unnamed.FontUtil;
import unnamed.Logger2;
import unnamed.SamplingDrinkTicketVO;
import unnamed.VibrateUtil;
import unnamed.StatusBarHelper;

public class SamplingDrinkTicketGetGuideActivity extends BaseActivity {

    protected SamplingDrinkTicketView ticketView;
    private TextView singleText;
    private LinearLayout multipleTextLayout;
    private TextView multipleTicketCount;
    private View confirmButton;
    private TextView expirationText;

    private SamplingDrinkTicketVO eventInfo;
    /**
     * Set by determineMultiple and read by showTicket, fadeInTexts and onWindowFocusChanged to
     * choose between the single and multiple layouts.
     */
    private boolean multipleTickets = false;
    /**
     * Once set it stays true for this activity instance, so the slide-in is started at most once
     * per instance.
     */
    private boolean slideInStarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setColor(this, "#ffffff");
        setContentView(R.layout.activity_sampling_drink_ticket_get_guide);
        singleText = (TextView) findViewById(R.id.text_top);
        multipleTextLayout = (LinearLayout) findViewById(R.id.text_top_multiple);
        multipleTicketCount = (TextView) findViewById(R.id.text_top_multiple_ticket_count);
        confirmButton = findViewById(R.id.confirm_drink_ticket);
        ticketView = (SamplingDrinkTicketView) findViewById(R.id.drink_ticket);
        expirationText = (TextView) findViewById(R.id.expiration_date_time_sampling);
        // 表示するドリンクチケット内容を、前画面から取得する
        Intent data = getIntent();
        // If the extra is absent, eventInfo stays null, and determineMultiple and showTicket then
        // only log and return.
        if (data.hasExtra("samplingDrinkTicketVO")) {
            eventInfo = (SamplingDrinkTicketVO) data.getSerializableExtra("samplingDrinkTicketVO");
        }

        // 表示中のチケットは複数枚か否かを判定
        determineMultiple(eventInfo);
        // ドリンクチケット表示
        showTicket(eventInfo);
    }

    /**
     * ドリンクチケットの情報を画面に表示する
     *
     * @param dto ドリンクチケット情報
     */
    public final void showTicket(final SamplingDrinkTicketVO dto) {
        if (dto == null) {
            Logger2.info("表示用のオブジェクトがありません。");
            return;
        }

        // 複数枚か否かに応じてチケットのイメージを読み込む
        ticketView.loadTicketImage(dto.imageName, multipleTickets);

        // 複数枚取得時は、チケットの枚数分のメッセージエリアを表示
        if (multipleTickets) {
            // Only one of the two message areas is visible at a time. The count text shows
            // ticketCount as received, without parsing.
            multipleTextLayout.setVisibility(View.VISIBLE);
            singleText.setVisibility(View.GONE);
            final String ticketCount = dto.ticketCount; //チケット数
            multipleTicketCount.setText(ticketCount);
            FontUtil.setFont(multipleTicketCount, FontUtil.FontStyle.REGULAR);
            // 単一チケット取得時は、1枚分のメッセージエリアを表示
        } else {
            singleText.setVisibility(View.VISIBLE);
            multipleTextLayout.setVisibility(View.GONE);
        }
        // 有効期限
        expirationText.setText(dto.expirationDate);
        FontUtil.setFont(expirationText, FontUtil.FontStyle.REGULAR);

        // The ticket view calls this listener in two stages: onSlideInFinished after the first
        // slide, then onTicketRevealed after the move-and-scale set ends.
        ticketView.setDrinkTicketListener(new SamplingDrinkTicketView.DrinkTicketListener() {

                @Override
                public void onSlideInFinished() {
                    // アニメーションの終わりとちょっと時間をずらす
                    Handler handler = new Handler();
                    // The Handler is created on the thread running the animation callback, so
                    // fadeInTexts runs 100 ms later on that same looper.
                    handler.postDelayed(() -> fadeInTexts(), 100);
                }

                @Override
                public void onTicketRevealed() {
                    // 有効期限をフェードイン
                    View frameDate = findViewById(R.id.frame_date);
                    Animator fadeIn = AnimationUtil.fadeIn(frameDate, 500);
                    fadeIn.start();
                }

                public final void fadeInTexts() {
                    // 複数枚
                    if (multipleTickets) {
                        // 複数枚取得の時のテキストエリアをフェードイン
                        Animator animator = AnimationUtil.fadeIn(multipleTextLayout, 500);
                        animator.start();
                    } else {
                        // 単一チケット
                        Animator animator = AnimationUtil.fadeIn(singleText, 500);
                        animator.start();
                    }

                    // 確認ボタンを表示
                    Animator animator = AnimationUtil.slideIn(confirmButton, 500);
                    animator.start();
                }
            }

        );
        // The same multipleTickets flag is passed so the ticket view writes the date and color
        // into the matching single or multiple views.
        ticketView.setExpirationText(dto.expirationDate, dto.textColor, multipleTickets);

        findViewById(R.id.btn_close).setOnClickListener(v -> onCloseClick(v)

        );

        confirmButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 openCokeCard(v);
                                             }
                                         }

        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logging label is this fixed base text. When an event name is present, an underscore
        // and that name are appended, so an event name X yields base_X.
        String event = "ドリンクチケット獲得案内";
        if (eventInfo != null && eventInfo.eventName != null) {
            // イベント名が取れていれば、ログにもつける
            event += ("_" + eventInfo.eventName);
        }
        VmApp.getInstance().attachDataStore(this, event);
        VmApp.getInstance().setPurchaseDone(Boolean.TRUE);
        VibrateUtil.vibrate(this, 5, 0L, 0);
    }

    /**
     * ウィンドウフォーカス変更
     *
     * @param hasFocus　true: 表示され、pauseされていない状態、false: それ以外の状態
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // revealed becomes true only after the second animation stage ends, so slideInStarted
        // keeps focus regained mid-animation from calling animateIn again.
        if (hasFocus && !ticketView.isRevealed() && !slideInStarted) {
            slideInStarted = true;
            // ticketが表示されていなければ、ticketをスライドインさせる
            float ticketCenterOffset = (findViewById(R.id.content).getMeasuredHeight() - ticketView.getMeasuredHeight()) * 0.5f;
            // 複数枚のとき
            if (multipleTickets) {
                // テキストの下から有効期限の上までの距離
                float textBottomOffset = findViewById(R.id.frame_date).getTop() - multipleTextLayout.getBottom();
                // テキストの下から有効期限の上までのちょうど中央
                float ticketCenterYOffset = multipleTextLayout.getBottom() + (textBottomOffset - ticketView.getMeasuredHeight()) * 0.5F;
                // ドリンクチケットは余白を開けて表示する
                float scale = 0.9f * (textBottomOffset / ticketView.getMeasuredHeight());
                // Example: content height 1000 and ticket height 400 give ticketCenterOffset 300.
                // A frame_date top of 900 and a text bottom of 200 give a gap of 700, a Y offset
                // of 200 + (700 - 400) * 0.5 = 350, and a scale of 0.9 * 700 / 400 = 1.575. The
                // scaled ticket is then 630 tall, 90% of the gap.
                ticketView.animateIn(ticketCenterOffset, ticketCenterYOffset, scale, multipleTickets);
                // 単一チケットのとき
            } else {
                // テキストの下から有効期限の上までの距離
                float textBottomOffset = findViewById(R.id.frame_date).getTop() - singleText.getBottom();
                // テキストの下から有効期限の上までのちょうど中央
                float ticketCenterYOffset = singleText.getBottom() + (textBottomOffset - ticketView.getMeasuredHeight()) * 0.5F;
                // ドリンクチケットは余白を開けて表示する
                float scale = 0.9f * (textBottomOffset / ticketView.getMeasuredHeight());
                // Same computation as the multiple branch, measured from the single-ticket text
                // instead.
                ticketView.animateIn(ticketCenterOffset, ticketCenterYOffset, scale, multipleTickets);
            }
        }
    }

    private void openCokeCard(View v) {
        // Without ticket data there is no serial to pass, so the button does nothing.
        if (eventInfo == null) {
            return;
        }
        Intent cokeCard = new Intent(getApplicationContext(), CokeCardActivity.class);
        // The card screen receives the serial under the key ticketSerial. This activity then
        // finishes so back navigation does not return to it.
        cokeCard.putExtra("ticketSerial", eventInfo.ticketSerial);
        cokeCard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(cokeCard);
        // 画面を閉じる
        finish();

    }

    /**
     * 閉じるタップ
     *
     * @param v
     */
    public final void onCloseClick(View v) {
        // Closes the screen without opening the card screen.
        finish();
    }

    /**
     * 現在表示してあるチケットが複数枚取得か否か判定
     *
     * @param dto ドリンクチケット情報
     */
    public final void determineMultiple(final SamplingDrinkTicketVO dto) {
        // A null ticket leaves multipleTickets at its current value, which is false on the first
        // call.
        if (dto == null) {
            Logger2.info("表示用のオブジェクトがありません。");
            return;
        }
        // Reset first, so a repeat call with a count of 1 or less clears an earlier true.
        multipleTickets = false;
        final String ticketCount = dto.ticketCount; //チケット数
        // チケット数が取得できなければ、単一チケットとみなす
        if (ticketCount == null || TextUtils.isEmpty(ticketCount)) {
            return;
        } else {
            try {
                // チケット数が取得できれば、複数枚か否かを判定
                if (Integer.parseInt(ticketCount) > 1) {
                    multipleTickets = true;
                }
                // parseに失敗すれば、単一チケットとみなす
            } catch (Exception e) {
                multipleTickets = false;
            }
        }
    }

}
