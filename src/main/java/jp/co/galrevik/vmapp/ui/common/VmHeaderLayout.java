/*
 * Builds the shared screen header: a left button, an optional right button, and a title shown as
 * bold text, a title image or a scan image. The three-argument constructor inflates the child
 * views and reads the title and two enum indices from XML attributes. It then calls applyState,
 * which turns mode and contentType into button setups. Screens can later change the buttons and
 * title through setMenus, showMenuButton or setupTitle, and they receive taps through the two
 * listener interfaces. The hosting context must be an Activity, because it is kept for starting
 * the menu and history screens.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ar.internal.ui.CodeScanActivity;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.support.SlideMenuActivity;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;

import unnamed.TrackingEvent;
import unnamed.Logger2;
import unnamed.Styleable;
import unnamed.TapEvent;

public class VmHeaderLayout extends LinearLayout {
    /**
     * Set by onMenuClick and cleared by resetMenuTap one second later, so repeated taps inside
     * that window open only one menu screen.
     */
    public boolean menuTapBlocked = false;

    public ImageButton leftButton;
    public ImageButton rightButton;
    public TextView titleText;
    public ImageView titleImage;
    public ImageView scanImage;

    public HeaderInteractionListener interactionListener;
    public OnMusicLayoutChangeListener musicLayoutChangeListener;

    public Activity activity;

    public Handler handler;

    /**
     * Both start at DEFAULT, for which applyState leaves the buttons untouched; the constructor
     * replaces them from XML attributes when present.
     */
    public HeaderMode mode = HeaderMode.DEFAULT;
    public HeaderContent contentType = HeaderContent.DEFAULT;


    public enum LeftButton {
        NONE,
        BACK,
        MENU,
        ;
    }

    public enum RightButton {
        NONE,
        HISTORY,
        CLOSE,
        MUSIC,
        VM,
        ;
    }

    public enum HeaderMode { DEFAULT, HOME, GENERAL }
    public enum HeaderContent { DEFAULT, LOGO, TEXT, CAMERA }

    /**
     * NONE and unknown values make the button INVISIBLE, which keeps its space in the layout; the
     * right button is set GONE instead, which removes its space.
     */
    private void setupLeft(LeftButton left) {
        switch (left) {
            case BACK:
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this::onBackClick);
                break;
            case MENU:
                //バッジの要否に応じてメニューアイコンを切り替える
                if(this.activity.getClass() == CodeScanActivity.class){
                    if(VmApp.getInstance().isMenuBadgeNotNeeded()){
                        this.leftButton.setImageResource(R.mipmap.menu_icon_forscan);
                    }else{
                        this.leftButton.setImageResource(R.mipmap.menu_icon_forscan_badge);
                    }
                }else if(!VmApp.getInstance().isMenuBadgeNotNeeded() || VmApp.getInstance().hasRecentTransactionError()){
                    this.leftButton.setImageResource(R.mipmap.menu_icon_badge);
                }else{
                    this.leftButton.setImageResource(R.mipmap.menu_icon);
                }

                // The spoken notice is added whenever a badge icon is chosen above, including the
                // transaction-error check on screens other than the scan screen.
                if(VmApp.getInstance().isMenuBadgeNotNeeded() && (this.activity.getClass() == CodeScanActivity.class || !VmApp.getInstance().hasRecentTransactionError())){
                    this.leftButton.setContentDescription(getContext().getString(R.string.strMenu));
                }else{
                    this.leftButton.setContentDescription(getContext().getString(R.string.strMenu) + getContext().getString(R.string.accessibilityNotice));
                }
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(this::onMenuClick);
                break;
            case NONE:
            default:
                leftButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Null and VM both end with the button GONE; only HISTORY, CLOSE and MUSIC make it visible and
     * attach a click handler, with CLOSE reusing the back behaviour.
     */
    private void setupRight(RightButton right) {
        if (right == null) {
            rightButton.setVisibility(View.GONE);
            return;
        }
        switch (right) {
            case HISTORY:
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onHistoryClick);
                break;
            case CLOSE:
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onBackClick);
                break;
            case MUSIC:
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this::onMusicLayoutClick);
                break;
            case NONE:
            default:
                rightButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The background is reset to white first so the CAMERA branch below can replace it with
     * translucent grey; for example, mode GENERAL with CAMERA gives a back button with a white
     * arrow, no right button, the scan image and the grey background.
     */
    public final void applyState() {
        setBackgroundResource(R.color.neutral_white);

        switch (mode) {
            case HOME:
                setupLeft(LeftButton.MENU);
                setupRight(RightButton.HISTORY);
                break;
            case GENERAL:
                setupLeft(LeftButton.BACK);
                setupRight(RightButton.NONE);
                break;
            case DEFAULT:
            default:
                break;
        }

        switch (contentType) {
            case LOGO:
                showScanImage();
                break;
            case CAMERA:
                if (mode == HeaderMode.GENERAL) {
                    showScanImage();
                    leftButton.setImageResource(R.mipmap.arrow_left_w);
                }
                setBackgroundResource(R.color.grayTransparentBackground);
                break;
            case DEFAULT:
            case TEXT:
            default:
                break;
        }
    }

    /**
     * A listener must be set through setOnHeaderInteractionListener before a BACK or CLOSE button
     * is tapped.
     */
    public final void onBackClick(View view) {
        interactionListener.finishAndBack();
    }

    public final void resetMenuTap(){
        menuTapBlocked = false;
    }

    public final void onMenuClick(View view) {
        if(menuTapBlocked){
            return;
        }
        this.menuTapBlocked = true;
        // A new Handler on the calling thread's looper runs resetMenuTap after 1000 ms.
        handler = new Handler();
        handler.postDelayed(this::resetMenuTap, 1000);
        Intent newIntent = new Intent(VmApp.getAppContext(), SlideMenuActivity.class);
        activity.startActivity(newIntent);
        // Passing 0 for both animations starts the menu screen without a transition.
        activity.overridePendingTransition(0, 0);

        AnalyticsTracker.trackEvent(VmApp.getAppContext(), TrackingEvent.MENU_TAP_ICON);
    }

    public final void onMusicLayoutClick(View view) {
        if (musicLayoutChangeListener != null) {
            musicLayoutChangeListener.onLayoutSwitch();
        }
    }

    public final void onHistoryClick(View view) {
        AnalyticsTracker.trackTapEvent(getContext(), TapEvent.HOME_TAP_HISTORY, null);
        Intent intent = new Intent(VmApp.getAppContext(), UsageHistoryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Both shorter constructors delegate to the three-argument one, so every instance goes through
     * the same init and applyState path.
     */
    public VmHeaderLayout(Context context) {
        this(context, null);
    }

    public VmHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VmHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Layout previews skip init, so the child views are inflated only at run time.
        if (!isInEditMode()) init(context);
        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            TypedArray headerAttrs = getContext().obtainStyledAttributes(attrs, Styleable.VmHeaderLayout);
            try {
                String text = a.getString(0);
                if(text != null){
                    // The title is applied before applyState, so a LOGO content type handled
                    // afterwards still swaps the title image for the scan image.
                    setupTitle(text);
                }
                // Indices map to enum order: for example, mode 1 and content 3 give HOME and
                // CAMERA, and an absent attribute gives 0, the DEFAULT entry.
                int modeIdx = headerAttrs.getInt(0, 0);
                int contentIdx = headerAttrs.getInt(1, 0);

                mode = HeaderMode.values()[modeIdx];
                contentType = HeaderContent.values()[contentIdx];
            } finally {
                // Both arrays are recycled in finally, even when reading an attribute throws.
                a.recycle();
                headerAttrs.recycle();
            }
        }

        applyState();
    }

    public final void init(Context context) {
        Logger2.info("VmHeaderLayout context=" + context);
        // The cast throws ClassCastException unless the header is created with an Activity
        // context.
        this.activity = (Activity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates menu_header into this layout itself, so the lookups below find the children
        // directly.
        inflater.inflate(R.layout.menu_header, this);
        leftButton = findViewById(R.id.headerLeftButton);
        rightButton = findViewById(R.id.headerRightButton);
        titleImage = findViewById(R.id.headerMenuTitleImg);
        scanImage = findViewById(R.id.headerMenuScanImg);
        titleText = findViewById(R.id.headerMenuTitleText);

        //タイトル画像をスクリーンリーダーで見出しとして扱う
        ViewCompat.setAccessibilityDelegate(titleImage, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        //QR画像をスクリーンリーダーで見出しとして扱う
        ViewCompat.setAccessibilityDelegate(scanImage, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        //タイトルテキストをスクリーンリーダーで見出しとして扱う
        ViewCompat.setAccessibilityDelegate(titleText, new AccessibilityDelegateCompat(){
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
    }

    @Deprecated
    public void setupHeader(LeftButton left, RightButton right, String title) {
        setupLeft(left);
        setupRight(right);
        setupTitle(title);
    }

    /**
     * Runs the same steps as setupHeader: left button, right button, then title, where a null
     * title brings back the image title.
     */
    public void setMenus(LeftButton left, RightButton right, String title) {
        setupLeft(left);
        setupRight(right);
        setupTitle(title);
    }

    /**
     * Only swaps the two images; the title text keeps its current visibility.
     */
    public void showScanImage(){
        titleImage.setVisibility(View.GONE);
        scanImage.setVisibility(View.VISIBLE);
    }

    public void showMenuButton() {
        setupLeft(LeftButton.MENU);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setOnHeaderInteractionListener(HeaderInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setOnMusicLayoutChangeListener(OnMusicLayoutChangeListener listener) {
        this.musicLayoutChangeListener = listener;
    }

    /**
     * The listener stays registered on the right button's tree observer and runs on every layout
     * pass until the caller removes it.
     */
    public void setRightButtonOnLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        rightButton.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Non-null text replaces the title image with bold text; null shows the image again and hides
     * the text.
     */
    public void setupTitle(String title){
        if (title != null) {
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            titleText.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            titleImage.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }
    }

    public interface HeaderInteractionListener {
        void finishAndBack();
    }

    /** 右ボタン（MUSIC）でプレイリストの表示形式を切り替える画面。 */
    public interface OnMusicLayoutChangeListener {
        void onLayoutSwitch();
    }
}
