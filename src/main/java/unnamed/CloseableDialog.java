package unnamed;

/**
 * 別のダイアログを表示するときに閉じられるダイアログの印（{@link BaseDialogFragment3#show}）。
 */
public interface CloseableDialog {
}
