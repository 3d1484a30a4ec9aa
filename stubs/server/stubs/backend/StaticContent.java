// Stand-in for the app's static content hosts (server H) and campaign pages (server C): the JSON files the
// screens read, made from the backend's data, images drawn on request, and plain pages.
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

    /** path: "<host>/<path>" of a fixed content URL, or a path under the backend's own static/. */
    static Backend.Reply serve(Backend backend, String path) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/bingo_challenge/notice.json")) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("clearText", backend.bingoClearText);
            body.put("reachText", backend.bingoReachText);
            return Backend.Reply.json(200, body);
        }
        if (file.matches("(?i).+\\.(png|jpe?g|gif)")) {
            return new Backend.Reply(200, "image/png", image(path));
        }
        if (file.matches("(?i).+\\.html?") || path.startsWith("campaign/")) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + file + "</title></head>"
                    + "<body><h1>" + file + "</h1></body></html>";
            return new Backend.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return Backend.Reply.json(404, Backend.result(404));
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
