// The backend's paths of the account and settings screens (stand-in for server A): the notification switches of
// the app settings (appSetting, read and changed per user), linking and unlinking an outside account
// (user/third_party, user/third_party/unlink), deleting the account after signing in again with the linked
// account (user/withdraw/entry), the PIN and machine connection id change (wapi/updateUserInfo), letting go of
// the outside account (user/logout) and moving a former account's link to another (user/reassociated).
// It also sets the app versions of the version check from the Java system properties backend.minimumAppVersion
// and backend.latestAppVersion (the start command's -D settings).
package stubs.backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class StartPaths {

    /** Notification kinds of appSetting's "type": news, machines nearby, steps. */
    private static final int NEWS = 1;
    private static final int MACHINES = 2;
    private static final int STEPS = 3;

    private final Backend backend;
    /** Per user: each notification kind, 1 on and 0 off (news and machines start on, steps off). */
    private final Map<Backend.User, Map<Integer, Integer>> switches = new HashMap<>();

    private StartPaths(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        // The versions the version check (wapi/checkAppVersion) answers from: an app below the lowest is told to
        // update (forced), one below the latest that it may (optional); the settings raise them.
        backend.minimumAppVersion = System.getProperty("backend.minimumAppVersion", backend.minimumAppVersion);
        backend.latestAppVersion = System.getProperty("backend.latestAppVersion", backend.latestAppVersion);
        StartPaths paths = new StartPaths(backend);
        backend.route("appSetting", paths::appSetting);
        backend.route("user/third_party", paths::link);
        backend.route("user/third_party/unlink", paths::unlink);
        backend.route("user/withdraw/entry", paths::withdraw);
        backend.route("wapi/updateUserInfo", paths::updateUserInfo);
        backend.route("user/logout", paths::logout);
        backend.route("user/reassociated", paths::reassociated);
    }

    private Backend.User user(Backend.Request request) {
        String token = request.accessToken();
        return token == null ? null : backend.usersByToken.get(token);
    }

    private static Backend.Reply unauthorized() {
        return Backend.Reply.json(401, Backend.result(1));
    }

    private static Backend.Reply ok(Map<String, Object> body) {
        return Backend.Reply.json(200, body);
    }

    private Map<Integer, Integer> switchesOf(Backend.User user) {
        return switches.computeIfAbsent(user, u -> {
            Map<Integer, Integer> map = new HashMap<>();
            map.put(NEWS, 1);
            map.put(MACHINES, 1);
            map.put(STEPS, 0);
            return map;
        });
    }

    /** GET: the switches ("notification") and whether the user takes part in walking ("walk"); POST: type, changeValue. */
    private Backend.Reply appSetting(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Map<Integer, Integer> values = switchesOf(user);
        if ("POST".equals(request.method)) {
            String type = request.param("type");
            String value = request.param("changeValue");
            if (type == null || value == null) {
                return Backend.Reply.json(400, Backend.result(1));
            }
            values.put(Integer.parseInt(type), Integer.parseInt(value) == 0 ? 0 : 1);
            return ok(Backend.result(0));
        }
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("isPermitNews", values.get(NEWS));
        notification.put("isPermitVM", values.get(MACHINES));
        notification.put("isPermitWalk", values.get(STEPS));
        Map<String, Object> walk = new LinkedHashMap<>();
        walk.put("isJoined", WalkPaths.walkJoined(backend, user) ? 1 : 0);
        Map<String, Object> body = Backend.result(0);
        body.put("notification", notification);
        body.put("walk", walk);
        return ok(body);
    }

    /** The outside account the request names: LINE (2) by its token, the others by their id. */
    private static String accountOf(Backend.Request request) {
        return request.param("thirdPartyId", "thirdPartyToken");
    }

    /** Links the account to the user; result 1 when another user holds it already. */
    private Backend.Reply link(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        String type = request.param("thirdPartyType");
        String account = accountOf(request);
        if (type == null || account == null) {
            return Backend.Reply.json(400, Backend.result(1));
        }
        int thirdPartyType = Integer.parseInt(type);
        for (Backend.User each : backend.usersByAppId.values()) {
            if (each != user && account.equals(each.thirdParties.get(thirdPartyType))) {
                return ok(Backend.result(1));
            }
        }
        String released = request.param("releasedThirdPartyId");
        if (released != null) {
            user.thirdParties.values().remove(released);
        }
        user.thirdParties.put(thirdPartyType, account);
        return ok(Backend.result(0));
    }

    private Backend.Reply unlink(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        String type = request.param("thirdPartyType");
        if (type == null) {
            user.thirdParties.clear();
        } else {
            user.thirdParties.remove(Integer.parseInt(type));
        }
        return ok(Backend.result(0));
    }

    /**
     * Deletes the user when the account it signed in with again is the one linked (type 1, the plain delete
     * button, needs none); result 1 when it is not.
     */
    private Backend.Reply withdraw(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        String type = request.param("thirdPartyType");
        int thirdPartyType = type == null ? 1 : Integer.parseInt(type);
        if (thirdPartyType != 1) {
            String account = accountOf(request);
            if (account == null || !account.equals(user.thirdParties.get(thirdPartyType))) {
                return ok(Backend.result(1));
            }
        }
        backend.usersByAppId.remove(user.appId);
        backend.usersByToken.remove(user.accessToken);
        switches.remove(user);
        return ok(Backend.result(0));
    }

    /** A new PIN (pinCode) or machine connection id (vmConnectionId); answers both as they now are. */
    private Backend.Reply updateUserInfo(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        String pinCode = request.param("pinCode");
        String vmConnectionId = request.param("vmConnectionId");
        if (pinCode == null && vmConnectionId == null) {
            return Backend.Reply.json(400, Backend.result(1));
        }
        if (pinCode != null) {
            user.pinCode = pinCode;
        }
        if (vmConnectionId != null) {
            user.vmConnectionId = vmConnectionId;
        }
        Map<String, Object> body = Backend.result(0);
        body.put("pinCode", user.pinCode);
        body.put("vmConnectionId", user.vmConnectionId);
        return ok(body);
    }

    private Backend.Reply logout(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        user.thirdParties.clear();
        return ok(Backend.result(0));
    }

    /**
     * Moves the link of the released account (releasedSnsType/Id) to the associated one; result 2 when no user
     * holds the released account (nothing to move), 0 when moved.
     */
    private Backend.Reply reassociated(Backend.Request request) {
        String releasedType = request.param("releasedSnsType");
        String releasedId = request.param("releasedSnsId");
        String associatedType = request.param("associatedSnsType");
        String associatedId = request.param("associatedSnsId");
        if (releasedType == null || releasedId == null || associatedType == null || associatedId == null) {
            return Backend.Reply.json(400, Backend.result(1));
        }
        for (Backend.User each : backend.usersByAppId.values()) {
            if (releasedId.equals(each.thirdParties.get(Integer.parseInt(releasedType)))) {
                each.thirdParties.remove(Integer.parseInt(releasedType));
                each.thirdParties.put(Integer.parseInt(associatedType), associatedId);
                return ok(Backend.result(0));
            }
        }
        return ok(Backend.result(2));
    }
}
