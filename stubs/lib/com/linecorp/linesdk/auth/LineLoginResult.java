// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: the outcome of a sign-in.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

import java.io.Serializable;

/**
 * Holds only code and credential, unlike the SDK's Parcelable result, which also carries profile
 * and error data.
 */
public class LineLoginResult implements Serializable {
    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;

    public LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential) {
        this.responseCode = responseCode;
        this.lineCredential = lineCredential;
    }

    public static LineLoginResult canceledError() {
        return new LineLoginResult(LineApiResponseCode.CANCEL, null);
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    @Override
    public String toString() {
        return "LineLoginResult{responseCode=" + responseCode + ", lineCredential=" + lineCredential + "}";
    }
}
