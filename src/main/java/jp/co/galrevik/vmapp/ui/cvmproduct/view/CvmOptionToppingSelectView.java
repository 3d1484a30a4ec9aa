/*
 * Renders the drink-options screen of a coffee ordering flow and writes each default choice into a
 * CoffeeRecipe. init inflates one of two layouts, collects the views and fills lookup maps keyed
 * by a state prefix plus an option code. The three bind methods then draw state from a
 * CvmTemperatureVO, attach caller-supplied click listeners and set accessibility descriptions.
 * bindTopping runs the same reset, per-option and description passes for the coffee, sugar and
 * cream groups, relying on updateOptionGroup and the maps. bindHeader and bindCocoaCaramel handle
 * the header and the two add-on toppings, and setCheckButton wires the confirm button.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmOptionVO;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmTasteVO;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmTemperatureVO;

import unnamed.CoffeeRecipe;
import unnamed.DpUtil;

/**
 * All three constructors run the same init, so the view is fully inflated and its maps are filled
 * as soon as it is constructed. The public view fields and maps are read back by the bind methods
 * and can be reached by callers.
 */
public class CvmOptionToppingSelectView extends LinearLayout {

    public ImageView cocoaIcon;
    public ImageView caramelIcon;
    public TextView cocoaText;
    public TextView caramelText;
    public TextView toppingDescription;
    public TextView coffeeTitle;
    public TextView sugarTitle;
    public TextView creamTitle;
    public TextView toppingTitle;
    public Button checkButton;
    public RelativeLayout firstBackBar;
    public LinearLayout secondBackBar;
    public LinearLayout cocoaLayout;
    public LinearLayout caramelLayout;
    public ImageView sizeIcon;
    public ImageView icehotIcon;
    public TextView sizeText;
    public TextView icehotText;

    public Map<String, ImageView> coffeeImages;  // option code -> image view
    public Map<String, ImageView> sugarImages;
    public Map<String, ImageView> creamImages;
    public Map<String, Integer> coffeeImageResources;  // state prefix + option code -> image resource
    public Map<String, Integer> sugarImageResources;
    public Map<String, Integer> creamImageResources;
    public Map<String, TextView> coffeeTexts;  // option code -> label
    public Map<String, TextView> sugarTexts;
    public Map<String, TextView> creamTexts;
    public Map<String, Integer> coffeeTextColors;  // state prefix + option code -> color resource
    public Map<String, Integer> sugarTextColors;
    public Map<String, Integer> creamTextColors;
    /**
     * The state prefixes are joined with option codes to build map keys such as "enable_1",
     * "selected_3" or "soldout_5". The maps are filled with whatever these static fields hold when
     * init runs, so changing them afterwards makes every later lookup miss and return null.
     */
    public static String enablePrefix = "enable_";
    public static String selectedPrefix = "selected_";
    public static String soldoutPrefix = "soldout_";
    /**
     * Read from the string resource at init and compared to "en" in bindTopping to choose the word
     * order of the "selecting" accessibility phrase.
     */
    public String languageCode;

    /**
     * Each constructor passes the context straight to init, which needs the inflated children
     * before any field can be assigned.
     */
    public CvmOptionToppingSelectView(final Context context) {
        super(context);
        init(context);
    }

    public CvmOptionToppingSelectView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CvmOptionToppingSelectView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Redraws a whole option group in one state by building the key optionStatus + code for every
     * entry. For example, with soldoutPrefix the sugar image under "3" is set to the resource
     * stored under "soldout_3". Every code in optionImages and optionTexts must have a key for the
     * given prefix, or unboxing the null result throws.
     */
    public final void updateOptionGroup(Map<String, ImageView> optionImages, Map<String, Integer> optionResources, Map<String, TextView> optionTexts, Map<String, Integer> optionColors, String optionStatus) {
        for (Map.Entry<String, ImageView> imageview : optionImages.entrySet()) {
            // Only the image maps are walked here; the text maps are walked in a separate loop
            // below, so both maps must hold the same codes to keep labels and icons in step.
            imageview.getValue().setImageResource(optionResources.get(optionStatus+imageview.getKey()));
        }

        // The group must have an image under code "1", since its height sets every label's offset.
        // The coffee group has no "0" entry, so "1" is the only code shared by all three groups.
        int height = optionImages.get("1").getHeight();
        for (Map.Entry<String, TextView> textview : optionTexts.entrySet()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textview.getValue().getLayoutParams();
            // Pushes each label down by half the image height, e.g. a 120 px image gives a 60 px
            // top margin. Before the first layout pass getHeight returns 0, so a bind made then
            // leaves the margin at 0.
            lp.setMargins(0, height/2, 0, 0);
            textview.getValue().setLayoutParams(lp);
            // The colour maps hold resource ids, so getColor turns the id into an ARGB value
            // before it is applied.
            textview.getValue().setTextColor(getContext().getColor(optionColors.get(optionStatus + textview.getKey())));
        }
    }

