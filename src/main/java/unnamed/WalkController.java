package unnamed;

/**
 * 週間歩数チャレンジのビューが、表示中のページを問い合わせる先。
 */
public interface WalkController {
    /**
     * True when the weekly pager currently shows the given page.
     */
    boolean isInState(int page);
}
