// Replacement for the app's backend: a plain HTTP server on 127.0.0.1 that answers the app's
// endpoints from the request and an in-memory State. start() points the app (system property
// "someday.server", read by app.api.ApiClient) at it.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ReplacementServer {

    /** One request: its form fields and uploaded files. */
    public static class Request {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();

        public String str(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        public int num(String name) {
            try {
                return Integer.parseInt(str(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public interface Endpoint {
        JSONObject answer(Request request) throws JSONException;
    }

    /** A page the app opens in a WebView, at the root address with "?r=<name>". */
    public interface Page {
        String html(Request request) throws JSONException;
    }

    public final State state = new State();
    final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private HttpServer http;

    public static ReplacementServer start() throws IOException {
        ReplacementServer server = new ReplacementServer();
        AppEndpoints.register(server);
        AuthEndpoints.register(server);
        UserEndpoints.register(server);
        StoreEndpoints.register(server);
        SignupEndpoints.register(server);
        HomeEndpoints.register(server);
        PartnerEndpoints.register(server);
        SurveyEndpoints.register(server);
        NotificationEndpoints.register(server);
        MyInfoEndpoints.register(server);
        MoreEndpoints.register(server);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        System.setProperty("someday.server", server.baseUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Registers the answer to an endpoint path, e.g. "login" or "store/getItems_v7". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void page(String name, Page page) {
        pages.put(name, page);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        byte[] photo;
        synchronized (state) {
            photo = state.photos.get(path);
        }
        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        Request query = new Request();
        parseForm(query.fields, exchange.getRequestURI().getRawQuery());
        Page page = path.isEmpty() ? pages.get(query.str("r")) : null;
        if (photo != null) {
            out = photo;
            type = "image/png";
        } else if (page != null) {
            parseForm(query.fields, new String(body, StandardCharsets.UTF_8));
            try {
                synchronized (state) {
                    out = page.html(query).getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            type = "text/html; charset=utf-8";
        } else if (endpoint == null) {
            System.err.println("ReplacementServer: no endpoint " + path);
            status = 404;
            out = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            Request request = new Request();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(request, body, contentType.substring(contentType.indexOf("boundary=") + 9));
            } else {
                parseForm(request.fields, new String(body, StandardCharsets.UTF_8));
            }
            try {
                synchronized (state) {
                    out = endpoint.answer(request).toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = "{}".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(Map<String, String> fields, String form) {
        if (form == null || form.isEmpty()) return;
        try {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits a multipart body. A part with a file name is a file; the others are fields. Fields
     * that Retrofit sent JSON-encoded (strings in quotes) are decoded.
     */
    private static void parseMultipart(Request request, byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = headerParam(headers, "name");
            if (name == null) continue;
            if (headerParam(headers, "filename") != null) {
                request.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                continue;
            }
            value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (headers.contains("application/json") && value.startsWith("\"")) {
                try {
                    value = new org.json.JSONArray("[" + value + "]").getString(0);
                } catch (JSONException ignored) {
                }
            }
            request.fields.put(name, value);
        }
    }

    private static String headerParam(String headers, String param) {
        int at = headers.indexOf(" " + param + "=\"");
        if (at < 0) at = headers.indexOf(";" + param + "=\"");
        if (at < 0) return null;
        int start = at + param.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
