/*
 * Thin factory: createResponse wraps a RequestConfig in a new Logger2, and extractResult returns
 * that object's getResult() value.
 */
package unnamed;

public class RequestFactory {
    public BuilderFlow<String> extractResult(Logger2 request) {
        return request.getResult();
    }

    public Logger2 createResponse(RequestConfig config) {
        return new Logger2(config);
    }
}
