package unnamed;

import android.view.View;

/**
 * チュートリアルで明るく抜く範囲（ビューのウィンドウ内の位置と大きさ）。位置は読むときに取り直す。
 */
public class HighlightTarget implements TargetBounds {

    private final View view;

    public HighlightTarget(View view) {
        this.view = view;
    }

    private int[] location() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    @Override
    public float left() {
        return location()[0];
    }

    @Override
    public float top() {
        return location()[1];
    }

    @Override
    public float right() {
        return location()[0] + view.getWidth();
    }

    @Override
    public float bottom() {
        return location()[1] + view.getHeight();
    }
}
