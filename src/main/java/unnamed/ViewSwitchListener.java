package unnamed;

/**
 * 再生パネルを持つ画面。パネルは画面に表示中のプレイリストを尋ね、表示の更新を頼みます。
 */
public interface ViewSwitchListener {

    /** @return 画面で選ばれているプレイリスト（ない場合は null） */
    Playlist getCurrentPlaylist();

    /** 再生状態の表示を更新します。 */
    default void onPlayerStateRefresh() {
    }

    /** 再生パネルを隠します。 */
    default void hidePanel() {
    }
}
