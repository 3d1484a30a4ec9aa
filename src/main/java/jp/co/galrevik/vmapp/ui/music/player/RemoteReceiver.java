/*
 * Turns system audio broadcasts and media button presses into start intents for PlayerService with
 * that service's action names. Volume changes become action_volume_changed, audio becoming noisy
 * becomes action_pause, and media key presses are mapped by key code. When the broadcast is
 * ordered it is aborted after handling, except when a media button event is missing or is not a
 * key-down.
 */
package jp.co.galrevik.vmapp.ui.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AppLog;

/**
 * リモート再生用のReceiver
 */
public class RemoteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.debug("RemoteReceiver onReceive. intent=" + intent);

        String action = intent.getAction();
        // Volume broadcasts start the service, which forwards the change to its listener as a
        // custom action.
        if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            AppLog.debug("android.media.VOLUME_CHANGED_ACTION");
            Intent volIntent = new Intent(VmApp.getAppContext(), PlayerService.class);
            volIntent.setAction("action_volume_changed");
            context.startService(volIntent);
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            AppLog.info("AudioManager.ACTION_AUDIO_BECOMING_NOISY");
            Intent noisyIntent = new Intent(context, PlayerService.class);
            noisyIntent.setAction("action_pause");
            context.startService(noisyIntent);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            AppLog.debug("android.intent.action.MEDIA_BUTTON");
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // A media button broadcast without a KeyEvent is ignored and left unaborted.
            if (event == null) {
                AppLog.debug("event is null.");
                return;
            }

            AppLog.debug("eventAction=" + event.getAction());
            // Only key-down is handled, so a single press is not acted on twice on its down and up
            // events.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                AppLog.debug("event.action != ACTION_DOWN(0)");
                return;
            }

            Intent mediaButtonIntent = new Intent(context, PlayerService.class);
            int keyCode = event.getKeyCode();
            AppLog.debug("event.keyCode=" + keyCode);
            switch (keyCode) {
                // The headset hook always pauses and never starts playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    mediaButtonIntent.setAction("action_pause");
                    context.startService(mediaButtonIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    mediaButtonIntent.setAction("action_play_pause");
                    context.startService(mediaButtonIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    mediaButtonIntent.setAction("action_play");
                    context.startService(mediaButtonIntent);
                    break;
                // Fast forward and rewind are treated as next and previous track.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    mediaButtonIntent.setAction("action_next");
                    context.startService(mediaButtonIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    mediaButtonIntent.setAction("action_previous");
                    context.startService(mediaButtonIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    mediaButtonIntent.setAction("action_stop");
                    context.startService(mediaButtonIntent);
                    break;
                // Volume keys do not change volume here; they only notify the service.
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    // Volume変更
                    AppLog.debug("Volume changed. keyCode=" + keyCode);
                    mediaButtonIntent.setAction("action_volume_changed");
                    context.startService(mediaButtonIntent);
                    break;
                // Unknown key codes start nothing, but the broadcast is still aborted below.
                default:
                    AppLog.warn("想定外のコード：" + keyCode);
                    break;
            }
        }

        // Aborting an ordered broadcast keeps lower-priority receivers from handling the same
        // event; abortBroadcast is only valid on ordered broadcasts, hence the check.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }
}
