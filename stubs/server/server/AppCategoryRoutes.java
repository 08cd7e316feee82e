// Stand-in for the app-category server (api.launcher.example): launcher/cate/v1/search answers the
// category of each posted package, launcher/cate/v1/app the per-category changes newer than the
// versions the client sends. Requests carry an MD5 sign of their sorted parameters; payloads both
// ways are AES (ECB, PKCS5) in Base64, keyed by a millisecond timestamp followed by "000".
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppCategoryRoutes implements StubServer.Route {
    static final String HOST = "api.launcher.example";
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /** Package to category id (1 communication .. 10 travel, as the app's category list). */
    static final Map<String, Integer> CATEGORIES = new LinkedHashMap<>();
    /** Category id to its data version; a category's packages are new in its version. */
    static final Map<Integer, String> VERSIONS = new TreeMap<>();

    static {
        CATEGORIES.put("com.whatsapp", 1);
        CATEGORIES.put("com.google.android.gm", 1);
        CATEGORIES.put("com.android.mms", 1);
        CATEGORIES.put("com.facebook.katana", 2);
        CATEGORIES.put("com.instagram.android", 2);
        CATEGORIES.put("com.twitter.android", 2);
        CATEGORIES.put("com.netflix.mediaclient", 3);
        CATEGORIES.put("com.google.android.youtube", 3);
        CATEGORIES.put("com.spotify.music", 3);
        CATEGORIES.put("com.android.calculator2", 4);
        CATEGORIES.put("com.android.deskclock", 4);
        CATEGORIES.put("com.android.settings", 4);
        CATEGORIES.put("com.supercell.clashofclans", 5);
        CATEGORIES.put("com.king.candycrushsaga", 5);
        CATEGORIES.put("com.amazon.mShop.android.shopping", 6);
        CATEGORIES.put("com.flipkart.android", 6);
        CATEGORIES.put("com.google.android.apps.magazines", 7);
        CATEGORIES.put("com.android.camera", 8);
        CATEGORIES.put("com.google.android.apps.photos", 8);
        CATEGORIES.put("com.microsoft.office.word", 9);
        CATEGORIES.put("com.google.android.calendar", 9);
        CATEGORIES.put("com.google.android.apps.maps", 10);
        CATEGORIES.put("com.ubercab", 10);
        for (Integer id : CATEGORIES.values()) {
            VERSIONS.put(id, "2");
        }
    }

    @Override
    public boolean handle(HttpExchange exchange, String host, String path) throws IOException {
        if (!HOST.equals(host)) {
            return false;
        }
        try {
            return answer(exchange, path);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private boolean answer(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> params = StubServer.query(exchange);
        if (path.equals("/launcher/cate/v1/search") && "POST".equals(exchange.getRequestMethod())) {
            if (!signed(params)) {
                reply(exchange, 401, "bad sign", null);
                return true;
            }
            JSONObject posted = new JSONObject(decrypt(params.get("timestamp") + "000", StubServer.body(exchange)));
            JSONArray pkgs = posted.getJSONArray("pkgs");
            JSONArray cates = new JSONArray();
            for (int i = 0; i < pkgs.length(); i++) {
                String pkg = pkgs.getString(i);
                Integer id = CATEGORIES.get(pkg);
                cates.put(new JSONObject().put("pkg", pkg).put("categoryId", id == null ? 0 : id));
            }
            reply(exchange, 200, "ok", new JSONObject().put("pkgCates", cates));
            return true;
        } else if (path.equals("/launcher/cate/v1/app")) {
            if (!signed(params)) {
                reply(exchange, 401, "bad sign", null);
                return true;
            }
            String[] ids = params.getOrDefault("cate_id", "").split(",");
            String[] versions = params.getOrDefault("data_version", "").split(",", -1);
            JSONArray cates = new JSONArray();
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].isEmpty()) {
                    continue;
                }
                int id = Integer.parseInt(ids[i]);
                String version = VERSIONS.get(id);
                String known = i < versions.length ? versions[i] : "";
                if (version == null || version.equals(known)) {
                    continue;
                }
                JSONArray newPkgs = new JSONArray();
                for (Map.Entry<String, Integer> entry : CATEGORIES.entrySet()) {
                    if (entry.getValue() == id) {
                        newPkgs.put(entry.getKey());
                    }
                }
                cates.put(new JSONObject().put("ver", version).put("cateId", id)
                        .put("newPkgs", newPkgs).put("oldPkgs", new JSONArray()));
            }
            reply(exchange, 200, "ok", new JSONObject().put("ver", "2").put("cates", cates));
            return true;
        }
        return false;
    }

    /** The client signs every parameter but the sign itself, sorted by name. */
    private static boolean signed(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        sb.append("key=").append(SIGN_KEY);
        return md5(sb.toString()).equals(sign) && sorted.containsKey("timestamp");
    }

    private static void reply(HttpExchange exchange, int code, String msg, JSONObject data) throws IOException, JSONException {
        long time = System.currentTimeMillis();
        JSONObject head = new JSONObject().put("code", code).put("status", code == 200 ? 0 : 1)
                .put("time", time).put("msg", msg).put("server", "stub").put("version", "1");
        JSONObject body = new JSONObject().put("head", head);
        body.put("data", data == null ? "" : encrypt(time + "000", data.toString()));
        StubServer.send(exchange, code, "application/json", body.toString());
    }

    static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String encrypt(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(content)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
