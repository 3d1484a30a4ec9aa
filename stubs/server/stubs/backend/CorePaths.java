// The backend's paths of the app's core screens (stand-in for servers A and H): the user's own invitation
// code (invitationCode, made once per user and kept) for the invite friends screen, the bonus for a friend's
// stored code (invitationBonus), and the machine parameter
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
        backend.route("invitationBonus", paths::invitationBonus);
        // a friend who has handed out an invite code (INV00001)
        paths.invitationCodes.put(backend.newUser("friend"), String.format("INV%05d", paths.nextCode++));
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

    /**
     * A friend's invite code given by a new user: a stored code of another user grants the invitee's bonus
     * stamp (result 0), any other code is refused (result 1).
     */
    private Backend.Reply invitationBonus(Backend.Request request) {
        String token = request.accessToken();
        Backend.User user = token == null ? null : backend.usersByToken.get(token);
        if (user == null) {
            return Backend.Reply.json(401, Backend.result(1));
        }
        String code = request.param("invitationCode");
        for (Map.Entry<Backend.User, String> each : invitationCodes.entrySet()) {
            if (each.getValue().equals(code) && each.getKey() != user) {
                user.invitationStampCount++;
                backend.grantBonusStamps(user, "友だち紹介ボーナス", 1);
                return Backend.Reply.json(200, Backend.result(0));
            }
        }
        return Backend.Reply.json(200, Backend.result(1));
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
