// The backend's paths of the device change (stand-in for server A): wapi/revertUserInfo takes a user's app id
// and PIN from another device and hands this device that user's account (fresh tokens; the old device's token
// stops working); a wrong app id or PIN is a field error (result 2). wapi/getPurchaseHist pages the user's
// purchases (VendingPaths), newest first: a page starts below sinceId (0: from the newest) and answers the
// sinceId of the next page, "null" when no purchase is left; wapi/getTicketHist answers the tickets used, of
// which the stand-in keeps none. The backend's data holds the user of another phone (OTHER_APP_ID, OTHER_PIN,
// named OTHER_NAME), whom a restore from the start moves to this device; she walks with a daily goal of 8,000 and
// her old phone uploaded 6,500 steps yesterday (WalkPaths). A returning buyer (BUYER_APP_ID, BUYER_PIN, named
// BUYER_NAME) has 14 stamps on her card: her next purchase fills it and earns a drink ticket. Both are stored as
// returning users: their restore shows no sign-up bonus nor welcome notice. A member from before the account move
// still holds the old (Janrain, type 1) link OLD_LINK_ID, which a migration (user/reassociated) moves to a new id.
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AccountPaths {

    /** The other phone's user: its app id, PIN and nickname. */
    public static final String OTHER_APP_ID = "2468013579135";
    public static final String OTHER_PIN = "80241357";
    public static final String OTHER_NAME = "ミドリ";
    public static final String BUYER_APP_ID = "1357924680246";
    public static final String BUYER_PIN = "13572468";
    public static final String BUYER_NAME = "ツバサ";
    public static final String OLD_LINK_ID = "JANRAIN0001";

    private final Backend backend;

    private AccountPaths(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        Backend.User other = storedUser(backend, "other-phone-device-token", OTHER_APP_ID, OTHER_PIN, OTHER_NAME);
        WalkPaths.walkedYesterday(backend, other, 8000, 6500);
        Backend.User buyer = storedUser(backend, "buyer-phone-device-token", BUYER_APP_ID, BUYER_PIN, BUYER_NAME);
        backend.grantBonusStamps(buyer, "これまでのスタンプ", Backend.STAMPS_PER_CARD - 2);
        buyer.pendingBonusDialogs.clear();
        storedUser(backend, "old-member-device-token", "9753108642975", "97531086", "ケンジ").thirdParties.put(1, OLD_LINK_ID);
        AccountPaths paths = new AccountPaths(backend);
        backend.route("wapi/revertUserInfo", paths::revertUserInfo);
        backend.route("wapi/getPurchaseHist", paths::purchaseHistory);
        backend.route("wapi/getTicketHist", paths::ticketHistory);
    }

    /** A returning user of another phone kept in the backend's data under its own App ID, PIN and nickname. */
    private static Backend.User storedUser(Backend backend, String deviceToken, String appId, String pin, String name) {
        Backend.User user = backend.newUser(deviceToken);
        user.pendingBonusDialogs.clear();
        user.personalNotices.clear();
        backend.usersByAppId.remove(user.appId);
        user.appId = appId;
        user.pinCode = pin;
        user.nickname = name;
        backend.usersByAppId.put(user.appId, user);
        return user;
    }

    private Backend.User user(Backend.Request request) {
        String token = request.accessToken();
        return token == null ? null : backend.usersByToken.get(token);
    }

    private Backend.Reply purchaseHistory(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return Backend.Reply.json(401, Backend.result(1));
        }
        String since = request.param("sinceId");
        String size = request.param("count");
        long sinceId = since == null ? 0 : Long.parseLong(since);
        int count = size == null ? 20 : Integer.parseInt(size);
        VendingPaths vending = VendingPaths.of(backend);
        List<VendingPaths.Purchase> purchases = new ArrayList<>(vending.purchasesOf(user));
        java.util.Collections.reverse(purchases);
        List<Object> page = new ArrayList<>();
        long last = 0;
        for (VendingPaths.Purchase each : purchases) {
            if ((sinceId == 0 || each.id < sinceId) && page.size() < count) {
                VendingPaths.ProductEntry entry = vending.catalog.get(each.productCode);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("purchaseDatetime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(each.date));
                item.put("productName", each.productName);
                item.put("productVolume", entry == null ? "" : entry.volume);
                page.add(item);
                last = each.id;
            }
        }
        Map<String, Object> body = Backend.result(0);
        body.put("purchaseHists", page);
        body.put("sinceId", page.isEmpty() ? "null" : String.valueOf(last));
        return Backend.Reply.json(200, body);
    }

    private Backend.Reply ticketHistory(Backend.Request request) {
        if (user(request) == null) {
            return Backend.Reply.json(401, Backend.result(1));
        }
        Map<String, Object> body = Backend.result(0);
        body.put("ticketHists", new ArrayList<>());
        body.put("sinceId", "null");
        return Backend.Reply.json(200, body);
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
