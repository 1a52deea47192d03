// Stand-in for the outside verification service and face-scan server the app talks to over HTTP:
// issues and checks session tokens in memory, checks the signed document and liveness payloads
// (signature = lowercase hex SHA-256 of the payload, version 1; no keys, digests only), decodes the
// posted face scans and remembers each enrollment's outcome per verification session.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    static final String VERIFICATION_TOKEN_HEADER = "X-BlinkID-Verify-Verification-Session-Token";

    /** Verification session tokens issued by /verification/begin-session. */
    private final Set<String> verificationSessions = ConcurrentHashMap.newKeySet();
    /** Outcome of the last face-scan enrollment per verification session token (absent: none posted). */
    private final Map<String, Boolean> lastEnrollment = new ConcurrentHashMap<>();
    /** Face-scan session tokens issued by /facetec/session-token. */
    private final Set<String> faceScanSessions = ConcurrentHashMap.newKeySet();

    private final HttpServer server;
    private final ExecutorService executor;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on this machine's loopback address; port 0 picks a free port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(Integer.parseInt(args[0]));
        System.out.println(s.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String method = "POST";
            switch (path) {
                case "/facetec/session-token": method = "GET"; break;
                case "/verification/begin-session": case "/verification":
                case "/facetec/enrollment-3d": case "/facetec/liveness-3d": break;
                default: send(exchange, 404, error("unknown path")); return;
            }
            if (!method.equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", method);
                send(exchange, 405, error("method not allowed"));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                switch (path) {
                    case "/verification/begin-session": beginSession(exchange, body); break;
                    case "/verification": verify(exchange, body); break;
                    case "/facetec/session-token":
                        String token = newToken();
                        faceScanSessions.add(token);
                        send(exchange, 200, new JSONObject().put("error", false).put("sessionToken", token));
                        break;
                    default: faceScan(exchange, body, path.equals("/facetec/enrollment-3d"));
                }
            } catch (JSONException e) {
                send(exchange, 400, error("malformed request: " + e.getMessage()));
            }
        }
    }

    private void beginSession(HttpExchange exchange, String body) throws IOException, JSONException {
        new JSONObject(body).getJSONArray("steps");
        String token = newToken();
        verificationSessions.add(token);
        send(exchange, 200, new JSONObject().put("vs", new JSONObject().put("token", token)));
    }

    private void verify(HttpExchange exchange, String body) throws IOException, JSONException {
        String token = exchange.getRequestHeaders().getFirst(VERIFICATION_TOKEN_HEADER);
        if (token == null || !verificationSessions.contains(token)) {
            send(exchange, 401, error("unknown verification session token"));
            return;
        }
        JSONObject request = new JSONObject(body);
        Boolean document = checkSigned(request, "originalData", "originalDataSignature");
        Boolean liveness = checkSigned(request, "livenessData", "livenessDataSignature");
        boolean verified = (document != null || liveness != null)
                && !Boolean.FALSE.equals(document) && !Boolean.FALSE.equals(liveness);
        if (verified && liveness != null) {
            verified = isAlive(request.getString("livenessData"));
        }
        if (verified && lastEnrollment.containsKey(token)) {
            verified = lastEnrollment.get(token);
        }
        send(exchange, 200, new JSONObject().put("isPersonVerified", verified));
    }

    /** Null when the payload is absent; else whether it matches its signature (version 1). */
    private static Boolean checkSigned(JSONObject request, String payloadKey, String signatureKey) throws JSONException {
        if (!request.has(payloadKey)) return null;
        String payload = request.getString(payloadKey);
        JSONObject signature = request.getJSONObject(signatureKey);
        return signature.getInt("version") == 1 && sha256Hex(payload).equals(signature.getString("value"));
    }

    private static boolean isAlive(String livenessPayload) {
        try {
            return Boolean.TRUE.equals(new JSONObject(livenessPayload).opt("alive"));
        } catch (JSONException e) {
            return false;
        }
    }

    private void faceScan(HttpExchange exchange, String body, boolean enrollment) throws IOException, JSONException {
        String faceScan = new JSONObject(body).getString("faceScan");
        boolean processed = false;
        boolean success = false;
        try {
            JSONObject scan = new JSONObject(new String(decodeBase64(faceScan), StandardCharsets.UTF_8));
            processed = faceScanSessions.contains(scan.getString("sessionToken"))
                    && scan.get("sessionId") instanceof String;
            success = processed && ImageIO.read(new ByteArrayInputStream(decodeBase64(scan.getString("faceImage")))) != null;
        } catch (JSONException | IOException | RuntimeException e) {
            // not Base64, not the face-scan JSON, or not a picture: judged by what was decided so far
        }
        String verificationToken = exchange.getRequestHeaders().getFirst(VERIFICATION_TOKEN_HEADER);
        if (enrollment && verificationToken != null && verificationSessions.contains(verificationToken)) {
            lastEnrollment.put(verificationToken, success);
        }
        send(exchange, 200, new JSONObject()
                .put("wasProcessed", processed)
                .put("success", success)
                .put("scanResultBlob", processed ? sha256Hex(faceScan) : ""));
    }

    private static byte[] decodeBase64(String text) {
        return Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString();
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", true).put("errorMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
