/*
 * Shows the walking tutorial as a full-screen slide pager built on VmSlideView and ends it with a
 * close button that opens the goal-setting screen. init fills in the base class's layout, pager
 * and edge settings before calling super.init, then wires the button. This view never intercepts
 * touches from the pager and consumes any that reach it. The launching flag, cleared by a delayed
 * handler post, limits the button to one launch per second.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.VmSlideView;
import jp.co.galrevik.vmapp.ui.walk.WalkSetGoalActivity;

public class WalkTutorialSlideView extends VmSlideView {
    public Handler handler;
    /**
     * True for 1000 ms after the close button starts WalkSetGoalActivity; taps during that time
     * are ignored.
     */
    public boolean launching = false;
    public String tag = WalkTutorialSlideView.class.getSimpleName();

    public WalkTutorialSlideView(@NonNull Context context) {
        this(context, null);
    }

    public WalkTutorialSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalkTutorialSlideView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Sets the base class's tag; the tag field declared in this class shadows it and holds the
        // same name.
        super.tag = WalkTutorialSlideView.class.getSimpleName();
    }


    @Override
    public void init(Context context) {
        // These fields are assigned before super.init, so they already hold these values while it
        // runs.
        layoutRes = R.layout.layout_walk_tutorial_slide_view;
        pagerId = R.id.viewpager_walktutorial;
        edgeRatio = 0.3f;

        super.init(context);

        RoundFooterButtonLayout btnClose = findViewById(R.id.btn_close);
        btnClose.setIvRightIcon(R.mipmap.fin_tutorial_arrow);
        btnClose.setTitle(getContext().getString(R.string.strHowToUseTicketTutorialClose));
        btnClose.setOnclick(v -> openWalkSetGoal(context,v));
    }


    public void hideView(){
        setVisibility(GONE);
    }

    /* overriding super  -----------------------------------------------------*/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so the pager and other children receive touches first.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 全画面タッチをブロック
        return true;
    }
    

    @Override
    public boolean performClick() {
        return super.performClick();
    }
    /* end overriding super  -------------------------------------------------*/

    /*  Clickable  ----------------------------------------------------------*/
    private void resetLaunching() {
        launching = false;
    }

    private void openWalkSetGoal(Context context, View v) {
        if (launching) {
            return;
        }
        launching = true;

        // A handler created here runs resetLaunching on this thread after one second, which
        // re-enables the button.
        handler = new Handler();
        handler.postDelayed(this::resetLaunching, 1000);

        // The tutorial is hidden before the activity is started.
        hideView();

        Intent intent = new Intent(VmApp.getAppContext(), WalkSetGoalActivity.class);
        // NEW_TASK is set on an intent built from the application context, and the screenName
        // extra carries walkTutorial to the started activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("screenName", "walkTutorial");
        context.startActivity(intent);
    }
    /*  end Clickable  ------------------------------------------------------*/

}
