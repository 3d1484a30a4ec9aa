/*
 * Shows one tab of the product-selection screen: onCreateView inflates a view binding,
 * onViewCreated colors it by tab mode, and onDestroyView drops it again. The tab mode comes from
 * the one-argument constructor or, when the framework recreates the fragment through the
 * no-argument constructor, from the bundle written in onSaveInstanceState and read back in
 * onCreate. showProducts, sendFocusEvent and applyTabBackground all go through getBinding, so they
 * may only be called between onCreateView and onDestroyView.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zaltador.cokeon.R;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;

import unnamed.ProductTabBinding;

/**
 * 商品選択画面のタブ部分Fragment
 */
public final class ProductTabFragment extends Fragment {

    /**
     * Bundle key under which tabMode is saved and restored, so the same key must be used in both
     * methods.
     */
    private static final String STATE_TAB_MODE = "tabMode";

    /**
     * Stays null after the no-argument constructor until onCreate restores it, and a switch on a
     * null enum throws NullPointerException in applyTabBackground.
     */
    public ConnectedTabItemView.TabMode tabMode;

    public ProductTabBinding _binding;

    /**
     * Throws NullPointerException whenever _binding is null, which is before onCreateView and
     * after onDestroyView.
     */
    public final ProductTabBinding getBinding() {
        return Objects.requireNonNull(_binding);
    }

    /**
     *
     * @param tabMode TABのモード
     */
    public ProductTabFragment(@NonNull ConnectedTabItemView.TabMode tabMode) {
        super();
        this.tabMode = tabMode;
    }

    /**
     * フレームワークによる再生成用のコンストラクタ.
     * タブは onCreate で保存済みの状態から復元されます.
     */
    public ProductTabFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking the key first keeps a bundle without a saved mode from overwriting the
        // constructor's value with null.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAB_MODE)) {
            tabMode = (ConnectedTabItemView.TabMode) savedInstanceState.getSerializable(STATE_TAB_MODE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // An enum is Serializable, so the mode can go straight into the bundle and come back as
        // the same constant.
        outState.putSerializable(STATE_TAB_MODE, tabMode);
    }

    /**
     * タイトルにアクセシビリティのフォーカスイベントを送る
     */
    public final void sendFocusEvent() {
        View titleText = getBinding().productSelectView.titleText;
        if (titleText != null) {
            titleText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * TAB内容を画面に表示する
     * @param products 商品データ
     * @param productName 商品名マスタ
     * @param clickListener 商品選択のリスナー
     */
    public final void showProducts(
            @NonNull List<? extends CvmProductVO> products,
            @NonNull Map<String, String> productName,
            @NonNull CvmProductSelectView.ProductSelectListener clickListener
    ) {

        // The raw List cast lets the wildcard-typed list pass to populate without a generic type
        // mismatch.
        getBinding().productSelectView.populate((List) products, productName, clickListener);
    }

    public final void applyTabBackground() {
        // Each case picks one color resource for the product view; a mode outside these three
        // cases leaves the background as it is.
        switch (tabMode) {
            case PASS:
                getBinding().productSelectView.setBackgroundColor(VmApp.getInstance().getColor(R.color.connected_pass_bg_color));
                break;
            case PAY:
                getBinding().productSelectView.setBackgroundColor(VmApp.getInstance().getColor(R.color.connected_pay_bg_color));
                break;
            case TICKET:
                getBinding().productSelectView.setBackgroundColor(VmApp.getInstance().getColor(R.color.lightGray));
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _binding = ProductTabBinding.inflate(inflater, container, false);
        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets the destroyed view hierarchy be freed while the fragment
        // itself lives on.
        _binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set _binding, so getBinding inside applyTabBackground
        // succeeds here.
        applyTabBackground();
    }
}
