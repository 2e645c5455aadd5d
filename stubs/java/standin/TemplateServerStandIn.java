/*
 * Stand-in for the template download server (the fixed https://templates.example/ of
 * CourierConfigRepository), which can't be had here. A small HTTP server on 127.0.0.1 serving the
 * template files a test puts in it (put(path, content), path relative to the templates folder,
 * e.g. "Logen/logen_5inch.json"):
 *   GET templates/<path>                    one template (CourierConfigRepository.fetchConfig)
 *   GET downloads/templates/manifest.json   every file as {CourierId, Name, Hash, Url} with the MD5 of
 *                                           its UTF-8 bytes, plus UpdatedAt (syncTemplates)
 *   GET downloads/templates/<path>          one template, at the manifest's Url (syncTemplates)
 * CourierId is the file's folder in capitals (Logen → LOGEN). Tests reach it by giving the repository
 * an OkHttp client whose interceptor sends the fixed host to 127.0.0.1:port().
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TemplateServerStandIn extends HttpStandIn {

    private static final String TEMPLATES = "/templates/";
    private static final String DOWNLOADS = "/downloads/templates/";
    private static final String MANIFEST = "manifest.json";

    private final Map<String, String> files = new TreeMap<>();
    private Instant updatedAt = Instant.now();

    private TemplateServerStandIn() {}

    /** Starts the stand-in on 127.0.0.1:port (0 = any free port) with no templates. */
    public static TemplateServerStandIn start(int port) throws IOException {
        TemplateServerStandIn s = new TemplateServerStandIn();
        s.listen(port);
        return s;
    }

    /** Adds or replaces the template at path (e.g. "Hanjin/hanjin_5inch.json"); the manifest lists it. */
    public synchronized void put(String path, String content) {
        files.put(path, content);
        updatedAt = Instant.now();
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "GET only");
                return;
            }
            String body;
            if ((DOWNLOADS + MANIFEST).equals(path)) {
                body = manifest();
            } else if (path.startsWith(DOWNLOADS)) {
                body = file(path.substring(DOWNLOADS.length()));
            } else if (path.startsWith(TEMPLATES)) {
                body = file(path.substring(TEMPLATES.length()));
            } else {
                body = null;
            }
            if (body == null) send(ex, 404, "no such template: " + path);
            else send(ex, 200, body);
        } finally {
            ex.close();
        }
    }

    private synchronized String file(String path) {
        return files.get(path);
    }

    private synchronized String manifest() {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, String> f : files.entrySet()) {
            String path = f.getKey();
            int slash = path.lastIndexOf('/');
            JsonObject item = new JsonObject();
            item.addProperty("CourierId", slash < 0 ? "" : path.substring(0, slash).toUpperCase(Locale.ROOT));
            item.addProperty("Name", path.substring(slash + 1));
            item.addProperty("Hash", md5(f.getValue()));
            item.addProperty("Url", path);
            items.add(item);
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("UpdatedAt", updatedAt.toString());
        manifest.add("Items", items);
        return manifest.toString();
    }

    private static String md5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        reply(ex, status, status == 200 ? "application/json" : "text/plain", body);
    }
}
