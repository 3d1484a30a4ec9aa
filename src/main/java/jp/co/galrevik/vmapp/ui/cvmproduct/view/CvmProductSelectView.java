/*
 * Lays out products as two-column tiles in a GridLayout and reports the tapped one to a
 * ProductSelectListener. populate clears the grid, sizes it to hold every product, and fills each
 * cell in list order. A product with state "0" gets an enabled tile, clickable when a listener is
 * given; any other state gets a disabled sold-out tile with a shortage label; and the leftover
 * cell after an odd count gets a blank tile. Images load through ImageLoader into Glide targets
 * and fall back to a blank picture on failure.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;

import com.zaltador.cokeon.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;

import unnamed.FontUtil;
import unnamed.ImageLoader;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.DpUtil;

public class CvmProductSelectView extends LinearLayout {
    public TextView titleText;
    public GridLayout gridLayout;

    public ProductSelectListener listener = null;

    public CvmProductSelectView(Context context) {
        super(context);
        initView(context);
    }

    public CvmProductSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CvmProductSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors; inflating with this as root attaches the layout directly
     * to this view.
     */
    public void initView(Context context) {
        Log.d("DEBUG", "VIEW init!");
        View view = LayoutInflater.from(context).inflate(R.layout.layout_cvm_product_select_view, this);
        gridLayout = view.findViewById(R.id.grid_cvm_item);
        titleText = view.findViewById(R.id.tv_cvm_ticket_title);
        titleText.setContentDescription( getContext().getString(R.string.cvm_select_product)+ getContext().getString(R.string.descriptionHeadline));
    }

    /**
     * Marks the tapped tile's frame as selected and shows it, then forwards the product. It is
     * attached as a click handler only when populate received a non-null listener.
     */
    public final void onProductSelected(ImageView frame, CvmProductVO product, View view) {
        frame.setSelected(true);
        frame.setVisibility(VISIBLE);

        listener.onSelect(product);
    }

    /**
     * On success the drawable replaces the ImageView's content; on failure the blank product image
     * is shown instead. Clearing the load leaves whatever is already displayed.
     */
    public final void loadImage(ImageView imageView, String path) {
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                //Nothing
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                imageView.setImageResource(R.mipmap.btn_product_blank_cvmticket);
            }
        };

        RequestOptions options = new RequestOptions();

        ImageLoader.load(target, options, path, this.getContext(), this.getContext());
    }

    /**
     * Calling it again rebuilds the grid from scratch, since all existing tiles are removed first.
     */
    public void populate(List<CvmProductVO> products, Map<String, String> productNameMap, ProductSelectListener listener) {
        Log.d("DEBUG", products.toString());
        this.listener = listener;

        gridLayout.removeAllViews();

        Iterator<CvmProductVO> iterator = products.iterator();
        int productCount = products.size();
        // Rounds up for an odd count: 5 products give 2 + 1 = 3 rows and 6 cells, the last one
        // blank. An empty list gives 0 rows and no tiles.
        int gridRow = (productCount / 2) + (productCount % 2 == 0 ? 0 : 1);
        gridLayout.setColumnCount(2);
        gridLayout.setRowCount(gridRow);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int index = 0;
        // Loops over every cell, not every product, so the grid is always full; cells past the end
        // of the list take the blank branch.
        while (index < gridRow * 2) {
            View item = inflater.inflate(R.layout.layout_cvm_product_item, gridLayout, false);

            ImageView productImage = item.findViewById(R.id.cvm_product);
            ImageView frame = item.findViewById(R.id.cvm_product_frame);
            TextView productNameText = item.findViewById(R.id.cvm_product_txt);
            FontUtil.applyFont(productNameText, FontUtil.FontStyle.BOLD);
            TextView shortageText = item.findViewById(R.id.cvm_product_Shortage_txt);
            if (iterator.hasNext()) {
                CvmProductVO product = iterator.next();

                productImage.setVisibility(VISIBLE);
                productNameText.setVisibility(VISIBLE);
                loadImage(productImage, product.getImage());
                // The name comes from productNameMap, keyed by the product's menu code; a missing
                // key shows no text.
                productNameText.setText(productNameMap.get(product.getProductMenu()));
                // Only state "0" is selectable. A null state also falls to the sold-out branch,
                // because TextUtils.equals accepts null.
                if (TextUtils.equals("0", product.getState())) {
                    setTag(R.id.cvm_product_code, product.getProductMenu());
                    setTag(R.id.cvm_product_index, index);
                    frame.setActivated(true);
                    frame.setEnabled(true);
                    // The frame stays hidden until the tile is tapped, when onProductSelected
                    // shows it as selected.
                    frame.setVisibility(INVISIBLE);
                    shortageText.setVisibility(INVISIBLE);

                    if(listener != null) {
                        item.setOnClickListener(v -> onProductSelected(frame, product, v));
                    }
                    item.setContentDescription(productNameText.getText() + getContext().getString(R.string.descriptionButton));

                } else {
                    frame.setImageResource(R.mipmap.btn_product_soldout_cvmticket);
                    frame.setEnabled(false);
                    frame.setVisibility(VISIBLE);
                    shortageText.setVisibility(VISIBLE);
                    int cvm_soldout_product;
                    // State "3" shows a different label string; every other non-"0" state uses the
                    // sold-out string.
                    if(TextUtils.equals("3", product.getState())){
                        cvm_soldout_product = R.string.cvm_product_select;
                    }else{
                        cvm_soldout_product = R.string.cvm_soldout_product;
                    }
                    shortageText.setText(cvm_soldout_product);
                    item.setContentDescription(productNameMap.get(product.getProductMenu())+getContext().getString(cvm_soldout_product) + getContext().getString(R.string.descriptionButton) + getContext().getString(R.string.descriptioninvalid));

                }
            } else {
                productImage.setVisibility(INVISIBLE);
                productNameText.setVisibility(INVISIBLE);
                frame.setImageResource(R.mipmap.btn_product_blank_cvmticket);
                frame.setEnabled(false);
                frame.setVisibility(VISIBLE);
                shortageText.setVisibility(INVISIBLE);
            }

            // GridLayout fills cells in row-major order by default, so even indexes are the left
            // column. Only those get a 5 dp right margin, which forms the gap between columns, and
            // every tile gets a 5 dp bottom margin.
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.bottomMargin = DpUtil.toPx(5);
            if (index % 2 == 0) {
                layoutParams.rightMargin = DpUtil.toPx(5);
            }
            item.setLayoutParams(layoutParams);

            gridLayout.addView(item);

            index++;
        }
    }

    /**
     * Receives the product whose tile was tapped.
     */
    public interface ProductSelectListener {
        void onSelect(CvmProductVO product);
    }

}
