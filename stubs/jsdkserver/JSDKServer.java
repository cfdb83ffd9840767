/*
 * Stand-in for the JSDK server, which can't be had here: the JDK's own HTTP server on 127.0.0.1,
 * answering the two requests that JSDKPlatform makes, role report and order create, with the
 * {"code","msg","data"} answers that JSDKPlatform reads. Each request is printed and kept in
 * `received` as "path body". Start it with: java stubs/jsdkserver/JSDKServer.java PORT
 */
package jsdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves two paths on the loopback address. Each handler reads the request body, records it as
 * path plus body, pulls its key/value pairs out with the PAIR pattern, checks the required fields
 * and answers HTTP 200 with a JSON reply whose code, not the status, reports failure: 1 for a
 * missing field, 2 for a bad orderAmount. Unquoted values such as numbers map to null, so an
 * orderAmount sent as 500 rather than "500" is refused with code 2.
 */
public class JSDKServer {
    public static final String ROLE_INFO = "/jsdk-server/api/game/roleLevel";
    public static final String ORDER_CREATE = "/jsdk-server/api/payment/order/create";
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private static final Pattern PAIR = Pattern.compile(
            "\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
    private static final AtomicLong orders = new AtomicLong();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("JSDK server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/jsdk-server/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROLE_INFO, exchange -> answer(exchange, roleInfo(read(exchange))));
        server.createContext(ORDER_CREATE, exchange -> answer(exchange, orderCreate(read(exchange))));
        server.start();
        return server;
    }

    static String roleInfo(Map<String, String> params) {
        for (String name : new String[]{"userId", "roleId"}) {
            if (isBlank(params.get(name))) {
                return reply(1, name + " is missing", null);
            }
        }
        return reply(0, "role reported", null);
    }

    static String orderCreate(Map<String, String> params) {
        if (isBlank(params.get("cpOrderId"))) {
            return reply(1, "cpOrderId is missing", null);
        }
        String amount = params.get("orderAmount");
        if (amount == null || !amount.matches("[0-9]{1,9}") || Integer.parseInt(amount) <= 0) {
            return reply(2, "orderAmount must be a positive whole number", null);
        }
        String orderNo = "JSDK" + System.currentTimeMillis() + orders.incrementAndGet();
        String data = "{\"orderNo\":\"" + orderNo + "\",\"orderAmount\":\"" + amount
                + "\",\"payAmount\":\"" + amount + "\",\"discount\":\"0\"}";
        return reply(0, "order created", data);
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    private static String reply(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    /** Reads a flat JSON object of string values, the form JSDKHttpUtil posts. */
    private static Map<String, String> read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        String body = buffer.toString(StandardCharsets.UTF_8);
        String entry = exchange.getRequestURI().getPath() + " " + body;
        received.add(entry);
        System.out.println(entry);
        Map<String, String> params = new HashMap<>();
        Matcher pair = PAIR.matcher(body);
        while (pair.find()) {
            params.put(unescape(pair.group(1)), pair.group(2) == null ? null : unescape(pair.group(2)));
        }
        return params;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = text.charAt(++i);
            switch (c) {
                case 'u': out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
