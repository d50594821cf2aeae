// Server replacement for www.homecare.example: the HTTP server the app's HttpSender posts to.
//
// Requests are form posts (application/x-www-form-urlencoded, or multipart/form-data for uploads)
// whose field json_data holds the request DTO as JSON, cmd included; an upload adds the part "file".
// Paths are /aunt/<DTO class name minus its last 3 characters>.php and /file/downloadfile.php,
// /file/uploadfile.php. Replies are JSON {"ret": status, ...}, except a download, whose body is the
// file itself. State lives in memory (see Backend), seeded from stubs/seed.json (system property
// homecare.seed overrides the path); reset() reloads it.
//
// Seed accounts (passwords are stored as lowercase MD5 hex of these clear ones):
//   mother  phone 13800000001  password mother123  uid 1000001
//   matron  phone 13800000002  password matron123  uid 100001 (the aunt 王秀兰)
//   agent   phone 13800000003  password agent123   cid 2001
// Aunts: uid 100001..100007 (page size 5, so the lists span two pages). Identify codes (cmd 1024)
// and the initial password of a newly registered mother (cmd 1000) go to stdout and to log().
//
// The server binds www.homecare.example port 80 as the JVM resolves it, so run it with
// -Djdk.net.hosts.file=stubs/hosts (127.0.0.1) or another hosts file of the same form.
package homecare;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HomecareServer {
    public static final String HOST = "www.homecare.example";
    public static final int PORT = 80;
    private static final int MAX_BODY = 8 << 20;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> LOG = new ArrayList<>();
    private static Backend backend;
    private static HttpServer server;

    private HomecareServer() {
    }

    /** Starts serving once (per class loader); later calls return at once. */
    public static synchronized void start() {
        if (server != null) return;
        backend();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 50);
            s.createContext("/", HomecareServer::exchange);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "homecare-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot serve " + HOST + ":" + PORT
                    + " (is -Djdk.net.hosts.file set, or is the port taken?)", e);
        }
    }

    /** Stops serving (state is kept); start() may be called again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Drops all state (login tokens and identify codes too) and the log, and reloads the seed. */
    public static synchronized void reset() {
        backend = null;
        synchronized (LOG) {
            LOG.clear();
        }
        backend();
    }

    /** Runs steps while every request waits: the server answers none until steps have returned. */
    public static <T> T holdReplies(Supplier<T> steps) {
        synchronized (backend()) {
            return steps.get();
        }
    }

    /** Lines the server logged so far (identify codes, initial passwords), oldest first. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /** The identify code that is still valid for the phone, or null. */
    public static String identifyCode(String phone) {
        return backend().validCode(phone);
    }

    /** Plays the aunt's (or agency's) side of an interview: -1 cancelled, 0 none, 1 paid, 2 agreed, 3 refused, 4 passed. */
    public static boolean setInterviewStatus(String orderid, int status) {
        return backend().setInterviewStatus(orderid, status);
    }

    /** Plays the payment and service side of an order: its status (StatusCode values, -1 cancelled) and the amount paid. */
    public static boolean setOrderStatus(String orderid, int status, int paid) {
        return backend().setOrderStatus(orderid, status, paid);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("homecare server on " + server.getAddress());
        new CountDownLatch(1).await();
    }

    static void note(String line) {
        System.out.println(line);
        synchronized (LOG) {
            LOG.add(line);
        }
    }

    private static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = new Backend(Paths.get(System.getProperty("homecare.seed", "stubs/seed.json")));
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read the seed", e);
            }
        }
        return backend;
    }

    // ---- HTTP ----
    private static void exchange(HttpExchange ex) throws IOException {
        Object reply;
        try {
            reply = answer(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Backend.ret(500);
        }
        byte[] body;
        String type;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            type = "application/octet-stream";
        } else {
            body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) return Backend.ret(Backend.NOT_FOUND);
        byte[] body = readBody(ex.getRequestBody());
        if (body == null) return Backend.ret(Backend.BAD_PARAM);
        Map<String, Object> form = parseForm(ex.getRequestHeaders().getFirst("Content-Type"), body);
        Object json = form.get("json_data");
        if (!(json instanceof String)) return Backend.ret(Backend.PARAM_NULL);
        JsonElement request;
        try {
            request = JsonParser.parseString((String) json);
        } catch (RuntimeException e) {
            return Backend.ret(Backend.BAD_PARAM);
        }
        if (!request.isJsonObject()) return Backend.ret(Backend.BAD_PARAM);
        Object file = form.get("file");
        return backend().handle(ex.getRequestURI().getPath(), request.getAsJsonObject(),
                file instanceof byte[] ? (byte[]) file : null);
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) return null;
        }
        return out.toByteArray();
    }

    /** Form fields: text values as String, file parts of a multipart body as byte[]. */
    static Map<String, Object> parseForm(String contentType, byte[] body) throws IOException {
        Map<String, Object> form = new HashMap<>();
        String boundary = contentType == null ? null : param(contentType, "boundary");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && boundary != null) {
            byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            // Seen as "\r\n" + body, every delimiter (the first one too) starts with CRLF.
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int at = indexOf(data, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break; // closing delimiter
                int headersEnd = indexOf(data, blank, start);
                if (headersEnd < 0) break;
                String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
                int next = indexOf(data, delimiter, headersEnd + 4);
                if (next < 0) break;
                byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
                String name = null;
                boolean isFile = false;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                        name = param(line, "name");
                        isFile = param(line, "filename") != null;
                    }
                }
                if (name != null) form.put(name, isFile ? content : new String(content, StandardCharsets.UTF_8));
                at = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** A parameter of a header value such as {@code form-data; name="file"; filename="a.jpg"}. */
    private static String param(String header, String name) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
