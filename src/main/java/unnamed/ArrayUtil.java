/*
 * Reads single entries of string and typed array resources by position.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.ArrayRes;

/**
 * 配列リソースの要素の読み出し。
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** @return 文字列配列の index 番目の要素 */
    public static String getString(Context context, @ArrayRes int arrayId, int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(arrayId)[index];
    }

    /**
     * Same result as getString.
     */
    public static String getItem(Context context, @ArrayRes int arrayId, int index) {
        return getString(context, arrayId, index);
    }

    /** @return 参照の配列（drawable など）の index 番目のリソースID。要素がない場合は 0 */
    public static int getResourceId(Context context, @ArrayRes int arrayId, int index) {
        // Each call obtains its own TypedArray and recycles it in finally, even when the lookup
        // throws.
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        try {
            return array.getResourceId(index, 0);
        } finally {
            array.recycle();
        }
    }

    /** 呼び出し側で recycle すること。 */
    public static TypedArray obtainTypedArray(Context context, @ArrayRes int arrayId) {
        // Unlike getResourceId, this passes ownership of the array to the caller.
        return context.getResources().obtainTypedArray(arrayId);
    }
}
