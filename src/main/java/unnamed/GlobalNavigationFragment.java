/*
 * Builds the bottom navigation bar in code, marks the hosting activity's tab as selected, and
 * starts the matching activity when another tab is tapped. The vending tab's alpha and the
 * challenge badge are kept in fields and applied whenever the view exists. The setters can
 * therefore be called before the view is created or after it is destroyed.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.badge.BadgeDrawable;
import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.globalnavigation.CustomBottomNavigationView;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;
import jp.co.galrevik.vmapp.ui.wallet.WalletActivity;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;

/**
 * 画面下のグローバルナビゲーション（ホーム・おさいふ・自販機・チャレンジ）。表示中の画面のタブを選択状態にし、
 * 他のタブで対応する画面を開く。自販機タブは近くに自販機があるときだけ有効表示、チャレンジタブには新着の印を付ける。
 */
public class GlobalNavigationFragment extends Fragment {
    private static final float INACTIVE_ALPHA = 0.4f;

    @Nullable
    private CustomBottomNavigationView navigationView;
    private boolean iconActive = true;
    private boolean newlyArrived = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CustomBottomNavigationView view = new CustomBottomNavigationView(inflater.getContext());
        view.setId(R.id.navigationBar);
        Menu menu = view.getMenu();
        menu.add(Menu.NONE, R.id.coreNaviHome, 0, R.string.coreNaviHome).setIcon(R.mipmap.menu_icon);
        menu.add(Menu.NONE, R.id.coreNaviWallet, 1, R.string.coreNaviWallet).setIcon(R.mipmap.menu_icon_coupon);
        menu.add(Menu.NONE, R.id.coreNaviVending, 2, R.string.coreNaviVending).setIcon(R.mipmap.menu_icon_forscan);
        menu.add(Menu.NONE, R.id.coreNaviChallenge, 3, R.string.coreNaviChallenge).setIcon(R.mipmap.challenge_tab_walk_icon_active);
        // Only the wallet and challenge screens select their own tab, and any other host,
        // VendingMachineActivity included, shows home as selected.
        Class<?> current = requireActivity().getClass();
        if (current == WalletActivity.class) {
            view.setSelectedItemId(R.id.coreNaviWallet);
        } else if (current == ChallengeActivity.class) {
            view.setSelectedItemId(R.id.coreNaviChallenge);
        } else {
            view.setSelectedItemId(R.id.coreNaviHome);
        }
        // The listener is set after setSelectedItemId, so the initial selection does not start an
        // activity.
        view.setOnItemSelectedListener(this::onItemSelected);
        navigationView = view;
        // Applies any values that were set before the view existed.
        applyIconActive();
        applyNewlyArrivedMark();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference means later setter calls only store their values until a new view
        // is created.
        navigationView = null;
    }

    private boolean onItemSelected(@NonNull MenuItem item) {
        Class<?> target;
        int id = item.getItemId();
        if (id == R.id.coreNaviWallet) {
            target = WalletActivity.class;
        } else if (id == R.id.coreNaviVending) {
            target = VendingMachineActivity.class;
        } else if (id == R.id.coreNaviChallenge) {
            target = ChallengeActivity.class;
        } else {
            target = HomeActivity.class;
        }
        // Tapping the current screen's tab keeps it selected and starts nothing.
        if (target == requireActivity().getClass()) {
            return true;
        }
        Intent intent = new Intent(requireContext(), target);
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of creating
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // 開いた画面のバーがそのタブを選択状態にする。戻ったときのため、この画面のバーは今の画面のまま
        return false;
    }

    /**
     * 自販機タブを有効（近くに自販機がある）表示にするか。
     */
    public void setIconActive(boolean active) {
        iconActive = active;
        applyIconActive();
    }

    /**
     * チャレンジタブの新着の印を付けるか。
     */
    public void setNewlyArrivedMark(boolean on) {
        newlyArrived = on;
        applyNewlyArrivedMark();
    }

    private void applyIconActive() {
        if (navigationView == null) {
            return;
        }
        View item = navigationView.findViewById(R.id.coreNaviVending);
        // If no view with the vending item id is found, the alpha is left as it is. Otherwise it
        // is 1 when active and 0.4 when inactive.
        if (item != null) {
            item.setAlpha(iconActive ? 1f : INACTIVE_ALPHA);
        }
    }

    private void applyNewlyArrivedMark() {
        if (navigationView == null) {
            return;
        }
        if (newlyArrived) {
            // getOrCreateBadge reuses a badge already on the tab, so repeated calls add no second
            // badge, and passing false removes it entirely.
            BadgeDrawable badge = navigationView.getOrCreateBadge(R.id.coreNaviChallenge);
            badge.setVisible(true);
        } else {
            navigationView.removeBadge(R.id.coreNaviChallenge);
        }
    }
}
