/*
 * Shows the completion screen after a ticket is sent. A one-shot animation plays when the window
 * first gains focus, and the caption appears only when that animation ends. The drink button, the
 * back key and finishAndBack all lead to showTicketPage; only the button goes through the
 * tryPostDelayedAction guard first.
 */
package jp.co.galrevik.vmapp.ui.ticketpresent.present;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.AnimationEndDrawable;
import unnamed.ActivityTracker;

public class PresentTicketFinishActivity extends PresentTicketBaseActivity {
    public TextView captionText;
    public ImageView finishImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_ticket_finish);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleTicketPresent), VmHeaderLayout.RightButton.NONE);
        ActivityTracker.track(this);
        captionText = (TextView) findViewById(R.id.captionImage);
        // Kept invisible until the completion animation's finish listener calls showCaption.
        captionText.setVisibility(View.INVISIBLE);
        finishImage = (ImageView) findViewById(R.id.finishImage);

        TouchScaleLayout drinkButton = (TouchScaleLayout) findViewById(R.id.drinkButton);
        drinkButton.setOnClickListener(view -> {
            // When the base-class guard returns false, the tap is ignored and no page is shown.
            if (!tryPostDelayedAction()) {
                return;
            }
            showTicketPage();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanupView(finishImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(this, "チケットプレゼント(おくる) - 送信完了");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // launchedInBackground is set before the animation starts, so later focus gains, such as
        // returning from a dialog or another window, skip this block and do not restart it.
        if (hasFocus && !launchedInBackground) {
            launchedInBackground = true;
            finishImage.setImageResource(R.drawable.animation_present_complete);
            // The cast requires animation_present_complete to inflate as an AnimationDrawable. The
            // wrapper then replaces it on the view so that the end of the animation can be
            // observed.
            AnimationDrawable ad = (AnimationDrawable) finishImage.getDrawable();
            AnimationEndDrawable endDrawable = new AnimationEndDrawable(ad);
            endDrawable.setOnFinishListener(() -> showCaption());
            finishImage.setImageDrawable(endDrawable);
            endDrawable.start();
        }
    }

    public final void showCaption() {
        captionText.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishAndBack() {
        showTicketPage();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // The back press opens the ticket page, and the event is still passed on to super
                // afterwards.
                finishAndBack();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
