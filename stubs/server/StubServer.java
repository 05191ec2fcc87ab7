// Stand-in for the app's API server and for Qiniu's Kodo upload host, in one process on this
// machine. It starts from a data file of users and voice messages and keeps, in memory, what it is
// given since. Start: java -cp <gson jar> stubs/server/StubServer.java PORT DATA_FILE
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    public final JsonArray users;
    public final JsonArray messages;
    /** Uploaded files by key. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The key each upload token was made for. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer http;

    public StubServer(int port, Reader data) throws IOException {
        JsonObject json = new Gson().fromJson(data, JsonObject.class);
        users = json.getAsJsonArray("users");
        messages = json.getAsJsonArray("voiceMessages");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Integer.parseInt(args[0]), new FileReader(args[1], UTF_8));
        System.out.println("Stand-in server on http://localhost:" + args[0] + "/");
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        int code = 200;
        String out;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/user/unSendMesgUserList":
                    out = users.toString();
                    break;
                case "/hello/messages":
                    JsonArray list = new JsonArray();
                    for (JsonElement m : messages) {
                        if (matches(m, "type", query) && matches(m, "status", query)) {
                            list.add(m);
                        }
                    }
                    JsonObject vo = new JsonObject();
                    vo.add("voiceMessages", list);
                    out = vo.toString();
                    break;
                case "/hello/saveOrUpdate":
                    out = save(params(new String(body, UTF_8)));
                    if (out == null) {
                        code = 400;
                        out = "语音文件未上传";
                    }
                    break;
                case "/kodo/uploadToken":
                    String key = query.get("type") + "/" + UUID.randomUUID() + "." + query.get("suffix");
                    // The deadline, an hour ahead, is written into the policy but never checked on
                    // upload, whereas Qiniu rejects a token once its deadline has passed.
                    String policy = "{\"scope\":\"sns:" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
                    // Qiniu's token carries an HMAC-SHA1 signature of the encoded policy in its
                    // middle part; here that part is a random UUID, and an upload counts as valid
                    // only when the whole token string is one this process handed out.
                    String token = "stub:" + UUID.randomUUID() + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(UTF_8));
                    tokens.put(token, key);
                    out = "{\"key\":\"" + key + "\",\"token\":\"" + token + "\"}";
                    break;
                case "/":
                    out = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    if (out == null) {
                        code = 401;
                        out = "{\"error\":\"invalid token\"}";
                    }
                    break;
                default:
                    code = 404;
                    out = "no such call";
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e);
        }
        byte[] bytes = out.getBytes(UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Keeps a new message, awaiting review, or updates the one with the given id; null when its file was never uploaded. */
    private String save(Map<String, String> form) {
        if (!files.containsKey(form.get("voiceUrl"))) {
            return null;
        }
        JsonObject message = null;
        int id = 1;
        for (JsonElement m : messages) {
            id = Math.max(id, m.getAsJsonObject().get("id").getAsInt() + 1);
            if (m.getAsJsonObject().get("id").getAsString().equals(form.get("id"))) {
                message = m.getAsJsonObject();
            }
        }
        if (message == null) {
            message = new JsonObject();
            message.addProperty("id", id);
            messages.add(message);
        }
        form.remove("id");
        form.forEach(message::addProperty);
        message.addProperty("status", 0);
        return "\"" + message.get("id").getAsString() + "\"";
    }

    /** Qiniu's form upload: stores the file under the key its token was made for; null for a bad token. */
    private String upload(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (start > 0 && name.find()) {
                parts.put(name.group(1), part.substring(start + 4, part.length() - 2));
            }
        }
        String key = tokens.get(String.valueOf(parts.get("token")));
        if (key == null || !key.equals(parts.get("key")) || !parts.containsKey("file")) {
            return null;
        }
        byte[] file = parts.get("file").getBytes(ISO_8859_1);
        files.put(key, file);
        // Qiniu answers with its own etag as the hash, a URL-safe Base64 value built from SHA-1,
        // not an MD5 in hex, so this value never equals the one the real service returns for the
        // same file.
        String hash = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
        return "{\"key\":\"" + key + "\",\"hash\":\"" + hash + "\"}";
    }

    private static boolean matches(JsonElement message, String field, Map<String, String> query) {
        return query.get(field) == null || message.getAsJsonObject().get(field).getAsString().equals(query.get(field));
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return params;
    }
}
