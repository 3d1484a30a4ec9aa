package unnamed;

import androidx.annotation.Nullable;

import jp.co.galrevik.cocacolasdk.CCError;

/**
 * An error shown to the user: the app's error code (e.g. "T1", "P1") and the SDK error behind it,
 * if any. The detail code is the SDK error code, or "" without one.
 */
public class ErrorInfo {
    @Nullable
    public final String errorCode;
    @Nullable
    public final CCError error;

    public ErrorInfo(@Nullable String errorCode, @Nullable CCError error) {
        this.errorCode = errorCode;
        this.error = error;
    }

    @Nullable
    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDetailCode() {
        return error != null ? String.valueOf(error.getCode()) : "";
    }

    @Nullable
    public CCError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ErrorInfo(errorCode=" + errorCode + ", error=" + error + ")";
    }
}
