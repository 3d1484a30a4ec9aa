// Stand-in backend paths of the news, my page, music, receipt and camera-scan screens: the news lists and
// articles, notices, the stamp collection, the profile update, receipt applications and their history,
// the music playlists, and the code and camera scans. Answers come from the Backend's users and articles
// and from the receipts, playlists and AR campaigns kept here.
package stubs.backend;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class MiscPaths {
    /** News items per page of the news lists; a full page means there may be a next one. */
    static final int NEWS_PAGE_SIZE = 10;
    /** Article type of the notices (お知らせ); the other types are campaigns. */
    static final int NOTICE_TYPE = 3;
    /** Receipt states (ReceiptHistoryInfoVO.ReceiptStatus): applied, analysing, then judged (points granted, or not). */
    static final int RECEIPT_APPLIED = 10;
    static final int RECEIPT_ANALYZING = 20;
    static final int RECEIPT_POINT_GRANTED = 40;
    static final int RECEIPT_POINT_SCHEDULED = 41;
    /**
     * How the stand-in judges a receipt once analysed: the status it ends in (-Dstubs.receipt.judge; 40 points
     * granted, 41 scheduled, 42..47 not granted for that reason, 90 not readable).
     */
    static final String RECEIPT_JUDGE_SETTING = "stubs.receipt.judge";
    /** The store every readable receipt is from, as its analysis finds it: name, telephone, what was bought, amount. */
    static final String[] RECEIPT_STORE = {"コークオンマート 本町店", "03-1234-5678", "コーラ 500ml", "160"};
    /** Points granted for an accepted receipt. */
    static final int RECEIPT_POINTS = 10;
    /** profile result when the birthday is under the sign-in age (kids policy). */
    static final int PROFILE_KIDS_POLICY = 4;
    /** A code that codeCampaign/url knows: code to campaign page. */
    static final Map<String, String> CODE_CAMPAIGNS = Map.of("4902102000017", "campaign/code/cola.html");

    /** One applied receipt. */
    static final class Receipt {
        final String userReceiptId;
        final String applyDate;
        final byte[] image;
        int status = RECEIPT_APPLIED;
        /** What the analysis read: store name, telephone, purchase day, what was bought, amount ("" until judged). */
        String[] read = {"", "", "", "", ""};

        Receipt(String userReceiptId, String applyDate, byte[] image) {
            this.userReceiptId = userReceiptId;
            this.applyDate = applyDate;
            this.image = image;
        }
    }

    private final Backend backend;
    /** Receipts by app id, oldest first. */
    final Map<String, List<Receipt>> receipts = new HashMap<>();
    /** Olympic marks whose point was taken today, by app id. */
    final Map<String, List<String>> scannedTargets = new HashMap<>();
    private int nextReceipt = 1;
    /** Survey answers ("target:result") by app id. */
    final Map<String, List<String>> surveyAnswers = new HashMap<>();
    /**
     * The receipt service's maintenance period, from and to ("yyyy/MM/dd HH:mm:ss"; -Dstubs.receipt.maintenance=FROM,TO),
     * or null: none.
     */
    String[] receiptMaintenance = System.getProperty("stubs.receipt.maintenance", "").isEmpty() ? null
            : System.getProperty("stubs.receipt.maintenance").split(",");
    /** AR campaigns kept here (ar/campaign answers the running ones). */
    final List<Map<String, Object>> arCampaigns = new ArrayList<>();

    private MiscPaths(Backend backend) {
        this.backend = backend;
    }

    static void install(Backend backend) {
        MiscPaths paths = new MiscPaths(backend);
        paths.arCampaigns.add(arCampaign("AR001", "cola_bottle", "2024/01/01 00:00:00", "2099/12/31 23:59:59",
                "static/images/ar/cola_bottle.png"));
        paths.arCampaigns.add(arCampaign("AR000", "old_can", "2020/01/01 00:00:00", "2020/12/31 23:59:59",
                "static/images/ar/old_can.png"));
        backend.route("news", paths::news);
        backend.route("article/*", request -> paths.article(request.path.substring("article/".length())));
        backend.route("article/relatedNews", paths::relatedNews);
        backend.route("wapi/getNoticeList", paths::noticeList);
        backend.route("stampCollection", paths.authorized(paths::stampCollection));
        backend.route("profile", paths.authorized(paths::profile));
        backend.route("receipt/maintenance", paths.authorized(paths::receiptMaintenance));
        backend.route("receipt/apply", paths.authorized(paths::receiptApply));
        backend.route("receipt_info/history", paths.authorized(paths::receiptHistory));
        backend.route("receipt/store/getStoreInfoAll", MiscPaths::storeInfo);
        backend.route("receipt_info/image", paths.authorized(paths::receiptImage));
        backend.route("music/playlist", paths.authorized(paths::playlists));
        backend.route("music/playlist/tracks", paths.authorized(paths::tracks));
        for (Object[] playlist : PLAYLISTS) {
            for (int i = 1; i <= ((String[][]) playlist[6]).length; i++) {
                backend.route("static/music/track_" + playlist[0] + "_" + i + ".mp3",
                        request -> new Backend.Reply(200, "audio/mpeg", silentMp3(PREVIEW_SECONDS)));
            }
        }
        backend.route("codeCampaign/url", paths.authorized(paths::codeCampaign));
        backend.route("wapi/getCampaignKey", paths.authorized(paths::campaignKey));
        backend.route("camera/target/check", paths.authorized(paths::targetCheck));
        backend.route("camera/survey", paths.authorized(paths::survey));
        backend.route("ar/campaign", paths.authorized(paths::arCampaign));
        backend.route("static/contents.app.example/json/stamp/campaign_point.json", request -> Backend.Reply.json(200,
                Map.of("url", backend.getBaseUrl() + "static/images/stamp/campaign_point.png")));
        backend.route("static/cdn.example/vuforia/blacklist/arBlackList.json", request -> Backend.Reply.json(200,
                Map.of("arBlackList", List.of())));
    }

    /** A handler that needs a signed-in user; no or an unknown token is answered 401. */
    private Function<Backend.Request, Backend.Reply> authorized(
            java.util.function.BiFunction<Backend.Request, Backend.User, Backend.Reply> handler) {
        return request -> {
            String token = request.accessToken();
            Backend.User user = token == null ? null : backend.usersByToken.get(token);
            return user == null ? Backend.Reply.json(401, Backend.result(1)) : handler.apply(request, user);
        };
    }

    private static Map<String, Object> ok() {
        return Backend.result(0);
    }

    private static String now(String pattern) {
        return WalletPaths.dateTime(new java.util.Date()).substring(0, pattern.length());
    }

    // ---------------------------------------------------------------- news

    /** A news item as NewsApi.parseNews reads it. */
    private Map<String, Object> newsJson(Backend.Article article) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", article.id);
        map.put("type", article.type == NOTICE_TYPE ? 1 : article.type);
        map.put("title", article.title);
        map.put("imageUrl", backend.getBaseUrl() + "static/images/news/" + article.id + ".png");
        map.put("startDatetime", article.startDatetime.substring(0, 16));
        map.put("body", article.body);
        map.put("isButtonDisplay", 0);
        map.put("buttonLabel", "");
        map.put("buttonLinkUrl", "");
        map.put("isCommentDisplay", 0);
        map.put("comment", "");
        map.put("detailUrl", backend.getBaseUrl() + "campaign/web/news/" + article.id + ".html");
        map.put("imageSize", article.pickup ? 1 : 2);
        map.put("isStampLabel", article.stamp ? 1 : 0);
        map.put("isTicketLabel", article.ticket ? 1 : 0);
        map.put("isPrizeLabel", article.prize ? 1 : 0);
        map.put("isOtherLabel", article.stamp || article.ticket || article.prize ? 0 : 1);
        map.put("isTopDisplay", article.importance == 1 ? 1 : 0);
        map.put("isNewArrivalDisplay", 1);
        map.put("isCampaignKeyTarget", 0);
        map.put("isWalkCampaignTarget", 0);
        return map;
    }

    /** Articles shown near the asked place (latlng), newest first, campaigns or notices, with at least one of the asked labels. */
    private List<Backend.Article> newsOf(boolean notices, Backend.Request request) {
        boolean stamp = !"0".equals(request.param("stamp"));
        boolean ticket = !"0".equals(request.param("ticket"));
        boolean prize = !"0".equals(request.param("prize"));
        boolean other = !"0".equals(request.param("other"));
        List<Backend.Article> list = new ArrayList<>();
        for (Backend.Article each : backend.visibleArticles(request)) {
            if ((each.type == NOTICE_TYPE) != notices) {
                continue;
            }
            boolean isOther = !each.stamp && !each.ticket && !each.prize;
            if (notices || (stamp && each.stamp) || (ticket && each.ticket) || (prize && each.prize) || (other && isOther)) {
                list.add(each);
            }
        }
        return list;
    }

    /** One page of a news list: from the offset in nextKey, with the next key while items remain. */
    private Map<String, Object> newsPage(List<Backend.Article> all, String nextKey) {
        int from = nextKey == null ? 0 : Integer.parseInt(nextKey);
        int to = Math.min(all.size(), from + NEWS_PAGE_SIZE);
        List<Object> news = new ArrayList<>();
        for (Backend.Article each : all.subList(Math.min(from, to), to)) {
            news.add(newsJson(each));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("news", news);
        page.put("nextKey", to < all.size() ? String.valueOf(to) : null);
        page.put("latestDate", all.isEmpty() ? null : all.get(0).startDatetime);
        return page;
    }

    /** category 0: both lists, 1: the next campaign page, 2: the next notice page. */
    private Backend.Reply news(Backend.Request request) {
        String category = request.param("category");
        String nextKey = request.param("nextKey");
        Map<String, Object> body = ok();
        if (!"2".equals(category)) {
            body.put("campaign", newsPage(newsOf(false, request), "1".equals(category) ? nextKey : null));
        }
        if (!"1".equals(category)) {
            body.put("notice", newsPage(newsOf(true, request), "2".equals(category) ? nextKey : null));
        }
        return Backend.Reply.json(200, body);
    }

    private Backend.Article articleById(long id) {
        for (Backend.Article each : backend.articles) {
            if (each.id == id) {
                return each;
            }
        }
        return null;
    }

    /** An article's details (V3ArticleDetailVO): notices and campaigns of type 1 are native pages. */
    private Backend.Reply article(String id) {
        Backend.Article article = id.matches("[0-9]{1,18}") ? articleById(Long.parseLong(id)) : null;
        if (article == null) {
            Map<String, Object> body = Backend.result(1);
            body.put("reason", Map.of("code", "101"));
            return Backend.Reply.json(200, body);
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", article.id);
        detail.put("displayOrder", 1);
        detail.put("type", article.type == NOTICE_TYPE ? 1 : article.type);
        detail.put("title", article.title);
        detail.put("imageUrl", backend.getBaseUrl() + "static/images/news/" + article.id + ".png");
        detail.put("detailUrl", backend.getBaseUrl() + "campaign/web/news/" + article.id + ".html");
        detail.put("isButtonFLG", 0);
        detail.put("buttonLabel", "");
        detail.put("buttonLinkUrl", "");
        detail.put("body", article.body);
        detail.put("tags", new ArrayList<>());
        detail.put("isCampaignKeyTarget", 0);
        detail.put("isWalkCampaignTarget", 0);
        Map<String, Object> body = ok();
        body.put("details", List.of(detail));
        return Backend.Reply.json(200, body);
    }

    /** Up to three other campaigns sharing a label with the article, newest first. */
    private Backend.Reply relatedNews(Backend.Request request) {
        String newsId = request.param("newsId");
        Backend.Article article = newsId == null ? null : articleById(Long.parseLong(newsId));
        List<Object> news = new ArrayList<>();
        if (article != null) {
            List<Backend.Article> all = new ArrayList<>(backend.articles);
            all.sort((a, b) -> b.startDatetime.compareTo(a.startDatetime));
            for (Backend.Article each : all) {
                boolean shared = (each.stamp && article.stamp) || (each.ticket && article.ticket) || (each.prize && article.prize);
                if (each.id != article.id && each.type != NOTICE_TYPE && shared && news.size() < 3) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("id", each.id);
                    map.put("type", each.type);
                    map.put("title", each.title);
                    map.put("imageUrl", backend.getBaseUrl() + "static/images/news/" + each.id + ".png");
                    map.put("detailUrl", backend.getBaseUrl() + "campaign/web/news/" + each.id + ".html");
                    map.put("layout", 1);
                    map.put("startDatetime", each.startDatetime);
                    map.put("isCampaignKeyTarget", 0);
                    map.put("isWalkCampaignTarget", 0);
                    news.add(map);
                }
            }
        }
        Map<String, Object> body = ok();
        body.put("news", news);
        return Backend.Reply.json(200, body);
    }

    /** The notices (articles of the notice type) of one page, newest first. */
    private Backend.Reply noticeList(Backend.Request request) {
        int page = Integer.parseInt(request.param("page") == null ? "1" : request.param("page"));
        int count = Integer.parseInt(request.param("count") == null ? "20" : request.param("count"));
        List<Backend.Article> all = newsOf(true, request);
        List<Object> notices = new ArrayList<>();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("published", all.get(i).startDatetime.substring(0, 16));
            map.put("noticeText", all.get(i).title + "\n" + all.get(i).body);
            notices.add(map);
        }
        Map<String, Object> body = ok();
        body.put("notices", notices);
        return Backend.Reply.json(200, body);
    }

    // ---------------------------------------------------------------- my page

    /**
     * The user's stamps: one brand stamp per product bought, counting the stamps bought with it (type 1,
     * named after the product), and the bonus stamps (type 2) as the one stamp of the bonus group.
     */
    private Backend.Reply stampCollection(Backend.Request request, Backend.User user) {
        Map<String, List<Map<String, Object>>> byProduct = new LinkedHashMap<>();
        List<Map<String, Object>> bonus = new ArrayList<>();
        int total = 0;
        int fullCards = 0;
        for (Backend.StampCard card : user.stampCards) {
            if (card.stamps.size() == Backend.STAMPS_PER_CARD) {
                fullCards++;
            }
            for (Map<String, Object> stamp : card.stamps) {
                total++;
                if (Integer.valueOf(1).equals(stamp.get("type"))) {
                    byProduct.computeIfAbsent(String.valueOf(stamp.get("name")), k -> new ArrayList<>()).add(stamp);
                } else {
                    bonus.add(stamp);
                }
            }
        }
        List<Object> brandStamps = new ArrayList<>();
        int brandId = 1;
        for (Map.Entry<String, List<Map<String, Object>>> product : byProduct.entrySet()) {
            brandStamps.add(stampJson(brandId++, product.getKey(), product.getKey() + "を買うともらえるスタンプ",
                    product.getValue()));
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("groupType", 1);
        group.put("groupName", "ボーナススタンプ");
        group.put("groupList", List.of(stampJson(100, "ボーナススタンプ", "キャンペーンなどでもらえるスタンプ", bonus)));
        Map<String, Object> body = ok();
        body.put("totalCompleteCard", fullCards);
        body.put("totalStamp", total);
        body.put("brandStamps", brandStamps);
        body.put("specialStamps", List.of(group));
        return Backend.Reply.json(200, body);
    }

    /** A stamp of the collection (MyPageStampBean) with its count and first and last dates. */
    private Map<String, Object> stampJson(long id, String name, String text, List<Map<String, Object>> stamps) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("text", text);
        map.put("imageUrl", backend.getBaseUrl() + "static/images/stamp/" + id + ".png");
        map.put("total", stamps.size());
        map.put("firstGrantDatetime", stamps.isEmpty() ? "" : stamps.get(0).get("acquisitionDate"));
        map.put("lastGetDate", stamps.isEmpty() ? "" : stamps.get(stamps.size() - 1).get("acquisitionDate"));
        return map;
    }

    /**
     * Saves the profile. A birthday under the sign-in age is refused with result 4 and nothing is
     * saved; a new image gets a new URL.
     */
    private Backend.Reply profile(Backend.Request request, Backend.User user) {
        String birthday = request.param("birthday");
        if (birthday != null && !birthday.startsWith("1800")) {
            LocalDate born = LocalDate.parse(birthday.replace('/', '-'), DateTimeFormatter.ISO_LOCAL_DATE);
            if (Period.between(born, LocalDate.now()).getYears() < Backend.MINIMUM_SIGN_IN_AGE) {
                return Backend.Reply.json(200, Backend.result(PROFILE_KIDS_POLICY));
            }
            user.birthday = birthday;
        }
        if (request.param("cokeOnNickname") != null) {
            user.nickname = request.param("cokeOnNickname");
        }
        if (request.param("gender") != null) {
            user.gender = Integer.parseInt(request.param("gender"));
        }
        if (request.param("myAreaCode") != null) {
            user.myAreaCode = request.param("myAreaCode");
        }
        if (request.param("profileImage") != null) {
            user.profileImageUrl = backend.getBaseUrl() + "static/images/profile/" + user.appId + "_"
                    + System.currentTimeMillis() + ".png";
        }
        Map<String, Object> body = ok();
        body.put("vmConnectionId", user.vmConnectionId);
        body.put("cokeOnNickname", user.nickname);
        body.put("profileImageUrl", user.profileImageUrl.isEmpty() ? null : user.profileImageUrl);
        return Backend.Reply.json(200, body);
    }

    // ---------------------------------------------------------------- receipts

    /** Keeps the applied image (Base64 receiptImage); the receipt waits for analysis. Refused during the receipt maintenance. */
    private Backend.Reply receiptApply(Backend.Request request, Backend.User user) {
        String image = request.param("receiptImage");
        if (inReceiptMaintenance()) {
            return Backend.Reply.json(503, Map.of("maintenanceType", "RECEIPT"));
        }
        if (image == null) {
            return Backend.Reply.json(400, Backend.result(1));
        }
        Receipt receipt = new Receipt("R" + (nextReceipt++), now("yyyy/MM/dd HH:mm"), Base64.getDecoder().decode(image));
        receipts.computeIfAbsent(user.appId, k -> new ArrayList<>()).add(receipt);
        Map<String, Object> body = ok();
        body.put("userReceiptId", receipt.userReceiptId);
        return Backend.Reply.json(200, body);
    }

    /** The user's receipts, newest first (ReceiptHistoryInfoVO). */
    private Backend.Reply receiptHistory(Backend.Request request, Backend.User user) {
        List<Object> list = new ArrayList<>();
        List<Receipt> own = receipts.getOrDefault(user.appId, List.of());
        for (int i = own.size() - 1; i >= 0; i--) {
            Receipt receipt = own.get(i);
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("userReceiptId", receipt.userReceiptId);
            map.put("applyDate", receipt.applyDate);
            map.put("storeName", receipt.read[0]);
            map.put("storeTel", receipt.read[1]);
            map.put("purchaseDate", receipt.read[2]);
            map.put("usageText", receipt.read[3]);
            map.put("totalAmount", receipt.read[4]);
            map.put("reScanFlag", receipt.status == 90);
            map.put("receiptStatus", receipt.status);
            List<Object> points = new ArrayList<>();
            if (receipt.status >= RECEIPT_POINT_GRANTED) {
                // a judged receipt has its point line: the points, or none with the reason its status gives
                boolean granted = receipt.status == RECEIPT_POINT_GRANTED || receipt.status == RECEIPT_POINT_SCHEDULED;
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("status", receipt.status == RECEIPT_POINT_GRANTED ? 1 : 0);
                point.put("point", granted ? RECEIPT_POINTS : 0);
                point.put("historyMessage", granted ? "レシート応募で" + RECEIPT_POINTS + "ポイント獲得" : "");
                points.add(point);
            }
            map.put("walletPointList", points);
            list.add(map);
            advance(receipt);
        }
        Map<String, Object> body = ok();
        body.put("receiptList", list);
        return Backend.Reply.json(200, body);
    }

    /** The receipt library's store look-up by telephone: the kept store's id (1), or error 1 for any other number. */
    private static Backend.Reply storeInfo(Backend.Request request) {
        boolean known = RECEIPT_STORE[1].equals(request.param("tel"));
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("result", Map.of("error_code", known ? "0" : "1"));
        response.put("store_info", known ? Map.of("store_name_id", 1) : Map.of());
        return Backend.Reply.json(200, Map.of("getStoreInfoAll_response", response));
    }

    /** Within the receipt maintenance period: 503 with maintenance type RECEIPT; else result 0. */
    private Backend.Reply receiptMaintenance(Backend.Request request, Backend.User user) {
        return inReceiptMaintenance() ? Backend.Reply.json(503, Map.of("maintenanceType", "RECEIPT")) : Backend.Reply.json(200, ok());
    }

    private boolean inReceiptMaintenance() {
        String now = now("yyyy/MM/dd HH:mm:ss");
        return receiptMaintenance != null && now.compareTo(receiptMaintenance[0]) >= 0 && now.compareTo(receiptMaintenance[1]) <= 0;
    }

    /**
     * The analysis moves on once each time the history has shown a receipt: applied, then analysing, then
     * judged as the setting says; a judged receipt keeps what its analysis read (the kept store).
     */
    private static void advance(Receipt receipt) {
        if (receipt.status == RECEIPT_APPLIED) {
            receipt.status = RECEIPT_ANALYZING;
        } else if (receipt.status == RECEIPT_ANALYZING) {
            receipt.status = Integer.parseInt(System.getProperty(RECEIPT_JUDGE_SETTING, String.valueOf(RECEIPT_POINT_GRANTED)));
            if (receipt.status != 90) {
                receipt.read = new String[]{RECEIPT_STORE[0], RECEIPT_STORE[1], receipt.applyDate.substring(0, 10),
                        RECEIPT_STORE[2], RECEIPT_STORE[3]};
            }
        }
    }

    /** The image sent with one of the user's receipts; an unknown id is 400. */
    private Backend.Reply receiptImage(Backend.Request request, Backend.User user) {
        for (Receipt receipt : receipts.getOrDefault(user.appId, List.of())) {
            if (receipt.userReceiptId.equals(request.param("userReceiptId"))) {
                return new Backend.Reply(200, "image/jpeg", receipt.image);
            }
        }
        return Backend.Reply.json(400, Backend.result(1));
    }

    // ---------------------------------------------------------------- music

    /** Playlists: id, title, label (create type), occasion and brand codes, image, tracks (title, artist). */
    private static final Object[][] PLAYLISTS = {
            {1L, "朝のリフレッシュ", 1, "morning", "cola", "#E60012",
                    new String[][]{{"サンライズ", "アーティストA"}, {"モーニングブルー", "アーティストB"}, {"はじまりの歌", "アーティストC"}}},
            {2L, "午後のひと休み", 2, "afternoon", "coffee", "#6F4E37",
                    new String[][]{{"コーヒーブレイク", "アーティストD"}, {"ひだまり", "アーティストE"}}},
    };

    /** Length of a track's preview file. */
    static final int PREVIEW_SECONDS = 5;

    /**
     * A track's preview as MPEG-1 Layer III frames of silence (128 kbit/s, 44.1 kHz: 417-byte frames of 1152
     * samples each, side information all zero, so no audio data).
     */
    static byte[] silentMp3(int seconds) {
        int frames = seconds * 44100 / 1152;
        byte[] mp3 = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            mp3[f * 417] = (byte) 0xFF;
            mp3[f * 417 + 1] = (byte) 0xFB;
            mp3[f * 417 + 2] = (byte) 0x90;
            mp3[f * 417 + 3] = (byte) 0xC4;
        }
        return mp3;
    }

    private Backend.Reply playlists(Backend.Request request, Backend.User user) {
        List<Object> list = new ArrayList<>();
        for (Object[] each : PLAYLISTS) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", each[0]);
            map.put("imageUrl", backend.getBaseUrl() + "static/images/music/playlist_" + each[0] + ".png");
            map.put("title", each[1]);
            map.put("label", each[2]);
            map.put("occasionCode", each[3]);
            map.put("brandCode", each[4]);
            map.put("brandColorCode", each[5]);
            list.add(map);
        }
        Map<String, Object> body = ok();
        body.put("backgroundImageUrl", backend.getBaseUrl() + "static/images/music/background.png");
        body.put("timePeriodColorCode", "#FFFFFF");
        body.put("playlists", list);
        return Backend.Reply.json(200, body);
    }

    /** The tracks of a known playlist; an unknown one is 400. */
    private Backend.Reply tracks(Backend.Request request, Backend.User user) {
        String id = request.param("playlistId");
        for (Object[] each : PLAYLISTS) {
            if (String.valueOf(each[0]).equals(id)) {
                List<Object> tracks = new ArrayList<>();
                String[][] own = (String[][]) each[6];
                for (int i = 1; i <= own.length; i++) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("title", own[i - 1][0]);
                    map.put("artist", own[i - 1][1]);
                    map.put("imageUrl", backend.getBaseUrl() + "static/images/music/track_" + id + "_" + i + ".png");
                    map.put("previewUrl", backend.getBaseUrl() + "static/music/track_" + id + "_" + i + ".mp3");
                    tracks.add(map);
                }
                Map<String, Object> body = ok();
                body.put("spotifyUrl", "https://open.spotify.example/playlist/" + id);
                body.put("tracks", tracks);
                return Backend.Reply.json(200, body);
            }
        }
        return Backend.Reply.json(400, Backend.result(1));
    }

    // ---------------------------------------------------------------- scans

    /** status 2 with the campaign page for a known code, else 0 (no campaign for it). */
    private Backend.Reply codeCampaign(Backend.Request request, Backend.User user) {
        String page = CODE_CAMPAIGNS.get(request.param("code"));
        Map<String, Object> body = ok();
        body.put("status", page == null ? 0 : 2);
        body.put("transitionUrl", page == null ? "" : backend.getBaseUrl() + page);
        return Backend.Reply.json(200, body);
    }

    /** The user's campaign key, the same for every campaign page. */
    private Backend.Reply campaignKey(Backend.Request request, Backend.User user) {
        Map<String, Object> body = ok();
        body.put("campaignKey", "CK" + user.appId);
        return Backend.Reply.json(200, body);
    }

    /** result 0: the mark's point is granted now, 2: already taken today (once per mark and day). */
    private Backend.Reply targetCheck(Backend.Request request, Backend.User user) {
        String target = request.param("targetName") + "@" + now("yyyy/MM/dd");
        List<String> taken = scannedTargets.computeIfAbsent(user.appId, k -> new ArrayList<>());
        Map<String, Object> body = ok();
        body.put("result", taken.contains(target) ? 2 : 0);
        taken.add(target);
        return Backend.Reply.json(200, body);
    }

    /**
     * A survey answer about a mark the user has checked today: kept, result 0; about any other mark, or
     * without an answer, result 1.
     */
    private Backend.Reply survey(Backend.Request request, Backend.User user) {
        String target = request.param("targetName");
        String answer = request.param("result");
        boolean checked = scannedTargets.getOrDefault(user.appId, List.of()).contains(target + "@" + now("yyyy/MM/dd"));
        if (!checked || answer == null || !answer.matches("-?[0-9]+")) {
            return Backend.Reply.json(200, Backend.result(1));
        }
        surveyAnswers.computeIfAbsent(user.appId, k -> new ArrayList<>()).add(target + ":" + answer);
        return Backend.Reply.json(200, ok());
    }

    /** An AR campaign (ARCampaignContent): the mark it reacts to, its period and its media (a path on this backend). */
    static Map<String, Object> arCampaign(String campaignId, String targetName, String start, String end, String media) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("campaignId", campaignId);
        map.put("campaignType", 1);
        map.put("targetName", targetName);
        map.put("startDatetime", start);
        map.put("endDatetime", end);
        map.put("isAutoDl", true);
        map.put("mediaType", 1);
        map.put("mediaUrl", media);
        map.put("transitionType", 1);
        return map;
    }

    /** The AR campaigns whose period includes now ("yyyy/MM/dd HH:mm:ss" compare as text). */
    private Backend.Reply arCampaign(Backend.Request request, Backend.User user) {
        String now = now("yyyy/MM/dd HH:mm:ss");
        List<Object> running = new ArrayList<>();
        for (Map<String, Object> each : arCampaigns) {
            if (now.compareTo((String) each.get("startDatetime")) >= 0 && now.compareTo((String) each.get("endDatetime")) <= 0) {
                Map<String, Object> campaign = new LinkedHashMap<>(each);
                campaign.put("mediaUrl", backend.getBaseUrl() + each.get("mediaUrl"));
                running.add(campaign);
            }
        }
        Map<String, Object> body = ok();
        body.put("markerUrl", backend.getBaseUrl() + "static/ar/marker.zip");
        body.put("arCampaignList", running);
        return Backend.Reply.json(200, body);
    }
}
