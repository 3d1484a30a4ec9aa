/*
 * A hint panel that inflates the team-challenge hint layout, shows text with an accessibility
 * announcement, and two seconds after creation runs a callback on the UI thread. Only the Activity
 * constructor schedules that callback. The other constructors cancel the Timer at once and leave
 * activity null, so the task could do nothing anyway.
 */
package jp.co.galrevik.vmapp.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.Action3;
import unnamed.AccessibilityHelper;

public class ChallengeHintLayout extends LinearLayout {

  public Activity activity;

  public ChallengeHintLayout(@NonNull Context context) {
    super(context);
    // Fields are initialised before this body runs, so the Timer already exists; cancelling it
    // stops its thread for a view that never schedules.
    timer.cancel();
  }

  public Action3 callback = null;

  public final Timer timer = new Timer();
  public final TimerTask timerTask = new TimerTask() {
    @Override
    public void run() {
      // Runs on the Timer's thread. Cancelling both first makes this one-shot, and the callback
      // itself is handed to the UI thread.
      timer.cancel();
      timerTask.cancel();
      if (activity != null) {
        activity.runOnUiThread(() ->
          callback.execute()
        );
      }
    }
  };

  public ChallengeHintLayout(@NonNull Activity activity, @Nullable AttributeSet attrs, Action3 callback) {
    super(activity, attrs);
    this.activity = activity;
    LayoutInflater.from(activity).inflate(R.layout.layout_team_challenge_hint, this);
    timer.schedule(timerTask, 2000);
    this.callback = callback;
  }

  public ChallengeHintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    timer.cancel();
  }

  public void setHintContent(String text) {
    TextView textView = findViewById(R.id.hintContentId);
    textView.setText(text);

    //Accessibilityの読み上げを行う。
    AccessibilityHelper helper = new AccessibilityHelper();
    // The announcement uses activity, which only the Activity constructor sets.
    helper.sendAnnouncement(text, textView, activity);
  }
}
