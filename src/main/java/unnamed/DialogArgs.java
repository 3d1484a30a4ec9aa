/*
 * Holds a button dialog's title, message and optional image in final fields; because it is
 * Serializable, a whole instance can travel in a Bundle.
 */
package unnamed;

import androidx.annotation.DrawableRes;

import java.io.Serializable;

/**
 * ボタン付きダイアログ（{@link BaseDialogFragment2}）の表示内容。
 */
public final class DialogArgs implements Serializable {
    public final String title;
    public final String message;
    /** メッセージの上に出す画像。0 なら出さない。 */
    @DrawableRes
    public final int imageResId;

    public DialogArgs(String title, String message, @DrawableRes int imageResId) {
        this.title = title;
        this.message = message;
        this.imageResId = imageResId;
    }
}
