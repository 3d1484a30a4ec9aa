/*
 * Single-method callback that hands implementers an integer progress value.
 */
package unnamed;

/**
 * CircleView の進捗アニメーションの各フレームで呼ばれる。
 */
public interface CircleViewListener {
    void onProgressChanged(int progress);
}
