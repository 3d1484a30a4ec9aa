package unnamed;

/**
 * ホームのスタンプカードで押したスタンプ 1 つの詳細（タグ "StampDetailFragment"）。表示は StampDetailDialogFragment と同じ。
 */
public class StampDetailFragment extends StampDetailDialogFragment {
}
