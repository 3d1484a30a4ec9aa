// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: builds the API client. The
// stand-in client holds no session (sign-in never completes here), so logging out always succeeds and there
// is no current token.
package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient() {
            @Override
            public LineApiResponse<?> logout() {
                return new LineApiResponse<>(LineApiResponseCode.SUCCESS, null);
            }

            @Override
            public String toString() {
                return "LineApiClient{channelId=" + channelId + "}";
            }
        };
    }
}
