// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: the outcome of a client call.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;

    public LineApiResponse(LineApiResponseCode responseCode, R responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public R getResponseData() {
        return responseData;
    }

    @Override
    public String toString() {
        return "LineApiResponse{responseCode=" + responseCode + ", responseData=" + responseData + "}";
    }
}
