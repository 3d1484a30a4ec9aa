/*
 * A tab fragment for the connected screen whose background depends on a tab mode (PASS, PAY or
 * TICKET). The mode comes from the one-argument constructor, is saved into the instance state
 * bundle, and is restored in onCreate when the framework recreates the fragment with the
 * no-argument constructor. The view binding exists only between onCreateView and onDestroyView;
 * every public update method and map accessor goes through getBinding, so each must be called
 * while the view is alive. Each setter forwards a product or temperature value object and a click
 * listener to the tab content view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zaltador.cokeon.R;

import java.util.Map;
import java.util.Objects;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmTemperatureVO;

/**
 * つながる画面のタブFragment.
 */
public final class ConnectedTabFragment2 extends Fragment {

    /**
     * Bundle key under which the tab mode is saved and restored.
     */
    private static final String STATE_TAB_MODE = "tabMode";

    /**
     * Marked non-null, but after the no-argument constructor it stays null until onCreate finds it
     * in the saved state.
     */
    @NonNull
    public ConnectedTabItemView.TabMode tabMode;

    @Nullable
    public ConnectedTabBinding binding;

    /**
     * コンストラクタ.
     *
     * @param tabMode タブ
     */
    public ConnectedTabFragment2(@NonNull ConnectedTabItemView.TabMode tabMode) {
        super();
        this.tabMode = tabMode;
    }

    /**
     * フレームワークによる再生成用のコンストラクタ.
     * タブは onCreate で保存済みの状態から復元されます.
     */
    public ConnectedTabFragment2() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the key is present, so a fresh fragment keeps the mode given to its
        // constructor.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAB_MODE)) {
            tabMode = (ConnectedTabItemView.TabMode) savedInstanceState.getSerializable(STATE_TAB_MODE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // TabMode is an enum, and enum values are Serializable, so the mode goes into the bundle
        // directly.
        outState.putSerializable(STATE_TAB_MODE, tabMode);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = ConnectedTabBinding.inflate(inflater, container, false);
        final ConstraintLayout view = binding.getRoot();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so the binding is set when applyBackground reads it.
        applyBackground();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the views are not held past the view's lifetime; getBinding throws after
        // this.
        binding = null;
    }

    /**
     * アイス・ホット枠のマップを取得します
     */
    @NonNull
    public final Map<String, ImageView> getTemperatureImageMap() {
        final ConnectedTabBinding binding = getBinding();
        return binding.tabContent.temperatureFrames;
    }

    /**
     * レイアウトのマップを取得します
     */
    @NonNull
    public final Map<String, LinearLayout> getCupSizeLayoutMap() {
        final ConnectedTabBinding binding = getBinding();
        return binding.tabContent.cutSelectedLayouts;
    }

    /**
     * サイズボタン枠のマップを取得します
     */
    @NonNull
    public final Map<String, ImageView> getCupSizeImageMap() {
        final ConnectedTabBinding binding = getBinding();
        return binding.tabContent.sizeFrames;
    }

    private void applyBackground() {
        // Modes other than the three listed leave the background unchanged.
        switch (tabMode) {
            case PASS:
                getBinding().tabContent.setBackgroundColor(VmApp.getInstance().getColor(R.color.connected_pass_bg_color));
                break;
            case PAY:
                getBinding().tabContent.setBackgroundColor(VmApp.getInstance().getColor(R.color.connected_pay_bg_color));
                break;
            case TICKET:
                getBinding().tabContent.setBackgroundColor(VmApp.getInstance().getColor(R.color.lightGray));
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the content view's size-aware temperature update; setPayProduct below uses the
     * plain temperature update instead.
     */
    public final void updateTemperatureButtons(@NonNull CvmProductVO passProduct, @NonNull View.OnClickListener listener) {
        getBinding().tabContent.updateTemperatureButtonsForSize(passProduct, listener);
    }

    public final void setPayProduct(@NonNull CvmProductVO payProduct, @NonNull View.OnClickListener listener) {
        getBinding().tabContent.updateTemperatureButtons(payProduct, listener);
    }

    public final void setTicketProduct(@NonNull CvmProductVO ticketProduct, @NonNull View.OnClickListener listener) {
        getBinding().tabContent.updateSizeButtons(ticketProduct, listener);
    }

    /**
     * The name string and listener go to the content view's second bar.
     */
    public final void setProductName(@NonNull String productNameRes, @NonNull View.OnClickListener listener) {
        getBinding().tabContent.setSecondViewBar(productNameRes, listener);
    }

    public final void updateCupSizeButtons(@NonNull CvmTemperatureVO temperatureVO, @NonNull View.OnClickListener listener) {
        getBinding().tabContent.updateSizeButtonsForTemperature(temperatureVO, listener);
    }

    public final void sendFocusEvent() {
        View view = getBinding().tabContent.iceHotDescription;
        // The description may be missing from the layout, in which case no accessibility event is sent.
        if ( view != null ) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    public final ConnectedTabBinding getBinding() {
        // Throws NullPointerException when called before onCreateView or after onDestroyView,
        // which is the lifecycle rule every accessor here depends on.
        return Objects.requireNonNull(binding);
    }
}
