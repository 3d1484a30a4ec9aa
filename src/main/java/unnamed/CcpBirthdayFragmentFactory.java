/*
 * Supplies the birthday input fragment that is shown before member login.
 */
package unnamed;

import android.app.Fragment;

/**
 * 会員（CCP）ログイン前に生年月日を入力する欄。入力は LINE ログインの前と同じ生年月日入力で受け、
 * 入力後は親画面の BirthdayInputFragment のリスナーに渡る。
 */
public final class CcpBirthdayFragmentFactory {

    /**
     * Private, so the class is never instantiated and is only used through newInstance.
     */
    private CcpBirthdayFragmentFactory() {
    }

    public static Fragment newInstance() {
        return BirthdayInputFragment.newInstance();
    }
}
