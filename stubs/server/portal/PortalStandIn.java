/*
 * Stand-in for the operator's portal (https://wifi.operator.example/WiFiPortal/app.php/), its map
 * server and its ad server (https://wifi.carrier.example/mapserver/, /adServer/), which cannot be
 * had here. JDK only. It listens on this machine as an HTTPS CONNECT proxy: the app keeps its own
 * URLs and its OkHttp clients reach it through the JVM settings https.proxyHost/https.proxyPort and
 * javax.net.ssl.trustStore/trustStorePassword (stubs/portal.p12, password portalstub).
 *
 * Every answer is computed from the requests and from the data folder (stubs/portal-data):
 * accounts.txt (user, password, quota in seconds, expiration or "-"), mapserver/*.json and
 * adServer/<type>.html. One session at a time: a login with a known account starts it, GET session
 * reports its time left, charged time and the bytes served since the login, DELETE ends it.
 * Comments are appended to target/portal-comments.txt.
 *
 * Run on its own: java stubs/server/portal/PortalStandIn.java PORT
 */
package portal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class PortalStandIn {

    public static final String STORE_PASSWORD = "portalstub";

    private final File dataDir;
    private final File commentLog;
    private final ServerSocket server;
    private final SSLContext ssl;

    // The one session: the account that logged in, when, and the bytes served since then.
    private String[] sessionAccount;
    private long sessionStart;
    private long sessionBytes;

    public PortalStandIn(File stubsDir, File dataDir, File commentLog, int port) throws Exception {
        this.dataDir = dataDir;
        this.commentLog = commentLog;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(stubsDir, "portal.p12"))) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "portal-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts it on a free port with the data in stubs/. */
    public static PortalStandIn start(File stubsDir) throws Exception {
        return new PortalStandIn(stubsDir, new File(stubsDir, "portal-data"), new File("target/portal-comments.txt"), 0);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Points this JVM's HTTPS clients at the stand-in. */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket raw = server.accept();
                Thread t = new Thread(() -> serveTunnel(raw), "portal-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTunnel(Socket raw) {
        try (Socket s = raw) {
            InputStream in = new BufferedInputStream(raw.getInputStream());
            String connect = readLine(in);
            while (!readLine(in).isEmpty()) {
                // proxy headers
            }
            if (connect == null || !connect.startsWith("CONNECT ")) {
                raw.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String host = connect.split(" ")[1].split(":")[0];
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            raw.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(raw, host, 443, false);
            tls.setUseClientMode(false);
            InputStream tin = new BufferedInputStream(tls.getInputStream());
            OutputStream tout = tls.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(tin)) != null && !requestLine.isEmpty()) {
                Map<String, String> headers = new HashMap<>();
                String line;
                while ((line = readLine(tin)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
                byte[] body = tin.readNBytes(length);
                String[] parts = requestLine.split(" ");
                Reply reply = handle(host, parts[0], parts[1], new String(body, StandardCharsets.UTF_8));
                byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
                synchronized (this) {
                    if (sessionAccount != null) {
                        sessionBytes += bytes.length + body.length;
                    }
                }
                tout.write(("HTTP/1.1 " + reply.status + "\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                tout.write(bytes);
                tout.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    public static final class Reply {
        final String status;
        final String type;
        final String body;

        public Reply(String status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(String body) {
            return new Reply("200 OK", "application/json", body);
        }
    }

    private static final Reply NOT_FOUND = new Reply("404 Not Found", "text/plain", "not found");

    protected synchronized Reply handle(String host, String method, String target, String body) throws IOException {
        String path = target.split("\\?")[0];
        if (host.equals("wifi.operator.example")) {
            if (method.equals("POST") && path.equals("/WiFiPortal/app.php/account/")) {
                return login(body);
            }
            if (path.equals("/WiFiPortal/app.php/session")) {
                if (method.equals("DELETE")) {
                    boolean had = sessionAccount != null;
                    sessionAccount = null;
                    return Reply.json("{\"result\":" + had + "}");
                }
                return session();
            }
            if (method.equals("POST") && path.equals("/WiFiPortal/app.php/comment/")) {
                return comment(body);
            }
        } else if (host.equals("wifi.carrier.example")) {
            if (path.startsWith("/mapserver/")) {
                return file(new File(dataDir, "mapserver/" + new File(path).getName()), "application/json");
            }
            if (path.equals("/adServer/")) {
                String type = query(target).get("type");
                return type == null ? NOT_FOUND : file(new File(dataDir, "adServer/" + new File(type).getName() + ".html"), "text/html");
            }
        }
        return NOT_FOUND;
    }

    private Reply login(String body) throws IOException {
        // An e-mail account logs in through the "email" field, any other through "username".
        String user = field(body, "username");
        String email = field(body, "email");
        String password = field(body, "password");
        for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] account = line.trim().split("\\s+");
            boolean named = account[0].equals(account[0].contains("@") ? email : user);
            if (account.length == 4 && !line.startsWith("#") && named && account[1].equals(password)) {
                sessionAccount = account;
                sessionStart = System.currentTimeMillis();
                sessionBytes = 0;
                return Reply.json("{\"result\":true,\"username\":" + quote(account[0]) + "}");
            }
        }
        return Reply.json("{\"result\":false}");
    }

    private Reply session() {
        if (sessionAccount == null) {
            return Reply.json("{\"result\":false}");
        }
        long charged = (System.currentTimeMillis() - sessionStart) / 1000;
        long left = Math.max(0, Long.parseLong(sessionAccount[2]) - charged);
        String expiration = sessionAccount[3].equals("-") ? "" : sessionAccount[3];
        return Reply.json("{\"result\":true,\"time_left\":" + left + ",\"expiration\":" + quote(expiration)
                + ",\"bytes_out\":" + sessionBytes + ",\"time_charge\":\"" + charged + "\",\"username\":"
                + quote(sessionAccount[0]) + "}");
    }

    private Reply comment(String body) throws IOException {
        String comment = field(body, "comment");
        if (comment == null || comment.isEmpty()) {
            return Reply.json("{\"result\":false}");
        }
        File parent = commentLog.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try (FileWriter out = new FileWriter(commentLog, StandardCharsets.UTF_8, true)) {
            out.write(comment.replace('\n', ' ') + "\t" + field(body, "rating") + "\t" + field(body, "findOut") + "\n");
        }
        return Reply.json("{\"result\":true}");
    }

    private static Reply file(File f, String type) throws IOException {
        if (!f.isFile()) {
            return NOT_FOUND;
        }
        return new Reply("200 OK", type, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String target) {
        Map<String, String> values = new HashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /** A string field of a flat JSON object, unescaped; null when absent. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        Matcher escape = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
        StringBuffer out = new StringBuffer();
        while (escape.find()) {
            String e = escape.group(1);
            char c = e.length() == 5 ? (char) Integer.parseInt(e.substring(1), 16)
                    : e.charAt(0) == 'n' ? '\n' : e.charAt(0) == 't' ? '\t' : e.charAt(0);
            escape.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(c)));
        }
        return escape.appendTail(out).toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File stubs = new File("stubs");
        PortalStandIn standIn = new PortalStandIn(stubs, new File(stubs, "portal-data"), new File("target/portal-comments.txt"), port);
        System.out.println("Portal stand-in: HTTPS CONNECT proxy on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }
}
