// Starts the stand-in servers on loopback and points the app's settings at them, and launches
// the app as Android would; used by the start and by the tests.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.bralevex.xiangqian.LauncherActivity;
import com.bralevex.xiangqian.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class Hosts {

    public final BackendServer backend;
    public final ConnServer conn;

    private Hosts(BackendServer backend, ConnServer conn) {
        this.backend = backend;
        this.conn = conn;
    }

    public static Hosts start() throws Exception {
        BackendServer backend = new BackendServer().start();
        ConnServer conn = new ConnServer().start();
        conn.install(backend);
        RoomConn.install(conn, backend);
        ImBackend.install(backend, conn);
        LiveConn.install(conn, backend);
        System.setProperty("serviceinfo.base", backend.getBase());
        return new Hosts(backend, conn);
    }

    /** Starts LauncherActivity from the launcher and follows its hand-off to MainActivity. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The system's task list now holds MainActivity (LauncherActivity has finished).
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    public void stop() {
        backend.stop();
        conn.stop();
        System.clearProperty("serviceinfo.base");
    }
}
