/*
 * Creates a new HttpGetRequest from the given host and parameter map on each call.
 */
package unnamed;

import java.util.Map;

public class UrlBuilderFactory {

    public HttpGetRequest create(String host, Map<String, String> params) {
        return new HttpGetRequest(host, params);
    }
}
