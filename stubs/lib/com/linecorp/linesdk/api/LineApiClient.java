// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: the API client.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;

public interface LineApiClient {
    LineApiResponse<?> logout();
}
