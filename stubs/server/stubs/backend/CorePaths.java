// The backend's paths of the app's core screens (stand-in for servers A and H): the user's own invitation
// code (invitationCode, made once per user and kept) for the invite friends screen, and the machine parameter
// file (fast mode conditions per maker, loading timeouts) that the app loads at launch.
package stubs.backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CorePaths {

    private final Backend backend;
    private final Map<Backend.User, String> invitationCodes = new HashMap<>();
    private int nextCode = 1;

    private CorePaths(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        CorePaths paths = new CorePaths(backend);
        backend.route("invitationCode", paths::invitationCode);
        Map<String, Object> vmParams = vmParams();
        backend.route("static/contents.app.vendor.example/data/vm_params.json", request -> Backend.Reply.json(200, vmParams));
    }

    private Backend.Reply invitationCode(Backend.Request request) {
        String token = request.accessToken();
        Backend.User user = token == null ? null : backend.usersByToken.get(token);
        if (user == null) {
            return Backend.Reply.json(401, Backend.result(1));
        }
        String code = invitationCodes.computeIfAbsent(user, u -> String.format("INV%05d", nextCode++));
        Map<String, Object> body = Backend.result(0);
        body.put("invitationCode", code);
        return Backend.Reply.json(200, body);
    }

    /** The file kept on the content host: one maker with its own rules, and "Z" for every maker not listed. */
    private static Map<String, Object> vmParams() {
        Map<String, Object> maker = new LinkedHashMap<>();
        maker.put("makerCode", "1");
        maker.put("makerName", "maker 1");
        maker.put("moneyBrandListCount", 0);
        maker.put("firmwareVer", List.of("12AB0405"));
        maker.put("yearVerLowerLimit", 20);
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("makerCode", "Z");
        other.put("makerName", "other");
        other.put("moneyBrandListCount", 2);
        Map<String, Object> fastmode = new LinkedHashMap<>();
        fastmode.put("charge", 0);
        fastmode.put("maker", List.of(maker, other));
        Map<String, Object> timeout = new LinkedHashMap<>();
        timeout.put("payLoading", 30);
        timeout.put("purchaseCompLoading", 60);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("fastmodeParams", fastmode);
        body.put("timeoutSec", timeout);
        return body;
    }
}
