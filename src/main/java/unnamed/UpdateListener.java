package unnamed;

/**
 * スプラッシュ画面でも保留せずにすぐ表示するダイアログの印（{@link BaseDialogFragment3#show}）。
 */
public interface UpdateListener {
}
