// The backend's paths of the device change (stand-in for server A): wapi/revertUserInfo takes a user's app id
// and PIN from another device and hands this device that user's account (fresh tokens; the old device's token
// stops working); a wrong app id or PIN is a field error (result 2).
package stubs.backend;

import java.util.Map;

final class AccountPaths {

    private final Backend backend;

    private AccountPaths(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        AccountPaths paths = new AccountPaths(backend);
        backend.route("wapi/revertUserInfo", paths::revertUserInfo);
    }

    private Backend.Reply revertUserInfo(Backend.Request request) {
        Backend.User user = backend.usersByAppId.get(String.valueOf(request.param("appId")));
        if (user == null || !user.pinCode.equals(request.param("pinCode"))) {
            return Backend.Reply.json(200, Backend.result(2));
        }
        backend.issueAccessToken(user);
        Map<String, Object> body = backend.credentials(user, Backend.result(0));
        body.put("snsType", user.thirdParties.isEmpty() ? "" : String.valueOf(user.thirdParties.keySet().iterator().next()));
        if (user.birthday != null) {
            body.put("birthday", user.birthday);
        }
        return Backend.Reply.json(200, body);
    }
}
