/*
 * The four edges of the rectangle HighlightView cuts out, in window coordinates.
 */
package unnamed;

/**
 * HighlightView が抜く矩形（ウィンドウ座標）。
 */
public interface TargetBounds {
    float left();

    float top();

    float right();

    float bottom();
}
