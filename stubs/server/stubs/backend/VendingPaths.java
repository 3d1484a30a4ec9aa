// The backend stand-in's answers for a purchase at a vending machine, not part of the app: the product details of the
// machine's columns (wapi/getProductInfo), points per product, the charge settings and results, Pay (authorize,
// temporary purchase, receipt, transaction state), the pass exchange, the stamp for a cash purchase (compensateStamp)
// and what was bought (purchaseInfo), the must-buy popup, the machine info log, the machines by position (the map's
// search) and the purchase tracking log (v1/purchase/logrecord). Purchases are kept per user in this class; a Pay or
// pass purchase is vended when the machine says so (machineVended) or the app reports it dropped late
// (product/discharged); Pay cards and the pass contract are the user's wallet (WalletPaths); stamps go on the user's
// stamp cards.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VendingPaths {

    /** Pay card types (PayAuthorizeVO.CardType): 1 credit; a ticket of serial = card type pays with it. */
    public static final int CARD_CREDIT = 1;

    /** A product a machine sells, by its bottler product code. */
    public static final class ProductEntry {
        public final long bottlerProductCode;
        public final String brand;
        public final String name;
        public final String volume;
        public final long ccjcProductCode;
        public final String jsProductsCode;
        public final List<String> keywords;
        /** The points a purchase of it earns, and the brand stamp card its stamps go to. */
        public int points = 1;
        public int brandStampId = 1;

        ProductEntry(long bottlerProductCode, String brand, String name, String volume, long ccjcProductCode,
                String jsProductsCode, List<String> keywords) {
            this.bottlerProductCode = bottlerProductCode;
            this.brand = brand;
            this.name = name;
            this.volume = volume;
            this.ccjcProductCode = ccjcProductCode;
            this.jsProductsCode = jsProductsCode;
            this.keywords = keywords;
        }
    }

    /** One purchase as purchaseInfo tells it; pending until the machine has vended it. */
    public static final class Purchase {
        public final long id;
        public final String paymentType;
        public final long productCode;
        public final int price;
        public final String productName;
        public final String jsProductsCode;
        public final Date date = new Date();
        public boolean vended;
        public int stampGrantCount;
        /** Drink tickets its stamp earned (a full card), Olympic points, its special stamps and why. */
        public int grantRewardCount;
        public int grantOlympicPoints;
        public String reason = "";
        public final List<Object> specialStamps = new ArrayList<>();
        /** The app's transaction id (othwid) of the purchase. */
        public String othwid;
        /** The machine (bottler_location_machine) the user was connected to, when the app had told it. */
        public String machineId;

        Purchase(long id, String paymentType, long productCode, int price, String productName, String jsProductsCode) {
            this.id = id;
            this.paymentType = paymentType;
            this.productCode = productCode;
            this.price = price;
            this.productName = productName;
            this.jsProductsCode = jsProductsCode;
        }
    }

    /** A machine the user has connected to, listed as the user's own: name and colour given, favourite or not. */
    public static final class MyVm {
        public final String id;
        public String name = "";
        public int theme;
        public int isFav;
        public Date updated = new Date();
        /** Its products as the app last told them: name, image, temperature. */
        public List<Object> products = new ArrayList<>();

        MyVm(String id) {
            this.id = id;
        }
    }

    /** A machine as the backend knows it: where it stands, its name and address, installed or not, what it takes. */
    public static final class Machine {
        public final String id;
        public final String name;
        public final double lat;
        public final double lng;
        public final String address;
        /** 1 installed, 2 scheduled. */
        public int status = 1;
        public int twoDegrees;
        public int pay = 1;
        public int charge;

        public Machine(String id, String name, double lat, double lng, String address) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
            this.address = address;
        }
    }

    private final Backend backend;
    private final AtomicLong nextId = new AtomicLong(900000);
    public final Map<Long, ProductEntry> catalog = new LinkedHashMap<>();
    /** The Coke ON Pay price of each product (yen); a product without one is not sold with Pay. */
    public final Map<Long, Integer> payPrices = new HashMap<>(Map.of(110001L, 130, 110002L, 150, 110003L, 160));
    public final Map<String, List<Purchase>> purchases = new HashMap<>();
    /** Per user (app id): the machines connected to, in order, and the one connected last. */
    public final Map<String, Map<String, MyVm>> myVms = new HashMap<>();
    private final Map<String, String> currentMachine = new HashMap<>();
    /** The machines the map's search answers from (bottler_location_machine id), and how far it looks (metres). */
    public final Map<String, Machine> machines = new LinkedHashMap<>();
    public int searchRadius = 2000;
    /** The must-buy campaign: its popup shown or not (dialogFlg), moving on by itself or on a tap, its images. */
    public final Map<String, Object> mustBuy = new LinkedHashMap<>(Map.of("dialogFlg", 0, "isAutoTransition", 0,
            "isTransition", 0, "imageList", new ArrayList<>()));
    /** The purchase tracking logs the app sent (v1/purchase/logrecord), each one log object. */
    public final List<JsonElement> purchaseLogs = new ArrayList<>();
    /**
     * Change charge ("釣銭チャージ") and deposit charge enabled, the balance limit, the seconds an auth number shows
     * (the charge command carries them in 4 bits: at most 15).
     */
    public int changeCharge = 1;
    public int depositCharge = 1;
    public int balanceLimit = 3000;
    public int authCodeDisplaySeconds = 15;

    private static VendingPaths installed;

    private VendingPaths(Backend backend) {
        this.backend = backend;
        catalog.put(110001L, new ProductEntry(110001L, "コーラ", "コーラ", "500ml", 10000000000001L, "J110001", List.of("コーラ")));
        catalog.put(110002L, new ProductEntry(110002L, "コーヒー", "ブラックコーヒー", "185g", 10000000000002L, "J110002",
                List.of("コーヒー", "ブラック")));
        catalog.put(110003L, new ProductEntry(110003L, "天然水", "天然水", "555ml", 10000000000003L, "J110003", List.of("水")));
        catalog.get(110002L).points = 2;
        addMachine(new Machine("1_1300000001_100001", "駅前の自販機", 35.681900, 139.766900, "東京都千代田区丸の内1-1"));
        addMachine(new Machine("1_1300000002_100002", "公園の自販機", 35.684200, 139.763500, "東京都千代田区丸の内2-3"));
        Machine cafe = addMachine(new Machine("1_1300000003_100003", "ビル1階の自販機", 35.678600, 139.769800,
                "東京都中央区八重洲1-5"));
        cafe.charge = 1;
        Machine planned = addMachine(new Machine("1_1300000004_100004", "設置予定の自販機", 35.683000, 139.771000,
                "東京都中央区日本橋1-2"));
        planned.status = 2;
        planned.pay = 0;
        addMachine(new Machine("1_1300000005_100005", "大阪駅の自販機", 34.702500, 135.495900, "大阪府大阪市北区梅田3-1"));
    }

    public Machine addMachine(Machine machine) {
        machines.put(machine.id, machine);
        return machine;
    }

    /** The paths of this class on the backend, answered from the backend's users and this class's data. */
    static void install(Backend backend) {
        VendingPaths paths = new VendingPaths(backend);
        installed = paths;
        backend.route("wapi/getProductInfo", paths::productInfo);
        backend.route("getCvmProductInfo", paths::cvmProductInfo);
        backend.route("wallet/points/get_by_purchase", paths::pointsByPurchase);
        backend.route("vm_charge/charge_settings", paths::chargeSettings);
        backend.route("vm_charge/charge_results/notify", paths::chargeResultsNotify);
        backend.route("pay/authorize", paths::payAuthorize);
        backend.route("pay/purchaseReceipt", paths::purchaseReceipt);
        backend.route("wapi/createTicketBuyingTemp", paths::createTicketBuyingTemp);
        backend.route("purchase/transactionError", paths::transactionError);
        backend.route("pass/tickets/exchange", paths::passExchange);
        backend.route("compensateStamp", paths::compensateStamp);
        backend.route("purchaseInfo", paths::purchaseInfo);
        backend.route("product/discharged", paths::productDischarged);
        backend.route("wapi/getMustBuy", paths::mustBuy);
        backend.route("wapi/getVmInfo", paths::vmSearch);
        backend.route("vmInfo", paths::vmInfo);
        backend.route("myvm/favorite_list", paths::myVmList);
        backend.route("myvm/favorite", paths::myVmFavorite);
        backend.route("pinsCollection/disconnect", paths::okForUser);
        backend.route("v1/purchase/logrecord", paths::purchaseLog);
    }

    /** The vending data of a backend whose paths are installed (the last one made). */
    public static VendingPaths of(Backend backend) {
        return installed != null && installed.backend == backend ? installed : null;
    }

    public synchronized List<Purchase> purchasesOf(Backend.User user) {
        return purchases.computeIfAbsent(user.appId, k -> new ArrayList<>());
    }

    private String productImage(long code) {
        return backend.getBaseUrl() + "static/images/product/" + code + ".png";
    }

    /** A purchase of the user, made at the machine the user is connected to. */
    private void record(Backend.User user, Purchase purchase) {
        purchase.machineId = currentMachine.get(user.appId);
        purchasesOf(user).add(purchase);
    }

    // ---------------------------------------------------------------- helpers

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

    /** The catalog's product of this code; null for a code the backend does not know. */
    private ProductEntry product(long code) {
        return catalog.get(code);
    }

    private static Backend.Reply unknownProduct() {
        Map<String, Object> body = Backend.result(1);
        body.put("reasons", List.of(Map.of("code", "404", "message", "商品が見つかりません")));
        return ok(body);
    }

    /** The numbers in a parameter given as a JSON array, "a,b" or "a#b#". */
    private static List<String> items(String value) {
        List<String> items = new ArrayList<>();
        if (value == null) {
            return items;
        }
        Matcher m = Pattern.compile("[0-9]+(?::[0-9]+)?").matcher(value);
        while (m.find()) {
            items.add(m.group());
        }
        return items;
    }

    private static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The card type of the user's first registered Pay card; null when none is registered. */
    @SuppressWarnings("unchecked")
    private static Integer payCardType(Backend.User user) {
        if (user.wallet.payCards.isEmpty()) {
            return null;
        }
        Object info = user.wallet.payCards.get(0).get("cardInfo");
        Object type = info instanceof Map ? ((Map<String, Object>) info).get("cardType") : null;
        return type == null ? CARD_CREDIT : (int) number(String.valueOf(type), CARD_CREDIT);
    }

    private static String date(Date date) {
        return WalletPaths.dateTime(date);
    }

    /**
     * Puts a purchase stamp on the user's current card (a full card becomes a drink ticket and a new card) and tells
     * of the purchase on home (personalInfo's usageHistoryNews: its day as id and label).
     */
    private int grantStamp(Backend.User user, String productName) {
        Map<String, Object> news = new LinkedHashMap<>();
        news.put("id", date(new Date()).substring(0, 10));
        news.put("title", productName + "を購入しました");
        news.put("startDatetime", date(new Date()));
        user.usageHistoryNews.add(news);
        List<Backend.StampCard> cards = user.stampCards;
        Backend.StampCard card = cards.get(cards.size() - 1);
        Map<String, Object> stamp = new LinkedHashMap<>();
        stamp.put("id", nextId.incrementAndGet());
        stamp.put("type", 1);
        stamp.put("stampNo", 1);
        stamp.put("name", productName);
        stamp.put("acquisitionDate", date(new Date()).substring(0, 10));
        card.stamps.add(stamp);
        if (card.stamps.size() == Backend.STAMPS_PER_CARD) {
            WalletPaths.issue(backend, user, new Backend.Ticket(nextId.incrementAndGet(), "ドリンクチケット",
                    new Date(System.currentTimeMillis() + 90L * 86400000L)));
            cards.add(new Backend.StampCard(nextId.incrementAndGet()));
            return 1;
        }
        return 0;
    }

    /** A purchase the machine has vended: its stamp, and the ticket a full card earns, are granted once. */
    private void vend(Backend.User user, Purchase purchase) {
        if (purchase.vended) {
            return;
        }
        purchase.vended = true;
        purchase.stampGrantCount = 1;
        purchase.grantRewardCount = grantStamp(user, purchase.productName);
        WalletPaths.purchased(user, purchase);
    }

    /**
     * The machine has vended this product to a buyer who paid through the app (Pay, pass): the newest pending
     * purchase of it is vended. False when no user waits for this product.
     */
    public synchronized boolean machineVended(long productCode) {
        Purchase newest = null;
        Backend.User buyer = null;
        for (Backend.User user : backend.usersByAppId.values()) {
            for (Purchase each : purchasesOf(user)) {
                if (!each.vended && each.productCode == productCode && (newest == null || each.id > newest.id)) {
                    newest = each;
                    buyer = user;
                }
            }
        }
        if (newest == null) {
            return false;
        }
        vend(buyer, newest);
        return true;
    }

    // ---------------------------------------------------------------- tickets and products

    /** products ["code:temperature", ...]: the details of each, with its Pay price when it has one, under "product". */
    private synchronized Backend.Reply productInfo(Backend.Request request) {
        if (user(request) == null) {
            return unauthorized();
        }
        List<Object> products = new ArrayList<>();
        for (String item : items(request.param("products"))) {
            String[] parts = item.split(":");
            ProductEntry entry = product(number(parts[0], 0));
            if (entry == null) {
                // a product the backend does not know stays unknown: the app shows no details for it
                continue;
            }
            Map<String, Object> product = new LinkedHashMap<>();
            product.put("bottlerProductCode", entry.bottlerProductCode);
            product.put("temperature", parts.length > 1 ? parts[1] : "0");
            product.put("state", 0);
            if (payPrices.containsKey(entry.bottlerProductCode)) {
                product.put("price", payPrices.get(entry.bottlerProductCode));
            }
            product.put("brand", entry.brand);
            product.put("name", entry.name);
            product.put("volume", entry.volume);
            product.put("image", backend.getBaseUrl() + "static/images/product/" + entry.bottlerProductCode + ".png");
            product.put("ccjcProductCode", entry.ccjcProductCode);
            product.put("jsProductsCode", entry.jsProductsCode);
            List<Object> voice = new ArrayList<>();
            for (String keyword : entry.keywords) {
                voice.add(Map.of("text", keyword));
            }
            product.put("voiceControl", Json.write(voice));
            products.add(product);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("product", products);
        body.put("thirdProduct", new ArrayList<>());
        return ok(body);
    }

    /**
     * vmData (a cup machine's columns as a JSON array): its menu under "product", one item a product code, named from
     * the catalog, selectable ("0") while a column of it is in stock, else sold out ("1"); one entry a temperature it
     * is sold at (the column's temperature code, a cup machine's 1 ice, 2 hot), in the regular ("0") and large ("1")
     * sizes and the usual taste only (coffee "3", no sugar or cream, cocoa and caramel not added), whose recipes (key
     * size + coffee + cocoa: "030", "130") carry the column's price.
     */
    private Backend.Reply cvmProductInfo(Backend.Request request) {
        if (user(request) == null) {
            return unauthorized();
        }
        Map<Long, Map<String, Object>> menu = new LinkedHashMap<>();
        for (JsonElement column : JsonParser.parseString(request.param("vmData")).getAsJsonArray()) {
            JsonObject vm = column.getAsJsonObject();
            ProductEntry entry = product(vm.get("bottlerProductCode").getAsLong());
            if (entry == null) {
                continue;
            }
            boolean inStock = vm.get("state").getAsInt() == 0;
            Map<String, Object> item = menu.computeIfAbsent(entry.bottlerProductCode, code -> {
                Map<String, Object> created = new LinkedHashMap<>();
                created.put("brand", entry.brand);
                created.put("productMenu", String.valueOf(code));
                created.put("productName", entry.name);
                created.put("state", "1");
                created.put("image", backend.getBaseUrl() + "static/images/product/" + code + ".png");
                created.put("temperature", new ArrayList<Object>());
                return created;
            });
            if (inStock) {
                item.put("state", "0");
            }
            Map<String, Object> temperature = new LinkedHashMap<>();
            temperature.put("code", vm.get("temperature").getAsString());
            temperature.put("state", inStock ? "0" : "1");
            temperature.put("size", List.of(Map.of("code", "0", "state", inStock ? "0" : "1"), Map.of("code", "1", "state", inStock ? "0" : "1")));
            temperature.put("coffee", List.of(Map.of("code", "3", "state", "0", "defaultFlg", "1")));
            temperature.put("sugar", List.of(Map.of("code", "0", "state", "0", "defaultFlg", "1")));
            temperature.put("cream", List.of(Map.of("code", "0", "state", "0", "defaultFlg", "1")));
            temperature.put("cocoa", List.of(Map.of("code", "1", "state", "0")));
            temperature.put("caramel", List.of(Map.of("code", "1", "state", "0")));
            Map<String, Object> recipe = Map.of("upperCode", String.valueOf(entry.bottlerProductCode),
                    "ccjcProductCode", String.valueOf(entry.ccjcProductCode), "jsProductsCode", entry.jsProductsCode,
                    "price", vm.get("price").getAsInt());
            temperature.put("topping", Map.of("030", recipe, "130", recipe));
            ((List<Object>) item.get("temperature")).add(temperature);
        }
        for (Map<String, Object> item : menu.values()) {
            item.put("size", List.of(Map.of("code", "0", "state", item.get("state")), Map.of("code", "1", "state", item.get("state"))));
        }
        Map<String, Object> body = Backend.result(0);
        body.put("product", new ArrayList<>(menu.values()));
        return ok(body);
    }

    /** vmData[i].bottlerProductCode/temperature: the points each product earns, as the catalog keeps them (none unknown). */
    private Backend.Reply pointsByPurchase(Backend.Request request) {
        if (user(request) == null) {
            return unauthorized();
        }
        List<Object> points = new ArrayList<>();
        for (int i = 0; request.param("vmData[" + i + "].bottlerProductCode") != null; i++) {
            Map<String, Object> point = new LinkedHashMap<>();
            long code = number(request.param("vmData[" + i + "].bottlerProductCode"), 0);
            ProductEntry entry = product(code);
            point.put("bottlerProductCode", code);
            point.put("temperature", number(request.param("vmData[" + i + "].temperature"), 0));
            point.put("point", entry == null ? 0 : entry.points);
            points.add(point);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("productPointlist", points);
        return ok(body);
    }

    // ---------------------------------------------------------------- wallet and charge

    private synchronized Backend.Reply chargeSettings(Backend.Request request) {
        if (user(request) == null) {
            return unauthorized();
        }
        Map<String, Object> body = Backend.result(0);
        body.put("charge", Map.of("change", changeCharge, "deposit", depositCharge));
        body.put("balanceThreshold", Map.of("change", balanceLimit, "deposit", balanceLimit));
        body.put("sdkSettings", Map.of("authCodeDisplaySeconds", authCodeDisplaySeconds));
        return ok(body);
    }

    /** A charge step (status) reported by the app; step 3, the charge done, adds chargePrice to the balance. */
    private synchronized Backend.Reply chargeResultsNotify(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        boolean charged = number(request.param("status"), 0) == 3;
        if (charged) {
            WalletPaths.charged(user, (int) number(request.param("chargePrice"), 0), "自販機で現金チャージ");
        }
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("code", "00000");
        reason.put("message", "");
        // a completed charge: when it was charged
        reason.put("messageParamList", List.of(charged ? WalletPaths.dateTime(new Date()).replaceAll("\\D", "") : ""));
        Map<String, Object> body = Backend.result(0);
        body.put("reasons", List.of(reason));
        return ok(body);
    }

    // ---------------------------------------------------------------- Pay

    private synchronized Backend.Reply payAuthorize(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Integer cardType = payCardType(user);
        Map<String, Object> body = new LinkedHashMap<>();
        if (cardType == null) {
            body.put("status", 1);
            body.put("reason", 1);
        } else {
            body.put("status", 0);
            body.put("reason", 0);
            body.put("cardType", cardType);
            body.put("cardBrandImageUrl", backend.getBaseUrl() + "static/images/pay/" + cardType + ".png");
            if (backend.cardServer != null) {
                // the Pay card on the user's card: the ticket of serial = card type the app pays with
                backend.cardServer.removeTicket(WalletPaths.card(user), cardType);
                backend.cardServer.addTicket(WalletPaths.card(user), cardType, 0, 0, 0);
            }
        }
        return ok(body);
    }

    private synchronized Backend.Reply purchaseReceipt(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        List<Purchase> list = purchasesOf(user);
        Map<String, Object> body = Backend.result(0);
        if (!list.isEmpty()) {
            Purchase last = list.get(list.size() - 1);
            // the app reads the receipt's time as Tokyo time (JsonParser.parseDate)
            body.put("purchaseDatetime", WalletPaths.dateTime(last.date));
            body.put("productName", last.productName);
            body.put("purchasePrice", last.price);
            // paid whole with the user's Pay card
            Integer cardType = payCardType(user);
            body.put("paymentPrice", last.price);
            body.put("cardType", String.valueOf(cardType == null ? 0 : cardType));
            body.put("cardBrandImageUrl", "");
        }
        return ok(body);
    }

    /** A Pay (or pay-ticket) purchase made ready: a registered user's, for a product the machine sells. */
    private synchronized Backend.Reply createTicketBuyingTemp(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Integer cardType = payCardType(user);
        Map<String, Object> reason = new LinkedHashMap<>();
        reason.put("cardType", String.valueOf(cardType == null ? 0 : cardType));
        reason.put("cardBrandImageUrl", "");
        Map<String, Object> body;
        if (cardType == null) {
            body = Backend.result(1);
            reason.put("code", "201");
            reason.put("message", "このカードは使えません");
        } else {
            ProductEntry entry = product(number(request.param("productCode"), 0));
            Integer price = entry == null ? null : payPrices.get(entry.bottlerProductCode);
            if (price == null) {
                // not sold with Pay: nothing is charged
                body = Backend.result(1);
                reason.put("code", "202");
                reason.put("message", "この商品はお支払いできません");
            } else {
                // the card is charged the backend's own price, whatever the app sent
                Purchase purchase = new Purchase(nextId.incrementAndGet(), "PAY", entry.bottlerProductCode, price,
                        entry.name, entry.jsProductsCode);
                purchase.othwid = request.param("othwid");
                record(user, purchase);
                body = Backend.result(0);
                reason.put("code", "000");
                reason.put("message", "");
            }
        }
        body.put("reasons", List.of(reason));
        return ok(body);
    }

    /** The state of the last purchase: paid (1) and its stamp granted (1), or not granted yet. */
    private synchronized Backend.Reply transactionError(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        List<Purchase> list = purchasesOf(user);
        Purchase last = list.isEmpty() ? null : list.get(list.size() - 1);
        Map<String, Object> body = Backend.result(0);
        body.put("paymentInfo", Map.of("paymentType", last != null && "PAY".equals(last.paymentType) ? 1 : 0,
                "status", last != null && last.vended ? 1 : 0));
        body.put("brandStampsInfo", Map.of("status", last != null && last.stampGrantCount > 0 ? 1 : 0, "reason", 0));
        return ok(body);
    }

    // ---------------------------------------------------------------- pass

    /** One exchange of the pass: 400 without a contract; reason 100 when none is left today. */
    private synchronized Backend.Reply passExchange(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        WalletPaths.Wallet wallet = user.wallet;
        if (wallet.passContractStatus != 3) {
            return Backend.Reply.json(400, Backend.result(1));
        }
        Map<String, Object> body;
        if (wallet.passDayExchangeable <= 0) {
            body = Backend.result(1);
            body.put("reasons", List.of(Map.of("code", "100", "message", "本日の交換回数を超えています")));
            return ok(body);
        }
        wallet.passDayExchangeable--;
        long productId = number(request.param("productId"), 0);
        ProductEntry entry = null;
        for (ProductEntry each : catalog.values()) {
            if (each.ccjcProductCode == productId) {
                entry = each;
            }
        }
        if (entry == null) {
            wallet.passDayExchangeable++;
            return unknownProduct();
        }
        Purchase purchase = new Purchase(nextId.incrementAndGet(), "PASS", entry.bottlerProductCode, 0, entry.name,
                entry.jsProductsCode);
        purchase.othwid = request.param("othwid");
        record(user, purchase);
        body = Backend.result(0);
        body.put("reasons", new ArrayList<>());
        return ok(body);
    }

    // ---------------------------------------------------------------- purchases and stamps

    /** A cash purchase the machine reported to the app: recorded, and its stamp granted. */
    private synchronized Backend.Reply compensateStamp(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        ProductEntry entry = product(number(request.param("productsCode"), 0));
        if (entry == null) {
            return unknownProduct();
        }
        Purchase purchase = new Purchase(nextId.incrementAndGet(), "CASH", entry.bottlerProductCode,
                (int) number(request.param("purchasePrice"), 0), entry.name, entry.jsProductsCode);
        purchase.othwid = request.param("othwid");
        record(user, purchase);
        vend(user, purchase);
        return ok(Backend.result(0));
    }

    /**
     * The last purchase as it stands: its stamp and the tickets it earned once the machine has vended it, none while
     * it waits. Without any purchase the result map is empty.
     */
    private synchronized Backend.Reply purchaseInfo(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        List<Purchase> list = purchasesOf(user);
        if (list.isEmpty()) {
            return ok(new LinkedHashMap<>());
        }
        Purchase last = list.get(list.size() - 1);
        ProductEntry entry = product(last.productCode);
        Machine machine = last.machineId == null ? null : machines.get(last.machineId);
        Map<String, Object> body = Backend.result(0);
        body.put("buyingHistoryId", last.id);
        body.put("purchaseDatetime", date(last.date));
        body.put("productName", last.productName);
        body.put("storeName", machine == null ? "" : machine.name);
        body.put("jsProductsCode", last.jsProductsCode);
        body.put("skuCode", String.valueOf(last.productCode));
        body.put("purchasePrice", last.price);
        body.put("purchaseNumber", 1);
        body.put("stampGrantCount", last.stampGrantCount);
        body.put("brandStampId", entry == null ? 0 : entry.brandStampId);
        body.put("brandName", entry == null ? "" : entry.brand);
        body.put("reason", last.reason);
        body.put("grantRewardCount", last.grantRewardCount);
        body.put("grantOlympicPoints", last.grantOlympicPoints);
        body.put("specialStamps", last.specialStamps);
        return ok(body);
    }

    /** othwid: the purchase the machine dropped after it timed out on the app, vended now with its stamp. */
    private synchronized Backend.Reply productDischarged(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        String othwid = request.param("othwid");
        for (Purchase each : purchasesOf(user)) {
            if (othwid != null && othwid.equals(each.othwid)) {
                vend(user, each);
                return ok(Backend.result(0));
            }
        }
        Map<String, Object> body = Backend.result(1);
        body.put("reasons", List.of(Map.of("code", "404", "message", "購入が見つかりません")));
        return ok(body);
    }

    /** The must-buy campaign as kept (mustBuy), with the user's wallet balance. */
    private synchronized Backend.Reply mustBuy(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Map<String, Object> body = Backend.result(0);
        body.putAll(mustBuy);
        body.put("walletPoint", user.balance);
        return ok(body);
    }

    /**
     * The machine info the app logs after connecting: its codes back, with the machine's name when known. A signed-in
     * user's machine (vendingMachine.info's codes) becomes one of the user's machines, with the products it sells.
     */
    private synchronized Backend.Reply vmInfo(Backend.Request request) {
        Backend.User user = user(request);
        String machine = request.param("vendingMachine");
        JsonElement told = machine == null ? null : JsonParser.parseString(machine).getAsJsonObject().get("info");
        if (user != null && told != null && told.isJsonObject() && told.getAsJsonObject().has("machineCode")) {
            JsonObject codes = told.getAsJsonObject();
            String id = codes.get("bottlerCode").getAsString() + "_" + codes.get("locationCode").getAsString() + "_"
                    + codes.get("machineCode").getAsString();
            MyVm vm = myVms.computeIfAbsent(user.appId, k -> new LinkedHashMap<>()).computeIfAbsent(id, MyVm::new);
            vm.updated = new Date();
            vm.products = new ArrayList<>();
            String columns = request.param("product");
            JsonArray products = columns == null ? new JsonArray() : JsonParser.parseString(columns).getAsJsonArray();
            for (JsonElement column : products) {
                JsonObject vmColumn = column.getAsJsonObject();
                ProductEntry entry = product(vmColumn.get("bottlerProductCode").getAsLong());
                if (entry == null) {
                    continue;
                }
                Map<String, Object> product = new LinkedHashMap<>();
                product.put("imageUrl", productImage(entry.bottlerProductCode));
                product.put("name", entry.name);
                product.put("temperature", vmColumn.get("temperature").getAsInt());
                product.put("label", new ArrayList<>());
                vm.products.add(product);
            }
            currentMachine.put(user.appId, id);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("machineCode", request.param("machineCode"));
        info.put("locationCode", request.param("locationCode"));
        info.put("bottlersCode", request.param("bottlersCode", "bottlerCode"));
        Machine known = machines.get(request.param("bottlersCode", "bottlerCode") + "_" + request.param("locationCode")
                + "_" + request.param("machineCode"));
        info.put("name", known == null ? "" : known.name);
        Map<String, Object> body = Backend.result(0);
        body.put("vmInfo", List.of(info));
        return ok(body);
    }

    /** The user's machines, each with its products and the user's last purchase there. */
    private synchronized Backend.Reply myVmList(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        List<Object> list = new ArrayList<>();
        for (MyVm vm : myVms.getOrDefault(user.appId, Map.of()).values()) {
            Map<String, Object> vmInfo = new LinkedHashMap<>();
            vmInfo.put("id", vm.id);
            vmInfo.put("name", vm.name);
            vmInfo.put("theme", vm.theme);
            vmInfo.put("isFav", vm.isFav);
            vmInfo.put("lastUpdateDatetime", date(vm.updated));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("vmInfo", vmInfo);
            item.put("products", vm.products);
            for (Purchase purchase : purchasesOf(user)) {
                if (vm.id.equals(purchase.machineId)) {
                    item.put("buyingHistories", Map.of("name", purchase.productName,
                            "purchaseDatetime", date(purchase.date), "imageUrl", productImage(purchase.productCode)));
                }
            }
            list.add(item);
        }
        Map<String, Object> body = Backend.result(0);
        body.put("myvm", list);
        return ok(body);
    }

    /** vmId, name, theme, isFav: the user's name and colour for one of the user's machines, and its heart. */
    private synchronized Backend.Reply myVmFavorite(Backend.Request request) {
        Backend.User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        MyVm vm = myVms.getOrDefault(user.appId, Map.of()).get(request.param("vmId"));
        if (vm == null) {
            Map<String, Object> body = Backend.result(1);
            body.put("reason", Map.of("code", "101", "message", ""));
            return ok(body);
        }
        vm.name = request.param("name") == null ? "" : request.param("name");
        vm.theme = (int) number(request.param("theme"), 0);
        vm.isFav = (int) number(request.param("isFav"), 0);
        return ok(Backend.result(0));
    }

    /**
     * latitude, longitude: the machines within searchRadius metres of that point, nearest first, each with its
     * position, distance (metres), status, address and what it takes.
     */
    private synchronized Backend.Reply vmSearch(Backend.Request request) {
        double lat = Double.parseDouble(request.param("latitude", "lat") == null ? "0" : request.param("latitude", "lat"));
        double lng = Double.parseDouble(request.param("longitude", "lng") == null ? "0" : request.param("longitude", "lng"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Machine machine : machines.values()) {
            int distance = (int) Math.round(distance(lat, lng, machine.lat, machine.lng));
            if (distance > searchRadius) {
                continue;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("lat", machine.lat);
            info.put("lng", machine.lng);
            info.put("status", machine.status);
            info.put("twoDegrees", machine.twoDegrees);
            info.put("distance", distance);
            info.put("address", machine.address);
            info.put("pay", machine.pay);
            info.put("charge", machine.charge);
            info.put("name", machine.name);
            found.add(info);
        }
        found.sort((a, b) -> Integer.compare((int) a.get("distance"), (int) b.get("distance")));
        Map<String, Object> body = Backend.result(0);
        body.put("vmInfo", found);
        return ok(body);
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** logs: the purchase tracking logs (a JSON array), kept in order. */
    private synchronized Backend.Reply purchaseLog(Backend.Request request) {
        String logs = request.param("logs");
        if (logs == null) {
            return Backend.Reply.json(400, Backend.result(1));
        }
        for (JsonElement log : JsonParser.parseString(logs).getAsJsonArray()) {
            purchaseLogs.add(log);
        }
        return ok(Backend.result(0));
    }

    private Backend.Reply okForUser(Backend.Request request) {
        return user(request) == null ? unauthorized() : ok(Backend.result(0));
    }
}
