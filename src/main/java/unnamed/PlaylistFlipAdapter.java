/*
 * Reuses the grid adapter's binding unchanged; only the item layout passed in differs.
 */
package unnamed;

/**
 * プレイリスト一覧（カード表示）のアダプタ。1ページに1つのプレイリストを表示します。
 */
public class PlaylistFlipAdapter extends PlaylistGridAdapter {

    public PlaylistFlipAdapter(int layoutRes) {
        super(layoutRes);
    }
}
