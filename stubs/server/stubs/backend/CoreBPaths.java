// The backend's paths of the web view screen (stand-in for server A): the campaign key (wapi/getCampaignKey) that
// the web view sends with each page request and hands to the page; one key per user, made once and kept.
package stubs.backend;

import java.util.HashMap;
import java.util.Map;

final class CoreBPaths {

    private final Backend backend;
    private final Map<Backend.User, String> campaignKeys = new HashMap<>();
    private int nextKey = 1;

    private CoreBPaths(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        CoreBPaths paths = new CoreBPaths(backend);
        backend.route("wapi/getCampaignKey", paths::campaignKey);
    }

    private Backend.Reply campaignKey(Backend.Request request) {
        String token = request.accessToken();
        Backend.User user = token == null ? null : backend.usersByToken.get(token);
        if (user == null) {
            return Backend.Reply.json(200, Backend.result(1));
        }
        String key = campaignKeys.computeIfAbsent(user, u -> String.format("CK%06d", nextKey++));
        Map<String, Object> body = Backend.result(0);
        body.put("campaignKey", key);
        return Backend.Reply.json(200, body);
    }
}
