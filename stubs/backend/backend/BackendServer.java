// Stand-in for the radio station's backend and media hosts. It answers each request by its Host
// header and path from one data file (settings, artists, concert program, valid tickets, concert
// start, widget and radio stream URLs), keeps what the app sends (registrations, line-ups, concert
// button clicks, usage logs) and serves placeholder pictures. The station's API answers over HTTPS
// only, with a certificate for radio-app.example kept in KEY_STORE (made with keytool when
// missing). Run it with: BackendServer [port] [data file]; point the app at it with
// http.proxyHost=127.0.0.1, http.proxyPort=<port>, https.proxyHost=127.0.0.1,
// https.proxyPort=<secure port> and javax.net.ssl.trustStore=KEY_STORE (password
// KEY_STORE_PASSWORD).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    public static final String DEFAULT_DATA_FILE = "stubs/backend/data.json";
    public static final String KEY_STORE = "target/backend-keystore.p12";
    public static final String KEY_STORE_PASSWORD = "backend";

    private final HttpServer mServer;
    private final HttpsServer mSecureServer;
    /** Takes the proxy's CONNECT requests and tunnels them to mSecureServer. */
    private final ServerSocket mTunnel;
    private final JsonObject mData;
    private final Map<String, Integer> mRegisteredTickets = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> mLineUps = new ConcurrentHashMap<>();
    private final Map<Integer, int[]> mClicks = new ConcurrentHashMap<>();
    private final List<JsonObject> mLogItems = Collections.synchronizedList(new ArrayList<JsonObject>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = new BackendServer(port, args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        System.out.println("Backend listening on 127.0.0.1:" + server.getPort() + ", secure port " + server.getSecurePort());
    }

    public BackendServer(int port, String dataFile) throws IOException {
        mData = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mSecureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mSecureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        mSecureServer.createContext("/", this::handle);
        mSecureServer.start();
        mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread tunnels = new Thread(this::acceptTunnels);
        tunnels.setDaemon(true);
        tunnels.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The port that takes HTTPS through the proxy's CONNECT requests. */
    public int getSecurePort() {
        return mTunnel.getLocalPort();
    }

    public void stop() {
        mServer.stop(0);
        mSecureServer.stop(0);
        try {
            mTunnel.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data file's content; a change takes effect with the next request. */
    public JsonObject data() {
        return mData;
    }

    /** The clicks on buttons 1 to 4 and by hand added up for one contestant. */
    public int[] clicks(int userId) {
        int[] clicks = mClicks.get(userId);
        return clicks == null ? new int[5] : clicks.clone();
    }

    /** The line-ups sent, by device id. */
    public Map<String, JsonArray> lineUps() {
        return mLineUps;
    }

    public List<JsonObject> logItems() {
        return mLogItems;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", placeholderImage(path));
            } else if (host != null && host.startsWith("101.ru") && path.startsWith("/api/channel/getServers/")) {
                JsonArray servers = new JsonArray();
                if (mData.has("radio_stream_url")) {
                    JsonObject server = new JsonObject();
                    server.add("urlStream", mData.get("radio_stream_url"));
                    servers.add(server);
                }
                JsonObject reply = new JsonObject();
                reply.add("result", servers);
                sendJson(exchange, reply);
            } else {
                JsonObject reply = exchange instanceof HttpsExchange ? answer(path, readBody(exchange)) : null;
                if (reply == null) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, reply);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void acceptTunnels() {
        while (!mTunnel.isClosed()) {
            try {
                Socket client = mTunnel.accept();
                new Thread(() -> tunnel(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one CONNECT request, then passes the bytes both ways to and from mSecureServer. */
    private void tunnel(Socket client) {
        try (Socket in = client; Socket out = new Socket(InetAddress.getLoopbackAddress(), mSecureServer.getAddress().getPort())) {
            StringBuilder head = new StringBuilder();
            for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.getInputStream().read()) >= 0; ) {
                head.append((char) b);
            }
            in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread upstream = new Thread(() -> pipe(in, out));
            upstream.start();
            pipe(out, in);
            upstream.join();
        } catch (IOException | InterruptedException e) {
            // The connection ended.
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = from.getInputStream().read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // One side closed the connection.
        }
    }

    /** Loads the certificate for radio-app.example, made first with the JDK's keytool if missing. */
    private static SSLContext sslContext() throws IOException {
        try {
            if (!Files.exists(Paths.get(KEY_STORE))) {
                Files.createDirectories(Paths.get(KEY_STORE).getParent());
                new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", KEY_STORE, "-storetype", "PKCS12", "-storepass", KEY_STORE_PASSWORD,
                        "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=radio-app.example", "-ext", "SAN=dns:radio-app.example")
                        .inheritIO().start().waitFor();
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
                keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private synchronized JsonObject answer(String path, String body) {
        JsonObject reply = new JsonObject();
        int code = 0;
        switch (path) {
            case "/getsettings/":
                reply = mData.getAsJsonObject("settings").deepCopy();
                break;
            case "/getwidget/":
                reply.add("widget_url", mData.get("widget_url"));
                break;
            case "/timeleft/":
                Instant start = Instant.parse(mData.get("concert_start").getAsString());
                reply.addProperty("time", String.valueOf(Duration.between(Instant.now(), start).getSeconds()));
                break;
            case "/lineup_artists/":
                JsonArray artists = mData.getAsJsonArray("artists");
                code = artists.size() == 0 ? 2 : 0;
                reply.add("artists", artists);
                break;
            case "/concert_program/":
                reply.add("program", mData.get("program"));
                break;
            case "/register/":
                code = register(form(body), reply);
                break;
            case "/lineup_ready/":
                code = saveLineUp(new JsonParser().parse(body).getAsJsonObject());
                break;
            case "/concert_buttons/":
                Map<String, String> fields = form(body);
                int[] clicks = mClicks.computeIfAbsent(Integer.parseInt(fields.get("user_id")), id -> new int[5]);
                String[] names = {"b1", "b2", "b3", "b4", "bh"};
                for (int i = 0; i < names.length; i++) {
                    clicks[i] += Integer.parseInt(fields.get(names[i]));
                }
                break;
            case "/log/":
                for (JsonElement item : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("logdata")) {
                    mLogItems.add(item.getAsJsonObject());
                }
                break;
            default:
                return null;
        }
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        reply.add("status", status);
        return reply;
    }

    /** 5: no ticket number, 6: not 10 characters, 7: unknown ticket, 8: already registered. */
    private int register(Map<String, String> fields, JsonObject reply) {
        String ticket = fields.get("ticket_id");
        if (ticket == null || ticket.isEmpty()) {
            return 5;
        }
        if (ticket.length() != 10) {
            return 6;
        }
        boolean known = false;
        for (JsonElement validTicket : mData.getAsJsonArray("tickets")) {
            known |= validTicket.getAsString().equals(ticket);
        }
        if (!known) {
            return 7;
        }
        if (mRegisteredTickets.containsKey(ticket)) {
            return 8;
        }
        int userId = mRegisteredTickets.size() + 1;
        mRegisteredTickets.put(ticket, userId);
        reply.addProperty("user_id", userId);
        reply.addProperty("hash", UUID.randomUUID().toString().replace("-", ""));
        return 0;
    }

    /** 6: empty line-up, 9: a track title missing, 5: this device has sent one already. */
    private int saveLineUp(JsonObject request) {
        JsonArray lineUp = request.getAsJsonArray("lineup");
        if (lineUp == null || lineUp.size() == 0) {
            return 6;
        }
        for (JsonElement item : lineUp) {
            JsonElement comment = item.getAsJsonObject().get("comment");
            if (comment == null || comment.getAsString().trim().isEmpty()) {
                return 9;
            }
        }
        String deviceId = request.get("deviceid").getAsString();
        if (mLineUps.containsKey(deviceId)) {
            return 5;
        }
        mLineUps.put(deviceId, lineUp);
        return 0;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                try {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return fields;
    }

    /** A picture of one colour, picked by its path, so that different pictures look different. */
    private static byte[] placeholderImage(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
