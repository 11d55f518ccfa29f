// Stand-in for the app's backend, analytics and upload part: receives track events, answers the
// auto-tracking settings, hands out upload tokens and keeps each file put with one (its bytes and
// MD5). What it receives is printed, so the start shows it.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsBackend {

    /** A file put with an upload token. */
    public static class StoredFile {
        public final JSONObject token;
        public volatile byte[] bytes;
        public volatile String md5;

        StoredFile(JSONObject token) {
            this.token = token;
        }
    }

    /** The events of each upload post, in the order they came. */
    public static final List<JSONArray> posts = Collections.synchronizedList(new ArrayList<>());
    /** By rw_key: the token's request, then the bytes once they are put. */
    public static final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    /** UPLOAD_STORE's path in service_info.json: where a token sends the file. */
    private static final String STORE_PATH = "/api/upload/store";

    public static void install(BackendServer backend) {
        posts.clear();
        files.clear();
        backend.on("DATA_ANALYTICS_UPLOAD", request -> {
            JSONArray events = new JSONObject(request.body).optJSONArray("events");
            if (events == null) {
                throw new BackendServer.HttpError(400, "no events");
            }
            posts.add(events);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) {
                ids.add(events.getJSONObject(i).optString("md_eid"));
            }
            System.out.println("  backend: " + events.length() + " event(s) received " + ids);
            return BackendServer.ok(null);
        });
        backend.on("AUTOTRACK_CONFIG", request -> {
            String appid = request.param("appid");
            if (appid == null || appid.isEmpty()) {
                return BackendServer.failure(400, "appid missing");
            }
            return BackendServer.ok(new JSONObject().put("appid", appid).put("page", true));
        });
        backend.on("UPLOAD_TOKEN", request -> {
            JSONObject asked = new JSONObject(request.body);
            if (asked.optString("biz").isEmpty() || asked.optString("md5").isEmpty()) {
                return BackendServer.failure(400, "biz and md5 are needed");
            }
            String key = UUID.randomUUID().toString();
            files.put(key, new StoredFile(asked));
            String address = "http://" + request.headers.get("host") + STORE_PATH + "?key=" + key;
            return BackendServer.ok(new JSONObject().put("put_url", address).put("url", address)
                    .put("rw_key", key).put("content_type", "application/octet-stream"));
        });
        backend.on("UPLOAD_STORE", request -> {
            StoredFile file = files.get(String.valueOf(request.query.get("key")));
            if (!request.method.equals("PUT") || file == null) {
                throw new BackendServer.HttpError(403, "no upload token");
            }
            String md5 = md5(request.bytes);
            if (!md5.equals(file.token.getString("md5"))) {
                throw new BackendServer.HttpError(400, "MD5 " + md5 + " is not the token's");
            }
            file.bytes = request.bytes;
            file.md5 = md5;
            System.out.println("  backend: stored " + file.token.optString("name") + ", " + request.bytes.length
                    + " bytes, MD5 " + md5);
            return BackendServer.ok(null);
        });
    }

    public static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
