// Stand-in for the calendar's holiday service (http://api.calendar.example/calendar/api/holiday)
// and the holiday icons on the CDN. Answers GET ?date=yyyy-MM-dd with the holidays of that day for
// the region named in the "Cookie: region=XX" header, from its own small table.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class HolidayRoutes implements StubServer.Route {

    /** region ("" for every region), month-day, id, name, description, icon. */
    static final List<String[]> HOLIDAYS = new ArrayList<>(List.of(
            new String[]{"", "01-01", "1", "New Year's Day", "The first day of the year", "holiday_new_year.png"},
            new String[]{"IN", "01-26", "2", "Republic Day", "National holiday", "holiday_national.png"},
            new String[]{"IN", "08-15", "3", "Independence Day", "National holiday", "holiday_national.png"},
            new String[]{"IN", "10-02", "4", "Gandhi Jayanti", "National holiday", "holiday_national.png"},
            new String[]{"", "12-25", "5", "Christmas Day", "", "holiday_christmas.png"}));

    /** Adds a holiday to the table (replacing one with the same id), as the service's editors would. */
    public static void add(String region, String monthDay, long id, String name, String description, String icon) {
        HOLIDAYS.removeIf(h -> h[2].equals(String.valueOf(id)));
        HOLIDAYS.add(new String[]{region, monthDay, String.valueOf(id), name, description, icon});
    }

    @Override
    public boolean handle(HttpExchange exchange, String host, String path) throws IOException {
        if ("cdn.example".equals(host) && path.startsWith("/download/f1b/holiday_")) {
            StubServer.send(exchange, 200, "image/png", icon());
            return true;
        }
        if (!"api.calendar.example".equals(host) || !"/calendar/api/holiday".equals(path)) {
            return false;
        }
        String date = StubServer.query(exchange).get("date");
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            StubServer.send(exchange, 200, "application/json", "{\"code\":400,\"data\":[]}");
            return true;
        }
        String region = "";
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("region=")) {
                    region = part.trim().substring("region=".length());
                }
            }
        }
        StringBuilder data = new StringBuilder();
        for (String[] h : HOLIDAYS) {
            if (date.substring(5).equals(h[1]) && (h[0].isEmpty() || h[0].equals(region))) {
                data.append(data.length() == 0 ? "" : ",")
                        .append("{\"id\":").append(h[2])
                        .append(",\"name\":\"").append(h[3])
                        .append("\",\"description\":\"").append(h[4])
                        .append("\",\"icon\":\"").append(h[5]).append("\"}");
            }
        }
        StubServer.send(exchange, 200, "application/json", "{\"code\":0,\"data\":[" + data + "]}");
        return true;
    }

    /** A plain orange disc. */
    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF5, 0x7C, 0x00));
        g.fillOval(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
