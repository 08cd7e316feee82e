// Stand-in for the news API the feed calls (http://api.launcher.example/launcher/doc/v1/list), and
// for the article pages and images its docs point at. Checks the request's sign and answers
// {head, data} with data AES/CBC encrypted the way the app's NewsResponseBodyMapper decrypts it,
// from its own small set of articles, paged by the request's action, doctime and count.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class NewsRoutes implements StubServer.Route {
    public static final String HOST = "api.launcher.example";
    private static final String BASE = "http://" + HOST;
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String DECRYPT_KEY = "YOUR_DECRYPT_KEY";
    /** Publish time of the newest article; each next one is a minute older. */
    private static final long NEWEST = 1765000000000L;
    private static final int[] STYLES = {2, 0, 12, 1, 3};

    /** language, title, source */
    private static final String[][] ARTICLES = {
            {"en", "City council approves new cycle lanes for the old town", "Daily Courier"},
            {"en", "Monsoon expected to reach the coast by next week", "Weather Desk"},
            {"en", "Local team wins the inter-state football final", "Sports Now"},
            {"en", "New metro line opens to commuters on Monday", "Metro Times"},
            {"en", "Farmers' market returns to the riverside this weekend", "Daily Courier"},
            {"en", "Museum puts rare handwritten maps on display", "Culture Post"},
            {"en", "Startup builds low-cost water filters for villages", "Tech Ledger"},
            {"en", "School students launch a weather balloon", "Science Weekly"},
            {"en", "Train timetable changes from the first of the month", "Metro Times"},
            {"en", "Heritage walk draws record crowds", "Culture Post"},
            {"en", "Hospital opens a new children's wing", "Health Line"},
            {"en", "Library extends its opening hours during exams", "Daily Courier"},
            {"en", "Cricket: young bowler takes five wickets on debut", "Sports Now"},
            {"en", "Solar panels planned for all government buildings", "Tech Ledger"},
            {"en", "Street food festival returns after three years", "Food Diary"},
            {"en", "Bird count finds more flamingos at the lake", "Science Weekly"},
            {"en", "Airport adds direct flights to three cities", "Travel Today"},
            {"en", "Old bridge to close for repairs in March", "Metro Times"},
            {"en", "Chess prodigy, 12, wins national title", "Sports Now"},
            {"en", "Tea prices rise after a dry season", "Market Watch"},
            {"hi", "नई मेट्रो लाइन सोमवार से यात्रियों के लिए खुलेगी", "मेट्रो टाइम्स"},
            {"hi", "मानसून अगले हफ़्ते तट पर पहुँचने की उम्मीद", "मौसम डेस्क"},
            {"hi", "क्रिकेट: युवा गेंदबाज़ ने पहले मैच में पाँच विकेट लिए", "स्पोर्ट्स नाउ"},
    };

    static {
        System.setProperty("java.awt.headless", "true");
    }

    @Override
    public boolean handle(HttpExchange exchange, String host, String path) throws IOException {
        if (!HOST.equals(host)) {
            return false;
        }
        if (path.equals("/launcher/doc/v1/list")) {
            list(exchange);
        } else if (path.startsWith("/news/article/") && path.endsWith(".html")) {
            int index = index(path.substring("/news/article/".length(), path.length() - 5));
            if (index < 0) {
                StubServer.send(exchange, 404, "text/plain", "no such article");
            } else {
                StubServer.send(exchange, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                        + ARTICLES[index][1] + "</title></head><body><h1>" + ARTICLES[index][1] + "</h1><p>"
                        + ARTICLES[index][2] + "</p></body></html>");
            }
        } else if (path.startsWith("/news/img/") && path.endsWith(".png")) {
            StubServer.send(exchange, 200, "image/png", png(path.hashCode()));
        } else {
            return false;
        }
        return true;
    }

    private static int index(String docId) {
        try {
            int index = Integer.parseInt(docId.substring(docId.indexOf('-') + 1));
            return index >= 0 && index < ARTICLES.length ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void list(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>(StubServer.query(exchange));
        String sign = params.remove("sign");
        long time = System.currentTimeMillis();
        JsonObject head = new JsonObject();
        head.addProperty("time", time);
        JsonObject body = new JsonObject();
        body.add("head", head);
        if (sign == null || !sign.equals(md5(signText(params)))) {
            head.addProperty("code", 403);
            head.addProperty("msg", "bad sign");
            body.addProperty("data", "");
        } else {
            head.addProperty("code", 200);
            head.addProperty("status", 0);
            head.addProperty("msg", "ok");
            JsonObject plain = new JsonObject();
            plain.addProperty("traceId", params.get("traceId"));
            plain.add("docs", docs(params));
            body.addProperty("data", encrypt(plain.toString(), time));
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", body.toString());
    }

    /** "pull" gives the newest docs, "slide" the ones older than doctime; count at most. */
    private static JsonArray docs(Map<String, String> params) {
        String language = params.get("l");
        boolean known = false;
        for (String[] article : ARTICLES) {
            known |= article[0].equals(language);
        }
        if (!known) {
            language = "en";
        }
        boolean slide = "slide".equals(params.get("action"));
        long docTime = parseLong(params.get("doctime"), Long.MAX_VALUE);
        int count = (int) parseLong(params.get("count"), 8);
        JsonArray docs = new JsonArray();
        int order = 0;
        for (int i = 0; i < ARTICLES.length && docs.size() < count; i++) {
            if (!ARTICLES[i][0].equals(language)) {
                continue;
            }
            long timestamp = NEWEST - 60000L * order;
            int style = STYLES[order++ % STYLES.length];
            if (slide && timestamp >= docTime) {
                continue;
            }
            docs.add(doc(i, style, timestamp));
        }
        return docs;
    }

    private static JsonObject doc(int index, int style, long timestamp) {
        String docId = ARTICLES[index][0] + "-" + index;
        JsonObject doc = new JsonObject();
        doc.addProperty("docId", docId);
        doc.addProperty("title", ARTICLES[index][1]);
        doc.addProperty("source", ARTICLES[index][2]);
        doc.addProperty("url", BASE + "/news/article/" + docId + ".html");
        doc.addProperty("style", style);
        doc.addProperty("timestamp", timestamp);
        JsonArray imgs = new JsonArray();
        int images = style == 0 ? 0 : style == 3 ? 3 : 1;
        for (int i = 0; i < images; i++) {
            imgs.add(BASE + "/news/img/" + docId + "-" + i + ".png");
        }
        doc.add("imgs", imgs);
        JsonArray widths = new JsonArray();
        widths.add(640);
        JsonArray heights = new JsonArray();
        heights.add(360);
        doc.add("widths", widths);
        doc.add("heights", heights);
        return doc;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "k=v&" for each parameter in key order, then the key, as the app signs. */
    static String signText(Map<String, String> sortedParams) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return builder.append("key=").append(SIGN_KEY).toString();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5 with the app's decrypt key; the IV is the 13-digit head time plus "000". */
    public static String encrypt(String plain, long time) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DECRYPT_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec((time + "000").getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small one-colour picture, its colour taken from the seed. */
    private static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(0x40 + (seed & 0x7f), 0x40 + ((seed >> 8) & 0x7f), 0x40 + ((seed >> 16) & 0x7f));
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 36; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
