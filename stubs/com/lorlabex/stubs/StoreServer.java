/*
 * Local HTTP server on a loopback port the OS picks. Form POSTs to /api/NAME are parsed, recorded
 * in requests, and answered from a test-set answer or from the data file api/NAME.json. GETs
 * return files under the data folder, or 404 for a path with ".." or no file. When the body has
 * request_data, it is AES-CBC-decrypted into the fields and the HMAC-SHA256 "sign" header is
 * checked against them sorted by key. The answer goes back encrypted, or as errCode -1 if the sign
 * differs; the request is recorded before that check. Any thrown exception becomes a 500 with its
 * text.
 */
package com.lorlabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in of the game's store server, on 127.0.0.1 at a free port. Each POST /api/NAME is
 * answered from the data file api/NAME.json of its folder (or from an answer a test set), and GET
 * serves the folder's files as the CDN (img/, zip/). In data files ${BASE} becomes this server's
 * address and ${NOW} the current time in seconds. A request that carries request_data is
 * decrypted, its "sign" header checked, and its answer encrypted, with the key settings of
 * src/main/res/values/kg_gift_store_settings.xml. Every API request is recorded with its fields.
 */
public final class StoreServer {
    public static final class Request {
        public final String path;
        public final Map<String, String> fields;

        Request(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final File dataDir;
    private final String aesKey, iv, signKey;
    private HttpServer server;

    public StoreServer(File dataDir, File settings) throws IOException {
        this.dataDir = dataDir;
        String xml = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
        aesKey = setting(xml, "kg_gift_store__aes_key");
        iv = setting(xml, "kg_gift_store__IV");
        signKey = setting(xml, "kg_gift_store__sign_key");
    }

    private static String setting(String xml, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(xml);
        if (!m.find()) throw new IllegalArgumentException("no setting " + name);
        return m.group(1);
    }

    public StoreServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers POST /api/NAME with this JSON instead of its data file, until set again. */
    public void answer(String name, String json) {
        answers.put(name, json);
    }

    /** The latest recorded request to /api/NAME, or null. */
    public Request last(String name) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals("/api/" + name)) return requests.get(i);
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                File file = new File(dataDir, path);
                if (path.contains("..") || !file.isFile()) {
                    status = 404;
                    out = new byte[0];
                } else {
                    out = Files.readAllBytes(file.toPath());
                }
            } else {
                out = api(path, exchange);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private byte[] api(String path, HttpExchange exchange) throws Exception {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        boolean encrypted = fields.containsKey("request_data");
        String answer;
        if (encrypted) {
            JSONObject json = new JSONObject(new String(aes(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(fields.get("request_data"))), StandardCharsets.UTF_8));
            fields.clear();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.get(key).toString());
            }
        }
        requests.add(new Request(path, fields));
        if (encrypted && !sign(fields).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            answer = "{\"errCode\":-1,\"errMsg\":\"sign does not match\"}";
        } else {
            String name = path.substring("/api/".length());
            answer = answers.get(name);
            if (answer == null) {
                answer = new String(Files.readAllBytes(new File(dataDir, "api/" + name + ".json").toPath()), StandardCharsets.UTF_8);
            }
            answer = answer.replace("${BASE}", url()).replace("${NOW}", Long.toString(System.currentTimeMillis() / 1000));
        }
        return encrypted ? Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, answer.getBytes(StandardCharsets.UTF_8)))
                : answer.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    private String sign(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().replace("+", "%20").getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }
}
