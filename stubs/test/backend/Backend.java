// Stand-in for the app's servers: one HTTPS server on port 443 answers every host name the
// app calls, at the address the hosts file gives them (stubs/hosts maps them to 127.0.0.1;
// stubs/backend.p12 holds their certificate), working on the data in stubs/backend.json. Each family of endpoints registers its routes from its own class.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class Backend {

    /** Answers one request: a JsonElement or String becomes a 200 JSON reply; a MockResponse is sent as is. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final String DATA_FILE = "stubs/backend.json";
    /** One of the app's host names: the server listens where the hosts file points them. */
    private static final String HOST = "payments.example";
    private static final String KEY_STORE = "stubs/backend.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static final Logger serverLog = Logger.getLogger(MockWebServer.class.getName());

    private static Backend instance;
    private static Data data;

    private final List<Route> routes = new ArrayList<>();
    private final MockWebServer server = new MockWebServer();

    /** Every family of endpoints registers its routes here, one line per family class. */
    private Backend() {
        AccountApi.register(this);
        PaymentApi.register(this);
        AgentsApi.register(this);
        ReportsApi.register(this);
        BillServicesApi.register(this);
        WalletApi.register(this);
        OtherServicesApi.register(this);
        MapApi.register(this);
        InternetApi.register(this);
    }

    /** Starts the server once per JVM (later calls do nothing) with the data file loaded. */
    public static synchronized void start() {
        if (instance != null) return;
        try {
            serve();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        log("listening on port 443 at the address of " + HOST);
    }

    private static void serve() throws Exception {
        data = load();
        Backend b = new Backend();
        serverLog.setLevel(Level.WARNING);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        b.server.useHttps(ssl.getSocketFactory(), false);
        b.server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        b.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return b.dispatch(request);
            }
        });
        b.server.start(InetAddress.getByName(HOST), 443);
        instance = b;
    }

    /** While not 0, every request is answered with this HTTP status, as a server that is down would be. */
    public static volatile int outage;

    /** Reloads the data file, so everything done since (logins, payments, credit, keys) is forgotten; ends an outage. */
    public static synchronized void reset() {
        data = load();
        outage = 0;
    }

    /** The current data; route handlers read and change it. */
    public static synchronized Data data() {
        return data;
    }

    public static synchronized Data.Account account(String centerId) {
        return data.account(centerId);
    }

    public static synchronized double credit(String centerId) {
        return data.account(centerId).credit;
    }

    /** The code last "sent" to the center (by Login or a resend), or null. */
    public static synchronized String activationCode(String centerId) {
        Data.Login last = lastLogin(centerId);
        return last == null ? null : last.code;
    }

    /** The IpRecord of the center's last login record, or null. */
    public static synchronized String ipRecord(String centerId) {
        Data.Login last = lastLogin(centerId);
        return last == null ? null : String.valueOf(last.ipRecord);
    }

    /** Every payment and other operation recorded since the last reset, oldest first. */
    public static synchronized List<Data.Operation> operations() {
        return new ArrayList<>(data.operations);
    }

    public void post(String pattern, Handler handler) {
        routes.add(new Route("POST", pattern, handler));
    }

    public void get(String pattern, Handler handler) {
        routes.add(new Route("GET", pattern, handler));
    }

    /** A JSON object from name/value pairs; values may be String, Number, Boolean or JsonElement. */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) o.add(name, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(name, (Number) v);
            else if (v instanceof Boolean) o.addProperty(name, (Boolean) v);
            else o.addProperty(name, v == null ? null : v.toString());
        }
        return o;
    }

    static void log(String message) {
        System.out.println("[backend] " + message);
    }

    private static Data.Login lastLogin(String centerId) {
        Data.Login last = null;
        for (Data.Login l : data.logins) if (l.centerId.equals(centerId)) last = l;
        return last;
    }

    private static Data load() {
        try (Reader r = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            return gson.fromJson(r, Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** When the server last took or answered a request (ms), and how many it is answering now. */
    private static volatile long lastActivity;
    private static int answering;

    /** Whether a request was taken or answered within the last quietMillis, or is being answered. */
    public static synchronized boolean busy(long since, long quietMillis) {
        return answering > 0 || System.currentTimeMillis() - Math.max(lastActivity, since) < quietMillis;
    }

    private MockResponse dispatch(RecordedRequest request) {
        synchronized (Backend.class) {
            answering++;
            lastActivity = System.currentTimeMillis();
        }
        try {
            return answer(request);
        } finally {
            synchronized (Backend.class) {
                answering--;
                lastActivity = System.currentTimeMillis();
            }
        }
    }

    private MockResponse answer(RecordedRequest request) {
        String target = request.getPath();
        if (outage != 0) return new MockResponse().setResponseCode(outage).setBody("server down");
        int q = target.indexOf('?');
        String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        String query = q < 0 ? null : target.substring(q + 1);
        String[] segments = segments(path);
        for (Route route : routes) {
            Map<String, String> params = route.match(request.getMethod(), segments);
            if (params == null) continue;
            Req req = new Req(request.getMethod(), path, query, request.getBody().readUtf8(),
                    request.getHeader("Content-Type"), params);
            try {
                Object out;
                synchronized (Backend.class) {
                    out = route.handler.handle(req);
                }
                log(request.getMethod() + " " + target + " -> 200");
                if (out instanceof MockResponse) return (MockResponse) out;
                String text = out instanceof JsonElement ? gson.toJson((JsonElement) out) : String.valueOf(out);
                return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
            } catch (Exception e) {
                log(request.getMethod() + " " + target + " -> 500");
                e.printStackTrace();
                return new MockResponse().setResponseCode(500);
            }
        }
        log("no route for " + request.getMethod() + " " + target + " -> 404");
        return new MockResponse().setResponseCode(404);
    }

    private static String[] segments(String path) {
        return (path.startsWith("/") ? path.substring(1) : path).split("/", -1);
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = segments(pattern.replaceAll("/+", "/"));
            this.handler = handler;
        }

        /** The {name} segments' values when method and path fit this route, else null. */
        Map<String, String> match(String method, String[] segments) {
            if (!this.method.equals(method) || segments.length != pattern.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                String p = pattern[i];
                if (p.startsWith("{") && p.endsWith("}")) params.put(p.substring(1, p.length() - 1), segments[i]);
                else if (!p.equals(segments[i])) return null;
            }
            return params;
        }
    }

    /** Runs the stand-in on its own until the process is stopped. */
    public static void main(String[] args) {
        start();
    }
}
