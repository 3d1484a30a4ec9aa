/*
 * Wraps one compiled Pattern that is reused for splitting and for whole-string matching.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 正規表現による文字列の分割と照合。
 */
public final class StringSplitter {

    private final Pattern pattern;

    /** @param regex 区切りまたは照合に使う正規表現 */
    public StringSplitter(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    /**
     * @param input 分割する文字列
     * @param limit 0 は制限なし（末尾の空要素も残す）、正の数は最大の要素数
     */
    public List<String> split(CharSequence input, int limit) {
        // A limit of 0 becomes -1 so that Pattern.split keeps trailing empty strings: "a,b,,"
        // split on "," gives [a, b, "", ""] instead of [a, b].
        return new ArrayList<>(Arrays.asList(pattern.split(input, limit == 0 ? -1 : limit)));
    }

    /** @return 文字列全体が正規表現に一致するか */
    public boolean matches(CharSequence input) {
        // A null input returns false instead of throwing.
        return input != null && pattern.matcher(input).matches();
    }
}
