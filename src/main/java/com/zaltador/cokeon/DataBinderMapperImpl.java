package com.zaltador.cokeon;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActivityAccountDeleteBinding;
import unnamed.ActivityArBinding;
import unnamed.BingoBinding;
import unnamed.BingoLayoutBinding;
import unnamed.BingoSquareBinding;
import unnamed.ChargeBinding;
import unnamed.DialogBingoSquareDetailBinding;
import unnamed.DialogBingoSquareDetailSmallSizeBinding;
import unnamed.DialogNewBingoChallengeCardBinding;
import unnamed.DialogVmAccountErrorCommonBinding;
import unnamed.DialogVmDeleteAccountBinding;
import unnamed.DialogVmFragmentRequestPermissionBinding;
import unnamed.DialogVmPaymentChangeBinding;
import unnamed.DialogVmQuickMenuBinding;
import unnamed.FragmentTeamChallengeBinding;
import unnamed.LayoutHomeBannerItemBinding;
import unnamed.LayoutWalletContractSubscriptionBinding;
import unnamed.LayoutWalletDescBinding;
import unnamed.LayoutWalletIcCardItemBinding;
import unnamed.LayoutWalletSubscriptionBinding;
import unnamed.LayoutWalletUsageHistoryBinding;
import unnamed.LayoutWalletUseVmBinding;
import unnamed.OlympicScanFragmentBinding;
import unnamed.ProfileEditBinding;
import unnamed.TeamManageItemBinding;
import unnamed.PaymentMethodsBinding;
import unnamed.UiComponentModalBinding;
import unnamed.WalletBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps each R.layout id to a dense index from 1 to 28 for the switch in getDataBinder.
   * SparseIntArray.get returns 0 for a missing key, so 0 must stay reserved to mean "not a layout
   * of this module" and indexes must start at 1. Adding a layout takes a new index here, a
   * matching case below and a tag entry in LayoutIdMap.
   */
  public static final SparseIntArray layoutIdIndex = new SparseIntArray(28);

  static {
    layoutIdIndex.put(R.layout.activity_account_delete, 1);

    layoutIdIndex.put(R.layout.activity_cash, 2);

    layoutIdIndex.put(R.layout.activity_profile, 3);

    layoutIdIndex.put(R.layout.activity_wallet, 4);

    layoutIdIndex.put(R.layout.bingo_square_view, 5);

    layoutIdIndex.put(R.layout.dialog_bingo_square_detail, 6);

    layoutIdIndex.put(R.layout.dialog_bingo_square_detail_small_size, 7);

    layoutIdIndex.put(R.layout.dialog_new_bingo_challenge_card, 8);

    layoutIdIndex.put(R.layout.dialog_vm_account_error_common, 9);

    layoutIdIndex.put(R.layout.dialog_vm_delete_account, 10);

    layoutIdIndex.put(R.layout.dialog_vm_fragment_request_permission, 11);

    layoutIdIndex.put(R.layout.dialog_vm_payment_change, 12);

    layoutIdIndex.put(R.layout.dialog_vm_quick_menu, 13);

    layoutIdIndex.put(R.layout.fragment_current_team_challenge_bingo, 14);

    layoutIdIndex.put(R.layout.fragment_current_team_challenge_challenging_scrollbar, 15);

    layoutIdIndex.put(R.layout.layout_home_banner_item, 16);

    layoutIdIndex.put(R.layout.layout_team_challenge_viewpager, 17);

    layoutIdIndex.put(R.layout.layout_wallet_contract_subscription, 18);

    layoutIdIndex.put(R.layout.layout_wallet_desc, 19);

    layoutIdIndex.put(R.layout.layout_wallet_ic_card_item, 20);

    layoutIdIndex.put(R.layout.layout_wallet_pay_vm, 21);

    layoutIdIndex.put(R.layout.layout_wallet_subscription, 22);

    layoutIdIndex.put(R.layout.layout_wallet_usage_history, 23);

    layoutIdIndex.put(R.layout.layout_wallet_use_vm, 24);

    layoutIdIndex.put(R.layout.square_archived_member_view, 25);

    layoutIdIndex.put(R.layout.ui_component_modal, 26);

    layoutIdIndex.put(R.layout.activity_ar, 27);

    layoutIdIndex.put(R.layout.olympic_scan_fragment, 28);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id from another module yields 0 here and falls through to return null without
    // reading the view's tag.
    int localizedLayoutId = layoutIdIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      // Known layouts require the root view's tag. A view inflated some other way, with no tag,
      // throws here instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact "layout/<name>_0" tag string. Any other tag throws, so a
      // view whose tag was overwritten after inflation cannot be bound.
      switch(localizedLayoutId) {
        // activity_account_delete's binding is made by its static bind(view, component).
        case  1: {
          if ("layout/activity_account_delete_0".equals(tag)) {
            return ActivityAccountDeleteBinding.bind(view, component);
          }
          throw new IllegalArgumentException("The tag for activity_account_delete is invalid. Received: " + tag);
        }
        // Binding class names do not always follow the layout name. Here activity_cash binds to
        // ChargeBinding, so keep the index, tag and class together when renaming.
        case  2: {
          if ("layout/activity_cash_0".equals(tag)) {
            return new ChargeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cash is invalid. Received: " + tag);
        }
        // activity_profile binds to ProfileEditBinding, the implementation of ProfileActivityBinding.
        case  3: {
          if ("layout/activity_profile_0".equals(tag)) {
            return new ProfileEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/activity_wallet_0".equals(tag)) {
            return new WalletBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_wallet is invalid. Received: " + tag);
        }
        // bingo_square_view binds to BingoSquareBinding.
        case  5: {
          if ("layout/bingo_square_view_0".equals(tag)) {
            return new BingoSquareBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bingo_square_view is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/dialog_bingo_square_detail_0".equals(tag)) {
            return new DialogBingoSquareDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bingo_square_detail is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/dialog_bingo_square_detail_small_size_0".equals(tag)) {
            return new DialogBingoSquareDetailSmallSizeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bingo_square_detail_small_size is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/dialog_new_bingo_challenge_card_0".equals(tag)) {
            return new DialogNewBingoChallengeCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_new_bingo_challenge_card is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/dialog_vm_account_error_common_0".equals(tag)) {
            return new DialogVmAccountErrorCommonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_vm_account_error_common is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/dialog_vm_delete_account_0".equals(tag)) {
            return new DialogVmDeleteAccountBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_vm_delete_account is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/dialog_vm_fragment_request_permission_0".equals(tag)) {
            return new DialogVmFragmentRequestPermissionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_vm_fragment_request_permission is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/dialog_vm_payment_change_0".equals(tag)) {
            return new DialogVmPaymentChangeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_vm_payment_change is invalid. Received: " + tag);
        }
        // dialog_vm_quick_menu's binding is made by its static bind(view, component).
        case  13: {
          if ("layout/dialog_vm_quick_menu_0".equals(tag)) {
            return DialogVmQuickMenuBinding.bind(view, component);
          }
          throw new IllegalArgumentException("The tag for dialog_vm_quick_menu is invalid. Received: " + tag);
        }
        // fragment_current_team_challenge_bingo binds to BingoLayoutBinding.
        case  14: {
          if ("layout/fragment_current_team_challenge_bingo_0".equals(tag)) {
            return new BingoLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_current_team_challenge_bingo is invalid. Received: " + tag);
        }
        // fragment_current_team_challenge_challenging_scrollbar binds to BingoBinding.
        case  15: {
          if ("layout/fragment_current_team_challenge_challenging_scrollbar_0".equals(tag)) {
            return new BingoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_current_team_challenge_challenging_scrollbar is invalid. Received: " + tag);
        }
        // layout_home_banner_item's binding is made by its static bind(view, component).
        case  16: {
          if ("layout/layout_home_banner_item_0".equals(tag)) {
            return LayoutHomeBannerItemBinding.bind(view, component);
          }
          throw new IllegalArgumentException("The tag for layout_home_banner_item is invalid. Received: " + tag);
        }
        // layout_team_challenge_viewpager binds to FragmentTeamChallengeBinding, not a class named
        // after the layout.
        case  17: {
          if ("layout/layout_team_challenge_viewpager_0".equals(tag)) {
            return new FragmentTeamChallengeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_team_challenge_viewpager is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/layout_wallet_contract_subscription_0".equals(tag)) {
            return new LayoutWalletContractSubscriptionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_wallet_contract_subscription is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/layout_wallet_desc_0".equals(tag)) {
            return new LayoutWalletDescBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_wallet_desc is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/layout_wallet_ic_card_item_0".equals(tag)) {
            return new LayoutWalletIcCardItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_wallet_ic_card_item is invalid. Received: " + tag);
        }
        // layout_wallet_pay_vm binds to PaymentMethodsBinding.
        case  21: {
          if ("layout/layout_wallet_pay_vm_0".equals(tag)) {
            return new PaymentMethodsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_wallet_pay_vm is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/layout_wallet_subscription_0".equals(tag)) {
            return new LayoutWalletSubscriptionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_wallet_subscription is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/layout_wallet_usage_history_0".equals(tag)) {
            return new LayoutWalletUsageHistoryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_wallet_usage_history is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/layout_wallet_use_vm_0".equals(tag)) {
            return new LayoutWalletUseVmBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_wallet_use_vm is invalid. Received: " + tag);
        }
        // square_archived_member_view binds to TeamManageItemBinding.
        case  25: {
          if ("layout/square_archived_member_view_0".equals(tag)) {
            return new TeamManageItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for square_archived_member_view is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/ui_component_modal_0".equals(tag)) {
            return new UiComponentModalBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for ui_component_modal is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/activity_ar_0".equals(tag)) {
            return new ActivityArBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_ar is invalid. Received: " + tag);
        }
        case  28: {
          if ("layout/olympic_scan_fragment_0".equals(tag)) {
            return new OlympicScanFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for olympic_scan_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Null means this mapper has no binding for the layout, which lets the mappers listed in
    // collectDependencies handle it.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which avoids an index error.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdIndex.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. A null tag throws even though no case follows.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so every known layout that reaches this point returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a view tag to its R.layout id. A null tag or an unknown tag both give 0,
   * the same value layoutIdIndex uses for "not found".
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unboxing a missing entry directly would throw a NullPointerException, so the null check
    // comes first.
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in BrIdMap, and that null is passed on to the
    // caller.
    String tmpVal = BrIdMap.brIdNames.get(localId);
    return tmpVal;
  }

  /**
   * The base adapters mapper and the LINE SDK mapper are returned alongside this one. That covers
   * layouts and binding ids defined outside this module. The list is built anew on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.linecorp.linesdk.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keys must be character-for-character equal to the tag strings checked in getDataBinder.
   * Otherwise getLayoutId and getDataBinder disagree on the same view. The initial capacity of 28
   * matches the number of layouts, but it only sizes the map and does not limit it.
   */
  public static class LayoutIdMap {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(28);

    static {
      layoutIds.put("layout/activity_account_delete_0", R.layout.activity_account_delete);
      layoutIds.put("layout/activity_cash_0", R.layout.activity_cash);
      layoutIds.put("layout/activity_profile_0", R.layout.activity_profile);
      layoutIds.put("layout/activity_wallet_0", R.layout.activity_wallet);
      layoutIds.put("layout/bingo_square_view_0", R.layout.bingo_square_view);
      layoutIds.put("layout/dialog_bingo_square_detail_0", R.layout.dialog_bingo_square_detail);
      layoutIds.put("layout/dialog_bingo_square_detail_small_size_0", R.layout.dialog_bingo_square_detail_small_size);
      layoutIds.put("layout/dialog_new_bingo_challenge_card_0", R.layout.dialog_new_bingo_challenge_card);
      layoutIds.put("layout/dialog_vm_account_error_common_0", R.layout.dialog_vm_account_error_common);
      layoutIds.put("layout/dialog_vm_delete_account_0", R.layout.dialog_vm_delete_account);
      layoutIds.put("layout/dialog_vm_fragment_request_permission_0", R.layout.dialog_vm_fragment_request_permission);
      layoutIds.put("layout/dialog_vm_payment_change_0", R.layout.dialog_vm_payment_change);
      layoutIds.put("layout/dialog_vm_quick_menu_0", R.layout.dialog_vm_quick_menu);
      layoutIds.put("layout/fragment_current_team_challenge_bingo_0", R.layout.fragment_current_team_challenge_bingo);
      layoutIds.put("layout/fragment_current_team_challenge_challenging_scrollbar_0", R.layout.fragment_current_team_challenge_challenging_scrollbar);
      layoutIds.put("layout/layout_home_banner_item_0", R.layout.layout_home_banner_item);
      layoutIds.put("layout/layout_team_challenge_viewpager_0", R.layout.layout_team_challenge_viewpager);
      layoutIds.put("layout/layout_wallet_contract_subscription_0", R.layout.layout_wallet_contract_subscription);
      layoutIds.put("layout/layout_wallet_desc_0", R.layout.layout_wallet_desc);
      layoutIds.put("layout/layout_wallet_ic_card_item_0", R.layout.layout_wallet_ic_card_item);
      layoutIds.put("layout/layout_wallet_pay_vm_0", R.layout.layout_wallet_pay_vm);
      layoutIds.put("layout/layout_wallet_subscription_0", R.layout.layout_wallet_subscription);
      layoutIds.put("layout/layout_wallet_usage_history_0", R.layout.layout_wallet_usage_history);
      layoutIds.put("layout/layout_wallet_use_vm_0", R.layout.layout_wallet_use_vm);
      layoutIds.put("layout/square_archived_member_view_0", R.layout.square_archived_member_view);
      layoutIds.put("layout/ui_component_modal_0", R.layout.ui_component_modal);
      layoutIds.put("layout/activity_ar_0", R.layout.activity_ar);
      layoutIds.put("layout/olympic_scan_fragment_0", R.layout.olympic_scan_fragment);
    }
  }

  /**
   * Binding ids and their property names, kept in ascending id order. Id 0, "_all", is the entry
   * for every property at once. The others must keep the numbers the binding classes use for
   * message, modal, title and viewModel.
   */
  public static class BrIdMap {
    public static final SparseArray<String> brIdNames = new SparseArray<String>(5);

    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "message");
      brIdNames.put(2, "modal");
      brIdNames.put(3, "title");
      brIdNames.put(4, "viewModel");
    }
  }
}
