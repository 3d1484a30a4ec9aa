/*
 * Polls the server until a friend has handed over a ticket, then moves to the finish screen.
 * onCreate posts receiptCheckTask to the handler. Each run calls checkReceipt. While the status is
 * not 1, the response shows the sender's profile once and reposts the task after one second. Once
 * the status is 1, any message or ticket image missing from the cache is downloaded.
 * downloadTicketImages then waits on downloadLatch, which the DownloadCallback methods count down,
 * before it starts ReceiveTicketFinishActivity. The cancel button, finish and onDestroy each
 * remove the pending poll.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.receive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltador.cokeon.R;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

import unnamed.ActivityTracker;
import unnamed.AsyncRequestTask;
import unnamed.ApiResponse;
import unnamed.BaseDialogFragment3;
import unnamed.DownloadCallback;
import unnamed.ExecutorProvider;
import unnamed.FriendSearchCallback;
import unnamed.FriendSearchRequest;
import unnamed.ImageLoadTask2;
import unnamed.LocalNotificationSender;
import unnamed.Logger2;
import unnamed.PresentErrorDialog;
import unnamed.TicketImageDownloadTask;

public class ReceiveTicketConnectActivity extends ReceiveTicketBaseActivity implements DownloadCallback {
	
	/**
	 * Created in downloadTicketImages with one count per started download; onDownloadFinished and
	 * onDownloadCancelled each take one off.
	 */
	public CountDownLatch downloadLatch;
	public ImageView connectImage;
	public View connectedUserLayout;
	public ImageView connectedUserImage;
	public OswaldTextView nameText;
	
	/**
	 * Runs receiptCheckTask on the main thread, both for the first check and for each delayed
	 * recheck.
	 */
	public final Handler handler = new Handler();
	
	/**
	 * One receipt check per run; rechecks happen only by the response reposting this same
	 * Runnable.
	 */
	public final Runnable receiptCheckTask = new Runnable() {
		@Override
		public void run() {
			Logger2.info( "Check Receipt..." );
			new FriendSearchRequest().checkReceipt( new FriendSearchCallback( ReceiveTicketConnectActivity.this ) {


				// Both arguments are ignored; closing the dialog always finishes this screen.
				private void finishAfterDialog( final BaseDialogFragment3 dialog, final int which ) {
					ReceiveTicketConnectActivity.this.finish();
				}


				@Override
				public void onError( final int errorCode, final int reason, final AsyncRequestTask requestTask ) {

					Logger2.warn( "エラーが発生しました。 statusCode=" + errorCode + ", result=" + reason + ", asyncRequestTask=" + requestTask );

					// アクティビティの画面遷移をしている途中は、ダイアログを表示しない
					if ( VmApp.activityTracker.getCurrentActivity() != ReceiveTicketConnectActivity.this ) {
						Logger2.info( "既に画面が終了しています。" );
						return;
					}

					// Neither branch reposts receiptCheckTask, so polling stops after any error;
					// reasons other than 1 go to the inherited handler and then release resources.
					switch ( reason ) {
						// 受け取り側のキャンセル
						case 1:
							final PresentErrorDialog dialog = PresentErrorDialog.newInstance( PresentErrorDialog.PresentErrorType.ReceiverCancel );
							// The screen finishes only after the user dismisses the cancel dialog.
							dialog.setResultListener( (d, w) -> finishAfterDialog( d, w ) );
							dialog.show( ReceiveTicketConnectActivity.this.getFragmentManager(), "VmPresentErrorFragment" );
							break;
						default:
							super.onError( errorCode, reason, requestTask );
							ReceiveTicketConnectActivity.this.releaseResources();

							break;
					}
				}


				@Override
				public void onResponse( final int resultCode, final ApiResponse response ) {

					final Map<String, String> resMap = response.getMap();
					// A missing or non-numeric status makes parseInt throw NumberFormatException.
					final int status = Integer.parseInt( resMap.get( "status" ) );
					int downloadCount = 0;

					if ( status == 1 ) {
						// 受渡完了
						
						Logger2.info( "チケットが譲渡されました" );

						// Set to true in onCreate and cleared only here, once the transfer has
						// completed.
						ReceiveTicketConnectActivity.this.cleanupPending = false;

						ReceiveTicketConnectActivity.this.showProgress();
						ActivityTracker.track( ReceiveTicketConnectActivity.this );

						final String messageImgUrl = resMap.get( "messageImageUrl" );
						// A missing ticketsId becomes -1, and that value is passed on and stored
						// if a notification is needed.
						final int ticketId = resMap.get( "ticketsId" ) == null ? -1 : Integer.parseInt( resMap.get( "ticketsId" ) );
						final String ticketImgUrl = resMap.get( "ticketsImageUrl" );
						
						
						// ダウンロードするイメージキャッシュをカウントする。
						if ( messageImgUrl != null ) {
							// キャッシュがあるかどうかで処理を変える
							if ( VmApp.getInstance().getImageCache( ImageCache.CacheCategory.TICKET_PRESENT, messageImgUrl ) == null ) {
								// キャッシュ保存用の処理
								downloadCount++;
								// Passes this activity as the callback, so the task's end reaches
								// onDownloadFinished or onDownloadCancelled.
								new TicketImageDownloadTask( TicketImageDownloadTask.ImageType.MESSAGE, ImageCache.CacheCategory.TICKET_PRESENT, null, ReceiveTicketConnectActivity.this ).executeOnExecutor( ExecutorProvider.getExecutor(),
										new String[] { messageImgUrl } );
								
							} else {
								Logger2.debug( "キャッシュあり：" + messageImgUrl );
							}
						}
						if ( ticketImgUrl != null ) {
							// キャッシュがあるかどうかで処理を変える
							if ( VmApp.getInstance().getImageCache( ImageCache.CacheCategory.TICKET_PRESENT, ticketImgUrl ) == null ) {
								// キャッシュ保存用の処理
								downloadCount++;
								new TicketImageDownloadTask( TicketImageDownloadTask.ImageType.TICKET, ImageCache.CacheCategory.TICKET_PRESENT, null, ReceiveTicketConnectActivity.this ).executeOnExecutor(
										ExecutorProvider.getExecutor(), new String[] { ticketImgUrl } );
							} else {
								Logger2.debug( "キャッシュあり：" + ticketImgUrl );
							}
						}
						
						
						// イメージキャッシュのダウンロード完了を待つ
						downloadTicketImages( downloadCount, messageImgUrl, ticketId, ticketImgUrl );
					}
					else {
						// 譲渡未完了
						
						Logger2.info( "未譲渡のため再確認" );

						// connectedUserLayout starts INVISIBLE and displaySenderProfile makes it
						// visible, so the profile is filled in only on the first pending response;
						// later ones just reschedule the check.
						if (connectedUserLayout.getVisibility() != View.VISIBLE) {
							// ここに来る場合、まだセンダー名とアイコンが表示されていない
							final String sender = resMap.get( "sendVmConnectionId" );
							final String sendCokeOnId = resMap.get( "sendCokeOnNickname" );
							final String senderImageUrl = resMap.get( "profileImageUrl" );
							
							// 表示させる
							displaySenderProfile( sender, sendCokeOnId, senderImageUrl );
						}
						
						// 1秒待って再チェック
						handler.postDelayed( receiptCheckTask, 1000 );
					}
				}
			} );
		}
	};
	
	
	/**
	 * メッセージ画像 とチケット画像のダウンロード完了を待ち、受け取り完了画面へ遷移する。
	 * @param downloadCount
	 * @param messageImgUrl
	 * @param ticketId
	 * @param ticketImgUrl
	 */
	public final void downloadTicketImages ( int downloadCount, final String messageImgUrl, long ticketId, final String ticketImgUrl ) {
		
		// Example: both URLs are present, the message image is cached and the ticket image is not.
		// The count is 1, and the ticket download's finish or cancel callback brings the latch to
		// 0. With a count of 0, await returns at once.
		Logger2.info( "ダウンロードする画像の数量：" + downloadCount );
		downloadLatch = new CountDownLatch( downloadCount );
		
		// The wait runs on an executor thread so the UI thread stays free while the downloads
		// report back.
		new AsyncTask<Void, Void, Void>(){

			@Override
			public Void doInBackground ( Void... params ) {
				
				//ダウンロードが全て終わるのを待つ
				try {
					Logger2.trace();
					// ダウンロードが全て終わるかキャンセルで終了
					downloadLatch.await();
					Logger2.trace();
				} catch ( InterruptedException e ) {
					// An interrupted wait is only logged; onPostExecute still runs and the screen
					// moves on.
					Logger2.error( "", e );
				}
				
				return null;
			}

			@Override
			public void onPostExecute( Void result ) {
				
				Logger2.debug( "画像のダウンロードがすべて完了しました。" );
				finishProgress();
				
				
				// ReceiveTicketFinishActivity reads these two extras and looks up the bitmaps in
				// the TICKET_PRESENT cache.
				final Intent intent = new Intent( getApplicationContext(), ReceiveTicketFinishActivity.class );
				intent.putExtra( "MessageUrl", messageImgUrl );
				intent.putExtra( "TicketUrl", ticketImgUrl );
				
				// While the app is not visible, the two URLs and the ticket id are stored on the
				// app instance and a local notification is posted; the finish screen is started
				// either way.
				if ( ! VmApp.isActivityVisible() ) {
					// バックグラウンド中はローカル通知を出す
					Logger2.info( "バックグラウンド時はローカル通知を出す" );
					VmApp.getInstance().setLastPaymentId( messageImgUrl );
					VmApp.getInstance().setLastLocationTime( ticketId );
					VmApp.getInstance().setPurchaseCode( ticketImgUrl );
					LocalNotificationSender.showLocalNotification( 2006 );
				}

				Logger2.info( "チケット受取完了画面へ遷移" );
				startActivity(intent);
				
			}
			
		}.executeOnExecutor( ExecutorProvider.getExecutor() );
	}
	
	
	/**
	 * Shows the name when it is non-empty, otherwise the first argument. A square placeholder of
	 * presentProfileImageSize is shown until the async load returns a bitmap; a null result keeps
	 * the placeholder. With no image URL, the silhouette set in onCreate stays.
	 */
	public final void displaySenderProfile ( final String email, final String name, final String imageUrl ) {
		
		// 個人特定ができるものがあれば、表示してみる。
		if ( name != null && !name.isEmpty() ) {
			
			nameText.setText( name );
			
		} else {
			nameText.setText( email );
		}
		
		
		// イメージが存在する場合には、表示を試みる
		if ( imageUrl != null && ! imageUrl.isEmpty() ) {
			final int presentProfileImageSize = getResources().getDimensionPixelSize( R.dimen.presentProfileImageSize );
			final Bitmap bitmap = createCroppedBitmap( ActivityTracker.createPlaceholderBitmap( presentProfileImageSize, presentProfileImageSize ), presentProfileImageSize, presentProfileImageSize );
			connectedUserImage.setImageBitmap( bitmap );
			
			new ImageLoadTask2( null ) {
				@Override
				public void onPostExecute( Bitmap result ) {
					if ( result != null ) {
						final Bitmap bitmap = createCroppedBitmap( result, presentProfileImageSize, presentProfileImageSize );
						connectedUserImage.setImageBitmap( bitmap );
					}
				}
			}.executeOnExecutor( ExecutorProvider.getExecutor(), new String[] { imageUrl } );
		}
		
		// 表示
		connectedUserLayout.setVisibility( View.VISIBLE );
	}
	
	
	@Override
	public boolean dispatchKeyEvent( final KeyEvent event ) {
		// Swallows BACK on key down so the user can leave only through the cancel button or the
		// server's outcome.
		if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
			final int keyCode = event.getKeyCode();
			// BACKキーを無効にする
			if ( keyCode == KeyEvent.KEYCODE_BACK ) {
				return true;
			}

		}
		return super.dispatchKeyEvent( event );
	}


	private void onCancelClicked( final View view ) {

		// Does nothing when tryPostDelayedAction returns false.
		if ( ! tryPostDelayedAction() ) {
			return;
		}
		
		// Removes the queued recheck before releasing, so no further receipt check is started from
		// the queue.
		handler.removeCallbacks( receiptCheckTask );
		
		releaseResources();
		finish();
	}


	@Override
	public void finish() {
		super.finish();

		// Also removes the queued recheck on every other path that finishes the screen, such as
		// the error dialog.
		handler.removeCallbacks( receiptCheckTask );
	}

	@Override
	public void onDownloadCancelled () {
		Logger2.warn( "ダウンロードでエラーが発生しました。画像をダウンロードするためのAsyncTaskがキャンセルされました。" );
		// Counting down on cancel as well as on finish keeps the background wait from blocking
		// forever when a download is cancelled.
		downloadLatch.countDown();
	}

	@Override
	public void onDownloadFinished () {
		Logger2.debug( "画像をダウンロードするためのAsyncTaskが終了しました。" );
		downloadLatch.countDown();
	}


	@Override
	public void onCreate( final Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_receive_ticket_connect );
		cleanupPending = true;

		ActivityTracker.track( this );

		connectedUserLayout = findViewById( R.id.connectedUserLayout );
		connectedUserImage = (ImageView)findViewById( R.id.connectedUserImage );
		connectedUserImage.setImageResource( R.mipmap.coke_on_silhouette );
		nameText = (OswaldTextView) findViewById( R.id.connectedUserNameText );
		nameText.setText( "" );
		// Hidden until displaySenderProfile runs; the response handler tests this visibility to
		// decide whether the profile still needs filling in.
		connectedUserLayout.setVisibility( View.INVISIBLE );
		
		
		// プロフィール画像の設定
		bindProfile( (ImageView)findViewById( R.id.profileImage), (OswaldTextView)findViewById( R.id.nicknameText ) );

		connectImage = (ImageView)findViewById( R.id.connectImage );

		((TouchScaleLayout)findViewById( R.id.cancelButton )).setOnClickListener( (v) -> onCancelClicked( v ) );

		// Starts the first receipt check right away instead of after the one-second delay.
		handler.post( receiptCheckTask );
	}
	

	@Override
	public void onDestroy() {

		super.onDestroy();

		handler.removeCallbacks( receiptCheckTask );
		cleanupView( connectImage );
	}


	@Override
	public void onResume() {

		super.onResume();

		VmApp.getInstance().attachDataStore( this, "チケットプレゼント(もらう) - 友だちと接続完了" );
	}


	@Override
	public void onWindowFocusChanged( final boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );

		// launchedInBackground is set on the first focus gain, so the connect animation starts
		// only once; waiting for focus means the window is on screen when the AnimationDrawable
		// starts.
		if ( hasFocus && !launchedInBackground ) {

			launchedInBackground = true;

			connectImage.setImageResource( R.drawable.animation_present_connected );
			( (AnimationDrawable)connectImage.getDrawable() ).start();
		}
	}

}
