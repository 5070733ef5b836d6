package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the caller-location and weather web services, which can't be reached here. The app
 * reaches it as its HTTP proxy; answers come from phones.txt and weather.txt, what they lack gets
 * 404. Alone, from the project's root: java stubs/server/webstub/WebStub.java PORT
 */
public class WebStub {
    private static final Pattern WEATHER = Pattern.compile("/data/(cityinfo|sk)/(\\d+)\\.html");
    private static final Pattern NUMBER = Pattern.compile("(?:^|&)number=(\\d*)");
    private final Map<String, String[]> phones = table("phones.txt");
    private final Map<String, String[]> weather = table("weather.txt");
    public final AtomicInteger requests = new AtomicInteger();
    public final HttpServer server;

    public WebStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new WebStub(Integer.parseInt(args[0]));
        System.out.println("stand-in web services on 127.0.0.1:" + args[0]);
    }

    private static Map<String, String[]> table(String name) throws IOException {
        Map<String, String[]> table = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server", name))) {
            String[] fields = line.trim().split("\\s+");
            if (!line.startsWith("#") && fields.length > 1) {
                table.put(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
            }
        }
        return table;
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        Matcher weatherPath = WEATHER.matcher(path);
        String json = null;
        if (path.equals("/system-callerloc") && exchange.getRequestMethod().equals("POST")) {
            Matcher number = NUMBER.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            json = callerloc(number.find() ? number.group(1) : "");
        } else if (weatherPath.matches() && weather.containsKey(weatherPath.group(2))) {
            json = String.format(weatherPath.group(1).equals("sk") ? "{\"weatherinfo\":{\"city\":\"%1$s\",\"temp\":\"%5$s\"}}"
                    : "{\"weatherinfo\":{\"city\":\"%s\",\"weather\":\"%s\",\"temp1\":\"%s\",\"temp2\":\"%s\"}}",
                    (Object[]) weather.get(weatherPath.group(2)));
        }
        byte[] reply = (json == null ? "not found" : json).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(json == null ? 404 : 200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String callerloc(String number) {
        String[] carrier = number.length() < 7 ? null : phones.get(number.substring(0, 3));
        String[] area = number.length() < 7 ? null : phones.get(number.substring(0, 7));
        if (carrier == null || area == null) {
            return null;
        }
        return String.format("{\"data\":{\"areaCode\":\"%s\",\"postCode\":\"%s\",\"mobileArea\":\"%s\",\"mobileType\":\"%s\"}}",
                area[1], area[2], area[0], carrier[0]);
    }
}
