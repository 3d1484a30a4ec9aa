/*
 * A screen that lets its result view turn scanning on or off.
 */
package unnamed;

/**
 * カメラのスキャン結果画面を載せる画面。結果画面がスキャンの再開・停止を頼みます。
 */
public interface ArContext {
    void setScanEnabled(boolean enabled);
}
