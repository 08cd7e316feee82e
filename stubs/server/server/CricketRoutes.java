// Stand-in for the sports server the cricket card calls (api.sports.example): the match list and
// the tournament list, signed and encrypted as CricketApiHelper / DecryptResponse expect, plus the
// flag images (cdn.example/download/f1b/flag_*.png), the utilities card's icons from the same folder
// (utilities_*.png) and the plain sportskeeda pages the card opens.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class CricketRoutes implements StubServer.Route {

    static final String SIGN_SALT = "key=YOUR_SIGN_KEY";
    static final String KEY = "REPLACE_WITH_KEY";

    /** slug -> name, in the order the settings list shows them. */
    static final Map<String, String> TOURNAMENTS = new LinkedHashMap<>();
    /** team key or utility -> flag or icon colour. */
    static final Map<String, Color> FLAGS = new LinkedHashMap<>();

    static {
        TOURNAMENTS.put("featured", "Featured");
        TOURNAMENTS.put("ipl", "Indian Premier League");
        TOURNAMENTS.put("wc", "World Cup");
        FLAGS.put("IND", new Color(0xFF9933));
        FLAGS.put("AUS", new Color(0xFFCD00));
        FLAGS.put("ENG", new Color(0xC8102E));
        FLAGS.put("PAK", new Color(0x01411C));
        FLAGS.put("SA", new Color(0x007749));
        FLAGS.put("NZ", new Color(0x00247D));
        FLAGS.put("CSK", new Color(0xF9CD05));
        FLAGS.put("MI", new Color(0x004BA0));
        FLAGS.put("RCB", new Color(0xEC1C24));
        FLAGS.put("KKR", new Color(0x3A225D));
        FLAGS.put("recharge", new Color(0x1E88E5));
        FLAGS.put("bills", new Color(0xFB8C00));
        FLAGS.put("trains", new Color(0x43A047));
        FLAGS.put("movies", new Color(0x8E24AA));
    }

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if ("cdn.example".equals(host) && path.matches("/download/f1b/(flag|utilities)_\\w+\\.png")) {
            String team = path.substring(path.indexOf('_') + 1, path.length() - 4);
            Color color = FLAGS.get(team);
            if (color == null) {
                StubServer.send(ex, 404, "text/plain", "no flag " + team);
            } else {
                StubServer.send(ex, 200, "image/png", png(color));
            }
            return true;
        }
        // Every path on a sportskeeda.com host gets this same short page, which only echoes the
        // path back, where the real site serves its own score and news pages.
        if (host.endsWith("sportskeeda.com")) {
            StubServer.send(ex, 200, "text/html", "<html><head><title>Cricket</title></head><body><h1>"
                    + path + "</h1><p>Scores, fixtures and news.</p></body></html>");
            return true;
        }
        if (!"api.sports.example".equals(host)) {
            return false;
        }
        boolean matches = "/competition/cricket/match/v1/list".equals(path);
        if (!matches && !"/competition/cricket/tournament/v1/list".equals(path)) {
            return false;
        }
        Map<String, String> params = StubServer.query(ex);
        String sign = params.remove("sign");
        if (sign == null || !sign.equals(sign(params))) {
            StubServer.send(ex, 403, "application/json", "{\"error\":\"bad sign\"}");
            return true;
        }
        String payload;
        if (matches) {
            String tournament = params.get("tournament");
            if (tournament == null || !TOURNAMENTS.containsKey(tournament)) {
                StubServer.send(ex, 404, "application/json", "{\"error\":\"no tournament\"}");
                return true;
            }
            payload = matchList(tournament);
        } else {
            StringBuilder sb = new StringBuilder("{\"tournaments\":[");
            for (Map.Entry<String, String> t : TOURNAMENTS.entrySet()) {
                sb.append("{\"tournamentSlug\":\"").append(t.getKey())
                        .append("\",\"tournamentName\":\"").append(t.getValue()).append("\"},");
            }
            sb.setLength(sb.length() - 1);
            payload = sb.append("]}").toString();
        }
        String time = String.valueOf(System.currentTimeMillis());
        StubServer.send(ex, 200, "application/json", "{\"head\":{\"time\":\"" + time
                + "\"},\"data\":\"" + encrypt(payload, time) + "\"}");
        return true;
    }

    /** Matches of one tournament; "featured" mixes all, first live ones first. */
    public static String matchList(String tournament) {
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        String[][] all = {
                // tournament, status, t1, t2, t1 score, t2 score, result, description, offset hours
                {"wc", "live", "IND", "AUS", "287/4 (42.1)", "", "", "1st Semi-final", "-3"},
                {"ipl", "live", "CSK", "MI", "176/6 (20.0)", "98/2 (11.3)", "", "Match 24", "-2"},
                {"wc", "post", "ENG", "PAK", "312/8 (50.0)", "289/10 (48.2)", "ENG won by 23 runs", "Match 41", "-26"},
                {"wc", "pre", "SA", "NZ", "", "", "", "2nd Semi-final", "22"},
                {"ipl", "pre", "RCB", "KKR", "", "", "", "Match 25", "28"},
                {"ipl", "post", "MI", "RCB", "201/5 (20.0)", "187/9 (20.0)", "MI won by 14 runs", "Match 23", "-22"},
                {"wc", "pre", "IND", "ENG", "", "", "", "Match 44", "50"},
                {"ipl", "pre", "KKR", "CSK", "", "", "", "Match 26", "52"},
                {"wc", "pre", "AUS", "PAK", "", "", "", "Match 45", "74"},
                {"ipl", "pre", "MI", "KKR", "", "", "", "Match 27", "76"},
        };
        StringBuilder sb = new StringBuilder("{\"matches\":[");
        int id = 0;
        for (String[] m : all) {
            id++;
            if (!"featured".equals(tournament) && !tournament.equals(m[0])) {
                continue;
            }
            long start = now + Long.parseLong(m[8]) * hour;
            String event = TOURNAMENTS.get(m[0]);
            String shortName = m[2] + " vs " + m[3];
            sb.append('{')
                    .append(field("status", m[1])).append(',')
                    .append(field("event", event)).append(',')
                    .append(field("formatted_date", new java.text.SimpleDateFormat("dd MMM, HH:mm").format(start))).append(',')
                    .append(field("description", m[7])).append(',')
                    .append(field("venue", "Stadium " + id)).append(',')
                    .append(field("datetime", String.valueOf(start))).append(',')
                    .append(field("t1", m[2])).append(',')
                    .append(field("t2", m[3])).append(',')
                    .append(field("t1_key", m[2])).append(',')
                    .append(field("t2_key", m[3])).append(',')
                    .append(field("t1_flag", "flag_" + m[2] + ".png")).append(',')
                    .append(field("t2_flag", "flag_" + m[3] + ".png")).append(',')
                    .append(field("t1_score", m[4])).append(',')
                    .append(field("t2_score", m[5])).append(',')
                    .append(field("id", String.valueOf(id))).append(',')
                    .append(field("provider_id", "sk" + id)).append(',')
                    .append(field("short_name", shortName)).append(',')
                    .append(field("result", m[6])).append(',')
                    .append(field("link", "https://www.sportskeeda.com/live-cricket-score/"
                            + m[2].toLowerCase() + "-vs-" + m[3].toLowerCase() + "-" + id))
                    .append("},");
        }
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setLength(sb.length() - 1);
        }
        return sb.append("]}").toString();
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value + "\"";
    }

    /** MD5 hex of the params sorted by key as "k=v&", then the salt. */
    static String sign(Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder base = new StringBuilder();
        for (String key : keys) {
            base.append(key).append('=').append(params.get(key)).append('&');
        }
        base.append(SIGN_SALT);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(base.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5 with the card's key, IV = time right-padded with '0' to 16; Base64 text. */
    public static String encrypt(String text, String time) {
        StringBuilder iv = new StringBuilder(time);
        while (iv.length() < 16) {
            iv.append('0');
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.toString().getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small solid-colour PNG. */
    static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 24, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
