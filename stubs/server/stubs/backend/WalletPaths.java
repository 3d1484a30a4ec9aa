// The backend stand-in's wallet paths (server A): wallet balance, Pay cards and multi-payment settings, IC cards,
// the pass contract, drink ticket details, usage and Pay history, and the ticket present matching between two
// users nearby. Answers are computed from each user's balance and tickets and from the wallet data kept here.
// A stored friend ("ハナコ", friend()) stands near the start command's place: it waits to receive a ticket and
// sends one of its own to a user waiting nearby, through the same present paths (sendLocation, selectReceipt, send).
// Tickets issued here also go on the user's card when the card server stand-in runs (Backend.cardServer).
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

public final class WalletPaths {

    /** A user's wallet beyond balance and tickets; tests and the paths fill it. */
    public static final class Wallet {
        /** Bonus part of the balance (the rest is prepaid). */
        public int bonusBalance;
        /** Registered Pay cards: cardInfo {cardBrandImageUrl, cardIssurName, cardType}, deviceInfo, registCard, serviceType. */
        public final List<Map<String, Object>> payCards = new ArrayList<>();
        /** 1: multi-payment preferred. */
        public int priorityUse;
        /** IC cards: cardBrandCode, cardId, cardImageUrl, cardType, maskedIdi, cardBrandName, registeredDatetime. */
        public final List<Map<String, Object>> icCards = new ArrayList<>();
        /** 0 no contract, 2 updating, 3 contracted. */
        public int passContractStatus;
        public String passPlanName;
        public int passDayExchangeable;
        public int passMonthExchangeable;
        /** Pay purchases, newest last: purchaseDatetime, price, cardBrandImageUrl, productName. */
        public final List<Map<String, Object>> payHistory = new ArrayList<>();
        /** The wallet member's name (wallet/userRegistration, wallet/changeRegistrationInfo). */
        public String memberName;
        /** Usage history entries, newest last: historyType (1 purchase, 2 ticket, 3 campaign), created, usageText. */
        public final List<Map<String, Object>> usageHistory = new ArrayList<>();
        /** Charges to the balance, newest last: chargeDatetime, price, chargeText (the wallet's history page lists them). */
        public final List<Map<String, Object>> charges = new ArrayList<>();
    }

    /** A receiver waiting nearby for a ticket, and what the sender has done so far. */
    private static final class Offer {
        final String oneTimeToken;
        final Backend.User receiver;
        final double lat;
        final double lng;
        Backend.User sender;
        Backend.Ticket ticket;
        String messageImageUrl;
        boolean received;

