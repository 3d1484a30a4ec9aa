/*
 * Keeps one process-wide list of label lists, reached through the Companion accessors. getResult
 * hands out the stored list itself, and setResult replaces it for every later reader.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字の位置ごとに、フレームをまたいで認識したラベルを溜めておく場所。
 */
public final class LabelCache {
    public static final Companion Companion = new Companion();

    private static List<List<String>> result = new ArrayList<>();

    private LabelCache() {
    }

    public static final class Companion {
        private Companion() {
        }

        public List<List<String>> getResult() {
            return result;
        }

        public void setResult(List<List<String>> list) {
            result = list;
        }
    }
}
