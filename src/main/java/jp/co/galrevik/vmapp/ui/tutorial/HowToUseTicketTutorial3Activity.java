/*
 * Third step of the ticket tutorial: a ticket-tab header, a sample ticket, and a grid of twelve
 * sample product tiles. The tiles are filled at creation with images fetched from a remote product
 * image path plus names and volumes from string arrays. A product check view is reset on every
 * resume. Each onStart posts showTutorial 500 ms later, which points the overlay at the ticket's
 * inner layout, places the finger below the ticket and installs a TicketTutorialListener to move
 * on or finish. The back key is swallowed.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.ticket.view.TutorialTicketView;

import com.bumptech.glide.request.transition.Transition;
import unnamed.ArrayUtil;
import unnamed.FontUtil;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class HowToUseTicketTutorial3Activity extends BaseActivity {

    /**
     * Its items are reset on every resume so the tiles start fresh each time the screen returns.
     */
    public TutorialProductCheckView productCheckView;

    /**
     * View for showing tutorial
     */
    public HowToUseTicketTutorial3View tutorialView;

    /**
     * Tutorial ticket view
     */
    public TutorialTicketView ticketView;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed; other keys and actions fall through to
        // normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // disable Hard Key BACK
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use_ticket_tutorial3);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Modify header contents
        ConnectedHeaderView header = findViewById(R.id.connected_header);
        header.setHeaderImage(ConnectedTabItemView.TabMode.TICKET);
        header.setArrowVisibility(View.GONE);
        header.findViewById(R.id.text_header).setVisibility(View.GONE);

        // Modify close button text
        TextView btnClose = findViewById(R.id.btn_close);
        btnClose.setText(R.string.strFinish);

        // Initialize tutorial view
        tutorialView = findViewById(R.id.tutorial);

        // The ticket view; its inner R.id.layout child becomes the overlay's tap area and its size
        // places the finger.
        ticketView = findViewById(R.id.center);
        TextView ticketNumText = findViewById(R.id.ticket_num);
        FontUtil.applyFont(ticketNumText, FontUtil.FontStyle.REGULAR);
        FontUtil.applyFont(findViewById(R.id.ticket_date), FontUtil.FontStyle.REGULAR);

        // Looked up here because onResume resets it.
        productCheckView = findViewById(R.id.product_check_view);

        // Product tiles are filled once per creation, not on every start.
        loadProductViews();
    }

    @Override
    public void onResume() {
        // onStart has already posted showTutorial, so the delayed overlay shows after this reset.
        super.onResume();

        // 商品レイアウトを初期化する
        productCheckView.resetItem();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Show tutorial after a delay
        new Handler().postDelayed(this::showTutorial, 500);
    }

    private void showTutorial() {
        // Only the ticket's inner layout is highlighted and clickable, not the whole ticket view.
        tutorialView.setTapArea(ticketView.findViewById(R.id.layout));
        // The pivot is the view's centre unless set, so a 300 px tall ticket gives 150 + 300 =
        // 450; positionFinger then moves the finger 40 dp up from that.
        int y = (int) ticketView.getPivotY() + ticketView.getHeight();
        // The ticket's width is used as the finger's left margin, which positionFinger reduces by
        // 10 dp.
        tutorialView.positionFinger(y, ticketView.getWidth());
        // A new listener is built on every show, replacing the one set before.
        tutorialView.setOnClickListener(new TicketTutorialListener(this));
        tutorialView.show();
    }

    /**
     * Sample product resource id list
     */
    public static final int[] productViewIds = new int[] {
            R.id.p1, R.id.p2, R.id.p3,
            R.id.p4, R.id.p5, R.id.p6,
            R.id.p7, R.id.p8, R.id.p9,
            R.id.p10, R.id.p11, R.id.p12
    };

    /**
     * Sample product image file names
     */
    public static final String[] productImagePaths = new String[] {
            "00101500580064.png", "00102109030064.png", "01114609320147.png",
            "02420110690149.png", "00502400710156.png", "00603101270139.png",
            "00603118830122.png", "00603118770122.png", "01807204640026.png",
            "00502400710156.png", "01807204640026.png", "02420110690149.png"
    };

    /**
     * Load product view content
     */
    private void loadProductViews() {
        // The bound of 12 matches both productViewIds and productImagePaths, each with twelve
        // entries.
        for (int i = 0; i < 12; i++) {
            loadProduct(i);
        }
    }

    /**
     * Load a product into a view with an identifier
     * @param i Index of the product
     */
    public final void loadProduct(int i) {
        // View for bound product
        View productView = findViewById(productViewIds[i]);

        // The image loads asynchronously; the callbacks run later and capture productView, while
        // the text fields below are set at once.
        ImageLoader.loadImage(
                new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        // On failure the tile falls back to a bundled no-image picture instead of
                        // staying empty.
                        ImageView productImageView = productView.findViewById(R.id.image_product);
                        productImageView.setImageResource(R.mipmap.products_no_image);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        // Set drawable for image view if loaded successfully
                        ImageView productImageView = productView.findViewById(R.id.image_product);
                        // The loaded drawable goes into the tile's own image view, looked up
                        // inside this product's view.
                        productImageView.setImageDrawable(drawable);
                    }
                },
                new RequestOptions(),
                "https://contents.example/images/product/" + productImagePaths[i],
                this,
                VmApp.getAppContext()
        );

        // Hide brand text
        View brandTextView = productView.findViewById(R.id.text_brand);
        // Brand text is hidden on every sample tile.
        brandTextView.setVisibility(View.GONE);

        // Apply product name
        TextView nameTextView = productView.findViewById(R.id.text_name);
        // Index i picks the name at the same position as the image in productImagePaths.
        nameTextView.setText(ArrayUtil.getItem(this, R.array.productName, i));

        // Apply volume text
        TextView volumeTextView = productView.findViewById(R.id.text_volume);
        // Volume is read with the same index, so name, volume and image stay aligned per tile.
        volumeTextView.setText(ArrayUtil.getItem(this, R.array.productVolume, i));

        // Hide status image
        View statusImageView = productView.findViewById(R.id.image_status);
        // The status image is hidden on every sample tile.
        statusImageView.setVisibility(View.GONE);
    }
}