        Offer(String oneTimeToken, Backend.User receiver, double lat, double lng) {
            this.oneTimeToken = oneTimeToken;
            this.receiver = receiver;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** Receivers within this distance of the sender are offered. */
    private static final double NEARBY_METRES = 1000;
    /** A user takes at most this many tickets a day from friends. */
    private static final int RECEIVE_LIMIT = 5;
    /** The drink a ticket on the card is for (the catalog's first product, its Pay price). */
    private static final long TICKET_PRODUCT = 10000000000001L;
    private static final int TICKET_PRICE = 130;
    /** The serial of the pass's ticket on the user's card. */
    private static final long PASS_SERIAL = 100;
    /** The stored friend and where it stands (a hundred metres from the README's start.location, 35.68,139.76). */
    public static final String FRIEND_NICKNAME = "ハナコ";
    public static final String FRIEND_LATLNG = "35.6805,139.7605";

    private final Backend backend;
    private final List<Offer> offers = new ArrayList<>();
    private long nextToken = 1;
    /** The messages a present may carry, by id (1..): their pictures under static/. */
    public final List<String> presentMessages = new ArrayList<>(List.of("present/message1.png",
            "present/message2.png", "present/message3.png"));
    private final Backend.User friend;

    private WalletPaths(Backend backend) {
        this.backend = backend;
        friend = backend.newUser("friend-device");
        friend.nickname = FRIEND_NICKNAME;
        for (long serial = 801; serial <= 802; serial++) {
            giveTicket(friend, serial, "ドリンクチケット", new Date(System.currentTimeMillis() + 60L * 86400000L));
        }
    }

    public static void install(Backend backend) {
        WalletPaths paths = new WalletPaths(backend);
        backend.route("wallet/balanceInquiry", paths::balanceInquiry);
        backend.route("pay/card", paths::payCards);
        backend.route("pay/multi_payment/settings", paths::multiPaymentSettings);
        backend.route("ic/cardList", paths::icCards);
        backend.route("pass/contract", paths::passContract);
        backend.route("pass/tickets/valid_exchange", paths::validExchange);
        backend.route("wapi/getUserTicket", paths::userTickets);
        backend.route("usageHist", paths::usageHistory);
        backend.route("wallet/usageHistory", paths::payHistory);
        backend.route("wapi/ticketPresent/sendLocation", paths::sendLocation);
        backend.route("wapi/ticketPresent/checkMatching", paths::checkMatching);
        backend.route("wapi/ticketPresent/checkReceipt", paths::checkReceipt);
        backend.route("wapi/ticketPresent/getReceiptList", paths::receiptList);
        backend.route("wapi/ticketPresent/selectReceipt", paths::selectReceipt);
        backend.route("wapi/ticketPresent/getMessage", paths::messages);
        backend.route("wapi/ticketPresent/send", paths::send);
        backend.route("wapi/ticketPresent/cancel", paths::cancel);
        WalletPages.install(backend);
        paths.as(paths.friend, "wapi/ticketPresent/sendLocation", "latlng", FRIEND_LATLNG);
    }

    /** The stored friend of this backend. */
    public static Backend.User friend(Backend backend) {
        for (Backend.User user : backend.usersByAppId.values()) {
            if ("friend-device".equals(user.deviceToken) && FRIEND_NICKNAME.equals(user.nickname)) {
                return user;
            }
        }
        return null;
    }

    /** Issues a ticket to the user: in the backend and, when the card server stand-in runs, on the user's card. */
    static Backend.Ticket issue(Backend backend, Backend.User user, Backend.Ticket ticket) {
        user.tickets.add(ticket);
        if (backend.cardServer != null) {
            backend.cardServer.addTicket(card(user), ticket.id, TICKET_PRODUCT, 0, TICKET_PRICE);
        }
        return ticket;
    }

    /** A vended purchase: a usage history entry with its price, and for Pay a Pay history entry. */
    static void purchased(Backend.User user, VendingPaths.Purchase purchase) {
        Map<String, Object> entry = history(user, 1, purchase.productName + "を購入");
        entry.put("price", purchase.price);
        if ("PAY".equals(purchase.paymentType)) {
            Map<String, Object> pay = new LinkedHashMap<>();
            pay.put("purchaseDatetime", dateTime(purchase.date));
            pay.put("price", purchase.price);
            Object info = user.wallet.payCards.isEmpty() ? null : user.wallet.payCards.get(0).get("cardInfo");
            Object brand = info instanceof Map ? ((Map<?, ?>) info).get("cardBrandImageUrl") : null;
            pay.put("cardBrandImageUrl", brand == null ? "" : brand);
            pay.put("productName", purchase.productName);
            user.wallet.payHistory.add(pay);
        }
    }

    /** A charge of the wallet: the balance grows by the price and the wallet's history page lists it. */
    static void charged(Backend.User user, int price, String text) {
        user.balance += price;
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("chargeDatetime", dateTime(new Date()));
        charge.put("price", price);
        charge.put("chargeText", text);
        user.wallet.charges.add(charge);
    }

    static byte[] card(Backend.User user) {
        return user.hardwareNo.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** A request of another phone (the stored friend's) to one of these paths. */
    private void as(Backend.User who, String path, String... params) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("accesstoken", who.accessToken);
        backend.handle(new Backend.Request("POST", path, map, headers));
    }

    /** Gives the user a ticket whose id is the serial of a digital ticket on its card (the card server's). */
    public static Backend.Ticket giveTicket(Backend.User user, long serial, String name, Date expiry) {
        Backend.Ticket ticket = new Backend.Ticket(serial, name, expiry);
        user.tickets.add(ticket);
        return ticket;
    }

    // ------------------------------------------------------------ wallet

    /** 0 with the balance for a registered wallet user; 2 (no wallet) otherwise. */
    private Backend.Reply balanceInquiry(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        if (user.walletUserStatus == 0) {
            return ok(Backend.result(2));
        }
        Map<String, Object> body = Backend.result(0);
        body.put("valueTotal", user.balance);
        body.put("prepaidValue", money(user.balance - user.wallet.bonusBalance));
        body.put("bonusValue", money(user.wallet.bonusBalance));
        return ok(body);
    }

    private static Map<String, Object> money(int total) {
        Map<String, Object> money = new LinkedHashMap<>();
        money.put("balanceTotal", total);
        money.put("balanceExpiresAt", new ArrayList<>());
        return money;
    }

    /** status 0: no card registered. */
    private Backend.Reply payCards(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Map<String, Object> body = Backend.result(0);
        body.put("status", user.wallet.payCards.isEmpty() ? 0 : 1);
        body.put("havePurchased", user.wallet.payHistory.isEmpty() ? 0 : 1);
        body.put("cardList", user.wallet.payCards);
        return ok(body);
    }

    private Backend.Reply multiPaymentSettings(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Map<String, Object> body = Backend.result(0);
        body.put("priorityUse", user.wallet.priorityUse);
        body.put("multiPaymentCardBrandImageUrl", user.wallet.priorityUse == 1 ? image("pay/multi_brand.png") : "");
        body.put("unsupportedCardList", new ArrayList<>());
        return ok(body);
    }

    private Backend.Reply icCards(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Map<String, Object> body = Backend.result(0);
        body.put("list", user.wallet.icCards);
        return ok(body);
    }

    private Backend.Reply passContract(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Wallet wallet = user.wallet;
        Map<String, Object> body = Backend.result(0);
        body.put("contractStatus", wallet.passContractStatus);
        if (wallet.passContractStatus != 0) {
            body.put("planName", wallet.passPlanName);
            body.put("dayExchangeableCount", wallet.passDayExchangeable);
            body.put("monthExchangeableCount", wallet.passMonthExchangeable);
            body.put("availableDeviceFlg", 1);
        }
        return ok(body);
    }

    /** The pass authorization: contract status 3 (authorized) while contracted, with today's exchangeable count. */
    private Backend.Reply validExchange(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Wallet wallet = user.wallet;
        Map<String, Object> body = Backend.result(0);
        body.put("contractStatus", wallet.passContractStatus == 3 ? 3 : wallet.passContractStatus == 2 ? 2 : 0);
        body.put("availableDeviceFlg", 1);
        body.put("exchangeableCount", wallet.passDayExchangeable);
        if (wallet.passContractStatus == 3 && wallet.passDayExchangeable > 0 && backend.cardServer != null) {
            // the pass's ticket of the day on the user's card, for the machine to take on an exchange
            backend.cardServer.removeTicket(card(user), PASS_SERIAL);
            backend.cardServer.addPassTicket(card(user), PASS_SERIAL, 1, TICKET_PRODUCT, TICKET_PRICE);
        }
        return ok(body);
    }

    // ------------------------------------------------------------ tickets and history

    /** The user's tickets whose ids are among the "#"-joined ticketSerials, described. */
    private Backend.Reply userTickets(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Set<String> serials = new HashSet<>();
        String joined = request.param("ticketSerials");
        if (joined != null) {
            serials.addAll(Arrays.asList(joined.split("#")));
        }
        List<Map<String, Object>> tickets = new ArrayList<>();
        for (Backend.Ticket ticket : user.tickets) {
            if (serials.contains(String.valueOf(ticket.id))) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("ticketsId", ticket.id);
                json.put("serial", String.valueOf(ticket.id));
                // the list shows "name" as the ticket's expiry ("yyyy/MM/dd HH:mm まで")
                json.put("name", dateTime(ticket.expiry).substring(0, 16) + " まで");
                json.put("expirationDatetime", dateTime(ticket.expiry));
                json.put("ticketImage", image("ticket/" + ticket.id + ".png"));
                // state 1: it may be used or presented; 2: used only (an expired or unpresentable one)
                boolean presentable = ticket.presentable && ticket.expiry.after(new Date());
                json.put("type", ticket.type);
                json.put("category", 1);
                json.put("presentFlg", presentable ? 1 : 0);
                json.put("state", presentable ? 1 : 2);
                // a present shows its ribbon with the friend's message
                json.put("ribbonType", ticket.messageImageUrl != null ? 1 : 0);
                if (ticket.messageImageUrl != null) {
                    json.put("messageImageUrl", ticket.messageImageUrl);
                }
                tickets.add(json);
            }
        }
        Map<String, Object> body = Backend.result(0);
        body.put("tickets", tickets);
        return ok(body);
    }

    /** Newest first, as both history screens read it ("histories" and "results"). */
    private Backend.Reply usageHistory(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        List<Map<String, Object>> entries = new ArrayList<>(user.wallet.usageHistory);
        java.util.Collections.reverse(entries);
        List<Map<String, Object>> histories = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            Map<String, Object> history = new LinkedHashMap<>(entry);
            int type = (Integer) entry.get("historyType");
            history.put("title", entry.get("usageText"));
            history.put("filterCondition", type == 1 ? 1 : 0);
            history.put("filterImportantNews", type == 3 ? 1 : 0);
            histories.add(history);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("histories", histories);
        body.put("results", entries);
        return ok(body);
    }

    /**
     * Pay purchases, newest first; a page starts below lastId (-1: from the newest) and holds count entries (0: 20).
     * Without lastId it is the web page of the wallet's history (these and the charges) that the app's web view opens (app://walletHistory).
     */
    private Backend.Reply payHistory(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        if (request.param("lastId") == null) {
            return WalletPages.payHistory(user);
        }
        long lastId = parse(request.param("lastId"), -1);
        long count = parse(request.param("count"), 0);
        if (count <= 0) {
            count = 20;
        }
        List<Map<String, Object>> page = new ArrayList<>();
        List<Map<String, Object>> all = user.wallet.payHistory;
        long last = -1;
        for (int id = all.size() - 1; id >= 0 && page.size() < count; id--) {
            if (lastId != -1 && id >= lastId) {
                continue;
            }
            page.add(all.get(id));
            last = id;
        }
        Map<String, Object> body = Backend.result(0);
        body.put("lastId", last);
        body.put("usageHist", page);
        return ok(body);
    }

    // ------------------------------------------------------------ ticket present

    /** Receiver: waits at its place; 2 when it already took the day's limit of tickets. */
    private Backend.Reply sendLocation(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        double[] at = latLng(request.param("latlng"));
        if (at == null) {
            return ok(Backend.result(1));
        }
        if (receivedToday(user) >= RECEIVE_LIMIT) {
            return ok(Backend.result(2));
        }
        offers.removeIf(offer -> offer.receiver == user && !offer.received);
        Offer offer = new Offer("OTT" + (nextToken++), user, at[0], at[1]);
        offers.add(offer);
        Map<String, Object> body = Backend.result(0);
        body.put("oneTimeToken", offer.oneTimeToken);
        // the stored friend, when near and holding a ticket it may give, chooses this user
        double[] friendAt = latLng(FRIEND_LATLNG);
        if (user != friend && metres(at[0], at[1], friendAt[0], friendAt[1]) <= NEARBY_METRES) {
            for (Backend.Ticket ticket : friend.tickets) {
                if (ticket.presentable && ticket.expiry.after(new Date())) {
                    as(friend, "wapi/ticketPresent/selectReceipt", "vmConnectionId", user.vmConnectionId,
                            "ticketsId", String.valueOf(ticket.id));
                    break;
                }
            }
        }
        return ok(body);
    }

    /** Receiver: status 1 once a sender has chosen it. */
    private Backend.Reply checkMatching(Backend.Request request) {
        Offer offer = offer(request.param("oneTimeToken"));
        if (user(request) == null) {
            return unauthorized();
        }
        if (offer == null) {
            return ok(Backend.result(1));
        }
        Map<String, Object> body = Backend.result(0);
        body.put("status", offer.sender != null ? 1 : 0);
        return ok(body);
    }

    /** Receiver: status 1 with the ticket once sent, else 0 with the sender; 1 when the sender went away. */
    private Backend.Reply checkReceipt(Backend.Request request) {
        if (user(request) == null) {
            return unauthorized();
        }
        Offer offer = offer(request.param("oneTimeToken"));
        if (offer == null || offer.sender == null) {
            return ok(Backend.result(1));
        }
        Map<String, Object> body = Backend.result(0);
        if (offer.received) {
            body.put("status", 1);
            body.put("ticketsId", offer.ticket.id);
            body.put("ticketsImageUrl", image("ticket/" + offer.ticket.id + ".png"));
            body.put("messageImageUrl", offer.messageImageUrl);
            offers.remove(offer);
        } else {
            body.put("status", 0);
            body.put("sendVmConnectionId", offer.sender.vmConnectionId);
            body.put("sendCokeOnNickname", offer.sender.nickname);
            body.put("profileImageUrl", offer.sender.profileImageUrl);
            if (offer.sender == friend) {
                // the receiver has seen who sends: the friend hands the ticket over with its first message
                as(friend, "wapi/ticketPresent/send", "vmConnectionId", offer.receiver.vmConnectionId, "messageId", "1");
            }
        }
        return ok(body);
    }

    /** Sender: the receivers waiting nearby (not the sender itself, not yet chosen by another sender). */
    private Backend.Reply receiptList(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        double[] at = latLng(request.param("latlng"));
        List<Map<String, Object>> results = new ArrayList<>();
        for (Offer offer : offers) {
            if (offer.receiver == user || offer.sender != null || at == null
                    || metres(at[0], at[1], offer.lat, offer.lng) > NEARBY_METRES) {
                continue;
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("vmConnectionId", offer.receiver.vmConnectionId);
            json.put("oneTimeToken", offer.oneTimeToken);
            json.put("cokeOnNickname", offer.receiver.nickname);
            json.put("profileImageUrl", offer.receiver.profileImageUrl);
            results.add(json);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("results", results);
        return ok(body);
    }

    /** Sender: chooses a waiting receiver for one of its tickets; 2 when that receiver is no longer waiting. */
    private Backend.Reply selectReceipt(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Offer offer = waitingFor(request.param("vmConnectionId"));
        Backend.Ticket ticket = ticket(user, request.param("ticketsId"));
        if (offer == null || offer.sender != null) {
            return ok(Backend.result(2));
        }
        if (ticket == null) {
            return ok(Backend.result(3));
        }
        offer.sender = user;
        offer.ticket = ticket;
        return ok(Backend.result(0));
    }

    private Backend.Reply messages(Backend.Request request) {
        if (user(request) == null) {
            return unauthorized();
        }
        List<Map<String, Object>> messages = new ArrayList<>();
        for (int id = 1; id <= presentMessages.size(); id++) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("imageUrl", messageImage(id));
            messages.add(json);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("messages", messages);
        return ok(body);
    }

    /**
     * Sender: hands the chosen ticket over with a message (0: the default one). 2 when the receiver went away, 3 when
     * the ticket is no longer the sender's, 4 when it has expired.
     */
    private Backend.Reply send(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Offer offer = chosenBy(user, request.param("vmConnectionId"));
        if (offer == null) {
            return ok(Backend.result(2));
        }
        if (!user.tickets.contains(offer.ticket)) {
            offers.remove(offer);
            return ok(Backend.result(3));
        }
        if (offer.ticket.expiry.before(new Date())) {
            offers.remove(offer);
            return ok(Backend.result(4));
        }
        int messageId = (int) parse(request.param("messageId"), 0);
        offer.messageImageUrl = messageId >= 1 && messageId <= presentMessages.size() ? messageImage(messageId) : null;
        user.tickets.remove(offer.ticket);
        if (backend.cardServer != null) {
            backend.cardServer.removeTicket(card(user), offer.ticket.id);
        }
        // no message: the default one (the app's own icon)
        offer.ticket.messageImageUrl = offer.messageImageUrl != null ? offer.messageImageUrl : "";
        issue(backend, offer.receiver, offer.ticket);
        offer.received = true;
        history(user, 2, offer.ticket.name + "をプレゼントしました");
        history(offer.receiver, 2, offer.ticket.name + "を受け取りました");
        if (offer.receiver == friend) {
            // the friend takes it and waits again for the next present
            as(friend, "wapi/ticketPresent/checkReceipt", "oneTimeToken", offer.oneTimeToken);
            as(friend, "wapi/ticketPresent/sendLocation", "latlng", FRIEND_LATLNG);
        }
        return ok(Backend.result(0));
    }

    /** Either side gives up: the sender by the receiver's id, the receiver by its token. */
    private Backend.Reply cancel(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        String token = request.param("oneTimeToken");
        String receiverId = request.param("vmConnectionId");
        for (Iterator<Offer> it = offers.iterator(); it.hasNext(); ) {
            Offer offer = it.next();
            if (offer.received) {
                continue;
            }
            if (offer.receiver == user && offer.oneTimeToken.equals(token)) {
                it.remove();
            } else if (offer.sender == user && Objects.equals(offer.receiver.vmConnectionId, receiverId)) {
                offer.sender = null;
                offer.ticket = null;
                it.remove();
            }
        }
        return ok(Backend.result(0));
    }

    // ------------------------------------------------------------ helpers

    private Backend.User user(Backend.Request request) {
        String token = request.accessToken();
        return token == null ? null : backend.usersByToken.get(token);
    }

    private static Backend.Reply ok(Map<String, Object> body) {
        return Backend.Reply.json(200, body);
    }

    private static Backend.Reply unauthorized() {
        return Backend.Reply.json(401, Backend.result(1));
    }

    private Offer offer(String token) {
        for (Offer offer : offers) {
            if (offer.oneTimeToken.equals(token)) {
                return offer;
            }
        }
        return null;
    }

    private Offer waitingFor(String receiverId) {
        for (Offer offer : offers) {
            if (!offer.received && Objects.equals(offer.receiver.vmConnectionId, receiverId)) {
                return offer;
            }
        }
        return null;
    }

    private Offer chosenBy(Backend.User sender, String receiverId) {
        for (Offer offer : offers) {
            if (!offer.received && offer.sender == sender && Objects.equals(offer.receiver.vmConnectionId, receiverId)) {
                return offer;
            }
        }
        return null;
    }

    private static Backend.Ticket ticket(Backend.User user, String ticketsId) {
        for (Backend.Ticket ticket : user.tickets) {
            if (String.valueOf(ticket.id).equals(ticketsId)) {
                return ticket;
            }
        }
        return null;
    }

    private static int receivedToday(Backend.User user) {
        String today = dateTime(new Date()).substring(0, 10);
        int count = 0;
        for (Map<String, Object> entry : user.wallet.usageHistory) {
            if (Integer.valueOf(2).equals(entry.get("historyType")) && String.valueOf(entry.get("created")).startsWith(today)
                    && String.valueOf(entry.get("usageText")).endsWith("を受け取りました")) {
                count++;
            }
        }
        return count;
    }

    private static Map<String, Object> history(Backend.User user, int type, String text) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("historyType", type);
        entry.put("created", dateTime(new Date()));
        entry.put("usageText", text);
        user.wallet.usageHistory.add(entry);
        return entry;
    }

    private String image(String path) {
        return backend.getBaseUrl() + "static/" + path;
    }

    private String messageImage(int id) {
        return image(presentMessages.get(id - 1));
    }

    static String dateTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(date);
    }

    private static long parse(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double[] latLng(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
