/*
 * Decides fast mode from the app setting held by VmApp, and per tab from that setting and the tab
 * kind.
 */
package unnamed;

import androidx.annotation.Nullable;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView.TabMode;

/**
 * 高速モード（製品一覧を出さず、自販機のボタンを押すだけで Coke ON Pay で購入する）の判定。
 */
public final class TabModeUtil {

    private TabModeUtil() {
    }

    /** 設定で高速モードがオン（"1"）か。 */
    public static boolean isFastModeEnabled() {
        return "1".equals(VmApp.getInstance().getFastMode());
    }

    /** そのタブが高速モードで動くか。高速モードは Pay タブだけ。 */
    public static boolean isFastMode(@Nullable TabMode tabMode) {
        // A null or non-PAY tab fails the first test, so the setting is not read and the result is
        // false.
        return tabMode == TabMode.PAY && isFastModeEnabled();
    }
}
