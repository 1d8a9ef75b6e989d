// Stand-in for the app's account and sync server: one loopback HTTP server, JDK only, data kept in
// memory. Run: java stubs/server/CloudServer.java PORT [VERSION_CODE]
//   POST /login    form "account=…"; any non-empty account signs in as the user with that id and nickname
//   POST /sync     ?user=ID; body and answer are lines "table<TAB>UUID<TAB>change time<TAB>row JSON", the
//                  JSON empty for a deletion; per user, table and UUID the newest version (a deletion
//                  included) is kept, and the answer holds all of them
//   GET  /version  the latest app version (VERSION_CODE, default 1) and its download URL
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CloudServer {
    // user id → "table\tUUID" → its newest line
    private static final Map<String, Map<String, String>> ROWS = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        int versionCode = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        String base = "http://localhost:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> {
            String account = param(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "account").trim();
            if (account.isEmpty()) {
                send(exchange, 200, "{\"code\":1,\"desc\":\"账号不能为空\"}");
            } else {
                String name = quote(account);
                send(exchange, 200, "{\"code\":0,\"data\":{\"id\":" + name + ",\"nickname\":" + name + ",\"head_img_url\":\"\"}}");
            }
        });
        server.createContext("/sync", exchange -> {
            String user = param(exchange.getRequestURI().getRawQuery(), "user");
            if (user.isEmpty()) {
                send(exchange, 403, "no user");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder answer = new StringBuilder();
            synchronized (ROWS) {
                Map<String, String> rows = ROWS.computeIfAbsent(user, k -> new LinkedHashMap<>());
                for (String line : body.split("\n")) {
                    String[] parts = line.split("\t", 4);
                    if (parts.length == 4) {
                        String kept = rows.get(parts[0] + "\t" + parts[1]);
                        if (kept == null || Long.parseLong(parts[2]) > Long.parseLong(kept.split("\t", 4)[2])) {
                            rows.put(parts[0] + "\t" + parts[1], line);
                        }
                    }
                }
                for (String row : rows.values()) {
                    answer.append(row).append('\n');
                }
            }
            send(exchange, 200, answer.toString());
        });
        server.createContext("/version", exchange -> send(exchange, 200, "{\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionCode + ".0\",\"url\":\"" + base + "/jizhang.apk\"}"));
        server.start();
        System.out.println("CloudServer on " + base + ", version " + versionCode);
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
