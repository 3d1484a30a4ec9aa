/*
 * Runs the fourth step of the ticket tutorial: a grid of twelve sample products whose images,
 * names and volumes come from fixed arrays, with only the first tile marked as a sample and
 * clickable. Half a second after onStart, startHighlight points HowToUseTicketTutorial4View at
 * that first tile. Tapping it shows the index-0 ProductInfo in TutorialProductCheckView and hides
 * the highlight, whether the tap goes through the tile's own handler or through
 * TutorialActionListener. When the check view reports a product, the activity opens
 * HowToUseTicketTutorial5Activity and finishes. Its tutorial-end callback instead records
 * completion, logs analytics and finishes.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import unnamed.AnalyticsEvent;
import unnamed.ArrayUtil;
import unnamed.ImageLoader;
import unnamed.ProductInfo;
import unnamed.ProfileAttribute;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.CustomTarget;
public class HowToUseTicketTutorial4Activity extends BaseActivity {

    /**
     * Layout ids of the product tiles. The position in this array is also the index into
     * productImagePaths and into the productName and productVolume string arrays. bindProduct
     * loops over this array's length, so the other arrays need at least as many entries, and all
     * must keep the same order.
     */
    public static final int[] productIds = {
            R.id.p1, R.id.p2, R.id.p3, R.id.p4,
            R.id.p5, R.id.p6, R.id.p7, R.id.p8,
            R.id.p9, R.id.p10, R.id.p11, R.id.p12,};

    /**
     * File names appended to the image base path in bindProduct, one per tile in productIds order.
     * Some names repeat, so the same picture appears on more than one tile.
     */
    public static final String[] productImagePaths = {"00101500580064.png",
            "00102109030064.png", "01114609320147.png", "02420110690149.png",
            "00502400710156.png", "00603101270139.png", "00603118830122.png",
            "00603118770122.png", "01807204640026.png", "00502400710156.png",
            "01807204640026.png", "02420110690149.png"};

    /**
     * Both are looked up in onCreate and read by TutorialActionListener through the static
     * getters, so they are null until onCreate has run.
     */
    public HowToUseTicketTutorial4View tutorialView;
    public TutorialProductCheckView productCheckView;

    /**
     * Touch listener for the touch_hook view. Returning true marks every touch as handled, so
     * touches on that view never reach the views beneath it.
     */
    public static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Static accessors that let TutorialActionListener reach this activity's check view, overlay
     * and sample product.
     */
    public static TutorialProductCheckView getProductCheckView(HowToUseTicketTutorial4Activity activity) {
        return activity.productCheckView;
    }

    public static HowToUseTicketTutorial4View getTutorialView(HowToUseTicketTutorial4Activity activity) {
        return activity.tutorialView;
    }

    public static ProductInfo getProductAt(HowToUseTicketTutorial4Activity activity, int index) {
        return activity.createProductAt(index);
    }

    /**
     * Swallows the back key on press so the tutorial cannot be left with back. The key-up and all
     * other keys go on to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_how_to_use_ticket_tutorial4);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // ヘッダの調整
        ConnectedHeaderView headerView = findViewById(R.id.connected_header);
        headerView.setHeaderImage(ConnectedTabItemView.TabMode.TICKET);
        headerView.setArrowVisibility(View.GONE);

        // タイトルテキストを非表示にする
        View headerTitle = headerView.findViewById(R.id.text_header);
        headerTitle.setVisibility(View.GONE);

        // 終了ボタンの表記を変更
        TextView closeButton = findViewById(R.id.btn_close);
        closeButton.setText(R.string.strFinish);

        // Must be found before setupProductList, which registers callbacks on productCheckView.
        productCheckView = findViewById(R.id.product_check_view);
        tutorialView = findViewById(R.id.tutorial);
        // タッチを無効にする
        findViewById(R.id.touch_hook)
                .setOnTouchListener(HowToUseTicketTutorial4Activity::consumeTouch);

        setupProductList();
    }

    @Override
    public void onResume() {
        super.onResume();

        productCheckView.resume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Posts startHighlight 500 ms later on the current thread's queue. onStart runs again
        // after each return from the background, so the highlight is set up again each time.
        Handler handler = new Handler();
        handler.postDelayed(this::startHighlight, 500);
    }

    private void setupProductList() {
        // Binds every tile, then registers the two check-view callbacks that drive the next step
        // or the end of the tutorial.
        for (int i = 0; i < productIds.length; ++i) {
            bindProduct(i);
        }

        productCheckView.setProductCheckListener(this::onProductChecked);
        productCheckView.setOnTutorialEndListener(this::onTutorialEnd);
    }

    /**
     * Only the name, volume and code come from the caller. The remaining arguments are always an
     * empty string, 1, five nulls and false.
     */
    public final ProductInfo createProduct(String productName, String productVolume, String productCode) {
        return new ProductInfo(
                "",
                productName,
                productVolume,
                productCode,
                1,
                null,
                null,
                null,
                null,
                null,
                false);
    }

    private void bindProduct(int index) {
        // Each tile's children are looked up by shared ids such as image_product and text_name, so
        // every tile layout has to contain them.
        View productView = findViewById(productIds[index]);
        // Loads the tile image asynchronously into a Glide CustomTarget. On success the drawable
        // goes into the tile. On failure the bundled no-image picture is shown. Clearing does
        // nothing, so the last image stays.
        ImageLoader.load(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady( @NonNull Drawable res, @Nullable Transition<? super Drawable> transition) {
                ImageView imageView = productView.findViewById(R.id.image_product);
                imageView.setImageDrawable(res);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable error) {
                ImageView imageView = productView.findViewById(R.id.image_product);
                imageView.setImageResource(R.mipmap.products_no_image);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        }, new RequestOptions(), "https://contents.app.example/images/product/" + productImagePaths[index], this, VmApp.getAppContext());

        // Brand and status are hidden on all tiles, and name and volume are read from the string
        // arrays at the same index as the tile.
        productView.findViewById(R.id.text_brand).setVisibility(View.GONE);

        TextView nameView = productView.findViewById(R.id.text_name);
        nameView.setText(ArrayUtil.getItem(this, R.array.productName, index));

        TextView volumeView = productView.findViewById(R.id.text_volume);
        volumeView.setText(ArrayUtil.getItem(this, R.array.productVolume, index));

        // ステータスの表示を消し、先頭のみ次にチュートリアル用の表示にする
        productView.findViewById(R.id.image_status).setVisibility(View.GONE);

        // Only index 0 gets the sample badge and a click handler; the other eleven tiles stay
        // inert.
        if (index == 0) {
            productView.findViewById(R.id.image_sample).setVisibility(View.VISIBLE);
            productView.setOnClickListener(this::onSampleClick);
        }
    }

    public final void startHighlight() {
        // Targets the same first tile that bindProduct made clickable. Through setTapArea, that
        // tile's click handler is replaced by one that calls TutorialActionListener.onTapArea.
        tutorialView.setTapArea(findViewById(productIds[0]));
        tutorialView.setOnClickListener(new TutorialActionListener(this));
        tutorialView.show();
    }

    public final void onProductChecked(ProductInfo product) {
        // Guards against a report arriving after finish() has already been called, which would
        // otherwise start step five a second time.
        if (isFinishing()) {
            return;
        }

        Intent intent = new Intent(this, HowToUseTicketTutorial5Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Writes the completion flag under use_ticket, logs TUTORIAL_COMPLETE with the USE_TICKET
     * type, then closes. The same sequence appears in TutorialActionListener.onClose and in step
     * five's finishTutorial.
     */
    public final void onTutorialEnd(View view) {
        VmApp appInstance = VmApp.getInstance();
        // チュートリアル完了を記録する
        appInstance.updateSecureData("tutorial-complete", "use_ticket", null);

        // Track tutorial complete event
        Map<ProfileAttribute, String> attributes = new HashMap<>();
        attributes.put(ProfileAttribute.TUTORIAL_TYPE, AnalyticsTracker.TutorialType.USE_TICKET.getValue());
        AnalyticsTracker.track(this, AnalyticsEvent.TUTORIAL_COMPLETE, attributes);

        finish();
    }

    /**
     * Same effect as TutorialActionListener.onTapArea: shows product 0 in the check view and
     * removes the highlight.
     */
    public final void onSampleClick(View view) {
        ProductInfo sample = createProductAt(0);
        productCheckView.showProduct(sample);
        tutorialView.hide();
    }

    /**
     * Name and volume come from the string arrays at index, while the product code is the same
     * fixed literal for every index.
     */
    public final ProductInfo createProductAt(int index) {
        return createProduct(
                ArrayUtil.getItem(this, R.array.productName, index),
                ArrayUtil.getItem(this, R.array.productVolume, index),
                "DUMMY_IMAGE");
    }
}
