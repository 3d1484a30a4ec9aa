/*
 * Holds one recognized character. Every field except row is final, so the row can be assigned
 * after construction, once the line the character belongs to is known.
 */
package unnamed;

import android.graphics.RectF;

/**
 * 認識した1文字：ラベル、枠、スコア（0〜100）、行（1: 上段、2: 下段、0: 未定）。
 */
public final class TextBlock {
    private final String label;
    private final RectF box;
    private final int score;
    private int row;

    public TextBlock(String label, RectF box, int score, int row) {
        this.label = label;
        // The RectF is stored and returned as the same object, so a change made through getBox
        // shows in this block.
        this.box = box;
        this.score = score;
        this.row = row;
    }

    public String getLabel() {
        return label;
    }

    public RectF getBox() {
        return box;
    }

    public int getScore() {
        return score;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public String toString() {
        return "TextBlock(label=" + label + ", box=" + box + ", score=" + score + ", row=" + row + ")";
    }
}
