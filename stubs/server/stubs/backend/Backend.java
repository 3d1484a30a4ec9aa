// Stand-in for the app's backend (servers A and B, and the static content H): it keeps its own users with their
// app ids, PINs and tokens, products, tickets, balances, stamp cards, news, team challenges and weather,
// and answers each path the app calls from that data. BackendServer serves it over HTTPS on 127.0.0.1.
// Start path: wapi/checkAppVersion, wapi/createUser, user/info, user/login, personalInfo, article/list,
// article/pickup, challenge/team/notices, stampDialog, stampCard, wapi/getModelDependentInfo,
// wapi/updateDeviceToken, user/launchLatestDateTime/update, wapi/updateTargetingId, v1/weather/forecasts/,
// and static/<host>/<path> for the fixed content hosts (see StubHosts).
package stubs.backend;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class Backend {

    /** One request: its path (without the leading slash), parameters (query, form or JSON body) and headers. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        public Request(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String param(String... names) {
            for (String name : names) {
                String value = params.get(name);
                if (value != null && !value.isEmpty()) {
                    return value;
                }
            }
            return null;
        }

        /** The access token: the header of the newer client stack, or the parameter of the older one. */
        public String accessToken() {
            String header = headers.get("accesstoken");
            return header != null ? header : params.get("accessToken");
        }
    }

    /** An answer: HTTP status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    Json.write(value).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- data

    public static final class User {
        public String appId;
        public String pinCode;
        public String accessToken;
        public String refreshToken;
        public String vmConnectionId;
        public String hardwareNo;
        public String maid;
        public String deviceToken;
        public String googleAdId;
        public int adIdPermission;
        public String nickname = "";
        public String profileImageUrl = "";
        public String birthday;
        public int gender;
        /** Prefecture code "01".."47" of the profile, or null. */
        public String myAreaCode;
        public Date launchLatestDateTime;
        public final Map<Integer, String> thirdParties = new LinkedHashMap<>();
        /** Wallet: 0 not registered; the wallet jobs set it. */
        public int walletUserStatus;
        public int balance;
        public final List<Ticket> tickets = new ArrayList<>();
        public final List<StampCard> stampCards = new ArrayList<>();
        /** The last full card stampCard has shown (each full card is shown once, when its ticket is issued). */
        public long shownFullCardId;
        public int invitationStampCount;
        /** Bonus stamps granted and not shown yet (stampDialog shows each once). */
        public final List<Map<String, Object>> pendingBonusDialogs = new ArrayList<>();
        /** Notices for this user only (personalInfo's personalNotice). */
        public final List<Map<String, Object>> personalNotices = new ArrayList<>();
        /** Purchases to tell about (personalInfo's usageHistoryNews). */
        public final List<Map<String, Object>> usageHistoryNews = new ArrayList<>();
        public String teamId;
        /** Pay cards, IC cards, pass contract and histories (WalletPaths). */
        public final WalletPaths.Wallet wallet = new WalletPaths.Wallet();
    }

    public static final class StampCard {
        public final long id;
        public final List<Map<String, Object>> stamps = new ArrayList<>();

        StampCard(long id) {
            this.id = id;
        }
    }

    public static final class Ticket {
        public final long id;
        public final String name;
        public final Date expiry;
        /** 2 a drink ticket, 0 a sampling (coupon) ticket; presentable: it may be given to a friend. */
        public int type = 2;
        public boolean presentable = true;
        /** The message a friend sent it with (a received present), or null. */
        public String messageImageUrl;

        Ticket(long id, String name, Date expiry) {
            this.id = id;
            this.name = name;
            this.expiry = expiry;
        }
    }

    public static final class Product {
        public final String name;

        Product(String name) {
            this.name = name;
        }
    }

    public static final class Article {
        public final long id;
        public final int type;
        public final String title;
        public final String body;
        public final String startDatetime;
        public final boolean stamp;
        public final boolean ticket;
        public final boolean prize;
        public final boolean pickup;
        /** 0 none, 1 important (a home card), 2 light important (a home list line). */
        public final int importance;
        /** Null: nationwide; else shown only near this prefecture. */
        public final String prefecture;

        public Article(long id, int type, String title, String body, String startDatetime, boolean stamp, boolean ticket,
                boolean prize, boolean pickup, int importance, String prefecture) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.body = body;
            this.startDatetime = startDatetime;
            this.stamp = stamp;
            this.ticket = ticket;
            this.prize = prize;
            this.pickup = pickup;
            this.importance = importance;
            this.prefecture = prefecture;
        }
    }

    /** A place the weather is told for, with its current forecast. */
    public static final class Forecast {
        public final String prefecture;
        public final double lat;
        public final double lng;
        public int weatherCode;
        public int temperature;

        Forecast(String prefecture, double lat, double lng, int weatherCode, int temperature) {
            this.prefecture = prefecture;
            this.lat = lat;
            this.lng = lng;
            this.weatherCode = weatherCode;
            this.temperature = temperature;
        }
    }

    /** A home banner: its article, layout (HomeBannerLayoutType ordinal) and the link each picture opens. */
    public static final class HomeBanner {
        public final long newsId;
        public final int layout;
        public final List<String> detailUrls;
        public final String comment;

        public HomeBanner(long newsId, int layout, List<String> detailUrls, String comment) {
            this.newsId = newsId;
            this.layout = layout;
            this.detailUrls = detailUrls;
            this.comment = comment;
        }
    }

    /** Stamps on a full card; a full card becomes a ticket. */
    public static final int STAMPS_PER_CARD = 15;
    /** Users younger than this may not sign in with an outside account (user/login result 2). */
    public static final int MINIMUM_SIGN_IN_AGE = 13;

    public final Map<String, User> usersByAppId = new LinkedHashMap<>();
    public final Map<String, User> usersByToken = new HashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Forecast> forecasts = new ArrayList<>();
    /** Model name (Build.MODEL) to BLE settings: rssi, mtu, samplingCount, manualRssiIn, manualRssiOut, withInCount. */
    public final Map<String, int[]> modelSettings = new HashMap<>();
    public String latestAppVersion = "1.0.0";
    public String minimumAppVersion = "1.0.0";
    public String bingoClearText = "ビンゴ達成！チームのみんなでチケットをゲット";
    public String bingoReachText = "あと1マスでビンゴ！";
    /**
     * The home screen's seasonal animation (home_animation.json): its name under static/animations/, period
     * ("yyyy/MM/dd HH:mm:ss", null leaves that side open) and time of day (0 all day, 1 morning, 2 daytime,
     * 3 night); a null name: no animation.
     */
    public String homeAnimationName = "season";
    public String homeAnimationStart = "2024/01/01 00:00:00";
    public String homeAnimationEnd;
    public int homeAnimationTimeOfDay;
    /** Home's coupon row (article/list coupons): each an article id with its title, channel 1 (home). */
    public final List<Article> coupons = new ArrayList<>();
    /** Home's popup candidates (article/list homePopupInfos): the article each opens. */
    public final List<Article> homePopups = new ArrayList<>();
    /** Home's banners (article/list homeBannerInfos): layout (1 full, 2 half) and the links of its pictures. */
    public final List<HomeBanner> homeBanners = new ArrayList<>();
    /** The card server stand-in, when one runs beside this backend: tickets issued here also go on the user's card. */
    public stubs.cardserver.CardServerStandIn cardServer;
    /** While set (a MaintenanceType name such as "ALL"), every API path answers 503 with it ("WALLET": the wallet's paths). */
    public String maintenanceType;

    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;
    private final Map<String, Function<Request, Reply>> routes = new LinkedHashMap<>();
    /** Where this backend is served, ending in a slash: the root of the links it hands out. */
    private String baseUrl = "https://127.0.0.1/";

    public Backend() {
        seed();
        routes.put("wapi/checkAppVersion", this::checkAppVersion);
        routes.put("wapi/createUser", this::createUser);
        routes.put("user/info", this::userInfo);
        routes.put("user/login", this::userLogin);
        routes.put("personalInfo", this::personalInfo);
        routes.put("article/list", this::articleList);
        routes.put("article/pickup", this::articlePickup);
        routes.put("stampDialog", this::stampDialog);
        routes.put("stampCard", this::stampCard);
        routes.put("wapi/getModelDependentInfo", this::modelDependentInfo);
        routes.put("wapi/updateDeviceToken", this::updateDeviceToken);
        routes.put("user/launchLatestDateTime/update", this::updateLaunchLatestDateTime);
        routes.put("wapi/updateTargetingId", this::updateTargetingId);
        // each area's paths (one install line per area class)
        VendingPaths.install(this);
        WalletPaths.install(this);
        WalkPaths.install(this);
        CorePaths.install(this);
        MiscPaths.install(this);
        StartPaths.install(this);
        AccountPaths.install(this);
    }

    /** Adds or replaces the handler of one path. */
    public synchronized void route(String path, Function<Request, Reply> handler) {
        routes.put(path, handler);
    }

    private void seed() {
        products.put("4902102000001", new Product("コーラ 500ml"));
        products.put("4902102000002", new Product("ブラックコーヒー 185g"));
        products.put("4902102000003", new Product("天然水 555ml"));

        forecasts.add(new Forecast("東京都", 35.6895, 139.6917, 100, 18));
        forecasts.add(new Forecast("大阪府", 34.6863, 135.5200, 200, 20));
        forecasts.add(new Forecast("北海道", 43.0642, 141.3469, 300, 9));
        forecasts.add(new Forecast("愛知県", 35.1802, 136.9066, 100, 19));
        forecasts.add(new Forecast("福岡県", 33.6064, 130.4181, 200, 21));
        forecasts.add(new Forecast("沖縄県", 26.2124, 127.6809, 100, 26));

        articles.add(new Article(101, 1, "スタンプ2倍キャンペーン", "対象の自販機でスタンプが2倍たまります。",
                "2024/04/01 10:00:00", true, false, false, true, 0, null));
        articles.add(new Article(102, 1, "新商品のお知らせ", "新しい商品が自販機に登場しました。",
                "2024/04/02 10:00:00", false, false, false, false, 0, null));
        articles.add(new Article(103, 2, "ドリンクチケットが当たる", "抽選でドリンクチケットが当たります。",
                "2024/04/03 10:00:00", false, true, true, true, 0, null));
        articles.add(new Article(104, 1, "関西限定キャンペーン", "関西の自販機限定のキャンペーンです。",
                "2024/04/04 10:00:00", true, false, false, false, 0, "大阪府"));
        articles.add(new Article(105, 3, "メンテナンスのお知らせ", "システムメンテナンスを行います。",
                "2024/04/05 10:00:00", false, false, false, false, 1, null));
        articles.add(new Article(106, 3, "利用規約改定のお知らせ", "利用規約を改定しました。",
                "2024/04/06 10:00:00", false, false, false, false, 2, null));

        coupons.add(articles.get(2));
        coupons.add(articles.get(0));
        homePopups.add(articles.get(0));
        homeBanners.add(new HomeBanner(101, 1, List.of("app.home.banner://NewsDetails?newsId=101"), "スタンプ2倍キャンペーン"));
        homeBanners.add(new HomeBanner(103, 2, List.of("app.home.banner://NewsDetails?newsId=103",
                "app.home.banner://NewsDetails?newsId=102"), "ドリンクチケットが当たる"));

        modelSettings.put("", new int[]{-79, 158, 3, -6, -12, 2});
        modelSettings.put("Pixel 7", new int[]{-75, 185, 3, -5, -11, 2});
        modelSettings.put("robolectric", new int[]{-70, 158, 2, -6, -12, 1});
    }

    public synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /** Answers one request. */
    public synchronized Reply handle(Request request) {
        boolean content = request.path.startsWith("static/") || request.path.startsWith("campaign/");
        if (maintenanceType != null && !content && (!"WALLET".equals(maintenanceType) || request.path.startsWith("wallet/"))) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("maintenanceType", maintenanceType);
            return Reply.json(503, body);
        }
        Function<Request, Reply> route = routes.get(request.path);
        if (route == null) {
            // a path ending in an id: the handler of its parent path with "*" ("article/*")
            route = routes.get(request.path.substring(0, request.path.lastIndexOf('/') + 1) + "*");
        }
        if (route != null) {
            return route.apply(request);
        }
        if (request.path.startsWith("v1/weather/forecasts")) {
            return weather(request);
        }
        if (request.path.startsWith("static/")) {
            return StaticContent.serve(this, request.path.substring("static/".length()), request.params);
        }
        if (request.path.startsWith("campaign/")) {
            return StaticContent.serve(this, request.path, request.params);
        }
        return Reply.json(404, result(404));
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> result(int result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", result);
        return map;
    }

    private static Reply ok(Map<String, Object> body) {
        return Reply.json(200, body);
    }

    /** No or an unknown token: 401 for the newer client stack, result 1 for the older one. */
    private static Reply unauthorized() {
        return Reply.json(401, result(1));
    }

    private User user(Request request) {
        String token = request.accessToken();
        return token == null ? null : usersByToken.get(token);
    }

    private String digits(int length) {
        StringBuilder sb = new StringBuilder(length);
        sb.append(1 + random.nextInt(9));
        while (sb.length() < length) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder(length);
        while (sb.length() < length) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString().toUpperCase(Locale.ROOT);
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.JAPAN).format(date);
    }

    private static int versionCompare(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** A new user with fresh ids and tokens; the first stamp card starts with the sign-up bonus stamp. */
    public User newUser(String deviceToken) {
        User user = new User();
        do {
            user.appId = digits(13);
        } while (usersByAppId.containsKey(user.appId));
        user.pinCode = digits(8);
        user.refreshToken = token();
        user.vmConnectionId = digits(5);
        user.hardwareNo = hex(32);
        user.maid = java.util.UUID.randomUUID().toString();
        user.deviceToken = deviceToken;
        usersByAppId.put(user.appId, user);
        issueAccessToken(user);
        user.stampCards.add(new StampCard(nextId++));
        grantBonusStamps(user, "新規登録ボーナス", 1);
        Map<String, Object> welcome = new LinkedHashMap<>();
        welcome.put("type", 1);
        welcome.put("message", "アプリへの登録ありがとうございます。");
        welcome.put("transitionType", 0);
        welcome.put("transitionUrl", "");
        user.personalNotices.add(welcome);
        return user;
    }

    void issueAccessToken(User user) {
        if (user.accessToken != null) {
            usersByToken.remove(user.accessToken);
        }
        user.accessToken = token();
        usersByToken.put(user.accessToken, user);
    }

    /** Adds stamps to the user's cards (a full card becomes a ticket and a new card) and queues their dialog. */
    public void grantBonusStamps(User user, String name, int count) {
        for (int i = 0; i < count; i++) {
            StampCard card = user.stampCards.get(user.stampCards.size() - 1);
            Map<String, Object> stamp = new LinkedHashMap<>();
            stamp.put("id", nextId++);
            stamp.put("type", 2);
            // type 2: a drawn stamp, stampNo picks its picture (StampCardsInfo.StampsBean)
            stamp.put("stampNo", 1);
            stamp.put("name", name);
            stamp.put("acquisitionDate", format(new Date(), "yyyy/MM/dd"));
            card.stamps.add(stamp);
            if (card.stamps.size() == STAMPS_PER_CARD) {
                WalletPaths.issue(this, user, new Ticket(nextId++, "ドリンクチケット", new Date(System.currentTimeMillis() + 90L * 86400000L)));
                user.stampCards.add(new StampCard(nextId++));
            }
        }
        Map<String, Object> dialog = new LinkedHashMap<>();
        dialog.put("name", name);
        dialog.put("imageUrl", baseUrl + "static/images/stamp/bonus.png");
        dialog.put("count", count);
        dialog.put("text", name + "でスタンプを" + count + "個プレゼント");
        user.pendingBonusDialogs.add(dialog);
    }

    // ---------------------------------------------------------------- start path

    private Reply checkAppVersion(Request request) {
        String version = request.param("appVersion", "version", "appVer", "versionName");
        int updateTypesId = 0;
        if (version != null) {
            if (versionCompare(version, minimumAppVersion) < 0) {
                updateTypesId = 2;
            } else if (versionCompare(version, latestAppVersion) < 0) {
                updateTypesId = 1;
            }
        }
        User user = user(request);
        Map<String, Object> body = result(0);
        body.put("updateTypesId", updateTypesId);
        // A takeover is pending when the device's token belongs to no user any more (signed in elsewhere).
        body.put("takeoverFlg", request.accessToken() != null && user == null ? 1 : 0);
        body.put("maid", user != null ? user.maid : "");
        return ok(body);
    }

    private Reply createUser(Request request) {
        User user = newUser(request.param("deviceToken", "registrationId"));
        LocalDate born = parseBirthday(request.param("birthday"));
        // 1800/01/01 stands for "not told".
        if (born != null && born.getYear() > 1800) {
            user.birthday = born.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        }
        return ok(credentials(user, result(0)));
    }

    Map<String, Object> credentials(User user, Map<String, Object> body) {
        body.put("appId", user.appId);
        body.put("pinCode", user.pinCode);
        body.put("accessToken", user.accessToken);
        body.put("refreshToken", user.refreshToken);
        body.put("vmConnectionId", user.vmConnectionId);
        body.put("maid", user.maid);
        body.put("hardwareNo", user.hardwareNo);
        return body;
    }

    private Reply userInfo(Request request) {
        User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Map<String, Object> body = result(0);
        body.put("appId", user.appId);
        body.put("pinCode", user.pinCode);
        body.put("cokeOnNickname", user.nickname);
        body.put("profileImageUrl", user.profileImageUrl);
        // 1800/01/01 stands for "not told".
        body.put("birthday", user.birthday != null ? user.birthday : "1800/01/01");
        body.put("gender", user.gender);
        body.put("vmConnectionId", user.vmConnectionId);
        body.put("myAreaCode", user.myAreaCode);
        if (!user.thirdParties.isEmpty()) {
            // One entry per linked account (UserInfoVo.thirdPartyInfo is a list).
            List<Object> infos = new ArrayList<>();
            for (Map.Entry<Integer, String> each : user.thirdParties.entrySet()) {
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("thirdPartyType", each.getKey());
                info.put("thirdPartyId", each.getValue());
                infos.add(info);
            }
            body.put("thirdPartyInfo", infos);
        }
        body.put("walletUserStatus", user.walletUserStatus);
        body.put("balance", user.balance);
        body.put("ticketCount", user.tickets.size());
        return ok(body);
    }

    private Reply userLogin(Request request) {
        String type = request.param("thirdPartyType");
        String id = request.param("thirdPartyId", "thirdPartyToken");
        if (type == null || id == null) {
            return Reply.json(400, result(1));
        }
        String birthday = request.param("birthday");
        LocalDate born = parseBirthday(birthday);
        if (born != null && Period.between(born, LocalDate.now()).getYears() < MINIMUM_SIGN_IN_AGE) {
            return ok(result(2));
        }
        int thirdPartyType = Integer.parseInt(type);
        User user = null;
        for (User each : usersByAppId.values()) {
            if (id.equals(each.thirdParties.get(thirdPartyType))) {
                user = each;
                break;
            }
        }
        if (user == null) {
            // First sign-in with this account: the device's own user takes it, or a new user is made.
            user = user(request);
            if (user == null) {
                user = newUser(request.headers.get("devicetoken"));
            }
            user.thirdParties.put(thirdPartyType, id);
        }
        String released = request.param("releasedThirdPartyId");
        if (released != null) {
            user.thirdParties.values().remove(released);
            user.thirdParties.put(thirdPartyType, id);
        }
        if (born != null && user.birthday == null) {
            user.birthday = born.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        }
        String deviceToken = request.headers.get("devicetoken");
        if (deviceToken != null && !deviceToken.isEmpty()) {
            user.deviceToken = deviceToken;
        }
        issueAccessToken(user);
        Map<String, Object> body = credentials(user, result(0));
        if (user.birthday != null) {
            body.put("birthday", user.birthday);
        }
        return ok(body);
    }

    private static LocalDate parseBirthday(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() != 8) {
            return null;
        }
        try {
            return LocalDate.parse(digits, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    /** The forecast place nearest to "lat,lng" (param latlng, or lat/lng), or null. */
    private Forecast nearest(Request request) {
        double[] point = location(request);
        if (point == null) {
            return null;
        }
        Forecast best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Forecast each : forecasts) {
            double d = Math.pow(each.lat - point[0], 2) + Math.pow(each.lng - point[1], 2);
            if (d < bestDistance) {
                bestDistance = d;
                best = each;
            }
        }
        return best;
    }

    private static double[] location(Request request) {
        String latlng = request.param("latlng");
        String lat = request.param("lat", "latitude");
        String lng = request.param("lng", "lon", "longitude");
        if (latlng == null && (lat == null || lng == null)) {
            // The forecast path may carry the place itself: v1/weather/forecasts/<lat>,<lng> or /<lat>/<lng>.
            String rest = request.path.replaceFirst("^v1/weather/forecasts/?", "");
            latlng = rest.isEmpty() ? null : rest.replace('/', ',');
        }
        try {
            if (latlng != null) {
                String[] parts = latlng.split(",");
                return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            }
            if (lat != null && lng != null) {
                return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    List<Article> visibleArticles(Request request) {
        Forecast near = nearest(request);
        List<Article> list = new ArrayList<>();
        for (Article each : articles) {
            if (each.prefecture == null || (near != null && near.prefecture.equals(each.prefecture))) {
                list.add(each);
            }
        }
        list.sort((a, b) -> b.startDatetime.compareTo(a.startDatetime));
        return list;
    }

    /** An article as the news lists (V3ArticleListInfo) and news cards (NewsApi.parseNews) read it. */
    private Map<String, Object> articleJson(Article article) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", article.id);
        map.put("type", article.type);
        map.put("title", article.title);
        map.put("body", article.body);
        map.put("imageUrl", baseUrl + "static/images/news/" + article.id + ".png");
        map.put("startDatetime", article.startDatetime);
        map.put("videoUrl", "");
        map.put("layout", article.pickup ? 2 : 1);
        map.put("detailUrl", baseUrl + "campaign/web/news/" + article.id + ".html");
        map.put("isCampaignKeyTarget", 0);
        map.put("isWalkCampaignTarget", 0);
        map.put("isSideBySide", 0);
        map.put("isStampLabel", article.stamp ? 1 : 0);
        map.put("isTicketLabel", article.ticket ? 1 : 0);
        map.put("isPrizeLabel", article.prize ? 1 : 0);
        map.put("isOtherLabel", article.stamp || article.ticket || article.prize ? 0 : 1);
        map.put("isButtonDisplay", 0);
        map.put("isCommentDisplay", 0);
        map.put("imageSize", 1);
        map.put("isTopDisplay", article.importance == 1 ? 1 : 0);
        map.put("isNewArrivalDisplay", 1);
        if (article.importance == 2) {
            map.put("importantNewsCategory", article.type);
        }
        return map;
    }

    private Reply personalInfo(Request request) {
        User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        List<Object> items = new ArrayList<>();
        List<Object> light = new ArrayList<>();
        for (Article each : visibleArticles(request)) {
            if (each.importance == 1) {
                items.add(articleJson(each));
            } else if (each.importance == 2) {
                light.add(articleJson(each));
            }
        }
        Map<String, Object> body = result(0);
        body.put("items", items);
        body.put("personalNotice", new ArrayList<>(user.personalNotices));
        body.put("usageHistoryNews", new ArrayList<>(user.usageHistoryNews));
        body.put("lightImportantNews", light);
        return ok(body);
    }

    private Reply articleList(Request request) {
        List<Object> news = new ArrayList<>();
        List<Object> stampBonusNews = new ArrayList<>();
        for (Article each : visibleArticles(request)) {
            if (each.importance != 0) {
                continue;
            }
            Map<String, Object> json = articleJson(each);
            news.add(json);
            if (each.stamp) {
                Map<String, Object> bonus = new LinkedHashMap<>();
                bonus.put("id", each.id);
                bonus.put("imageUrl", json.get("imageUrl"));
                stampBonusNews.add(bonus);
            }
        }
        Map<String, Object> body = result(0);
        body.put("news", news);
        body.put("stampBonusNews", stampBonusNews);
        body.put("coupons", homeCoupons());
        List<Object> popups = new ArrayList<>();
        for (Article each : homePopups) {
            Map<String, Object> popup = new LinkedHashMap<>();
            popup.put("newsId", each.id);
            popup.put("title", each.title);
            popup.put("imageUrl", baseUrl + "static/images/popup/" + each.id + ".png");
            popups.add(popup);
        }
        body.put("homePopupInfos", popups);
        List<Object> banners = new ArrayList<>();
        for (HomeBanner each : homeBanners) {
            List<Object> pictures = new ArrayList<>();
            for (int i = 0; i < each.detailUrls.size(); i++) {
                Map<String, Object> picture = new LinkedHashMap<>();
                picture.put("imageUrl", baseUrl + "static/images/banner/" + each.newsId + "_" + i + ".png");
                picture.put("detailUrl", each.detailUrls.get(i));
                picture.put("comment", each.comment);
                pictures.add(picture);
            }
            Map<String, Object> banner = new LinkedHashMap<>();
            banner.put("newsId", each.newsId);
            banner.put("layout", each.layout);
            banner.put("homeBanners", pictures);
            banners.add(banner);
        }
        body.put("homeBannerInfos", banners);
        return ok(body);
    }

    /** Home's coupon row: each coupon's article (opened as a coupon article), picture and title. */
    private List<Object> homeCoupons() {
        List<Object> list = new ArrayList<>();
        for (Article each : coupons) {
            Map<String, Object> coupon = new LinkedHashMap<>();
            coupon.put("id", each.id);
            coupon.put("imageUrl", baseUrl + "static/images/coupon/" + each.id + ".png");
            coupon.put("title", each.title);
            coupon.put("channel", 1);
            list.add(coupon);
        }
        return list;
    }

    private Reply articlePickup(Request request) {
        List<Object> pickup = new ArrayList<>();
        for (Article each : visibleArticles(request)) {
            if (each.pickup) {
                pickup.add(articleJson(each));
            }
        }
        Map<String, Object> body = result(0);
        body.put("pickupNews", pickup);
        return ok(body);
    }

    private Reply stampDialog(Request request) {
        User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        Map<String, Object> body = result(0);
        body.put("dialogs", new ArrayList<>(user.pendingBonusDialogs));
        user.pendingBonusDialogs.clear();
        return ok(body);
    }

    private Reply stampCard(Request request) {
        User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        // The card just filled (its ticket issued), once, before the current card: the home screen plays the
        // first card's completion and then moves on to the second.
        List<StampCard> shown = new ArrayList<>();
        int size = user.stampCards.size();
        StampCard previous = size > 1 ? user.stampCards.get(size - 2) : null;
        boolean issued = previous != null && previous.id != user.shownFullCardId;
        if (issued) {
            shown.add(previous);
            user.shownFullCardId = previous.id;
        }
        shown.add(user.stampCards.get(size - 1));
        List<Object> cards = new ArrayList<>();
        for (StampCard card : shown) {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", card.id);
            json.put("stamps", new ArrayList<>(card.stamps));
            cards.add(json);
        }
        Map<String, Object> body = result(0);
        body.put("stampCards", cards);
        // the card just filled was exchanged for the ticket it became
        body.put("isTicketExchanged", issued && !user.tickets.isEmpty() ? 1 : 0);
        body.put("isIssued", issued ? 1 : 0);
        body.put("invitationStampCount", user.invitationStampCount);
        return ok(body);
    }

    private Reply modelDependentInfo(Request request) {
        String model = request.param("modelName", "model", "deviceModel");
        int[] values = modelSettings.getOrDefault(model == null ? "" : model, modelSettings.get(""));
        Map<String, Object> body = result(0);
        body.put("rssi", values[0]);
        body.put("mtu", values[1]);
        body.put("samplingCount", values[2]);
        body.put("manualRssiIn", values[3]);
        body.put("manualRssiOut", values[4]);
        body.put("withInCount", values[5]);
        return ok(body);
    }

    private Reply updateDeviceToken(Request request) {
        User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        String deviceToken = request.param("deviceToken", "registrationId", "token");
        if (deviceToken == null) {
            return Reply.json(400, result(1));
        }
        user.deviceToken = deviceToken;
        return ok(result(0));
    }

    private Reply updateLaunchLatestDateTime(Request request) {
        User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        user.launchLatestDateTime = new Date();
        Map<String, Object> body = result(0);
        body.put("launchLatestDateTime", format(user.launchLatestDateTime, "yyyy/MM/dd HH:mm:ss"));
        return ok(body);
    }

    private Reply updateTargetingId(Request request) {
        User user = user(request);
        if (user == null) {
            return unauthorized();
        }
        String adId = request.param("googleAdId", "adid", "targetingId", "advertisingId");
        String permission = request.param("permissionStatus", "adidPermissionStatus", "status");
        user.googleAdId = adId == null ? "" : adId;
        user.adIdPermission = permission == null ? 0 : Integer.parseInt(permission);
        return ok(result(0));
    }

    private Reply weather(Request request) {
        Forecast forecast = nearest(request);
        if (forecast == null) {
            return Reply.json(400, result(1));
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("prefecture", forecast.prefecture);
        body.put("weatherCode", forecast.weatherCode);
        body.put("temperature", forecast.temperature);
        body.put("imageUrl", baseUrl + "static/images/weather/" + forecast.weatherCode + ".png");
        return ok(body);
    }
}
