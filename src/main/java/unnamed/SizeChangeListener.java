package unnamed;

/**
 * サイズ変化イベントListener
 */
public interface SizeChangeListener {

    /**
     * サイズ変化イベントメソッド
     *
     * @param        width   サイズ幅
     * @param        height  サイズ高さ
     */
    public void onSizeChanged(int width, int height);
}
