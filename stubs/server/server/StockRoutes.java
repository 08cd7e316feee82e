// Stand-in for the stock quote service the stock card calls (openapi.webull.com/api/v1/stocks/...):
// recommend, quote and search, each checking the Sign header as StockRequest makes it, answering
// from a small list of tickers; plus the ticker web page (m.webull.com/mi/ticker/<id>).
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StockRoutes implements StubServer.Route {

    static final String APP_KEY = "YOUR_APP_KEY";
    static final String APP_SECRET = "YOUR_APP_SECRET";

    // tickerId, symbol, name, currency, exchange code, exchange name, close, change
    static final String[][] TICKERS = {
            {"913256135", "AAPL", "Apple Inc", "USD", "NAS", "NASDAQ", "189.50", "-1.20"},
            {"913243251", "MSFT", "Microsoft Corp", "USD", "NAS", "NASDAQ", "412.30", "3.85"},
            {"913255598", "TSLA", "Tesla Inc", "USD", "NAS", "NASDAQ", "176.75", "-4.10"},
            {"913254235", "AMZN", "Amazon.com Inc", "USD", "NAS", "NASDAQ", "182.40", "0.95"},
            {"913257561", "GOOG", "Alphabet Inc Class C", "USD", "NAS", "NASDAQ", "168.10", "1.30"},
            {"913323997", "NVDA", "NVIDIA Corp", "USD", "NAS", "NASDAQ", "903.60", "12.40"},
            {"913256409", "BABA", "Alibaba Group", "USD", "NYSE", "New York Stock Exchange", "74.20", "-0.65"},
            {"913303928", "INFY", "Infosys Ltd", "USD", "NYSE", "New York Stock Exchange", "17.35", "0.12"},
            {"913254999", "HDB", "HDFC Bank Ltd", "USD", "NYSE", "New York Stock Exchange", "58.90", "-0.40"},
            {"913324077", "IBN", "ICICI Bank Ltd", "USD", "NYSE", "New York Stock Exchange", "26.15", "0.22"},
    };

    @Override
    public boolean handle(HttpExchange ex, String host, String path) throws IOException {
        if ("m.webull.com".equals(host) && path.startsWith("/mi/ticker/")) {
            String[] t = find(path.substring("/mi/ticker/".length()));
            StubServer.send(ex, t == null ? 404 : 200, "text/html", t == null ? "<html><body>Not found</body></html>"
                    : "<html><head><title>" + t[1] + "</title></head><body><h1>" + t[2] + " (" + t[1]
                    + ")</h1><p>" + t[6] + " " + t[3] + " " + t[7] + "</p></body></html>");
            return true;
        }
        if (!"openapi.webull.com".equals(host) || !path.startsWith("/api/v1/stocks/")) {
            return false;
        }
        Map<String, String> params = new TreeMap<>(StubServer.query(ex));
        String sign = ex.getRequestHeaders().getFirst("Sign");
        if (!APP_KEY.equals(params.get("appKey")) || sign == null || !sign.equals(sign(params))) {
            StubServer.send(ex, 401, "application/json", "{\"msg\":\"bad sign\"}");
            return true;
        }
        switch (path.substring("/api/v1/stocks/".length())) {
            case "recommend": {
                int count = Integer.parseInt(params.getOrDefault("count", "2"));
                StringBuilder sb = new StringBuilder("[");
                for (int i = 0; i < count && i < TICKERS.length; i++) {
                    sb.append(i == 0 ? "" : ",").append(TICKERS[i][0]);
                }
                StubServer.send(ex, 200, "application/json", sb.append(']').toString());
                return true;
            }
            case "quote": {
                StringBuilder sb = new StringBuilder("[");
                for (String id : params.getOrDefault("tickerIds", "").split(",")) {
                    String[] t = find(id.trim());
                    if (t != null) {
                        sb.append(sb.length() == 1 ? "" : ",").append(info(t));
                    }
                }
                StubServer.send(ex, 200, "application/json", sb.append(']').toString());
                return true;
            }
            case "search": {
                String keys = params.getOrDefault("keys", "").trim().toLowerCase();
                StringBuilder sb = new StringBuilder("{\"clientOrder\":0,\"hasMore\":false,\"list\":[");
                boolean first = true;
                for (String[] t : TICKERS) {
                    if (!keys.isEmpty() && (t[1].toLowerCase().contains(keys) || t[2].toLowerCase().contains(keys))) {
                        sb.append(first ? "" : ",").append(info(t));
                        first = false;
                    }
                }
                StubServer.send(ex, 200, "application/json", sb.append("]}").toString());
                return true;
            }
            default:
                return false;
        }
    }

    private static String[] find(String id) {
        for (String[] t : TICKERS) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static String info(String[] t) {
        double close = Double.parseDouble(t[6]);
        double change = Double.parseDouble(t[7]);
        String ratio = String.format(java.util.Locale.US, "%.4f", change / (close - change));
        return "{\"tickerId\":" + t[0] + ",\"tickerSymbol\":\"" + t[1] + "\",\"tickerName\":\"" + t[2]
                + "\",\"currency\":\"" + t[3] + "\",\"exchangeCode\":\"" + t[4] + "\",\"exchangeName\":\"" + t[5]
                + "\",\"change\":\"" + t[7] + "\",\"changeRatio\":\"" + ratio + "\",\"close\":\"" + t[6]
                + "\",\"pChRatio\":\"\",\"pChange\":\"\",\"pPrice\":\"\"}";
    }

    /** The query's key=value pairs in ascending key order joined by '&', Base64 of HMAC-SHA256 with the app secret. */
    static String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
