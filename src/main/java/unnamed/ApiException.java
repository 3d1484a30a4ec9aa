/*
 * Puts the optional HTTP status in both the message and getCode; the no-argument form gives the
 * message "API error: code=null".
 */
package unnamed;

import androidx.annotation.Nullable;

/**
 * API呼び出しの失敗。code はHTTPステータス（応答がない、または本文がない場合は null）。
 */
public class ApiException extends Exception {

    @Nullable
    private final Integer code;

    public ApiException() {
        this(null);
    }

    public ApiException(@Nullable Integer code) {
        super("API error: code=" + code);
        this.code = code;
    }

    @Nullable
    public Integer getCode() {
        return code;
    }
}
