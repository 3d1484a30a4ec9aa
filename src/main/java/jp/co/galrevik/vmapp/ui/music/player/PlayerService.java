/*
 * Plays track previews in a service and mirrors the state in a media-style notification. Start
 * intents from the notification buttons and RemoteReceiver carry an action plus optional track
 * extras; handleIntent stores the extras and routes the action through a MediaControllerCompat to
 * the session callback, which drives the Player and redraws the notification. Skip, stop and
 * volume events go on to a MusicChangeListener set through PlayerBinder, and a bound client can
 * also reach the Player directly. The session is created on a start command when none exists and
 * released on unbind.
 */
package jp.co.galrevik.vmapp.ui.music.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.zaltador.cokeon.R;

import java.io.File;

import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AppLog;
import unnamed.ModelDownloadTask;
import unnamed.DownloadCallback;
import unnamed.Player;
import unnamed.ImageUtils;

public class PlayerService extends Service {
    /**
     * Implemented by the bound client; onNext and onPrevious receive whether the player was
     * playing, so the client can decide whether the next track should play.
     */
    public interface MusicChangeListener {
        void onVolumeChanged();
        void onStop();
        void onNext(boolean isPlaying);
        void onPrevious(boolean isPlaying);
    }
    /**
     * Plain intent for starting or binding to this service with no action.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, PlayerService.class);
        return i;
    }

    private MediaControllerCompat mediaController;
    private MediaSessionCompat mediaSession;
    /**
     * Returned from onBind to every client; it exposes the same Player and listener slot.
     */
    private final IBinder binder = new PlayerBinder();
    private Player player;
    private MusicChangeListener musicChangeListener;
    private String previewUrl;
    private String imageUrl;
    private String title;
    /**
     * Track fields persist between intents and are overwritten only when an intent carries the
     * matching extra.
     */
    private String artist;
    private Bitmap currentLargeIcon;
    /**
     * Reset on every handled intent, and true when the extra is absent; when false, play only
     * shows a Play notification.
     */
    private boolean canPlay;

