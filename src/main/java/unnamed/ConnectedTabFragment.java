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
   * Fixed at construction; it selects the background colour in applyTabBackground.
   */
  public final ConnectedTabItemView.TabMode tabMode;
  public ConnectedTabBinding2 binding;

  public ConnectedTabFragment(ConnectedTabItemView.TabMode tabMode) {
    this.tabMode = tabMode;
  }

  /**
   * Throws NullPointerException before onCreateView and after onDestroyView, because binding is
   * null then; every accessor below goes through it.
   */
  public ConnectedTabBinding2 requireBinding() {
    return Objects.requireNonNull(binding);
  }

  /**
   * These getters hand out the item view's own map objects, so changes made through them reach the
   * item view directly.
   */
  public Map<String, Integer> getSugarCounts() {
    return requireBinding().tabItemView.sugarCountMap;
  }

  public Map<String, Integer> getCreamCounts() {
    return requireBinding().tabItemView.creamCountMap;
  }

  public Map<String, TextView> getCoffeeTextViews() {
    return requireBinding().tabItemView.coffeeTextViewMap;
  }

  public Map<String, ImageView> getCoffeeImageViews() {
    return requireBinding().tabItemView.coffeeViewMap;
  }

  public Map<String, Integer> getCocoaCounts() {
    return requireBinding().tabItemView.cocoaCountMap;
  }

  public Map<String, Integer> getCaramelCounts() {
    return requireBinding().tabItemView.caramelCountMap;
  }

  public Map<String, TextView> getCocoaTextViews() {
    return requireBinding().tabItemView.cocoaTextViewMap;
  }

  public Map<String, ImageView> getCupImageViews() {
    return requireBinding().tabItemView.cupViewMap;
  }

  public Map<String, Integer> getTemperatureCounts() {
    return requireBinding().tabItemView.temperatureCountMap;
  }

  public Map<String, Integer> getSyrupCounts() {
    return requireBinding().tabItemView.syrupCountMap;
  }

  public Map<String, TextView> getSyrupTextViews() {
    return requireBinding().tabItemView.syrupTextViewMap;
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
    return requireBinding().getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cleared so the fragment does not hold the old view tree after it is torn down.
    binding = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs once the binding exists, which applyTabBackground relies on.
    applyTabBackground();
  }

  public Map<String, ImageView> getCoffeeIconViews() {
    return requireBinding().tabItemView.coffeeIconViewMap;
  }

  /**
   * Sends a focus event for the mandatory-items view so accessibility services announce it; does
   * nothing when that view is absent.
   */
  public void announceFocus() {
    View textViewMandatoryItems = requireBinding().tabItemView.mandatoryItemsView;
    if (textViewMandatoryItems != null) {
      textViewMandatoryItems.sendAccessibilityEvent(
          AccessibilityEvent.TYPE_VIEW_FOCUSED
      );
    }
  }

  public void setCheckButton(View.OnClickListener productCheckButtonListener) {
    requireBinding().tabItemView.setCheckButton(productCheckButtonListener);
  }

  private void applyTabBackground() {
    // 背景
    int color;
    // Tab modes other than these three leave the item view's background unchanged.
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
   * Pure forwarding to the item view; needs a live binding like every other call here.
   */
  public void bindCoffeeOptions(
      CvmTemperatureVO selectedTemperature,
      CoffeeRecipe recipe,
      View.OnClickListener selectCoffeeListener,
      View.OnClickListener selectSugarListener,
      View.OnClickListener selectCreamListener) {
    requireBinding().tabItemView.bindCoffeeOptions(
        selectedTemperature,
        recipe,
        selectCoffeeListener,
        selectSugarListener,
        selectCreamListener
    );
  }

  public void bindSecondStep(
      CoffeeRecipe recipe,
      String productNameRes,
      View.OnClickListener thirdToSecond,
      View.OnClickListener thirdToFirst
  ) {
    requireBinding().tabItemView.bindSecondStep(
        recipe,
        productNameRes,
        thirdToSecond,
        thirdToFirst
    );
  }

  public void bindCocoaOptions(
      CvmTemperatureVO selectedTemperature,
      CoffeeRecipe recipe,
      View.OnClickListener selectCocoaListener,
      View.OnClickListener selectCaramelListener
  ) {
    requireBinding().tabItemView.bindCocoaOptions(
        selectedTemperature,
        recipe,
        selectCocoaListener,
        selectCaramelListener
    );
  }


}
