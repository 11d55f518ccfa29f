// The start: boots the app under Robolectric from its manifest (MainApplication, LauncherActivity
// -> MainActivity), starts the backend stand-in on loopback and points the app's setting at it,
// then plays the Dart side: each line of the file named by -Dcalls, "<channel> <method> [json]",
// is sent through the cached engine to the app's plugin; replies, events and the native side's
// calls to Dart are printed. "listen" and "cancel" on an event channel subscribe and unsubscribe.
package standin;




import com.bralevex.xiangqian.MainActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class Start {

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
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s+", 3);
            String channel = parts[0];
            String method = parts.length > 1 ? parts[1] : "";
            Object arguments = DartSide.fromJson(parts.length > 2 ? parts[2] : null);
            System.out.println("> " + line);
            if (method.equals("listen") && DartSide.dart().hasStreamHandler(channel)) {
                listeners.put(channel, DartSide.listen(channel, arguments));
                System.out.println("< listening");
            } else if (method.equals("cancel") && DartSide.dart().hasStreamHandler(channel)) {
                DartSide.dart().cancel(channel, arguments);
                System.out.println("< cancelled");
            } else {
                System.out.println("< " + DartSide.call(channel, method, arguments));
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
