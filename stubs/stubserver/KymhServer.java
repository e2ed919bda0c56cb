// Stand-in for the app's server (R.string.ServerUrl = http://127.0.0.1:18090/APP/): a small JDK HTTP
// server doing the real work from its data folder. Version answers are computed from the request's
// apkVersion/jsVersion against data/server.properties; /APP/files/www.zip is zipped from data/www/;
// /APP/files/<apk.file> serves the APK file the data names. Other ops plug in through route(...).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class KymhServer {

    /** An op: takes the request's query parameters (decoded), returns the response body. */
    public interface Handler {
        String handle(Map<String, String> query) throws Exception;
    }

    public static final String VERSION_PAGE = "version/action/VersionManagerActionC.jspx";
    public static final String VERSION_PERSONALITY_PAGE = "version/action/VersionPersonalityManagerActionC.jspx";
    public static final String PAYMENT_PAGE = "payment/action/PaymentActionC.jspx";
    public static final String PAY_PAGE = "apppay/action/PayActionC.jspx";

    private final File dataDir;
    private final int requestedPort;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public KymhServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.requestedPort = port;
        route(VERSION_PAGE, "checkUpdateDetails", this::checkUpdateDetails);
        route(VERSION_PERSONALITY_PAGE, "checkUpdateDetails", this::checkUpdateDetails);
        // Payment ops (PaymentActionC.jspx, PayActionC.jspx) are registered by stubserver.PaymentOps:
        PaymentOps.register(this);
    }

    /** Registers an op: page is the path under /APP/ (e.g. PAYMENT_PAGE), op the request's op parameter. */
    public void route(String page, String op, Handler handler) {
        routes.put(page + "?op=" + op, handler);
    }

    public File getDataDir() {
        return dataDir;
    }

    /** The bound port once started (the requested one before). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** Base URL of the app's server, e.g. http://127.0.0.1:18090/APP/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/APP/";
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Reads the data file afresh (tests may change it between requests). */
    public Properties data() throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "server.properties").toPath()), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // "/APP//version/..." and "/APP/version/..." are the same page.
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/APP/")) {
                path = path.substring("/APP/".length());
            }
            if (path.startsWith("files/")) {
                byte[] file = file(path.substring("files/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".zip") ? "application/zip"
                            : "application/vnd.android.package-archive", file);
                }
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            Handler handler = routes.get(path + "?op=" + query.get("op"));
            if (handler == null) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = handler.handle(query);
            String type = body.startsWith("{") || body.startsWith("[")
                    ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8";
            send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length sets Content-Length; -1 means an empty body (0 would mean chunked).
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---- version check ----

    private String checkUpdateDetails(Map<String, String> q) throws IOException {
        int apkVersion;
        int jsVersion;
        try {
            apkVersion = Integer.parseInt(q.get("apkVersion").trim());
            jsVersion = Integer.parseInt(q.get("jsVersion").trim());
        } catch (RuntimeException e) {
            return "{\"success\":false}";
        }
        Properties d = data();
        int latest = Integer.parseInt(d.getProperty("apk.latest.code").trim());
        int lowest = Integer.parseInt(d.getProperty("apk.lowest.code").trim());
        int jsLatest = Integer.parseInt(d.getProperty("js.latest.version").trim());
        int shellState = apkVersion < lowest ? 2 : apkVersion < latest ? 1 : 0;
        int jsState = jsVersion < jsLatest ? 1 : 0;
        return "{\"success\":true,\"data\":{"
                + "\"shellState\":" + shellState
                + ",\"shellNewVersionName\":" + json(d.getProperty("apk.latest.name", ""))
                + ",\"shellUpdateInfo\":" + json(d.getProperty("apk.latest.notes", ""))
                + ",\"shellDownUrl\":" + json(baseUrl() + "files/" + d.getProperty("apk.file", ""))
                + ",\"jsState\":" + jsState
                + ",\"jsVersion\":" + jsLatest
                + ",\"jsDownUrl\":" + json(baseUrl() + "files/www.zip")
                + "}}";
    }

    // ---- files ----

    /** www.zip (zipped from data/www/ now) or the APK file the data names; null for anything else. */
    private byte[] file(String name) throws IOException {
        if (name.equals("www.zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                addToZip(zip, new File(dataDir, "www"), "www/");
            }
            return bytes.toByteArray();
        }
        String apk = data().getProperty("apk.file", "").trim();
        if (!apk.isEmpty() && name.equals(apk)) {
            return Files.readAllBytes(new File(dataDir, apk).toPath());
        }
        return null;
    }

    /** Directory entries come before their files, as zip tools write them. */
    private static void addToZip(ZipOutputStream zip, File dir, String entryName) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        zip.closeEntry();
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                addToZip(zip, child, entryName + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(entryName + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** A JSON string literal. */
    public static String json(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /** Args: data folder (default stubs/stubserver/data), port (default 18090). */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/stubserver/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18090;
        KymhServer s = new KymhServer(dir, port);
        s.start();
        System.out.println("KYMH server stand-in on " + s.baseUrl() + " with data " + dir.getAbsolutePath());
    }
}
