// Stand-in for the Focus auth API and the Focus SSO server (neither can be had here): a plain HTTP
// server on this machine that answers from the data in focus-data.json beside it.
//   /api/...  the auth API: users, departments, roles, resources and their links, by app symbol
//   /sso/...  a sign-in stand-in: authorize hands out one-time codes, token/accessToken redeems them
package com.zennoza.locode.stubs;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FocusStubServer {
    private final JSONObject data;
    /** one-time code -> the user signed in with it */
    private final Map<String, JSONObject> codes = new ConcurrentHashMap<>();

    private FocusStubServer(JSONObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        System.out.println("Focus stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        JSONObject data;
        try (InputStream in = FocusStubServer.class.getResourceAsStream("/focus-data.json")) {
            data = JSONObject.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        FocusStubServer stub = new FocusStubServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", stub::api);
        server.createContext("/sso/", stub::sso);
        server.start();
        return server;
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String apps = query.get("appSymbols");
        Set<String> appSymbols = new HashSet<>(Arrays.asList((apps == null ? "" : apps).split(",")));
        JSONArray roles = filter(data.getJSONArray("roles"), "appSymbol", appSymbols);
        JSONArray rows;
        switch (exchange.getRequestURI().getPath().substring("/api/".length())) {
            case "getUsers":
                rows = data.getJSONArray("users");
                break;
            case "getDepartments":
                rows = data.getJSONArray("departments");
                break;
            case "getRolesByAppSymbols":
                rows = roles;
                break;
            case "getResourcesByAppSymbols":
                rows = filter(data.getJSONArray("resources"), "appSymbol", appSymbols);
                break;
            case "getRoleResourceByAppSymbols":
                rows = filter(data.getJSONArray("roleResources"), "roleSymbol", column(roles, "roleSymbol"));
                break;
            case "getRoleByLoginUserNameAndAppSymbols":
                JSONArray links = filter(data.getJSONArray("userRoles"), "loginUserName",
                    Collections.singleton(query.get("loginUserName")));
                rows = filter(roles, "roleSymbol", column(links, "roleSymbol"));
                break;
            default:
                reply(exchange, 404, JSONObject.of("success", false, "message", "no such api").toJSONString());
                return;
        }
        reply(exchange, 200, JSONObject.of("success", true, "data", rows).toJSONString());
    }

    private void sso(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/sso/authorize")) {
            // signs in the user named in the query and sends the browser back to the callback with a code
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            JSONArray users = filter(data.getJSONArray("users"), "logonUserName",
                Collections.singleton(query.get("username")));
            String callback = query.get("redirect_uri");
            if (users.isEmpty() || callback == null) {
                reply(exchange, 400, JSONObject.of("error", "invalid_request",
                    "errorDescription", "unknown username or no redirect_uri").toJSONString());
                return;
            }
            String code = UUID.randomUUID().toString();
            codes.put(code, users.getJSONObject(0));
            exchange.getResponseHeaders().set("Location",
                callback + (callback.contains("?") ? "&" : "?") + "mode=2&code=" + code);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else if (path.equals("/sso/token/accessToken")) {
            Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject client = data.getJSONObject("ssoClient");
            JSONObject answer;
            if (!client.getString("clientId").equals(form.get("client_id"))
                || !client.getString("clientSecret").equals(form.get("client_secret"))) {
                answer = JSONObject.of("error", "invalid_client", "errorDescription", "unknown client or wrong secret");
            } else {
                JSONObject user = form.get("code") == null ? null : codes.remove(form.get("code"));
                answer = user == null
                    ? JSONObject.of("error", "invalid_grant", "errorDescription", "unknown or used code")
                    : JSONObject.of("userinfo", JSONObject.of("username", user.getString("logonUserName"),
                        "employeeId", user.getString("employeeId")));
            }
            reply(exchange, 200, answer.toJSONString());
        } else {
            reply(exchange, 404, JSONObject.of("error", "not_found", "errorDescription", path).toJSONString());
        }
    }

    private static JSONArray filter(JSONArray rows, String field, Collection<String> values) {
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            if (values.contains(rows.getJSONObject(i).getString(field))) {
                found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    private static Set<String> column(JSONArray rows, String field) {
        Set<String> values = new HashSet<>();
        for (int i = 0; i < rows.size(); i++) {
            values.add(rows.getJSONObject(i).getString(field));
        }
        return values;
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
