// Stand-in for the push side of the app's backend and for the vendors' push servers.
// As the backend: PUSH_REGISTER and PUSH_DEVICE_REGISTER keep each channel's token bound per uid
// and per device from what the app registers (a registration without tokens unbinds the uid); the
// tracking events come to AnalyticsBackend's DATA_ANALYTICS_UPLOAD. As the vendors: deliver() hands a
// token, a pass-through message or a notification click to the app through the vendor SDK
// stand-ins, as each vendor does, and plays Android by starting the activities that follow.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.heytap.msp.push.HeytapPushManager;
import com.quavatro.ikpush.utils.PushUtils;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

public class PushBackend {

    /** The intents that the app's Huawei and OPPO notifications open (set on the vendors' consoles). */
    static final String HUAWEI_CLICK = "com.quavatro.ikpush.action.HUAWEI_CLICK";
    static final String OPPO_CLICK = "com.quavatro.ikpush.action.OPPO_CLICK";
    static final String HMS_MESSAGING = "com.huawei.push.action.MESSAGING_EVENT";

    private final BackendServer server;
    /** Push type -> token, per uid and per device. */
    private final Map<String, Map<Integer, String>> byUid = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, String>> byDevice = new ConcurrentHashMap<>();

    PushBackend(BackendServer server) {
        this.server = server;
        server.on("PUSH_REGISTER", request -> register(request, byUid, request.param("id")));
        // A device is named by its ShuMei id, else by the atom device id of the query.
        server.on("PUSH_DEVICE_REGISTER", request -> register(request, byDevice,
                request.param("device_id") == null || request.param("device_id").isEmpty()
                        ? request.query.get("devi") : request.param("device_id")));
    }

    /**
     * Binds the body's tokens ("meta": [{push_type, token}]) to the uid or device; without "meta"
     * the uid's tokens are unbound. Refused (HTTP 400) without platform 2, app or a name.
     */
    private static String register(BackendServer.Request request, Map<String, Map<Integer, String>> bindings,
                                   String name) throws Exception {
        JSONObject body = new JSONObject(request.body);
        if (body.optInt("platform") != 2 || body.optString("app").isEmpty()) {
            throw new BackendServer.HttpError(400, "platform 2 and app are required");
        }
        if (name == null || name.isEmpty()) {
            throw new BackendServer.HttpError(400, "no uid or device to bind to");
        }
        JSONArray meta = body.optJSONArray("meta");
        if (meta == null) {
            bindings.remove(name);
        } else {
            for (int i = 0; i < meta.length(); i++) {
                JSONObject entry = meta.getJSONObject(i);
                if (entry.optString("token").isEmpty()) {
                    throw new BackendServer.HttpError(400, "empty token");
                }
                bindings.computeIfAbsent(name, k -> new ConcurrentHashMap<>())
                        .put(entry.getInt("push_type"), entry.getString("token"));
            }
        }
        return BackendServer.ok(new JSONObject().put("id", name).put("tokens", tokens(bindings, name)));
    }

    private static Map<Integer, String> tokens(Map<String, Map<Integer, String>> bindings, String name) {
        Map<Integer, String> tokens = bindings.get(name);
        return tokens == null ? new TreeMap<>() : new TreeMap<>(tokens);
    }

    /** The tokens bound to a uid, by push type. */
    public Map<Integer, String> tokensOfUid(String uid) {
        return tokens(byUid, uid);
    }

    /** The tokens bound to a device, by push type. */
    public Map<Integer, String> tokensOfDevice(String device) {
        return tokens(byDevice, device);
    }

    /** The tracking events AnalyticsBackend received, oldest first. */
    public List<JSONObject> events() {
        List<JSONObject> events = new ArrayList<>();
        synchronized (AnalyticsBackend.posts) {
            for (JSONArray post : AnalyticsBackend.posts) {
                for (int i = 0; i < post.length(); i++) {
                    events.add(post.optJSONObject(i));
                }
            }
        }
        return events;
    }

    /**
     * What the start's line "push <vendor>.<token|message|click> <payload>" asks: a vendor (mi,
     * vivo, oppo, huawei, jpush) delivers to the app; "push backend <uid or device>" waits until the
     * app's requests have arrived and tells what the backend holds.
     */
    public String deliver(String what, String payload) throws Exception {
        try {
            return deliverOrRefuse(what, payload);
        } catch (IllegalStateException e) {
            return "refused: " + e.getMessage();
        }
    }

    private String deliverOrRefuse(String what, String payload) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (what) {
            case "backend":
                settle();
                return "uid tokens " + tokensOfUid(payload) + ", device tokens " + tokensOfDevice(payload)
                        + ", push problems reported " + problems();
            case "mi.token": MiPushClient.deliverRegId(app, payload); break;
            case "mi.message": MiPushClient.deliverPassThrough(app, payload); break;
            case "mi.click": MiPushClient.deliverClick(app, payload); break;
            case "vivo.token": PushClient.getInstance(app).deliverRegId(app, payload); break;
            case "vivo.click": PushClient.getInstance(app).deliverClick(app, payload); break;
            case "oppo.token": HeytapPushManager.deliverRegisterId(payload); break;
            case "oppo.click": click(app, OPPO_CLICK, payload); break;
            case "huawei.token": hms(app, new Intent(HMS_MESSAGING).putExtra("token", payload)); break;
            case "huawei.message": hms(app, new Intent(HMS_MESSAGING).putExtra("data", payload)); break;
            case "huawei.click": click(app, HUAWEI_CLICK, payload); break;
            case "jpush.token": JPushInterface.deliverRegistrationId(app, payload); break;
            case "jpush.message": JPushInterface.deliverMessage(app, payload, null); break;
            case "jpush.click": JPushInterface.deliverNotificationOpened(app, payload); break;
            default:
                return "no such push line: " + what;
        }
        followStartedActivities();
        return "delivered";
    }

    /** The results of the push_issue_result events received. */
    private List<String> problems() {
        List<String> results = new ArrayList<>();
        for (JSONObject event : events()) {
            if ("push_issue_result".equals(event.optString("md_eid"))) {
                results.add(event.optString("result"));
            }
        }
        return results;
    }

    /**
     * Waits (at most 5 s each) until the app's push requests have left its background queue and
     * the backend has then had no request for 300 ms.
     */
    private void settle() throws InterruptedException {
        CountDownLatch queued = new CountDownLatch(1);
        PushUtils.executeInBackground(queued::countDown);
        queued.await(5, TimeUnit.SECONDS);
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        for (long end = quietSince + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            DartSide.idle();
            int count = server.requests().size();
            if (count != seen) {
                seen = count;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= 300) {
                return;
            }
        }
    }

    /** HMS starts the app's messaging service with a token or a data message. */
    @SuppressWarnings("unchecked")
    private static void hms(Application app, Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0);
        if (info == null) {
            throw new IllegalStateException("the app declares no service for " + HMS_MESSAGING);
        }
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** The user taps the notification: it opens the intent it carries, the payload as "data". */
    private static void click(Application app, String action, String payload) {
        app.startActivity(new Intent(action).setPackage(app.getPackageName()).putExtra("data", payload)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Plays Android: creates each activity the app (or a click) started, in order. */
    @SuppressWarnings("unchecked")
    public static void followStartedActivities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DartSide.idle();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
             next = shadowOf(app).getNextStartedActivity()) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info != null) {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.activityInfo.name), next).setup();
            }
            DartSide.idle();
        }
    }
}