    /**
     * Removes the click listener from every image in the group. bindTopping relies on this,
     * because its description pass uses hasOnClickListeners to tell clickable options from ones
     * that are not.
     */
    public final void clearClickListeners(Map<String, ImageView> optionImages) {
        for (Map.Entry<String, ImageView> imageview : optionImages.entrySet()) {
            imageview.getValue().setOnClickListener(null);
        }
    }

    /**
     * Picks between two layouts from the screen metrics that DpUtil reports. Because inflate is
     * given this as the root, the children are attached to this view and the returned View is this
     * view itself.
     */
    public final View inflateLayout() {
        // inflate layout dynamically depending on the aspect ratio of screen
        double AspectRatio = DpUtil.getAspectRatio(getContext());
        int height = DpUtil.getScreenHeightDp(getContext());

        View rootView;
        // Both tests must pass to get the short-height layout. For example, a ratio of 0.65 with a
        // height of 480 dp uses it, while a ratio of 0.56 or a height of 400 dp falls back to the
        // default layout.
        if (AspectRatio > 0.6081 && height >= 420) {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_cvm_optiontopping_select_view_short_height, this);
        } else {
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_cvm_optiontopping_select_view, this);
        }
        return rootView;
    }

    /**
     * Treats the device as having an on-screen navigation bar only when it reports neither a
     * permanent menu key nor a hardware back key.
     */
    public boolean hasNavigationBar(Context context){
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // If either hardware key is present the result is false. In that case init leaves the
        // bottom spacer at its layout height, and getNavigationBarHeight returns 0.
        return !(hasMenuKey || hasBackKey);
    }

    /**
     * Returns the platform's navigation_bar_height dimension in pixels. It returns 0 when
     * hasNavigationBar is false or when the platform does not define that dimension.
     */
    public int getNavigationBarHeight(Context context){
        if (hasNavigationBar(context)) {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when no such resource exists, and the check below uses that
            // to avoid passing an invalid id to getDimensionPixelSize.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }
        return 0;
    }

    /**
     * The order matters here. The language code and the layout must exist before the maps and
     * fields are filled, because every findViewById below reads from the inflated children.
     */
    public final void init(Context context) {
        languageCode = context.getString(R.string.language_code);
        // The map builders run before the single-view lookups, but they only read the inflated
        // tree, so swapping those two steps would not change the result.
        View rootView = inflateLayout();
        initTextMaps(rootView);
        initImageMaps(rootView);

        cocoaIcon = rootView.findViewById(R.id.cvm_topping_cocoa);
        caramelIcon = rootView.findViewById(R.id.cvm_topping_caramel);
        cocoaText = rootView.findViewById(R.id.cvm_topping_cocoa_txt);
        caramelText = rootView.findViewById(R.id.cvm_topping_caramel_txt);
        cocoaLayout = rootView.findViewById(R.id.cvm_topping_cocoa_layout);
        caramelLayout = rootView.findViewById(R.id.cvm_topping_caramel_layout);

        firstBackBar = rootView.findViewById(R.id.third_to_first_view_bar);
        secondBackBar = rootView.findViewById(R.id.third_to_second_view_bar);
        toppingDescription = rootView.findViewById(R.id.cvm_topping_description);
        // Each section title gets its own string plus a shared headline suffix, so screen readers
        // announce it as a heading-style label rather than as plain text.
        toppingDescription.setContentDescription(getContext().getString(R.string.cvm_topping_description) + getContext().getString(R.string.descriptionHeadline));
        coffeeTitle = rootView.findViewById(R.id.title_cvm_coffee);
        coffeeTitle.setContentDescription(getContext().getString(R.string.cvm_coffee) + getContext().getString(R.string.descriptionHeadline));
        sugarTitle = rootView.findViewById(R.id.textView3a);
        sugarTitle.setContentDescription(getContext().getString(R.string.cvm_sugar) + getContext().getString(R.string.descriptionHeadline));
        creamTitle = rootView.findViewById(R.id.textView3);
        creamTitle.setContentDescription(getContext().getString(R.string.cvm_cream) + getContext().getString(R.string.descriptionHeadline));
        toppingTitle = rootView.findViewById(R.id.title_cvm_topping);
        toppingTitle.setContentDescription(getContext().getString(R.string.cvm_topping) + getContext().getString(R.string.descriptionHeadline));
        checkButton = rootView.findViewById(R.id.press_cvm_check_button);

        // These lookups call findViewById on this view instead of rootView. That finds the same
        // views, because inflateLayout attached the layout to this view and returned it.
        icehotIcon = findViewById(R.id.selected_icehot_icon);
        sizeIcon = findViewById(R.id.selected_size_icon);
        icehotText = findViewById(R.id.cvm_topping_icehot_textView);
        sizeText = findViewById(R.id.cvm_topping_size_textView);

        LinearLayout bottomLayout = findViewById(R.id.navigationBar);
        // The bottom spacer is resized only when a navigation bar is assumed, matching the bar's
        // pixel height so the content above it is not covered.
        if (hasNavigationBar(context)) {
            LinearLayout.LayoutParams bottomParam = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomParam.height = getNavigationBarHeight(context);
            bottomLayout.setLayoutParams(bottomParam);
        }
    }

    /**
     * Binds each code to its label view and each state-prefixed code to a colour resource. Coffee
     * uses codes "1", "3" and "5", while sugar and cream add "0", and these sets must match the
     * image maps built in initImageMaps.
     */
    public final void initTextMaps(View rootView) {
        coffeeTexts = new HashMap<>();
        coffeeTexts.put("1", rootView.findViewById(R.id.cvm_option_coffee_01_text));
        coffeeTexts.put("3", rootView.findViewById(R.id.cvm_option_coffee_02_text));
        coffeeTexts.put("5", rootView.findViewById(R.id.cvm_option_coffee_03_text));
        sugarTexts = new HashMap<>();
        sugarTexts.put("0", rootView.findViewById(R.id.cvm_option_sugar_00_text));
        sugarTexts.put("1", rootView.findViewById(R.id.cvm_option_sugar_01_text));
        sugarTexts.put("3", rootView.findViewById(R.id.cvm_option_sugar_02_text));
        sugarTexts.put("5", rootView.findViewById(R.id.cvm_option_sugar_03_text));
        creamTexts = new HashMap<>();
        creamTexts.put("0", rootView.findViewById(R.id.cvm_option_cream_00_text));
        creamTexts.put("1", rootView.findViewById(R.id.cvm_option_cream_01_text));
        creamTexts.put("3", rootView.findViewById(R.id.cvm_option_cream_02_text));
        creamTexts.put("5", rootView.findViewById(R.id.cvm_option_cream_03_text));

        // Every group uses the same colour for a given state, so a lookup only fails when the code
        // itself is missing. For example, "selected_0" exists for sugar and cream but not for
        // coffee.
        coffeeTextColors = new HashMap<>();
        coffeeTextColors.put(enablePrefix + "1", R.color.cvm_text_color);
        coffeeTextColors.put(enablePrefix + "3", R.color.cvm_text_color);
        coffeeTextColors.put(enablePrefix + "5", R.color.cvm_text_color);
        coffeeTextColors.put(selectedPrefix + "1", R.color.brown);
        coffeeTextColors.put(selectedPrefix + "3", R.color.brown);
        coffeeTextColors.put(selectedPrefix + "5", R.color.brown);
        coffeeTextColors.put(soldoutPrefix + "1", R.color.white);
        coffeeTextColors.put(soldoutPrefix + "3", R.color.white);
        coffeeTextColors.put(soldoutPrefix + "5", R.color.white);
        sugarTextColors = new HashMap<>();
        sugarTextColors.put(enablePrefix + "0", R.color.cvm_text_color);
        sugarTextColors.put(enablePrefix + "1", R.color.cvm_text_color);
        sugarTextColors.put(enablePrefix + "3", R.color.cvm_text_color);
        sugarTextColors.put(enablePrefix + "5", R.color.cvm_text_color);
        sugarTextColors.put(selectedPrefix + "0", R.color.brown);
        sugarTextColors.put(selectedPrefix + "1", R.color.brown);
        sugarTextColors.put(selectedPrefix + "3", R.color.brown);
        sugarTextColors.put(selectedPrefix + "5", R.color.brown);
        sugarTextColors.put(soldoutPrefix + "0", R.color.white);
        sugarTextColors.put(soldoutPrefix + "1", R.color.white);
        sugarTextColors.put(soldoutPrefix + "3", R.color.white);
        sugarTextColors.put(soldoutPrefix + "5", R.color.white);
        creamTextColors = new HashMap<>();
        creamTextColors.put(enablePrefix + "0", R.color.cvm_text_color);
        creamTextColors.put(enablePrefix + "1", R.color.cvm_text_color);
        creamTextColors.put(enablePrefix + "3", R.color.cvm_text_color);
        creamTextColors.put(enablePrefix + "5", R.color.cvm_text_color);
        creamTextColors.put(selectedPrefix + "0", R.color.brown);
        creamTextColors.put(selectedPrefix + "1", R.color.brown);
        creamTextColors.put(selectedPrefix + "3", R.color.brown);
        creamTextColors.put(selectedPrefix + "5", R.color.brown);
        creamTextColors.put(soldoutPrefix + "0", R.color.white);
        creamTextColors.put(soldoutPrefix + "1", R.color.white);
        creamTextColors.put(soldoutPrefix + "3", R.color.white);
        creamTextColors.put(soldoutPrefix + "5", R.color.white);
    }

    /**
     * Builds the same code sets as initTextMaps for the image views, and maps every prefix and
     * code pair to a mipmap drawable. updateOptionGroup and bindTopping depend on each pair being
     * present.
     */
    public final void initImageMaps(View rootView) {
        coffeeImages = new HashMap<>();
        coffeeImages.put("1", rootView.findViewById(R.id.cvm_option_coffee_01));
        coffeeImages.put("3", rootView.findViewById(R.id.cvm_option_coffee_02));
        coffeeImages.put("5", rootView.findViewById(R.id.cvm_option_coffee_03));
        sugarImages = new HashMap<>();
        sugarImages.put("0", rootView.findViewById(R.id.cvm_option_sugar_00));
        sugarImages.put("1", rootView.findViewById(R.id.cvm_option_sugar_01));
        sugarImages.put("3", rootView.findViewById(R.id.cvm_option_sugar_02));
        sugarImages.put("5", rootView.findViewById(R.id.cvm_option_sugar_03));
        creamImages = new HashMap<>();
        creamImages.put("0", rootView.findViewById(R.id.cvm_option_cream_00));
        creamImages.put("1", rootView.findViewById(R.id.cvm_option_cream_01));
        creamImages.put("3", rootView.findViewById(R.id.cvm_option_cream_02));
        creamImages.put("5", rootView.findViewById(R.id.cvm_option_cream_03));

        // Coffee has nine resource keys (three states × three codes), while sugar and cream have
        // twelve each because of their extra "0" code.
        coffeeImageResources = new HashMap<>();
        coffeeImageResources.put(enablePrefix + "1", R.mipmap.cvm_coffee_little_unselected);
        coffeeImageResources.put(enablePrefix + "3", R.mipmap.cvm_coffee_normal_unselected);
        coffeeImageResources.put(enablePrefix + "5", R.mipmap.cvm_coffee_extra_unselected);

        coffeeImageResources.put(selectedPrefix + "1", R.mipmap.cvm_coffee_little_select);
        coffeeImageResources.put(selectedPrefix + "3", R.mipmap.cvm_coffee_normal_select);
        coffeeImageResources.put(selectedPrefix + "5", R.mipmap.cvm_coffee_extra_select);

        coffeeImageResources.put(soldoutPrefix + "1", R.mipmap.btn_coffee01_soldout_cvmticket);
        coffeeImageResources.put(soldoutPrefix + "3", R.mipmap.btn_coffee03_soldout_cvmticket);
        coffeeImageResources.put(soldoutPrefix + "5", R.mipmap.btn_coffee05_soldout_cvmticket);

        sugarImageResources = new HashMap<>();
        sugarImageResources.put(enablePrefix + "0", R.mipmap.cvm_sugar_none_unselected);
        sugarImageResources.put(enablePrefix + "1", R.mipmap.cvm_sugar_little_unselected);
        sugarImageResources.put(enablePrefix + "3", R.mipmap.cvm_sugar_normal_unselected);
        sugarImageResources.put(enablePrefix + "5", R.mipmap.cvm_sugar_extra_unselected);

        sugarImageResources.put(selectedPrefix + "0", R.mipmap.cvm_sugar_none_select);
        sugarImageResources.put(selectedPrefix + "1", R.mipmap.cvm_sugar_little_select);
        sugarImageResources.put(selectedPrefix + "3", R.mipmap.cvm_sugar_normal_select);
        sugarImageResources.put(selectedPrefix + "5", R.mipmap.cvm_sugar_extra_select);

        sugarImageResources.put(soldoutPrefix + "0", R.mipmap.btn_sugar00_soldout_cvmticket);
        sugarImageResources.put(soldoutPrefix + "1", R.mipmap.btn_sugar01_soldout_cvmticket);
        sugarImageResources.put(soldoutPrefix + "3", R.mipmap.btn_sugar03_soldout_cvmticket);
        sugarImageResources.put(soldoutPrefix + "5", R.mipmap.btn_sugar05_soldout_cvmticket);

        creamImageResources = new HashMap<>();
        creamImageResources.put(enablePrefix + "0", R.mipmap.cvm_cream_none_unselected);
        creamImageResources.put(enablePrefix + "1", R.mipmap.cvm_cream_little_unselected);
        creamImageResources.put(enablePrefix + "3", R.mipmap.cvm_cream_normal_unselected);
        creamImageResources.put(enablePrefix + "5", R.mipmap.cvm_cream_extra_unselected);

        creamImageResources.put(selectedPrefix + "0", R.mipmap.cvm_cream_none_select);
        creamImageResources.put(selectedPrefix + "1", R.mipmap.cvm_cream_little_select);
        creamImageResources.put(selectedPrefix + "3", R.mipmap.cvm_cream_normal_select);
        creamImageResources.put(selectedPrefix + "5", R.mipmap.cvm_cream_extra_select);

        creamImageResources.put(soldoutPrefix + "0", R.mipmap.btn_cream00_soldout_cvmticket);
        creamImageResources.put(soldoutPrefix + "1", R.mipmap.btn_cream01_soldout_cvmticket);
        creamImageResources.put(soldoutPrefix + "3", R.mipmap.btn_cream03_soldout_cvmticket);
        creamImageResources.put(soldoutPrefix + "5", R.mipmap.btn_cream05_soldout_cvmticket);
    }

    /**
     * Draws the coffee, sugar and cream groups from the VO, attaches the given listeners and
     * records each group's default code in the recipe. Every taste code must be a key of its
     * group's maps or be one of the sold-out codes. Coffee codes cannot be "0", since the coffee
     * maps have no entry for it.
     */
    public void bindTopping(CvmTemperatureVO vo, CoffeeRecipe rcp, OnClickListener coffeeOnClickListener, OnClickListener sugarOnClickListener, OnClickListener creamOnClickListener) {
        // reset all buttons to enabled status first
        updateOptionGroup(coffeeImages, coffeeImageResources, coffeeTexts, coffeeTextColors, enablePrefix);
        updateOptionGroup(sugarImages, sugarImageResources, sugarTexts, sugarTextColors, enablePrefix);
        updateOptionGroup(creamImages, creamImageResources, creamTexts, creamTextColors, enablePrefix);

        // Once the listeners are cleared, only options that the loops below hand a listener will
        // pass the hasOnClickListeners test in the description pass.
        clearClickListeners(coffeeImages);
        clearClickListeners(sugarImages);
        clearClickListeners(creamImages);

        // Holds the code flagged as default. It is reset to "" before each group, so a group with
        // no flagged entry never marks an option as selecting. getDefaultFlg must be non-null,
        // because equals is called on it.
        String defaultTasteCode = "";
        // Coffee taste
        for (CvmTasteVO taste : vo.getCoffee()) {
            if( taste.getDefaultFlg().equals("1")) {
                defaultTasteCode = taste.getCode();
            }
            // A sold-out code switches the whole group to its sold-out look, stores that code in
            // the recipe and stops the loop. Entries handled before it keep any listener they were
            // given, while later entries are never visited. The sold-out code is not itself a map
            // key, so no single view is looked up for it.
            if (TextUtils.equals(taste.getCode(), "7") || TextUtils.equals(taste.getCode(), "6")) {  // soldout
                updateOptionGroup(coffeeImages, coffeeImageResources, coffeeTexts, coffeeTextColors, soldoutPrefix);
                rcp.setCoffee(taste.getCode());
                break;
            }

            if (TextUtils.equals(taste.getDefaultFlg(), "1")) {
                // The default entry is drawn selected and is still given the listener, so tapping
                // the current choice is also passed to the caller. If several entries are flagged,
                // the recipe keeps the last one.
                coffeeImages.get(taste.getCode()).setImageResource(coffeeImageResources.get(selectedPrefix + taste.getCode()));
                coffeeTexts.get(taste.getCode()).setTextColor(getContext().getColor(coffeeTextColors.get(selectedPrefix+taste.getCode())));
                coffeeImages.get(taste.getCode()).setOnClickListener(coffeeOnClickListener);
                rcp.setCoffee(taste.getCode());
            } else {
                coffeeTexts.get(taste.getCode()).setTextColor(getContext().getColor(coffeeTextColors.get(enablePrefix + taste.getCode())));
                coffeeImages.get(taste.getCode()).setImageResource(coffeeImageResources.get(enablePrefix+taste.getCode()));
                coffeeImages.get(taste.getCode()).setOnClickListener(coffeeOnClickListener);
            }
        }
        // This pass must run after the taste loop, because each description depends on whether
        // that loop left a listener on the image. HashMap order is unspecified, but each entry is
        // handled independently.
        for (Map.Entry<String, ImageView> coffeeImagesMap : coffeeImages.entrySet()) {
            String contentDescription;
            switch (coffeeImagesMap.getKey()) {
                case "1":
                    contentDescription = getContext().getString(R.string.descriptionToppingMinor);
                    break;
                case "3":
                    contentDescription = getContext().getString(R.string.descriptionToppingNormal);
                    break;
                default:
                    contentDescription = getContext().getString(R.string.descriptionToppingPoly);
            }

            // A clickable option is read as a normal choice, while an option with no listener gets
            // the "invalid" suffix. This covers codes absent from the VO and every option after a
            // sold-out break.
            if (coffeeImagesMap.getValue().hasOnClickListeners()) {
                // Only the default option gets the "selecting" phrase. For example, with default
                // code "3" the image under "3" gets it and those under "1" and "5" do not.
                if (!TextUtils.isEmpty(defaultTasteCode) && coffeeImagesMap.getKey().equals(defaultTasteCode)) {
                    // English puts the selecting phrase after the amount word, while other
                    // languages put it before. The coffee suffix ends the string in both cases.
                    if (languageCode.equals("en")) {
                        coffeeImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionTabSelecting) + getContext().getString(R.string.descriptionCoffee));
                    }
                    else {
                        coffeeImagesMap.getValue().setContentDescription(getContext().getString(R.string.descriptionTabSelecting) + contentDescription + getContext().getString(R.string.descriptionCoffee));
                    }
                }
                else {
                    coffeeImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionCoffee));
                }
            }
            else {
                // Options left without a listener by the sold-out path or by absence from the VO
                // end with the invalid phrase appended after the coffee suffix.
                coffeeImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionCoffee) + getContext().getString(R.string.descriptioninvalid));
            }
        }

        // sugar
        defaultTasteCode = "";
        // The sugar pass matches the coffee pass, but it also honours a per-option state: state
        // "1" forces the sold-out look even on the default entry, and in that case the recipe is
        // not updated for that entry.
        for (CvmTasteVO taste : vo.getSugar()) {
            if( taste.getDefaultFlg().equals("1")) {
                defaultTasteCode = taste.getCode();
            }

            if (TextUtils.equals(taste.getCode(), "7") || TextUtils.equals(taste.getCode(), "6")) {  // soldout
                updateOptionGroup(sugarImages, sugarImageResources, sugarTexts, sugarTextColors, soldoutPrefix);
                rcp.setSugar(taste.getCode());
                break;
            }

            // Besides the sold-out image and colour, the option is disabled and its listener
            // removed, so the description pass later marks it invalid. The reset at the top does
            // not touch enabled flags, so an item disabled by an earlier bind becomes enabled
            // again only when its entry is visited in one of the other branches.
            if (TextUtils.equals(taste.getState(), "1")) {  // option unavailable
                // disable it even if it is the default
                sugarImages.get(taste.getCode()).setImageResource(sugarImageResources.get(soldoutPrefix + taste.getCode()));
                sugarTexts.get(taste.getCode()).setTextColor(getContext().getColor(sugarTextColors.get(soldoutPrefix + taste.getCode())));
                sugarImages.get(taste.getCode()).setEnabled(false);
                sugarTexts.get(taste.getCode()).setEnabled(false);
                sugarImages.get(taste.getCode()).setOnClickListener(null);
            } else if (TextUtils.equals(taste.getDefaultFlg(), "1")) {
                sugarImages.get(taste.getCode()).setImageResource(sugarImageResources.get(selectedPrefix + taste.getCode()));
                sugarTexts.get(taste.getCode()).setTextColor(getContext().getColor(sugarTextColors.get(selectedPrefix + taste.getCode())));
                sugarImages.get(taste.getCode()).setOnClickListener(sugarOnClickListener);
                sugarTexts.get(taste.getCode()).setEnabled(true);
                sugarImages.get(taste.getCode()).setEnabled(true);
                rcp.setSugar(taste.getCode());
            } else {
                sugarTexts.get(taste.getCode()).setTextColor(getContext().getColor(sugarTextColors.get(enablePrefix + taste.getCode())));
                sugarImages.get(taste.getCode()).setImageResource(sugarImageResources.get(enablePrefix + taste.getCode()));
                sugarImages.get(taste.getCode()).setOnClickListener(sugarOnClickListener);
                sugarImages.get(taste.getCode()).setEnabled(true);
                sugarTexts.get(taste.getCode()).setEnabled(true);
            }
        }
        // The sugar descriptions add a "no topping" word for code "0" and otherwise follow the
        // same listener-driven rules as coffee, ending with the sugar suffix.
        for (Map.Entry<String, ImageView> sugarImagesMap: sugarImages.entrySet()) {
            String contentDescription;
            switch (sugarImagesMap.getKey()) {
                case "0":
                    contentDescription = getContext().getString(R.string.descriptionToppingNo);
                    break;
                case "1":
                    contentDescription = getContext().getString(R.string.descriptionToppingMinor);
                    break;
                case "3":
                    contentDescription = getContext().getString(R.string.descriptionToppingNormal);
                    break;
                default:
                    contentDescription = getContext().getString(R.string.descriptionToppingPoly);
            }

            // If state "1" hit the default entry, its listener was removed, so it falls through to
            // the invalid wording even though defaultTasteCode still names it.
            if (sugarImagesMap.getValue().hasOnClickListeners()) {
                if (!TextUtils.isEmpty(defaultTasteCode) && sugarImagesMap.getKey().equals(defaultTasteCode)) {
                    if (languageCode.equals("en")) {
                        sugarImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionTabSelecting) + getContext().getString(R.string.descriptionSugar));
                    }
                    else {
                        sugarImagesMap.getValue().setContentDescription(getContext().getString(R.string.descriptionTabSelecting) + contentDescription + getContext().getString(R.string.descriptionSugar));
                    }
                }
                else {
                    sugarImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionSugar));
                }
            }
            else {
                sugarImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionSugar) + getContext().getString(R.string.descriptioninvalid));
            }
        }

        // cream
        defaultTasteCode = "";
        // The cream pass repeats the sugar rules: a sold-out code marks the whole group and stops
        // the loop, state "1" disables a single option, and a flagged default is drawn selected
        // and stored with setCream.
        for (CvmTasteVO taste : vo.getCream()) {
            if( taste.getDefaultFlg().equals("1")) {
                defaultTasteCode = taste.getCode();
            }

            if (TextUtils.equals(taste.getCode(), "7") || TextUtils.equals(taste.getCode(), "6")) {  // soldout
                updateOptionGroup(creamImages, creamImageResources, creamTexts, creamTextColors, soldoutPrefix);
                rcp.setCream(taste.getCode());
                break;
            }

            // Here the listener is cleared before the enabled flags are set, while sugar does it
            // the other way round. Both orders leave the same final state.
            if (TextUtils.equals(taste.getState(), "1")) {
                creamImages.get(taste.getCode()).setImageResource(creamImageResources.get(soldoutPrefix + taste.getCode()));
                creamTexts.get(taste.getCode()).setTextColor(getContext().getColor(creamTextColors.get(soldoutPrefix + taste.getCode())));
                creamImages.get(taste.getCode()).setOnClickListener(null);
                creamImages.get(taste.getCode()).setEnabled(false);
                creamTexts.get(taste.getCode()).setEnabled(false);
            } else if (TextUtils.equals(taste.getDefaultFlg(), "1")) {
                creamImages.get(taste.getCode()).setImageResource(creamImageResources.get(selectedPrefix + taste.getCode()));
                creamTexts.get(taste.getCode()).setTextColor(getContext().getColor(creamTextColors.get(selectedPrefix + taste.getCode())));
                creamImages.get(taste.getCode()).setOnClickListener(creamOnClickListener);
                creamImages.get(taste.getCode()).setEnabled(true);
                creamTexts.get(taste.getCode()).setEnabled(true);
                rcp.setCream(taste.getCode());
            } else {
                creamImages.get(taste.getCode()).setImageResource(creamImageResources.get(enablePrefix + taste.getCode()));
                creamTexts.get(taste.getCode()).setTextColor(getContext().getColor(creamTextColors.get(enablePrefix + taste.getCode())));
                creamImages.get(taste.getCode()).setOnClickListener(creamOnClickListener);
                creamImages.get(taste.getCode()).setEnabled(true);
                creamTexts.get(taste.getCode()).setEnabled(true);
            }
        }
        // The cream descriptions are built from the same amount words and listener test as sugar,
        // with the cream suffix in place of the sugar suffix.
        for (Map.Entry<String, ImageView> creamImagesMap: creamImages.entrySet()) {
            String contentDescription;
            switch (creamImagesMap.getKey()) {
                case "0":
                    contentDescription = getContext().getString(R.string.descriptionToppingNo);
                    break;
                case "1":
                    contentDescription = getContext().getString(R.string.descriptionToppingMinor);
                    break;
                case "3":
                    contentDescription = getContext().getString(R.string.descriptionToppingNormal);
                    break;
                default:
                    contentDescription = getContext().getString(R.string.descriptionToppingPoly);
            }

            if (creamImagesMap.getValue().hasOnClickListeners()) {
                if (!TextUtils.isEmpty(defaultTasteCode) && creamImagesMap.getKey().equals(defaultTasteCode)) {
                    if (languageCode.equals("en")) {
                        creamImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionTabSelecting) + getContext().getString(R.string.descriptionCream));
                    }
                    else {
                        creamImagesMap.getValue().setContentDescription(getContext().getString(R.string.descriptionTabSelecting) + contentDescription + getContext().getString(R.string.descriptionCream));
                    }
                }
                else {
                    creamImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionCream));
                }
            }
            else {
                creamImagesMap.getValue().setContentDescription(contentDescription + getContext().getString(R.string.descriptionCream) + getContext().getString(R.string.descriptioninvalid));
            }
        }
    }

    /**
     * Fills the header with the product label and the temperature and cup-size summary taken from
     * the recipe, then wires the two back actions. Each back action is attached to several views
     * so that every tap target triggers the same navigation.
     */
    public void bindHeader(CoffeeRecipe rcp, String cvLabel, OnClickListener secondBackOnClickListener, OnClickListener firstBackOnClickListener) {

        TextView productname = findViewById(R.id.third_to_first_view_product);
        productname.setText(cvLabel);

        // TextUtils.equals accepts null, so any temperature other than "1", including null, is
        // shown as hot.
        if (TextUtils.equals(rcp.getTemperature(), "1")) {            // ice
            icehotIcon.setImageResource(R.mipmap.icon_ice_select_cvmticket);
            icehotText.setTextColor(getContext().getColor(R.color.cvm_topping_title_color));
            icehotText.setText(R.string.cvm_temperature_ice);
        } else {            // hot
            icehotText.setText(R.string.cvm_temperature_hot);
            icehotIcon.setImageResource(R.mipmap.cvm_hot_icon);
            icehotText.setTextColor(getContext().getColor(R.color.cvm_hot_color));
        }

        // Only "0" selects regular. Any other cup size, including null, shows large. Both branches
        // use the same text colour and differ only in text and icon.
        if (TextUtils.equals(rcp.getCupSize(), "0")) {            // regular
            sizeIcon.setImageResource(R.mipmap.icon_regular_select_cvmticket);
            sizeText.setTextColor(getContext().getColor(R.color.colorDark));
            sizeText.setText(R.string.cvm_cupsize_regular);
        } else {         // large
            sizeText.setText(R.string.cvm_cupsize_large);
            sizeIcon.setImageResource(R.mipmap.icon_large_select_cvmticket);
            sizeText.setTextColor(getContext().getColor(R.color.colorDark));
        }

        // The second back bar, its arrow image and the size and temperature summary all share one
        // listener. The first back bar, the product name and its arrow share the other.
        secondBackBar.setOnClickListener(secondBackOnClickListener);
        secondBackBar.setContentDescription(getContext().getString(R.string.descriptionCvmBack2) + getContext().getString(R.string.descriptionButton));
        findViewById(R.id.ice_hot_cup_size_back_button_image).setOnClickListener(secondBackOnClickListener);
        findViewById(R.id.cup_size_hot_ice).setOnClickListener(secondBackOnClickListener);
        firstBackBar.setOnClickListener(firstBackOnClickListener);
        firstBackBar.setContentDescription(getContext().getString(R.string.descriptionCvmBack) + getContext().getString(R.string.descriptionButton));
        findViewById(R.id.third_to_first_view_product).setOnClickListener(firstBackOnClickListener);
        findViewById(R.id.back_button_image).setOnClickListener(firstBackOnClickListener);
    }

    /**
     * Resets both add-on toppings to enabled, unselected and unlabelled, then applies each VO
     * entry. Each entry rewrites the icon, text and listener, so the last entry decides them. An
     * enabled flag cleared by a sold-out entry stays cleared, because the other branch does not
     * set it again.
     */
    public void bindCocoaCaramel(CvmTemperatureVO vo, CoffeeRecipe rcp, OnClickListener cocoaOnClickListener, OnClickListener carmelOnClickListener) {

        // reset cocoa view
        cocoaIcon.setEnabled(true);
        cocoaIcon.setSelected(false);
        cocoaLayout.setEnabled(true);
        cocoaLayout.setSelected(false);
        cocoaLayout.setContentDescription(getContext().getString(R.string.descriptionAddCocoa) + getContext().getString(R.string.descriptionSelectTopping) + getContext().getString(R.string.descriptionButton));

        // reset caramel view
        caramelIcon.setEnabled(true);
        caramelIcon.setSelected(false);
        caramelLayout.setEnabled(true);
        caramelLayout.setSelected(false);
        caramelLayout.setContentDescription(getContext().getString(R.string.descriptionAddCaramel) + getContext().getString(R.string.descriptionSelectTopping) + getContext().getString(R.string.descriptionButton));

        // Both labels are reset to the default "not selected" text and colour here. If the VO
        // lists are empty, this reset state stands, and any listener that an earlier call set on
        // the layouts is left in place.
        cocoaText.setTextColor(getContext().getColor(R.color.cvm_text_color));
        caramelText.setTextColor(getContext().getColor(R.color.cvm_text_color));
        cocoaText.setText(R.string.cvm_topping_cocoa_add_not_select);
        caramelText.setText(R.string.cvm_topping_caramel_add_not_select);

        // Every cocoa entry writes "0" to the recipe in either branch, so a bind never leaves
        // cocoa recorded as added. Only a later user action through the listener can change it.
        for (CvmOptionVO option : vo.getCocoa()) {
            String code = option.getCode();
            if (TextUtils.equals(code, "7") || TextUtils.equals(code, "6")) {    // soldout
                cocoaIcon.setEnabled(false);
                cocoaLayout.setEnabled(false);
                cocoaText.setText(R.string.cvm_topping_cocoa_soldout);
                cocoaText.setTextColor(getContext().getColor(R.color.white));
                // A sold-out cocoa is recorded as "0" and its layout gets no listener, so the row
                // cannot be tapped while it shows the sold-out text.
                rcp.setCocoa("0");
                cocoaLayout.setOnClickListener(null);
                cocoaLayout.setContentDescription(getContext().getString(R.string.descriptionAddCocoa) + getContext().getString(R.string.descriptionSelectTopping) + getContext().getString(R.string.descriptionButton));
                cocoaIcon.setImageResource(R.mipmap.btn_caramel_soldout_cvmticket);
            } else {
                cocoaIcon.setImageResource(R.mipmap.cvm_topping_panel_unselected);
                cocoaText.setText(R.string.cvm_topping_cocoa_add_not_select);
                cocoaText.setTextColor(getContext().getColor(R.color.cvm_text_color));
                rcp.setCocoa("0");
                // An available cocoa gets the unselected panel image and the caller's listener on
                // the whole layout row, not on the icon alone.
                cocoaLayout.setOnClickListener(cocoaOnClickListener);
            }
        }

        // Caramel follows the cocoa rules: sold-out codes disable the row and clear its listener,
        // other codes attach the listener, and both write "0" to the recipe.
        for (CvmOptionVO option : vo.getCaramel()) {
            String code = option.getCode();
            if (TextUtils.equals(code, "7") || TextUtils.equals(code, "6")) {    // soldout
                caramelIcon.setEnabled(false);
                caramelLayout.setEnabled(false);
                caramelText.setText(R.string.cvm_topping_caramel_soldout);
                caramelText.setTextColor(getContext().getColor(R.color.white));
                caramelIcon.setImageResource(R.mipmap.btn_caramel_soldout_cvmticket);
                caramelLayout.setContentDescription(getContext().getString(R.string.descriptionAddCaramel) + getContext().getString(R.string.descriptionSelectTopping) + getContext().getString(R.string.descriptionButton));
                rcp.setCaramel("0");
                caramelLayout.setOnClickListener(null);
            } else {
                caramelIcon.setImageResource(R.mipmap.cvm_topping_panel_unselected);
                caramelText.setText(R.string.cvm_topping_caramel_add_not_select);
                caramelText.setTextColor(getContext().getColor(R.color.cvm_text_color));
                rcp.setCaramel("0");
                caramelLayout.setOnClickListener(carmelOnClickListener);
            }
        }
    }

    /**
     * Only attaches the listener. The button's enabled state and text are left as the layout
     * defines them.
     */
    public void setCheckButton(OnClickListener checkButtonOnClickListener) {
        checkButton.setOnClickListener(checkButtonOnClickListener);
    }

}
