// The start: boots the app under Robolectric from its manifest (MainApplication, LauncherActivity
// -> MainActivity), starts the backend stand-in on loopback and points the app's setting at it,
// then plays the Dart side: each line of the file named by -Dcalls, "<channel> <method> [json]",
// is sent through the cached engine to the app's plugin; replies, events and the native side's
// calls to Dart are printed. "listen" and "cancel" on an event channel subscribe and unsubscribe.
// "http <get|post|postJson> IP_REFLECT" sends a backend request through HttpWorkerWrapper, as the
// areas' requests go, and prints the parsed reply. "wechat ..." and "qq ..."
// play the WeChat and QQ apps (UserBackend.outside). "$SMS" stands for the last SMS code sent,
// "$BASE" for the backend's address and "$name" for the member name of the data of an earlier
// reply. The outside world: "grant <PERMISSION>" (the user allows android.permission.<PERMISSION>),
// "amap fix {json}" (the fix the location service finds from now on, null for none).
// "push <vendor>.<token|message|click> <payload>" has a push vendor deliver to the app, "push
// backend <uid>" prints what the backend holds (PushBackend).
// "conn <uid> <json>" sends a message to the user over the long-connection stand-in; "wait <ms>"
// runs the main looper that long. "im <uid> <json>" has that user send an IM message from another
// device (the parameters of IMCENTER_MESSAGE_V2_SEND, ImBackend).
// "engine" and "stream" lines: see StreamHost. "live <KEY> {"as": uid, params}" has another user's
// app send a live or link-mic request (or a room message), "live move {live_id}" moves a live's
// addresses, "live show {live_id}" prints it (LiveBackend.act).
package standin;




import static org.robolectric.Shadows.shadowOf;

import com.amap.api.location.AMapLocationClient;
import com.bralevex.xiangqian.MainActivity;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.quavatro.ingkee.network.http.param.ParamEntity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import network.http.request.param.annotation.HttpParamAnnotations;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IP_REFLECT")
    static class IpReflect extends ParamEntity {
    }

    private static String http(String method, String key) {
        if (!key.equals("IP_REFLECT")) {
            return "the start sends only IP_REFLECT";
        }
        RspNvwaDefault<Object> rsp = new RspNvwaDefault<>(Object.class);
        Observable<RspNvwaDefault<Object>> request = method.equals("get") ? HttpWorkerWrapper.get(new IpReflect(), rsp, null)
                : method.equals("post") ? HttpWorkerWrapper.post(new IpReflect(), rsp, null)
                : HttpWorkerWrapper.postJsonString(new IpReflect(), rsp, null, (byte) 0);
        request.toBlocking().first();
        return rsp.isSuccess() ? "success " + rsp.getRawResult() : "failure " + rsp.getErrorCode() + ": " + rsp.getErrorMessage();
    }

    private static Hosts hosts;

    @AfterClass
    public static void stopHosts() {
        hosts.stop();
    }

    @Test
    public void run() throws Exception {
        hosts = Hosts.start();
        MainActivity activity = Hosts.launch();
        System.out.println("started " + activity.getClass().getName() + ", backend at " + hosts.backend.getBase());
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("name a file of calls with -Dcalls=<file>");
        }
        Map<String, DartSide.Events> listeners = new HashMap<>();
        Map<String, Integer> seen = new HashMap<>();
        Map<String, Object> vars = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            vars.put("SMS", UserBackend.current.lastSms);
            vars.put("BASE", hosts.backend.getBase());
            line = line.trim();
            for (Map.Entry<String, Object> var : vars.entrySet()) {
                line = line.replace("$" + var.getKey(), String.valueOf(var.getValue()));
            }
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+", 3);
            String channel = parts[0];
            String method = parts.length > 1 ? parts[1] : "";
            Object arguments = DartSide.fromJson(parts.length > 2 ? parts[2] : null);
            System.out.println("> " + line);
            if (channel.equals("wait")) {
                DartSide.pause(Long.parseLong(method));
                System.out.println("< waited");
            } else if (channel.equals("wechat") || channel.equals("qq")) {
                System.out.println("< " + UserBackend.outside(channel, method, parts.length > 2 ? parts[2] : null));
            } else if (channel.equals("http")) {
                System.out.println("< " + http(method, parts.length > 2 ? parts[2] : ""));
            } else if (channel.equals("grant")) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + method);
            } else if (channel.equals("amap")) {
                AMapLocationClient.setFix((Map<String, ?>) arguments);
            } else if (channel.equals("push")) {
                System.out.println("< " + hosts.backend.push.deliver(method, parts.length > 2 ? parts[2] : ""));
            } else if (channel.equals("im")) {
                System.out.println("< " + ImBackend.current.send(Long.parseLong(method), new JSONObject(parts[2])));
            } else if (channel.equals("conn")) {
                System.out.println("< pushed to " + hosts.conn.push(Long.parseLong(method), new JSONObject(parts[2])) + " connection(s)");
            } else if (channel.equals("live")) {
                System.out.println("< " + LiveBackend.current.act(method, parts.length > 2 ? parts[2] : null));
            } else if (channel.equals("engine") || channel.equals("stream")) {
                System.out.println("< " + StreamHost.line(activity, hosts, channel, method, parts.length > 2 ? parts[2] : null));
            } else if (method.equals("listen") && DartSide.dart().hasStreamHandler(channel)) {
                listeners.put(channel, DartSide.listen(channel, arguments));
                seen.remove("event " + channel);
                System.out.println("< listening");
            } else if (method.equals("cancel") && DartSide.dart().hasStreamHandler(channel)) {
                DartSide.dart().cancel(channel, arguments);
                System.out.println("< cancelled");
            } else {
                DartSide.Reply reply = DartSide.call(channel, method, arguments);
                System.out.println("< " + reply);
                if (reply.value instanceof Map && ((Map<?, ?>) reply.value).get("data") instanceof Map) {
                    vars.putAll((Map<String, Object>) ((Map<?, ?>) reply.value).get("data"));
                }
            }
            DartSide.idle();
            for (Map.Entry<String, DartSide.Events> entry : listeners.entrySet()) {
                List<Object> events = entry.getValue().list();
                int from = seen.getOrDefault("event " + entry.getKey(), 0);
                for (Object event : events.subList(from, events.size())) {
                    System.out.println("  event " + entry.getKey() + ": " + event);
                }
                seen.put("event " + entry.getKey(), events.size());
            }
            for (Map.Entry<String, List<MethodCall>> entry : DartSide.dart().allInvocations().entrySet()) {
                List<MethodCall> calls = entry.getValue();
                int from = seen.getOrDefault("call " + entry.getKey(), 0);
                for (MethodCall call : calls.subList(from, calls.size())) {
                    System.out.println("  to Dart " + entry.getKey() + " " + call.method + " " + call.arguments);
                }
                seen.put("call " + entry.getKey(), calls.size());
            }
        }
    }
}
