// The backend stand-in's web pages of the wallet, in their plainest working form (no script needed): the coupon
// code page (campaign/couponcode/), the wallet's top page (campaign/web/wallet/index.html), the Pay, IC and pass pages (campaign/web/pay/paytop.html, pay/regist,
// campaign/web/ic/ictop.html, ic/regist, campaign/web/pass/index.html and index_en.html) and the wallet's pages (wallet/userRegistration,
// wallet/charge, wallet/serial_charge, wallet/changeRegistrationInfo) and the wallet's history page (Pay purchases and charges). Each registers what it is for in the backend's
// data (a card, a pass, a charge, the wallet member), which the wallet paths then answer. The user is the one of the
// accessToken header, of the campaign key (X-CAMPAIGN, "CK" + app id, as wapi/getCampaignKey hands it out) or of the
// page session "s" that every link and form of these pages carries on.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class WalletPages {

    /** Stored coupon codes: the campaign and the ticket each gives, once per user. */
    public final Map<String, String[]> coupons = new LinkedHashMap<>(Map.of("DRINK2024",
            new String[] {"sampling2024", "サンプリングチケット"}));
    /** Stored serial codes of a charge (yen), each usable once. */
    public final Map<String, Integer> serialCharges = new LinkedHashMap<>(Map.of("CHARGE1000", 1000));
    /** The charge amounts the charge page offers (yen). */
    private static final int[] CHARGES = {1000, 3000, 5000};

    private final Backend backend;
    private final Map<String, Backend.User> sessions = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextSerial = 700001;

    private WalletPages(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        WalletPages pages = new WalletPages(backend);
        backend.route("campaign/couponcode/", pages::coupon);
        backend.route("campaign/web/pay/paytop.html", pages::payTop);
        backend.route("pay/regist", pages::payRegist);
        backend.route("campaign/web/ic/ictop.html", pages::icTop);
        backend.route("ic/regist", pages::icRegist);
        backend.route("campaign/web/pass/index.html", pages::pass);
        backend.route("campaign/web/pass/index_en.html", pages::pass);
        backend.route("campaign/web/wallet/index.html", pages::walletTop);
        backend.route("wallet/userRegistration", pages::userRegistration);
        backend.route("wallet/charge", pages::charge);
        backend.route("wallet/serial_charge", pages::serialCharge);
        backend.route("wallet/changeRegistrationInfo", pages::changeRegistrationInfo);
    }

    // ------------------------------------------------------------ coupon

    /**
     * code: a stored code issues its ticket (on the card too) and the page calls the app's command with its serial;
     * an unknown or used code calls it without one (the app shows its error).
     */
    private Backend.Reply coupon(Backend.Request request) {
        Page page = page(request, "クーポンコード");
        if (page == null) {
            return signIn();
        }
        String code = request.param("code", "couponCode");
        if (code == null) {
            page.html.append("<form action=\"").append(url("campaign/couponcode/")).append("\" method=\"get\">")
                    .append(hidden(page)).append("<p>クーポンコード <input type=\"text\" id=\"code\" name=\"code\"></p>")
                    .append("<p><input type=\"submit\" value=\"送信する\"></p></form>")
                    .append("<script>function setCouponCode(c){document.getElementById('code').value=c;"
                            + "document.forms[0].submit();}</script>");
            return page.done();
        }
        String[] coupon = coupons.get(code.trim().toUpperCase(Locale.ROOT));
        String command = "app://getCouponCodeTicket?ticketCount=1";
        if (coupon != null && usedCodes.add(page.user.appId + "/" + code.trim().toUpperCase(Locale.ROOT))) {
            Backend.Ticket ticket = new Backend.Ticket(nextSerial++, coupon[1],
                    new Date(System.currentTimeMillis() + 30L * 86400000L));
            ticket.type = 0;
            ticket.presentable = false;
            WalletPaths.issue(backend, page.user, ticket);
            command += "&ticketSerial=" + ticket.id + "&campaignId=" + coupon[0];
        }
        page.link(command, "チケットを受け取る");
        page.html.append("<script>location.href='").append(command).append("';</script>");
        return page.done();
    }

    // ------------------------------------------------------------ Pay, IC, pass

    private Backend.Reply payTop(Backend.Request request) {
        Page page = page(request, "Coke ON Pay");
        if (page == null) {
            return signIn();
        }
        for (Map<String, Object> card : page.user.wallet.payCards) {
            Object info = card.get("cardInfo");
            page.html.append("<p>").append(info instanceof Map ? ((Map<?, ?>) info).get("cardIssurName") : "")
                    .append(" 登録済み</p>");
        }
        page.link(url("pay/regist") + "?serviceType=1&s=" + page.session, "クレジットカードを登録する");
        page.link("app://walletHistory", "ご利用履歴");
        return page.done();
    }

    /** Registers a credit card (serviceType 1) as the Pay card in use. */
    private Backend.Reply payRegist(Backend.Request request) {
        Page page = page(request, "カード登録");
        if (page == null) {
            return signIn();
        }
        if (page.user.wallet.payCards.isEmpty()) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("cardBrandImageUrl", url("static/images/pay/1.png"));
            info.put("cardIssurName", "クレジットカード");
            info.put("cardType", VendingPaths.CARD_CREDIT);
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("cardInfo", info);
            card.put("deviceInfo", new LinkedHashMap<>(Map.of("currentPayMethod", 1, "isAuthenticated", 1)));
            card.put("registCard", 1);
            card.put("serviceType", 1);
            page.user.wallet.payCards.add(card);
        }
        page.html.append("<p>クレジットカードを登録しました</p>");
        return page.done();
    }

    private Backend.Reply icTop(Backend.Request request) {
        Page page = page(request, "交通系IC");
        if (page == null) {
            return signIn();
        }
        for (Map<String, Object> card : page.user.wallet.icCards) {
            page.html.append("<p>").append(card.get("cardBrandName")).append(" ").append(card.get("maskedIdi"))
                    .append(" 登録済み</p>");
        }
        page.link(url("ic/regist") + "?s=" + page.session, "交通系ICカードを登録する");
        return page.done();
    }

    /** Registers a transit IC card held to the phone (its number masked but the last four digits). */
    private Backend.Reply icRegist(Backend.Request request) {
        Page page = page(request, "交通系ICカード登録");
        if (page == null) {
            return signIn();
        }
        String idi = String.format(Locale.ROOT, "%016d", Math.abs(random.nextLong()) % 10000000000000000L);
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("cardBrandCode", "01");
        card.put("cardId", String.valueOf(page.user.wallet.icCards.size() + 1));
        card.put("cardImageUrl", url("static/images/ic/01.png"));
        card.put("cardType", 1);
        card.put("maskedIdi", "************" + idi.substring(12));
        card.put("cardBrandName", "交通系IC");
        card.put("registeredDatetime", now());
        page.user.wallet.icCards.add(card);
        page.html.append("<p>交通系ICカードを登録しました</p>");
        return page.done();
    }

    /** plan=1: contracts the pass (one exchange a day, thirty a month). */
    private Backend.Reply pass(Backend.Request request) {
        Page page = page(request, "Coke ON Pass");
        if (page == null) {
            return signIn();
        }
        WalletPaths.Wallet wallet = page.user.wallet;
        if ("1".equals(request.param("plan")) && wallet.passContractStatus == 0) {
            wallet.passContractStatus = 3;
            wallet.passPlanName = "ベーシックプラン";
            wallet.passDayExchangeable = 1;
            wallet.passMonthExchangeable = 30;
        }
        if (wallet.passContractStatus != 0) {
            page.html.append("<p>").append(wallet.passPlanName).append(" 契約中</p>");
        } else {
            page.link(url("campaign/web/pass/index.html") + "?plan=1&s=" + page.session, "ベーシックプランを申し込む");
        }
        return page.done();
    }

    // ------------------------------------------------------------ wallet

    /**
     * The wallet's top page: a user not signed in is asked to sign in first (app://login), a signed-in one to
     * register (app://walletLogin); a member sees the balance and the app's commands for a charge, a serial code
     * charge, the member's settings and the wallet's history.
     */
    private Backend.Reply walletTop(Backend.Request request) {
        Page page = page(request, "ウォレット");
        if (page == null) {
            return signIn();
        }
        if (page.user.thirdParties.isEmpty()) {
            page.html.append("<p>ウォレットのご利用にはログインが必要です</p>");
            page.link("app://login", "ログインする");
        } else if (page.user.walletUserStatus != 3) {
            page.link("app://walletLogin", "会員登録する");
        } else {
            page.html.append("<p>残高 ").append(page.user.balance).append("円</p>");
            page.link("app://walletCharge", "チャージする");
            page.link("app://serialcodeCharge", "シリアルコードでチャージする");
            page.link("app://walletSetting", "登録情報の変更");
            page.link("app://walletHistory", "ウォレットの利用履歴");
        }
        return page.done();
    }

    /** register=1: the user becomes a wallet member (status 3); name: the member's name. */
    private Backend.Reply userRegistration(Backend.Request request) {
        Page page = page(request, "Coke ON Wallet 会員登録");
        if (page == null) {
            return signIn();
        }
        if ("1".equals(request.param("register"))) {
            page.user.walletUserStatus = 3;
            page.user.wallet.memberName = request.param("name");
        }
        if (page.user.walletUserStatus == 3) {
            page.html.append("<p>会員登録が完了しました</p>");
            page.link(url("wallet/charge") + "?s=" + page.session, "チャージする");
        } else {
            page.html.append("<form action=\"").append(url("wallet/userRegistration")).append("\" method=\"get\">")
                    .append(hidden(page)).append("<input type=\"hidden\" name=\"register\" value=\"1\">")
                    .append("<p>お名前 <input type=\"text\" name=\"name\"></p>")
                    .append("<p><input type=\"submit\" value=\"登録する\"></p></form>");
        }
        return page.done();
    }

    /** amount: charges the wallet of a member by one of the offered amounts. */
    private Backend.Reply charge(Backend.Request request) {
        Page page = page(request, "チャージ");
        if (page == null) {
            return signIn();
        }
        if (page.user.walletUserStatus != 3) {
            page.link(url("wallet/userRegistration") + "?s=" + page.session, "会員登録する");
            return page.done();
        }
        String amount = request.param("amount");
        for (int each : CHARGES) {
            if (String.valueOf(each).equals(amount)) {
                WalletPaths.charged(page.user, each, "チャージ");
                page.html.append("<p>").append(each).append("円チャージしました</p>");
            }
        }
        page.html.append("<p>残高 ").append(page.user.balance).append("円</p>");
        for (int each : CHARGES) {
            page.link(url("wallet/charge") + "?amount=" + each + "&s=" + page.session, each + "円チャージする");
        }
        return page.done();
    }

    /** serialCode: a stored serial code charges its amount once. */
    private Backend.Reply serialCharge(Backend.Request request) {
        Page page = page(request, "シリアルコードでチャージ");
        if (page == null) {
            return signIn();
        }
        String code = request.param("serialCode");
        if (code != null) {
            Integer amount = serialCharges.get(code.trim().toUpperCase(Locale.ROOT));
            if (page.user.walletUserStatus == 3 && amount != null && usedCodes.add(code.trim().toUpperCase(Locale.ROOT))) {
                WalletPaths.charged(page.user, amount, "シリアルコードでチャージ");
                page.html.append("<p>").append(amount).append("円チャージしました</p>");
            } else {
                page.html.append("<p>このシリアルコードは使えません</p>");
            }
        }
        page.html.append("<form action=\"").append(url("wallet/serial_charge")).append("\" method=\"get\">")
                .append(hidden(page)).append("<p>シリアルコード <input type=\"text\" name=\"serialCode\"></p>")
                .append("<p><input type=\"submit\" value=\"チャージする\"></p></form>");
        return page.done();
    }

    /** name: the member's new name. */
    private Backend.Reply changeRegistrationInfo(Backend.Request request) {
        Page page = page(request, "登録情報の変更");
        if (page == null) {
            return signIn();
        }
        if (request.param("name") != null) {
            page.user.wallet.memberName = request.param("name");
            page.html.append("<p>変更しました</p>");
        }
        page.html.append("<p>お名前 ").append(escape(page.user.wallet.memberName)).append("</p>")
                .append("<form action=\"").append(url("wallet/changeRegistrationInfo")).append("\" method=\"get\">")
                .append(hidden(page)).append("<p>新しいお名前 <input type=\"text\" name=\"name\"></p>")
                .append("<p><input type=\"submit\" value=\"変更する\"></p></form>");
        return page.done();
    }

    /** The wallet's history page (wallet/usageHistory in a web view): each Pay purchase and each charge, newest first. */
    static Backend.Reply payHistory(Backend.User user) {
        Page page = new Page(user, "", "ご利用履歴");
        if (user.wallet.payHistory.isEmpty() && user.wallet.charges.isEmpty()) {
            page.html.append("<p>ご利用履歴はありません</p>");
        }
        List<String[]> rows = new ArrayList<>();
        for (Map<String, Object> each : user.wallet.payHistory) {
            rows.add(new String[] {String.valueOf(each.get("purchaseDatetime")), String.valueOf(each.get("productName")),
                    String.valueOf(each.get("price"))});
        }
        for (Map<String, Object> each : user.wallet.charges) {
            rows.add(new String[] {String.valueOf(each.get("chargeDatetime")), String.valueOf(each.get("chargeText")),
                    String.valueOf(each.get("price"))});
        }
        rows.sort((a, b) -> b[0].compareTo(a[0]));
        for (String[] each : rows) {
            page.html.append("<p>").append(each[0]).append(" ")
                    .append(escape(each[1])).append(" ").append(each[2])
                    .append("円</p>");
        }
        return page.done();
    }

    // ------------------------------------------------------------ helpers

    /** A page under way for the request's user, or null when no user is known. */
    private Page page(Backend.Request request, String title) {
        Backend.User user = null;
        String token = request.accessToken();
        if (token != null) {
            user = backend.usersByToken.get(token);
        }
        String campaign = request.headers.get("x-campaign");
        if (user == null && campaign != null && campaign.startsWith("CK")) {
            user = backend.usersByAppId.get(campaign.substring(2));
        }
        String session = request.param("s");
        if (user == null && session != null) {
            user = sessions.get(session);
        }
        if (user == null) {
            return null;
        }
        if (session == null || sessions.get(session) != user) {
            byte[] bytes = new byte[12];
            random.nextBytes(bytes);
            session = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            sessions.put(session, user);
        }
        return new Page(user, session, title);
    }

    private static final class Page {
        final Backend.User user;
        final String session;
        final StringBuilder html = new StringBuilder();

        Page(Backend.User user, String session, String title) {
            this.user = user;
            this.session = session;
            html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(title)
                    .append("</title></head><body><h1>").append(title).append("</h1>");
        }

        void link(String href, String text) {
            html.append("<p><a href=\"").append(href).append("\">").append(text).append("</a></p>");
        }

        Backend.Reply done() {
            html.append("</body></html>");
            return new Backend.Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Backend.Reply signIn() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + "<p><a href=\"app://login\">ログインしてください</a></p></body></html>";
        return new Backend.Reply(401, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String hidden(Page page) {
        return "<input type=\"hidden\" name=\"s\" value=\"" + page.session + "\">";
    }

    private String url(String path) {
        return backend.getBaseUrl() + path;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return WalletPaths.dateTime(new Date());
    }
}
