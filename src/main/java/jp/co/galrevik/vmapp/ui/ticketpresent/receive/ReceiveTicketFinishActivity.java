/*
 * Shows the received ticket and message images once a transfer completes. The image URLs arrive as
 * intent extras and are looked up in the TICKET_PRESENT image cache. A placeholder resource is
 * used when there is no URL or no cached bitmap. On the first window focus, the ticket slides in
 * from above, and the text and drink button are shown only when that slide ends. Both the ticket
 * and the button lead to showTicketPage, and a review dialog created in onCreate is shown on the
 * first onResume.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.receive;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

import unnamed.RateDialogs;

/**
 * もらう側チケット受け取り完了画面
 */
public class ReceiveTicketFinishActivity extends ReceiveTicketBaseActivity {
	
	/**
	 * Target of the slide-in animation and also clickable, leading to the ticket page.
	 */
	public View ticketLayout;
	public TextView receiveTextView;
	public TouchScaleLayout drinkButton;
	
	public RateDialogs reviewFragment;

	
	/**
	 * Swallows BACK on key down, so this screen is left only through its own actions.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			final int keyCode = event.getKeyCode();
			// BACKキーを無効にする
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	private void onTicketLayoutClicked(final View view) {

		// Does nothing when tryPostDelayedAction returns false, as in onDrinkButtonClicked.
		if (!tryPostDelayedAction()) {
			return;
		}

		showTicketPage();
	}

	private void onDrinkButtonClicked(final View view) {

		if (!tryPostDelayedAction()) {
			return;
		}

		showTicketPage();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_receive_ticket_finish);

		final Intent intent = getIntent();

		// 遷移元のActivityから画像URLをもらう
		final String msgImgUrl = intent.getStringExtra("MessageUrl");
		final String tickImgUrl = intent.getStringExtra("TicketUrl");

		ticketLayout = findViewById(R.id.ticketLayout);
		receiveTextView = (TextView) findViewById(R.id.receiveTextview);
		drinkButton = (TouchScaleLayout) findViewById(R.id.drinkButton);

		// chiketのイメージ表示
		final ImageView ticketImage = (ImageView) findViewById(R.id.ticketImage);

		// No URL means the white free ticket; a URL whose bitmap is not in the cache falls back to
		// white_ticket instead.
		if (tickImgUrl != null && !tickImgUrl.isEmpty()) {
			// キャッシュからチケット画像の取り出し
			final Bitmap decoratedTickImg = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET_PRESENT, tickImgUrl);

			if (decoratedTickImg == null) {
				// 読み込めなかった場合には、白プレゼントのままとする
				ticketImage.setImageResource(R.mipmap.white_ticket);
			} else {

				ticketImage.setImageBitmap(decoratedTickImg);

			}

		} else {
			// 白プレゼント
			ticketImage.setImageResource(R.mipmap.free_ticket_img);
		}


		// message画像の表示
		final ImageView messageImage = (ImageView) findViewById(R.id.messageImage);

		// The message falls back to the same default icon whether the URL is missing or its bitmap
		// is not cached.
		if (msgImgUrl != null && !msgImgUrl.isEmpty()) {
			// キャッシュからメッセージ画像の取り出し
			final Bitmap decoratedMessageImg = VmApp.getInstance().getImageCache(ImageCache.CacheCategory.TICKET_PRESENT, msgImgUrl);

			if (decoratedMessageImg == null) {

				// 読み込めなかった場合には、デフォルトのメッセージアイコンとする
				messageImage.setImageResource(R.mipmap.icon_defaultmessage);

			} else {

				messageImage.setImageBitmap(decoratedMessageImg);

			}

		} else {

			// メッセージなし
			messageImage.setImageResource(R.mipmap.icon_defaultmessage);
		}

		// Kept hidden until the ticket animation ends; onAnimationEnd makes both visible.
		receiveTextView.setVisibility(View.INVISIBLE);
		drinkButton.setVisibility(View.INVISIBLE);

		ticketLayout.setOnClickListener((v) -> onTicketLayoutClicked(v));
		drinkButton.setOnClickListener((v) -> onDrinkButtonClicked(v));

		if (checkShowVmReviewFragment()) {

			// Created only when checkShowVmReviewFragment returns true; it is shown later, in
			// onResume.
			reviewFragment = RateDialogs.newInstance();
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		VmApp.getInstance().attachDataStore(this, "チケットプレゼント(もらう) - 受け取り完了");

		// The field is cleared after showing, so later resumes do not show the dialog again.
		if (reviewFragment != null) {
			reviewFragment.show(getFragmentManager(), RateDialogs.class.getSimpleName());
			reviewFragment = null;
		}
	}


	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// launchedInBackground is set on the first focus gain, so the slide-in runs once.
		if (hasFocus && !launchedInBackground) {

			launchedInBackground = true;

			// アニメーション
			final ObjectAnimator shootAnimator = ObjectAnimator.ofFloat(ticketLayout, "Y", -500, ticketLayout.getY());
			shootAnimator.setDuration(300);
			shootAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					receiveTextView.setVisibility(View.VISIBLE);
					drinkButton.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}

			});

			shootAnimator.start();
		}
	}
}
