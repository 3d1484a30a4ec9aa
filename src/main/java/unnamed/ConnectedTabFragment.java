/*
 * Hosts one tab whose item view shows coffee, sugar, cream and cocoa options, with a background
 * tinted by the tab mode. The binding exists only between onCreateView and onDestroyView. Every
 * accessor and bind method goes through requireBinding, so they may be called only while the view
 * is alive. The mode is saved to the state bundle and read back in onCreate, so a fragment rebuilt
 * through the no-argument constructor gets its colour back in onViewCreated.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zaltador.cokeon.R;

import java.util.Map;
import java.util.Objects;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmTemperatureVO;

/**
 * タブの表示を担当する Fragment。
 */
public final class ConnectedTabFragment extends Fragment {

  /**
   * onSaveInstanceState writes under this key and onCreate reads it back, so both must use the
   * same key.
   */
  private static final String STATE_TAB_MODE = "tabMode";

  /**
   * Set at construction, or restored in onCreate when the framework recreates the fragment; it
   * selects the background colour in applyTabBackground.
   */
  public ConnectedTabItemView.TabMode tabMode;
  /**
   * Non-null only while the view exists; onDestroyView clears it so the fragment does not hold on
   * to the old view tree.
   */
  public ConnectedTabBinding2 binding;

  public ConnectedTabFragment(ConnectedTabItemView.TabMode tabMode) {
    this.tabMode = tabMode;
  }

  /**
   * フレームワークによる再生成用のコンストラクタ。タブは onCreate で保存済みの状態から復元されます。
   */
  public ConnectedTabFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The mode is restored only when the key was saved. Otherwise the constructor's mode stays,
    // and the no-argument constructor leaves it null.
    if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAB_MODE)) {
      tabMode = (ConnectedTabItemView.TabMode) savedInstanceState.getSerializable(STATE_TAB_MODE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable(STATE_TAB_MODE, tabMode);
  }

  /**
   * Throws NullPointerException before onCreateView or after onDestroyView, instead of reaching an
   * absent view.
   */
  public ConnectedTabBinding2 requireBinding() {
    return Objects.requireNonNull(binding);
  }

  /**
   * These getters hand out the item view's own map objects, so changes made through them reach the
   * item view directly: the option image views, their image resources, their labels and the
   * labels' colours, each keyed by option code (resources and colours by state prefix and code).
   */
  public Map<String, ImageView> getCoffeeIconMap() {
    return requireBinding().tabItemView.coffeeImages;
  }

  public Map<String, Integer> getCoffeeIconImageMap() {
    return requireBinding().tabItemView.coffeeImageResources;
  }

  public Map<String, TextView> getCoffeeTextMap() {
    return requireBinding().tabItemView.coffeeTexts;
  }

  public Map<String, Integer> getCoffeeTextColorMap() {
    return requireBinding().tabItemView.coffeeTextColors;
  }

  public Map<String, ImageView> getSugarIconMap() {
    return requireBinding().tabItemView.sugarImages;
  }

  public Map<String, Integer> getSugarIconImageMap() {
    return requireBinding().tabItemView.sugarImageResources;
  }

  public Map<String, TextView> getSugarTextMap() {
    return requireBinding().tabItemView.sugarTexts;
  }

  public Map<String, Integer> getSugarTextColorMap() {
    return requireBinding().tabItemView.sugarTextColors;
  }

  public Map<String, ImageView> getCreamIconMap() {
    return requireBinding().tabItemView.creamImages;
  }

  public Map<String, Integer> getCreamIconImageMap() {
    return requireBinding().tabItemView.creamImageResources;
  }

  public Map<String, TextView> getCreamTextMap() {
    return requireBinding().tabItemView.creamTexts;
  }

  public Map<String, Integer> getCreamTextColorMap() {
    return requireBinding().tabItemView.creamTextColors;
  }

  //-------------------------------------------------------------------------
  // Fragment ライフサイクル
  //-------------------------------------------------------------------------

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    binding = ConnectedTabBinding2.inflate(inflater, container, false);
    // attachToRoot is false because the framework adds the returned root to the container.
    return requireBinding().getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    binding = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The colour is applied here, once the binding exists, because applyTabBackground writes
    // through it.
    applyTabBackground();
  }

  /**
   * Sends a focus event for the first title (the coffee amount) so accessibility services announce
   * it; does nothing when that view is absent.
   */
  public void sendFocusEvent() {
    View textViewMandatoryItems = requireBinding().tabItemView.coffeeTitle;
    if (textViewMandatoryItems != null) {
      textViewMandatoryItems.sendAccessibilityEvent(
          AccessibilityEvent.TYPE_VIEW_FOCUSED
      );
    }
  }

  /**
   * Hands the listener straight to the item view, which owns the check button.
   */
  public void setCheckButtonListener(View.OnClickListener productCheckButtonListener) {
    requireBinding().tabItemView.setCheckButton(productCheckButtonListener);
  }

  private void applyTabBackground() {
    // 背景
    int color;
    // tabMode must be set before the view is created, because switching on a null mode throws
    // NullPointerException. A mode not listed here leaves the background unchanged.
    switch (tabMode) {
      case PASS:
        color = VmApp.getInstance().getColor(R.color.connected_pass_bg_color);
        requireBinding().tabItemView.setBackgroundColor(color);
        break;
      case PAY:
        color = VmApp.getInstance().getColor(R.color.connected_pay_bg_color);
        requireBinding().tabItemView.setBackgroundColor(color);
        break;
      case TICKET:
        // 背景色をライトグレーにする
        color = VmApp.getInstance().getColor(R.color.lightGray);
        requireBinding().tabItemView.setBackgroundColor(color);
        break;
    }
  }


  /**
   * Forwards to bindTopping, passing the coffee, sugar and cream listeners in that order.
   */
  public void bindCoffeeOptions(
      CvmTemperatureVO selectedTemperature,
      CoffeeRecipe recipe,
      View.OnClickListener selectCoffeeListener,
      View.OnClickListener selectSugarListener,
      View.OnClickListener selectCreamListener) {
    requireBinding().tabItemView.bindTopping(
        selectedTemperature,
        recipe,
        selectCoffeeListener,
        selectSugarListener,
        selectCreamListener
    );
  }

  /**
   * Forwards to bindHeader with thirdToSecond before thirdToFirst; swapping the arguments swaps
   * which tap does what.
   */
  public void bindSecondStep(
      CoffeeRecipe recipe,
      String productNameRes,
      View.OnClickListener thirdToSecond,
      View.OnClickListener thirdToFirst
  ) {
    requireBinding().tabItemView.bindHeader(
        recipe,
        productNameRes,
        thirdToSecond,
        thirdToFirst
    );
  }

  /**
   * Forwards to bindCocoaCaramel with the cocoa listener before the caramel one.
   */
  public void bindCocoaOptions(
      CvmTemperatureVO selectedTemperature,
      CoffeeRecipe recipe,
      View.OnClickListener selectCocoaListener,
      View.OnClickListener selectCaramelListener
  ) {
    requireBinding().tabItemView.bindCocoaCaramel(
        selectedTemperature,
        recipe,
        selectCocoaListener,
        selectCaramelListener
    );
  }


}
