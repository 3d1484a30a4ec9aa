package unnamed;

/**
 * 内容を表示するダイアログの印（{@link NewsDialog}）。
 */
public interface ContentListener {
}
