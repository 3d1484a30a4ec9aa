/*
 * Process-wide flag that starts false; nothing in this class resets it.
 */
package unnamed;

/**
 * 目標歩数の設定画面で設定ボタンが押されたか。
 */
public final class WalkGoalState {
    public static boolean goalUpdated = false;

    private WalkGoalState() {
    }
}
