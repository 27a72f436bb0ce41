// A stand-in for the app maker's four servers, not the real ones, in one process on 127.0.0.1:
// - APK activation (POST /api/apk/register, /api/apk/status): a licence server, so it always refuses:
//   success true, a code derived from the device token, activated false.
// - Device portal (POST /api/device/account): licence and sign-in, so it always refuses: activated false and a message.
// - Device log (POST /api/device/log): accepts each event, prints it and appends it to a log file in the temp folder.
// - Updates (GET /api/app/version): offers the version given at start, with a download_url on itself
//   (GET /download/app.apk serves a placeholder file).
// Run from the project folder: java stubs/MakerStub.java [port, default 8091] [version_code, default 1]
//   [version_name, default 1.0] [required true|false, default false]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.HexFormat;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakerStub {
    static final String JSON = "application/json; charset=utf-8";
    static int port;
    static long versionCode;
    static String versionName;
    static boolean required;
    static final Path LOG = Paths.get(System.getProperty("java.io.tmpdir"), "cyravio-stub-device-log.txt");

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        versionCode = args.length > 1 ? Long.parseLong(args[1]) : 1;
        versionName = args.length > 2 ? args[2] : "1.0";
        required = args.length > 3 && Boolean.parseBoolean(args[3]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MakerStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Maker servers stand-in on http://127.0.0.1:" + port + ", offering version " + versionCode
            + " (" + versionName + "), required " + required + ", device log " + LOG);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(method + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
            boolean post = method.equals("POST");
            if (post && (path.equals("/api/apk/register") || path.equals("/api/apk/status"))) {
                String token = field(body, "device_token");
                if (token.isEmpty()) {
                    send(ex, 400, JSON, "{\"success\":false,\"message\":\"device_token is required\"}");
                } else {
                    send(ex, 200, JSON, "{\"success\":true,\"code\":\"" + code(token)
                        + "\",\"activated\":false,\"message\":\"This device is not activated.\"}");
                }
            } else if (post && path.equals("/api/device/account")) {
                send(ex, 200, JSON, "{\"success\":true,\"activated\":false,\"message\":\"Device "
                    + escape(field(body, "mac")) + " is not activated.\"}");
            } else if (post && path.equals("/api/device/log")) {
                String line = Instant.now() + " mac=" + field(body, "mac") + " device_key=" + field(body, "device_key")
                    + " event=" + field(body, "event");
                System.out.println("device log: " + line);
                Files.writeString(LOG, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                send(ex, 200, JSON, "{\"success\":true}");
            } else if (method.equals("GET") && path.equals("/api/app/version")) {
                send(ex, 200, JSON, "{\"success\":true,\"version_code\":" + versionCode + ",\"version_name\":\""
                    + escape(versionName) + "\",\"required\":" + required + ",\"message\":\"Version " + escape(versionName)
                    + " is available.\",\"download_url\":\"" + base + "/download/app.apk\"}");
            } else if (method.equals("GET") && path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive",
                    "Placeholder APK " + versionName + " (" + versionCode + ") from the update stand-in\n");
            } else {
                send(ex, 404, JSON, "{\"success\":false,\"message\":\"Not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, JSON, "{\"success\":false,\"message\":\"Error\"}");
        }
    }

    // The value of a string field in a flat JSON body, "" when absent.
    static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }

    // Six characters from the SHA-256 of the token, so one device always gets the same code.
    static String code(String token) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().withUpperCase().formatHex(hash).substring(0, 6);
    }

    static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