    /**
     * The Player is created with the service object and lives until onDestroy stops it.
     */
    public PlayerService() {
        player = new Player();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.stop();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The media session and controller are created on a start command when none exists: the
        // first one, or the first after an unbind released them. handleIntent relies on the
        // controller existing.
        if (mediaSession == null) {
            // 初期化
            initMediaSession();
        }
        // With the default super result the service is sticky, and a restart may hand over a null
        // intent, which handleIntent ignores.
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        // Intents without an action update nothing, not even the track extras.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (intent.hasExtra("previewUrl")) {
            this.previewUrl = intent.getStringExtra("previewUrl");
        }
        if (intent.hasExtra("title")) {
            this.title = intent.getStringExtra("title");
        }
        if (intent.hasExtra("artist")) {
            this.artist = intent.getStringExtra("artist");
        }
        if (intent.hasExtra("imageUrl")) {
            this.imageUrl = intent.getStringExtra("imageUrl");
        }
        this.canPlay = intent.getBooleanExtra("canPlay", true);
        // Action names are matched case-insensitively, and an unknown action only updates the
        // stored fields.
        if (action.equalsIgnoreCase("action_play")) {
            mediaController.getTransportControls().play();
        } else if (action.equalsIgnoreCase("action_pause")) {
            mediaController.getTransportControls().pause();
        } else if (action.equalsIgnoreCase("action_play_pause")) {
            // A toggle is decided from the Player's own state, not from the session's playback
            // state.
            if (player.isPlaying()) {
                mediaController.getTransportControls().pause();
            } else {
                mediaController.getTransportControls().play();
            }
        } else if (action.equalsIgnoreCase("action_fast_foward")) {
            mediaController.getTransportControls().fastForward();
        } else if (action.equalsIgnoreCase("action_rewind")) {
            mediaController.getTransportControls().rewind();
        } else if (action.equalsIgnoreCase("action_previous")) {
            mediaController.getTransportControls().skipToPrevious();
        } else if (action.equalsIgnoreCase("action_next")) {
            mediaController.getTransportControls().skipToNext();
        } else if (action.equalsIgnoreCase("action_stop")) {
            mediaController.getTransportControls().stop();
        } else if (action.equalsIgnoreCase("action_volume_changed")) {
            mediaController.getTransportControls().sendCustomAction("action_volume_changed", null);
        }
    }

    /**
     * Every action uses request code 1 with no flags; the intents still differ by action, so each
     * button gets its own PendingIntent.
     */
    private NotificationCompat.Action createAction(int drawable, String title, String itentAction) {
        Intent intent = new Intent(
            getApplicationContext(),
            PlayerService.class
        );
        intent.setAction(itentAction);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(drawable, title, pendingIntent).build();
        return action;
    }

    private void showNotification(NotificationCompat.Action action) {
        new Intent(getApplicationContext(), PlayerService.class).setAction("action_stop");

        // Builds and posts the notification; the action passed in is the middle button, normally
        // Play or Pause.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        // アイコン
        builder.setSmallIcon(R.mipmap.info_icon_small);

        // イメージ
        if (currentLargeIcon == null) {
            // Falls back to the app icon once, and that bitmap stays until a track image replaces
            // it.
            currentLargeIcon = BitmapFactory.decodeResource(VmApp.getAppContext().getResources(), R.mipmap.icon);
        }
        // When the track image is not cached yet, the notification is not posted now; it is
        // rebuilt after the download instead.
        if (imageUrl != null) {
            Bitmap bitmap = ImageUtils.loadBitmap(ImageUtils.toImagePath(imageUrl));
            if (bitmap == null) {
                // 画像がまだないので、ダウンロードしてから作成する
                buildNotificationAfterDownload(action);
                return;
            }
            AppLog.info("set currentNoticeLargeIcon...");
            this.currentLargeIcon = bitmap;
        }
        // Without a track image URL, the last large icon is reused, which may be a previous
        // track's image.
        builder.setLargeIcon(currentLargeIcon);

        // 前へアクション
        builder.addAction(createAction(android.R.drawable.ic_media_previous, "Previous",
                "action_previous"));
        // 再生アクション
        builder.addAction(action);
        // 次へアクション
        builder.addAction(createAction(android.R.drawable.ic_media_next, "Next",
                "action_next"));
        // スタイル
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().
                setShowActionsInCompactView(1).
                setMediaSession(mediaSession.getSessionToken()));

        // タイトル
        builder.setContentTitle(this.title);
        // 内容
        builder.setContentText(this.artist);

        // 表示設定
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = builder.build();
        notification.defaults = notification.defaults | Notification.DEFAULT_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 100 is shared with cancelNotification, so each call replaces the same notification.
        notificationManager.notify(100, notification);
    }

    /**
     * Downloads the image into the file that ImageUtils.getImageFile names for the URL, then calls
     * showNotification again so it can load the cached bitmap; a cancelled download posts nothing.
     */
    private void buildNotificationAfterDownload(final NotificationCompat.Action action) {
        AppLog.info("buildNotificationAfterDownload");
        File imgFile = ImageUtils.getImageFile(this, imageUrl);
        final ModelDownloadTask task = new ModelDownloadTask(imageUrl, imgFile, new DownloadCallback() {
            @Override
            public void onDownloadFinished() {
                AppLog.info("onTaskFinished.");
                // ダウンロード完了
                PlayerService.this.showNotification(action);
            }
            @Override
            public void onDownloadCancelled() {
                AppLog.info("onTaskCancelled.");
            }
        });
        task.execute();
    }

    /**
     * Static so that callers without the service instance can remove notification 100.
     */
    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager)VmApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
    }

    /**
     * Builds the session, points media buttons at RemoteReceiver, declares the supported transport
     * actions and creates the controller that handleIntent uses; the callback set at the end
     * receives every controller command.
     */
    private void initMediaSession() {
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(),
                RemoteReceiver.class.getName());
        mediaSession = new MediaSessionCompat(getApplicationContext(), "simple player session", mediaButtonReceiver, null);

        Intent mediaButtonIntent = new Intent(getApplicationContext(), RemoteReceiver.class);
        // FLAG_UPDATE_CURRENT keeps a single broadcast PendingIntent for the receiver across
        // sessions.
        PendingIntent mbrIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mediaSession.setMediaButtonReceiver(mbrIntent);

        mediaSession.setActive(true);
        // The initial state is reported as playing at position 0 with speed 1.0, whatever the
        // Player is doing.
        PlaybackStateCompat state = new PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY |
                    PlaybackStateCompat.ACTION_PAUSE |
                    PlaybackStateCompat.ACTION_PLAY_PAUSE |
                    PlaybackStateCompat.ACTION_FAST_FORWARD |
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS|
                    PlaybackStateCompat.ACTION_STOP)
            .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f, SystemClock.elapsedRealtime())
            .build();

        mediaSession.setPlaybackState(state);

        try {
            // If the controller cannot be created the exception is only printed and
            // mediaController stays null.
            mediaController = new MediaControllerCompat(getApplicationContext(), mediaSession.getSessionToken());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                AppLog.info("onPlay");
                // When playback is not allowed, only a Play notification is shown and the Player
                // is left alone.
                if (!canPlay)  {
                    showNotification(createAction(android.R.drawable.ic_media_play, "Play",
                            "action_play"));
                    return;
                }
                String currentPreviewUrl = player.getPreviewUrl();
                AppLog.debug("トラックの情報　：" + currentPreviewUrl);
                AppLog.debug("再生対象の情報　：" + previewUrl);
                // Resumes only when the Player holds the same previewUrl and is paused; if that
                // URL is already playing, play restarts it. For example, stored "a" with "a"
                // paused resumes, while "a" against a stored "b" plays "b" from the start.
                if (currentPreviewUrl != null && currentPreviewUrl.equals(previewUrl) && ! player.isPlaying()) {
                    player.resume();
                } else {
                    // With no URL to play there is nothing to show, so the notification is
                    // removed.
                    if(previewUrl == null){
                        AppLog.warn("previewUrl is required.");
                        cancelNotification();
                        return;
                    }
                    player.play(previewUrl);
                }
                showNotification(createAction(android.R.drawable.ic_media_pause, "Pause",
                        "action_pause"));
            }

            @Override
            public void onPause() {
                super.onPause();
                AppLog.info("onPause");
                // Pause on a player that is not playing does nothing, including no notification
                // update.
                if (! player.isPlaying()) {
                    return;
                }
                player.pause();
                showNotification(createAction(android.R.drawable.ic_media_play, "Play",
                        "action_play"));
            }

            @Override
            public void onRewind() {
                super.onRewind();
                AppLog.info("onRewind");
                player.rewind();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                AppLog.info("onSkipToNext");
                // Next and previous need the bound listener to choose the track; without it the
                // notification is removed and nothing changes.
                if(musicChangeListener == null){
                    AppLog.warn("mMusicChangeer is required.");
                    cancelNotification();
                    return;
                }
                musicChangeListener.onNext(player.isPlaying());

            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                AppLog.info("onSkipToPrevious");
                if(musicChangeListener == null){
                    AppLog.warn("mMusicChangeer is required.");
                    cancelNotification();
                    return;
                }
                musicChangeListener.onPrevious(player.isPlaying());
            }

            @Override
            public void onStop() {
                super.onStop();
                AppLog.info("onStop");
                // Clearing previewUrl means a later play without a new previewUrl extra cancels
                // the notification instead of replaying.
                previewUrl = null;
                player.stop();
                if (musicChangeListener != null) {
                    musicChangeListener.onStop();
                }
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
                AppLog.info("onSeekTo " + pos);
            }

            // Only action_volume_changed is handled; other custom actions are only logged.
            @Override
            public void onCustomAction(String action, Bundle extras) {
                super.onCustomAction(action, extras);
                AppLog.info("onCustomAction " + action);
                switch (action) {
                    case "action_volume_changed":
                        if (musicChangeListener != null) {
                            musicChangeListener.onVolumeChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returning the super result means onRebind is not requested.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // The next start command builds a new session; a service only bound has none to release.
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        return super.onUnbind(intent);
    }

    /**
     * Gives bound clients the Player and a way to set or replace the single listener.
     */
    public class PlayerBinder extends Binder {
        public Player getPlayer() {
            return player;
        }

        public void setListener(MusicChangeListener listener) {
            musicChangeListener = listener;
        }
    }
}
