// Stand-in for the app's static content hosts (server H) and campaign pages (server C): the JSON files the
// screens read, made from the backend's data, images drawn on request, and plain pages: the help page (links to
// the app's own commands: settings, each article, the user's coupon-code tickets, receipts, account deletion,
// logout), the maintenance page (back to home once it is over), a news article's page, and a plain heading else.
package stubs.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class StaticContent {
    private StaticContent() {
    }

    /**
     * path: "<host>/<path>" of a fixed content URL, or a path under the backend's own static/; params: the page's
     * query (the help page names the user by appid).
     */
    static Backend.Reply serve(Backend backend, String path, Map<String, String> params) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/bingo_challenge/notice.json")) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("clearText", backend.bingoClearText);
            body.put("reachText", backend.bingoReachText);
            return Backend.Reply.json(200, body);
        }
        if (path.endsWith("/data/home_animation.json") && backend.homeAnimationName != null) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("url", backend.getBaseUrl() + "static/animations/" + backend.homeAnimationName + ".json");
            body.put("startDatetime", backend.homeAnimationStart);
            body.put("endDatetime", backend.homeAnimationEnd);
            body.put("timeOfDay", backend.homeAnimationTimeOfDay);
            return Backend.Reply.json(200, body);
        }
        if (path.startsWith("animations/") && file.endsWith(".json")) {
            return new Backend.Reply(200, "application/json", lottie(path).getBytes(StandardCharsets.UTF_8));
        }
        if (file.matches("(?i).+\\.(png|jpe?g|gif)")) {
            return new Backend.Reply(200, "image/png", image(path));
        }
        if (path.matches(".*/help/(index\\.html?)?")) {
            return page("ヘルプ", helpLinks(backend, params.get("appid")));
        }
        if (path.endsWith("/maintenance.html")) {
            return page("メンテナンス中", "<p>ただいまシステムメンテナンス中です。終了までしばらくお待ちください。</p>"
                    + link("app://appTop", "メンテナンス終了後、ホームへ戻る"));
        }
        java.util.regex.Matcher news = java.util.regex.Pattern.compile(".*/news/(\\d+)\\.html?").matcher(path);
        if (news.matches()) {
            Backend.Article article = article(backend, Long.parseLong(news.group(1)));
            if (article != null) {
                StringBuilder body = new StringBuilder("<p>" + escape(article.body) + "</p>");
                for (Backend.Article each : backend.articles) {
                    if (each.id != article.id && each.prefecture == null) {
                        body.append(link("app://NewsDetails?newsId=" + each.id, each.title));
                    }
                }
                return page(article.title, body.toString());
            }
        }
        if (file.matches("(?i).+\\.html?") || path.startsWith("campaign/") || path.endsWith("/")) {
            return page(file.isEmpty() ? path : file, "");
        }
        return Backend.Reply.json(404, Backend.result(404));
    }

    /** The help page's links: the app's commands, each article, and the coupon-code ticket of each ticket of the user. */
    private static String helpLinks(Backend backend, String appId) {
        StringBuilder body = new StringBuilder();
        body.append(link("app://appSettings", "アプリの設定"));
        for (Backend.Article each : backend.articles) {
            if (each.prefecture == null) {
                body.append(link("app://NewsDetails?newsId=" + each.id, each.title));
            }
        }
        Backend.User user = appId == null ? null : backend.usersByAppId.get(appId);
        if (user != null) {
            for (Backend.Ticket ticket : user.tickets) {
                body.append(link("app://getCouponCodeTicket?ticketSerial=" + ticket.id + "&campaignId=help&ticketCount=1",
                        "クーポンコードのチケット（" + ticket.name + "）を受け取る"));
            }
        }
        body.append(link("app://receiptHistory", "レシートの応募履歴"));
        body.append(link("app://receiptScan", "レシートを読み取る"));
        body.append(link("app://deletePage", "アカウントを削除する"));
        body.append(link("app://logout", "ログアウト"));
        return body.toString();
    }

    private static Backend.Article article(Backend backend, long id) {
        for (Backend.Article each : backend.articles) {
            if (each.id == id) {
                return each;
            }
        }
        return null;
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + escape(href) + "\">" + escape(text) + "</a></p>";
    }

    private static Backend.Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        return new Backend.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A Lottie animation (2 s, looping): a dot whose colour follows the path crosses the header. */
    private static String lottie(String path) {
        Color c = new Color(path.hashCode() & 0xFFFFFF);
        String rgb = String.format(java.util.Locale.ROOT, "%.3f,%.3f,%.3f,1", c.getRed() / 255f, c.getGreen() / 255f,
                c.getBlue() / 255f);
        return "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":360,\"h\":200,\"nm\":\"" + path + "\","
                + "\"ddd\":0,\"assets\":[],\"layers\":[{\"ddd\":0,\"ind\":1,\"ty\":4,\"nm\":\"dot\",\"sr\":1,"
                + "\"ks\":{\"o\":{\"a\":0,\"k\":100},\"r\":{\"a\":0,\"k\":0},\"a\":{\"a\":0,\"k\":[0,0,0]},"
                + "\"s\":{\"a\":0,\"k\":[100,100,100]},\"p\":{\"a\":1,\"k\":["
                + "{\"t\":0,\"s\":[0,100,0],\"i\":{\"x\":0.5,\"y\":0.5},\"o\":{\"x\":0.5,\"y\":0.5}},"
                + "{\"t\":60,\"s\":[360,100,0]}]}},\"ao\":0,\"shapes\":["
                + "{\"ty\":\"el\",\"nm\":\"e\",\"p\":{\"a\":0,\"k\":[0,0]},\"s\":{\"a\":0,\"k\":[24,24]}},"
                + "{\"ty\":\"fl\",\"nm\":\"f\",\"c\":{\"a\":0,\"k\":[" + rgb + "]},\"o\":{\"a\":0,\"k\":100}}]"
                + ",\"ip\":0,\"op\":60,\"st\":0,\"bm\":0}]}";
    }

    /** A small image whose colour follows the path, so that different pictures look different. */
    private static byte[] image(String path) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
