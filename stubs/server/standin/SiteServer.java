// Stand-in for the site's server: a small HTTP server on 127.0.0.1 that keeps registered devices
// and alert selections in memory.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Answers the app's four requests; a device is known by "applicationId token". */
public class SiteServer {

    public static final int PORT = 8642;

    // A JSON member that is a string or an array of strings; a JSON string.
    private static final Pattern MEMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\\[[^\\]]*]|\"(?:[^\"\\\\]|\\\\.)*\")");
    private static final Pattern STRING = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

    public final Map<String, List<String>> groups = new ConcurrentHashMap<>();
    /** Of each registered device: "deviceType messagingService". */
    public final Map<String, String> devices = new ConcurrentHashMap<>();

    private final HttpServer mServer;

    public SiteServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        answer("/alerts/get", q -> {
            StringBuilder xml = new StringBuilder("<ArrayOfGroup>");
            for (String group : groups.getOrDefault(device(q, "deviceToken"), new ArrayList<>())) {
                xml.append("<Group><category>").append(group.replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</category></Group>");
            }
            return xml.append("</ArrayOfGroup>").toString();
        });
        answer("/alerts/update", q -> {
            groups.put(device(q, "deviceId"), q.getOrDefault("groups", new ArrayList<>()));
            return "true";
        });
        answer("/gcm/register", q -> {
            devices.put(device(q, "deviceToken"), first(q, "deviceType") + " " + first(q, "messagingService"));
            return "<boolean>true</boolean>";
        });
        answer("/gcm/unregister", q -> "<boolean>" + (devices.remove(device(q, "deviceToken")) != null) + "</boolean>");
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String first(Map<String, List<String>> q, String name) {
        return q.containsKey(name) ? q.get(name).get(0) : "";
    }

    private static String device(Map<String, List<String>> q, String tokenName) {
        return first(q, "applicationId") + " " + first(q, tokenName);
    }

    /** Answers a path from the query's pairs, or the JSON body's strings. */
    private void answer(String path, Function<Map<String, List<String>>, String> rule) {
        mServer.createContext(path, exchange -> {
            Map<String, List<String>> q = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] nameValue = (pair + "=").split("=", -1);
                q.computeIfAbsent(URLDecoder.decode(nameValue[0], "UTF-8"), k -> new ArrayList<>())
                        .add(URLDecoder.decode(nameValue[1], "UTF-8"));
            }
            Matcher member = MEMBER.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            while (member.find()) {
                Matcher string = STRING.matcher(member.group(2));
                while (string.find()) {
                    q.computeIfAbsent(member.group(1), k -> new ArrayList<>()).add(string.group(1).replaceAll("\\\\(.)", "$1"));
                }
            }
            byte[] reply = rule.apply(q).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
    }
}
