/*
 * A two-step drink picker view for choosing temperature and cup size: it inflates a fixed layout,
 * indexes its buttons, frames, sold-out labels and blur images in maps keyed by code strings, and
 * redraws them from product data where a state of "0" means selectable. Each update method first
 * calls resetViews to strip click listeners and hide overlays, then re-attaches listeners only to
 * selectable codes and shows sold-out overlays for the rest. selectedCode is the state shared
 * between the steps. updateSizeButtons clears it, a size click through onCupSizeClicked sets it,
 * and updateTemperatureButtonsForSize reads it, so that last method needs a size click first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmCupSizeVO;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmTemperatureVO;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.FontUtil;
import unnamed.ImageLoader;

public class CvmIceHotSizeSelectView extends LinearLayout {
    /**
     * Every map is filled once in initViews. The temperature-side maps, sizeBlurImages and
     * productImages use keys "1" and "2", while the size-side maps, cupBlurImages and
     * cutSelectedLayouts use "0" and "1". A code from the product data outside these keys makes
     * get return null, and the chained call then throws NullPointerException.
     */
    public Map<String, TextView> temperatureTexts;
    public Map<String, RelativeLayout> temperatureButtons;
    public Map<String, ImageView> temperatureFrames;
    public Map<String, ImageView> sizeBlurImages;
    public Map<String, ImageView> cupBlurImages;
    public Map<String, ImageView> productImages;
    public Map<String, RelativeLayout> sizeButtons;
    public Map<String, ImageView> sizeFrames;
    public Map<String, LinearLayout> cutSelectedLayouts;
    public Map<String, TextView> sizeTexts;
    public TextView iceHotDescription, title, cupSizeTitle;
    /**
     * Holds the code of the last size chosen through onCupSizeClicked. It is null initially and
     * after updateSizeButtons, and is later parsed as a list index by
     * updateTemperatureButtonsForSize.
     */
    public String selectedCode;

    /**
     * Each constructor runs initViews, so the maps and title views are ready as soon as the view
     * exists.
     */
    public CvmIceHotSizeSelectView(Context context) {
        super(context);
        initViews(context);
    }

    public CvmIceHotSizeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CvmIceHotSizeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The method is final, so a subclass cannot replace it while it runs from the constructors
     * before subclass fields are set up.
     */
    public final void initViews(Context context){
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so rootView is this view and the lookups below search its new children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_cvm_icehotsize_select_view, this);

        // 温度キー: "1" = アイス, "2" = ホット / サイズキー: "0" = レギュラー, "1" = ラージ
        temperatureTexts = new HashMap<>();
        temperatureTexts.put("1", rootView.findViewById(R.id.cvm_ice_top_txt));
        temperatureTexts.put("2", rootView.findViewById(R.id.cvm_hot_top_txt));

        temperatureButtons = new HashMap<>();
        temperatureButtons.put("1", rootView.findViewById(R.id.cvm_ice_button));
        temperatureButtons.put("2", rootView.findViewById(R.id.cvm_hot_button));

        temperatureFrames = new HashMap<>();
        temperatureFrames.put("1", rootView.findViewById(R.id.cvm_ice_top_frame));
        temperatureFrames.put("2", rootView.findViewById(R.id.cvm_hot_top_frame));

        sizeBlurImages = new HashMap<>();
        sizeBlurImages.put("1", rootView.findViewById(R.id.img_size_blur_cvmticket_left));
        sizeBlurImages.put("2", rootView.findViewById(R.id.img_size_blur_cvmticket_right));

        cupBlurImages = new HashMap<>();
        cupBlurImages.put("0", rootView.findViewById(R.id.img_cup_blur_cvmticket_left));
        cupBlurImages.put("1", rootView.findViewById(R.id.img_cup_blur_cvmticket_right));

        productImages = new HashMap<>();
        productImages.put("1", rootView.findViewById(R.id.cvm_ice_product));
        productImages.put("2", rootView.findViewById(R.id.cvm_hot_product));

        sizeButtons = new HashMap<>();
        sizeButtons.put("0", rootView.findViewById(R.id.cvm_regular_button));
        sizeButtons.put("1", rootView.findViewById(R.id.cvm_large_button));

        sizeFrames = new HashMap<>();
        sizeFrames.put("0", rootView.findViewById(R.id.cvm_regular_frame));
        sizeFrames.put("1", rootView.findViewById(R.id.cvm_large_frame));

        cutSelectedLayouts = new HashMap<>();
        cutSelectedLayouts.put("0", rootView.findViewById(R.id.cvm_cut_left_selected_layout));
        cutSelectedLayouts.put("1", rootView.findViewById(R.id.cvm_cut_right_selected_layout));

        sizeTexts = new HashMap<>();
        sizeTexts.put("0", rootView.findViewById(R.id.cvm_regular_txt));
        sizeTexts.put("1", rootView.findViewById(R.id.cvm_large_txt));
        iceHotDescription = rootView.findViewById(R.id.cvm_ice_hot_description);
        // Each heading gets an accessibility label made of its text resource plus the
        // descriptionHeadline suffix.
        iceHotDescription.setContentDescription(getContext().getString(R.string.cvm_chose_temp_size) + getContext().getString(R.string.descriptionHeadline));
        title = rootView.findViewById(R.id.title1);
        title.setContentDescription(getContext().getString(R.string.cvm_ice_hot) + getContext().getString(R.string.descriptionHeadline));
        cupSizeTitle = rootView.findViewById(androidx.media.R.id.title);
        cupSizeTitle.setContentDescription(getContext().getString(R.string.cvm_cupsize) + getContext().getString(R.string.descriptionHeadline));
        TextView temperatureHot = rootView.findViewById(R.id.cvm_hot_txt);
        TextView temperatureIce = rootView.findViewById(R.id.cvm_ice_txt);
        TextView sizeLarge = rootView.findViewById(R.id.cvm_size_l);
        TextView sizeRegular = rootView.findViewById(R.id.cvm_size_r);
        // Only these four labels are set to bold here. The other texts keep the style from the
        // layout.
        FontUtil.setStyle(temperatureIce, FontUtil.FontStyle.BOLD);
        FontUtil.setStyle(temperatureHot, FontUtil.FontStyle.BOLD);
        FontUtil.setStyle(sizeLarge, FontUtil.FontStyle.BOLD);
        FontUtil.setStyle(sizeRegular, FontUtil.FontStyle.BOLD);
    }

    /**
     * This works on either the temperature maps or the size maps, since the four maps are passed
     * in. Removing listeners makes every button inert until a caller re-attaches one. Frames go
     * back to the blur image and are hidden, and sold-out labels and blur overlays are hidden.
     * Enabled flags are not reset here; callers set those per code.
     */
    public final void resetViews(Map<String, RelativeLayout> buttons, Map<String, ImageView> frames, Map<String, TextView> texts, Map<String, ImageView> blurImages){
        //すべてのボタンの選択を解除
        for (Map.Entry<String, RelativeLayout> entry : buttons.entrySet()) {
            entry.getValue().setOnClickListener(null);
        }
        //すべてのボタンの有効性チェックを解除
        for (Map.Entry<String, ImageView> entry : frames.entrySet()) {
            entry.getValue().setImageResource(R.mipmap.btn_size_blur_cvmticket);
            entry.getValue().setVisibility(GONE);
        }
        //売り切れ・商品準備中表示の非表示
        for (Map.Entry<String, TextView> entry : texts.entrySet()) {
            entry.getValue().setVisibility(GONE);
        }
        //ぼかし画像の解除
        for (Map.Entry<String, ImageView> entry : blurImages.entrySet()) {
            entry.getValue().setVisibility(GONE);
        }
    }

    /**
     * The code is recorded before the listener runs, so the listener and anything it triggers
     * already see the new selectedCode.
     */
    public final void onCupSizeClicked(CvmCupSizeVO size, View.OnClickListener listener, View v) {
        selectedCode = size.getCode();
        listener.onClick(v);
    }

    /**
     * Availability here depends on both the temperature and the currently selected size.
     */
    public void updateTemperatureButtonsForSize(CvmProductVO product, View.OnClickListener temperatureSelectListener) {
        Log.d("DEBUG", product.toString());
        resetViews(temperatureButtons, temperatureFrames, temperatureTexts, sizeBlurImages);
        for (CvmTemperatureVO temperature : product.getTemperature()) {//すべての温度パターンでループ
            // selectedCode is used as a position in the temperature's size list, so the list order
            // must match the size codes. For example, "1" gives get(1), the second entry. A null
            // selectedCode makes parseInt throw NumberFormatException, and a position past the
            // list end throws IndexOutOfBoundsException.
            String sizeState = temperature.getSize().get(Integer.parseInt( selectedCode)).getState();
            // A temperature is selectable only when both states are "0". For example, temperature
            // state "0" with size state "1" falls to the sold-out branch.
            if(TextUtils.equals(temperature.getState(), "0") && TextUtils.equals(sizeState, "0")){//対象の温度サイズが選択可能な場合
                temperatureButtons.get(temperature.getCode()).setOnClickListener(temperatureSelectListener);
                temperatureFrames.get(temperature.getCode()).setEnabled(true);
            } else {//対象の温度サイズが売りきれの場合
                temperatureFrames.get(temperature.getCode()).setEnabled(false);
                // The soldout overlay is looked up by the temperature code, because sizeBlurImages
                // is keyed "1"/"2" like the temperature buttons.
                sizeBlurImages.get(temperature.getCode()).setImageResource(R.mipmap.btn_size_soldout_cvmticket);
                sizeBlurImages.get(temperature.getCode()).setVisibility(VISIBLE);
                temperatureTexts.get(temperature.getCode()).setVisibility(VISIBLE);
                // Code "1" gets the ice wording and any other code gets the hot wording. The
                // description built here adds the InPeparation and descriptioninvalid strings to
                // the normal button label.
                if (TextUtils.equals(temperature.getCode(), "1")) {
                    temperatureFrames.get(temperature.getCode()).setContentDescription(getContext().getString(R.string.cvm_temperature_ice) + getContext().getString(R.string.InPeparation) + getContext().getString(R.string.descriptionTemperatureSelect) + getContext().getString(R.string.descriptionButton) + getContext().getString(R.string.descriptioninvalid));
                } else {
                    temperatureFrames.get(temperature.getCode()).setContentDescription(getContext().getString(R.string.cvm_temperature_hot) + getContext().getString(R.string.InPeparation) + getContext().getString(R.string.descriptionTemperatureSelect) + getContext().getString(R.string.descriptionButton) + getContext().getString(R.string.descriptioninvalid));
                }
            }
        }
    }

    /**
     * Unlike updateTemperatureButtonsForSize, this ignores sizes and checks only each
     * temperature's own state. It also writes the default labels and loads both product images.
     */
    public void updateTemperatureButtons(CvmProductVO product, View.OnClickListener temperatureSelectListener) {
        Log.d("DEBUG", product.toString());
        resetViews(temperatureButtons, temperatureFrames, temperatureTexts, sizeBlurImages);
        // Default accessibility labels go on the buttons first. Sold-out entries later get their
        // longer label on the frame, not the button.
        for (Map.Entry<String, RelativeLayout> entry : temperatureButtons.entrySet()) {
            if (entry.getKey().equals("1")) {
                entry.getValue().setContentDescription(getContext().getString(R.string.cvm_temperature_ice) + getContext().getString(R.string.descriptionTemperatureSelect) + getContext().getString(R.string.descriptionButton));
            } else {
                entry.getValue().setContentDescription(getContext().getString(R.string.cvm_temperature_hot) + getContext().getString(R.string.descriptionTemperatureSelect) + getContext().getString(R.string.descriptionButton));
            }
        }

        // The ice image goes to key "1" and the hot image to key "2", matching the temperature
        // codes.
        loadProductImage(productImages.get("1"), product.getImageIce());
        loadProductImage(productImages.get("2"), product.getImageHot());

        for (CvmTemperatureVO temperature : product.getTemperature()) {//すべての温度パターンでループ

            if (TextUtils.equals(temperature.getState(), "0")) {//対象の温度サイズが選択可能な場合
                temperatureButtons.get(temperature.getCode()).setOnClickListener(temperatureSelectListener);
                temperatureFrames.get(temperature.getCode()).setEnabled(true);
            } else {//対象の温度サイズが売りきれの場合
                temperatureFrames.get(temperature.getCode()).setEnabled(false);
                sizeBlurImages.get(temperature.getCode()).setImageResource(R.mipmap.btn_size_soldout_cvmticket);
                sizeBlurImages.get(temperature.getCode()).setVisibility(VISIBLE);
                temperatureTexts.get(temperature.getCode()).setVisibility(VISIBLE);
                if (TextUtils.equals(temperature.getCode(), "1")) {
                    temperatureFrames.get(temperature.getCode()).setContentDescription(getContext().getString(R.string.cvm_temperature_ice) + getContext().getString(R.string.InPeparation) + getContext().getString(R.string.descriptionTemperatureSelect) + getContext().getString(R.string.descriptionButton) + getContext().getString(R.string.descriptioninvalid));
                } else {
                    temperatureFrames.get(temperature.getCode()).setContentDescription(getContext().getString(R.string.cvm_temperature_hot) + getContext().getString(R.string.InPeparation) + getContext().getString(R.string.descriptionTemperatureSelect) + getContext().getString(R.string.descriptionButton) + getContext().getString(R.string.descriptioninvalid));
                }
            }
        }
    }

    /**
     * Clearing selectedCode means no size counts as chosen until the user taps one of the buttons
     * wired below.
     */
    public void updateSizeButtons(CvmProductVO product, View.OnClickListener sizeSelectListener){
        resetViews(sizeButtons, sizeFrames, sizeTexts, cupBlurImages);
        selectedCode = null;
        for (Map.Entry<String, RelativeLayout> entry : sizeButtons.entrySet()) {
            if (entry.getKey().equals("1")) {
                entry.getValue().setContentDescription(getContext().getString(R.string.cvm_cupsize_large) + getContext().getString(R.string.descriptionCupSizeSelect) + getContext().getString(R.string.descriptionButton));
            } else {
                entry.getValue().setContentDescription(getContext().getString(R.string.cvm_cupsize_regular) + getContext().getString(R.string.descriptionCupSizeSelect) + getContext().getString(R.string.descriptionButton));
            }

        }

        // Hiding every cut-selected layout drops any earlier size highlight before the new state
        // is drawn.
        for (Map.Entry<String, LinearLayout> entry: cutSelectedLayouts.entrySet()){
            entry.getValue().setVisibility(GONE);
        }

        for (CvmCupSizeVO size: product.getSize()) {
            if (TextUtils.equals(size.getState(), "0")) {//対象の温度サイズが選択可能な場合
                // The lambda captures this loop's size, so each button reports its own code
                // through onCupSizeClicked before sizeSelectListener runs.
                sizeButtons.get(size.getCode()).setOnClickListener(v -> onCupSizeClicked(size, sizeSelectListener, v));
            } else {
                //対象の温度サイズが売りきれの場合
                sizeFrames.get(size.getCode()).setEnabled(false);
                // A sold-out size shows the soldout image on its blur overlay and its label. Its
                // button keeps no listener, since resetViews removed all of them.
                cupBlurImages.get(size.getCode()).setImageResource(R.mipmap.btn_size_soldout_cvmticket);
                cupBlurImages.get(size.getCode()).setVisibility(VISIBLE);
                sizeTexts.get(size.getCode()).setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only the drawable callbacks are defined here. A failed load shows the blank product image, a
     * cleared load leaves the view unchanged, and a ready drawable is set directly. The target
     * goes to ImageLoader.load with default RequestOptions and the view's context passed twice.
     */
    public final void loadProductImage(ImageView imageView, String url) {
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                imageView.setImageResource(R.mipmap.btn_product_blank_cvmticket);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
            }
        };
        RequestOptions options = new RequestOptions();
        ImageLoader.load(target, options, url, getContext(), getContext());
    }

    /**
     * One listener serves the product-name bar, the top area and the back tab, so any of the three
     * leads to the same handling. The top area is also made visible here.
     */
    public void setSecondViewBar(String iceHot, OnClickListener listener) {
        TextView productName = findViewById(R.id.cvm_secondview_bar_product);
        productName.setText(iceHot);
        findViewById(R.id.cvm_secondview_bar_product).setOnClickListener(listener);
        findViewById(R.id.cvm_icehot_top).setVisibility(VISIBLE);
        findViewById(R.id.cvm_icehot_top).setOnClickListener(listener);
        findViewById(R.id.second_to_first_view_tab).setOnClickListener(listener);
        findViewById(R.id.second_to_first_view_tab).setContentDescription(getContext().getString(R.string.descriptionCvmBack)+ getContext().getString(R.string.descriptionButton));
    }

    /**
     * This takes sizes from one temperature instead of from the product. buttonListener is
     * attached directly rather than through onCupSizeClicked, so clicks wired here do not change
     * selectedCode. This method also neither clears selectedCode nor rewrites the size buttons'
     * accessibility labels.
     */
    public void updateSizeButtonsForTemperature(CvmTemperatureVO temperature, View.OnClickListener buttonListener){
        resetViews(sizeButtons, sizeFrames, sizeTexts, cupBlurImages);
        for (Map.Entry<String, LinearLayout> entry: cutSelectedLayouts.entrySet()){
            entry.getValue().setVisibility(GONE);
        }
        for (CvmCupSizeVO size:temperature.getSize()){
            // As in updateSizeButtons, only state "0" gets a listener. Any other state is drawn as
            // sold out, with its frame disabled and its overlay and label shown.
            if (TextUtils.equals(size.getState(), "0")){
                sizeButtons.get(size.getCode()).setOnClickListener(buttonListener);
            }
            else{
                sizeFrames.get(size.getCode()).setEnabled(false);
                cupBlurImages.get(size.getCode()).setImageResource(R.mipmap.btn_size_soldout_cvmticket);
                cupBlurImages.get(size.getCode()).setVisibility(VISIBLE);
                sizeTexts.get(size.getCode()).setVisibility(VISIBLE);
            }
        }
    }
}
