// Stand-in for the railway services the app talks to (not the real ones): one small HTTP and HTTPS
// server on 127.0.0.1 that answers every host and path the app names, computing each answer from
// the data set. Run from the project root: java -cp <classes> server.RailServer
//   -Dserver.keystore=target/stub-server/server.p12  (made by stubs/server/make-cert.sh)
//   -Dserver.assets=src/main/assets  -Dserver.data=stubs/server/data
//   -Dserver.http=80  -Dserver.https=443  (0 leaves that one out)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads the data set into the shared static field before any listener starts, then serves HTTP,
 * HTTPS or both through the same handler. That handler builds a request from the Host header (port
 * stripped, lower-cased), the raw path, and the query and url-encoded body fields; query fields
 * win on a repeated name because they are added first with putIfAbsent. The request is routed by
 * host and path to Api or Pages, and the answer is sent as UTF-8. Unmatched requests get a 404
 * HTML page, and an exception in parsing or routing gets a 500 JSON error. The json helper writes
 * null, numbers, booleans, maps and iterables directly, and writes anything else as an escaped
 * string.
 */
public final class RailServer {
    /** One request: host (no port, lower case), path, method and the query and form fields together. */
    static final class Req {
        String method, host, path;
        final Map<String, String> params = new LinkedHashMap<>();
        String p(String name) { return params.get(name); }
        String p(String name, String dflt) { String v = params.get(name); return v == null ? dflt : v; }
    }

    /** One answer: status, content type and body. */
    static final class Res {
        final int status; final String type, body;
        Res(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
        static Res json(int status, Object o) { return new Res(status, "application/json; charset=utf-8", RailServer.json(o)); }
        static Res json(Object o) { return json(200, o); }
        static Res html(int status, String body) { return new Res(status, "text/html; charset=utf-8", body); }
        static Res html(String body) { return html(200, body); }
    }

    static final String[] API_HOSTS = {"api.indianrails.in", "backend.example", "fareservice.example",
            "trainschedule.example", "railapi.example", "schedule-api.example", "timetable-api.example",
            "backup-api.example", "sanewfindtrains1.appspot.com"};

    static Data data;

    public static void main(String[] args) throws Exception {
        data = new Data(Path.of(System.getProperty("server.assets", "src/main/assets")),
                Path.of(System.getProperty("server.data", "stubs/server/data")));
        String bind = System.getProperty("server.bind", "127.0.0.1");
        int httpPort = Integer.getInteger("server.http", 80), httpsPort = Integer.getInteger("server.https", 443);
        if (httpPort > 0) {
            HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
            http.createContext("/", RailServer::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        if (httpsPort > 0) {
            char[] pass = System.getProperty("server.keystore.password", "changeit").toCharArray();
            String file = System.getProperty("server.keystore", "target/stub-server/server.p12");
            if (!new java.io.File(file).isFile()) {
                System.err.println("RailServer: no keystore " + file + ": run stubs/server/make-cert.sh first");
                System.exit(2);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", RailServer::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        System.out.println("RailServer: " + data.stations.size() + " stations, " + data.trains.size()
                + " trains; http " + httpPort + ", https " + httpsPort + " on " + bind);
    }

    static void handle(HttpExchange ex) {
        Res res;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "";
            r.host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            r.path = ex.getRequestURI().getRawPath();
            form(ex.getRequestURI().getRawQuery(), r.params);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0 && (ct == null || ct.contains("x-www-form-urlencoded")))
                form(new String(body, StandardCharsets.UTF_8), r.params);
            res = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, obj("error", "Server error - " + e));
        }
        System.out.println(r.method + " " + r.host + r.path + " " + r.params + " -> " + res.status);
        try {
            byte[] out = res.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception e) {
            ex.close();
        }
    }

    static Res route(Req r) {
        String h = r.host, p = r.path;
        String last = p.substring(p.lastIndexOf('/') + 1);
        if (h.equals("railenquiry.in") && p.equals("/enquiry/route.php")) return Api.routePhp(data, r);
        if (h.equals("api.confirmtkt.com") && p.startsWith("/api/pnr/status/")) return Api.pnr(data, decode(last));
        if (h.equals("api.confirmtkt.com") && p.matches("/api/trains/[^/]+/availability"))
            return Api.confirmAvailability(data, decode(p.split("/")[3]), r);
        if (List.of(API_HOSTS).contains(h)) {
            switch (last) {
                case "findtrains": return Api.findTrains(data, r);
                case "seat": return Api.seat(data, r);
                case "fare": return Api.fare(data, r);
                case "livestation": return Api.liveStation(data, r);
                case "newtrainschedule": return Api.schedule(data, r);
                case "newlivestatus": return Api.liveStatusJson(data, r);
                default: break;
            }
        }
        if (h.equals("runningstatus.in") && p.startsWith("/status/")) return Pages.runningStatus(data, decode(last));
        if (h.equals("www.indianrail.gov.in") && p.startsWith("/cgi_bin/")) {
            if (last.equals("inet_trnnum_cgi.cgi")) return Pages.trainByName(data, r);
            if (last.equals("inet_srcdest_cgi.cgi")) return Pages.between(data, r, false);
            if (last.equals("inet_srcdest_cgi_date.cgi")) return Pages.between(data, r, true);
        }
        if (h.equals("enquiry.indianrail.gov.in") && p.startsWith("/mntes/")) {
            String type = "ExcpTrains".equals(r.p("opt")) ? "EPC" : r.p("excpType", "");
            if (List.of("EC", "EPC", "ED", "ER").contains(type)) return Pages.exceptions(data, r, type);
        }
        if (h.equals("www.publisher.example") && p.startsWith("/railway/news/")) return Pages.news(data);
        if (h.equals("docs.google.com") && p.equals("/gview")) return Pages.document(data, r);
        if (h.equals("www.irctc.co.in") && p.startsWith("/eticketing/")) return Pages.irctc(data, last);
        if (h.equals("www.indianrail.gov.in") && p.equals("/")) return Pages.seatMap(data);
        if (h.equals("www.railwire.co.in") && p.equals("/")) return Pages.wifi(data);
        if (h.equals("railmadad.indianrailways.gov.in") && p.equals("/"))
            return Pages.list("Railway helpline", List.of("139: enquiry and complaints", "182: security"));
        if (h.equals("indianrailways.gov.in") && p.equals("/railwayboard/"))
            return Pages.list("Rail budget", List.of("Budget speech", "Budget at a glance"));
        return Res.html(404, "<html><body><h1>404 Not Found</h1><p>No page " + Pages.esc(h + p) + "</p></body></html>");
    }

    // ---- small helpers ----

    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = decode(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : decode(kv.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (RuntimeException e) { return s; }
    }

    /** A JSON object from name, value pairs, in order. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        json(o, b);
        return b.toString();
    }

    private static void json(Object o, StringBuilder b) {
        if (o == null) b.append("null");
        else if (o instanceof Number || o instanceof Boolean) b.append(o);
        else if (o instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) b.append(',');
                first = false;
                json(String.valueOf(e.getKey()), b);
                b.append(':');
                json(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof Iterable) {
            b.append('[');
            boolean first = true;
            for (Object x : (Iterable<?>) o) {
                if (!first) b.append(',');
                first = false;
                json(x, b);
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
