// Stand-in for Yahoo's YQL weather service: a small HTTP server on 127.0.0.1 answering the
// geo.places and weather.forecast queries the app makes, from places.txt (read from the class path,
// else from stubs/com/yahoo/yql/places.txt), and serving the weather pictures /a/i/us/we/52/<code>.gif.
// Point the app at it with the system property diary.yql.url = url().
package com.yahoo.yql;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class WeatherServer {

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"";
    private static final String EMPTY = HEAD + "0\"><results/></query>";
    private static final String YWEATHER = "xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"";
    private static final Pattern TEXT = Pattern.compile("geo\\.places\\s+where\\s+text\\s*=\\s*'([^']*)'",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern WOEID = Pattern.compile("weather\\.forecast\\s+where\\s+woeid\\s*=\\s*(\\d+)",
            Pattern.CASE_INSENSITIVE);

    private final HttpServer server;
    private final List<String[]> places = new ArrayList<String[]>();
    private final List<String[]> forecasts = new ArrayList<String[]>();

    private WeatherServer() throws IOException {
        readData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/public/yql", this::answerQuery);
        server.createContext("/a/i/us/we/52/", this::answerPicture);
        server.start();
    }

    public static WeatherServer start() throws IOException {
        return new WeatherServer();
    }

    public String url() {
        return base() + "/v1/public/yql";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void readData() throws IOException {
        InputStream in = WeatherServer.class.getResourceAsStream("places.txt");
        if (in == null) {
            in = new FileInputStream(new File("stubs/com/yahoo/yql/places.txt"));
        }
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (line.startsWith("place,")) {
                    places.add(line.split(","));
                } else if (line.startsWith("forecast,")) {
                    forecasts.add(line.split(","));
                }
            }
        }
    }

    private void answerQuery(HttpExchange exchange) throws IOException {
        String q = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String param : raw == null ? new String[0] : raw.split("&")) {
            if (param.startsWith("q=")) {
                q = param.substring(2);
                try {
                    q = URLDecoder.decode(q, "UTF-8");
                } catch (IllegalArgumentException e) {
                    // leave an undecodable query as it came
                }
            }
        }
        String body = EMPTY;
        Matcher text = TEXT.matcher(q);
        Matcher woeid = WOEID.matcher(q);
        if (text.find()) {
            String wanted = text.group(1).toLowerCase(Locale.ROOT);
            for (String[] place : places) {
                // A place matches when its name occurs anywhere in the query text, ignoring case,
                // and only the first such line is answered, while real geo.places searches could
                // return several places.
                if (wanted.contains(place[3].toLowerCase(Locale.ROOT))) {
                    body = HEAD + "1\"><results><place xmlns=\"http://where.yahooapis.com/v1/schema.rng\">"
                            + "<woeid>" + place[4] + "</woeid><name>" + place[3] + "</name></place></results></query>";
                    break;
                }
            }
        } else if (woeid.find()) {
            for (String[] f : forecasts) {
                if (f[1].equals(woeid.group(1))) {
                    body = forecast(f);
                    break;
                }
            }
        }
        send(exchange, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private String forecast(String[] f) {
        String city = f[1];
        for (String[] place : places) {
            if (place[4].equals(f[1])) {
                city = place[3];
            }
        }
        String code = f[2], text = f[3], low = f[4], high = f[5];
        // Current temperature is only the midpoint of low and high, e.g. low 10 and high 15 give
        // 25 / 2 = 12 by integer division, not a measured reading as the real feed gives.
        int temp = (Integer.parseInt(low) + Integer.parseInt(high)) / 2;
        // Only one forecast day is sent, named by today's weekday on this machine's clock, where
        // the real feed lists several days.
        String day = new SimpleDateFormat("EEE", Locale.US).format(new Date());
        return HEAD + "1\"><results><channel><item><title>Conditions for " + city + "</title>"
                + "<yweather:condition " + YWEATHER + " code=\"" + code + "\" temp=\"" + temp + "\" text=\"" + text + "\"/>"
                + "<description><![CDATA[<img src=\"" + base() + "/a/i/us/we/52/" + code + ".gif\"/><br/>" + text + "]]></description>"
                + "<yweather:forecast " + YWEATHER + " code=\"" + code + "\" day=\"" + day + "\" high=\"" + high
                + "\" low=\"" + low + "\" text=\"" + text + "\"/></item></channel></results></query>";
    }

    private void answerPicture(HttpExchange exchange) throws IOException {
        // A plain 52x52 placeholder picture for every weather code.
        BufferedImage image = new BufferedImage(52, 52, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 52; x++) {
            for (int y = 0; y < 52; y++) {
                image.setRGB(x, y, Color.ORANGE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        send(exchange, "image/gif", out.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
