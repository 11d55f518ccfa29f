/*
 * Keeps one process-wide instance that holds a class-to-provider map of services and the ordered
 * component list that init builds. Services can be registered and looked up at any time, through a
 * concurrent map. getComponents, isDebug and the memory callbacks have nothing to work on until
 * init has run. The component list is read and replaced under the instance lock in init and
 * getComponents.
 */
package com.wellara.core.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.component.lifecycle.api.AppComponent;
import component.framework.core.service.ImplProvider;

/**
 * The service registry and component loader. init reads the component class names from an asset
 * ({"components": [...]}), orders them by priority (highest first, ties in listed order), runs
 * attachBaseContext and beforeAppCreate at once, afterAppCreate and onAppReady once the
 * application's onCreate has returned, and the memory hooks as the application receives them.
 */
public class CoreFramework {

    private static final CoreFramework INSTANCE = new CoreFramework();

    private final Map<Class<?>, ImplProvider<?>> services = new ConcurrentHashMap<>();
    private final List<AppComponent> components = new ArrayList<>();
    private Application application;

    public static CoreFramework getInstance() {
        return INSTANCE;
    }

    /**
     * Only the main process, the one named after the package, starts the components.
     */
    public boolean shouldInit(Context context) {
        // Application.getProcessName exists only from API 28 (P). On older versions, the running
        // processes are searched for this pid instead.
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        if (processName == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == android.os.Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        // When no name can be found, the process is taken as the main one, so the components still
        // start.
        return processName == null || processName.equals(context.getPackageName());
    }

    public synchronized void init(Application application, String configAsset) {
        this.application = application;
        // Clearing first means a second init replaces the components instead of adding to them.
        components.clear();
        components.addAll(loadComponents(application, configAsset));
        // Every component gets attachBaseContext before any component gets beforeAppCreate, both
        // in priority order.
        for (AppComponent component : components) {
            component.attachBaseContext(application);
        }
        for (AppComponent component : components) {
            component.beforeAppCreate(application);
        }
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                for (AppComponent component : components) {
                    component.onTrimMemory();
                    // TRIM_MEMORY_UI_HIDDEN means the app's UI is no longer visible, so only that
                    // level also counts as going to the background; onTrimMemory runs at every
                    // level.
                    if (level == TRIM_MEMORY_UI_HIDDEN) {
                        component.onBackground();
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                for (AppComponent component : components) {
                    component.onLowMemory();
                }
            }
        });
        // Posted from attachBaseContext, so it runs after Application.onCreate.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AppComponent component : components) {
                component.afterAppCreate(application);
            }
            for (AppComponent component : components) {
                component.onAppReady();
            }
        });
    }

    public synchronized List<AppComponent> getComponents() {
        // Returns a copy, so callers can iterate it while a later init clears and refills the
        // list.
        return new ArrayList<>(components);
    }

    private static List<AppComponent> loadComponents(Context context, String configAsset) {
        List<AppComponent> list = new ArrayList<>();
        try {
            JSONArray names = new JSONObject(readAsset(context, configAsset)).getJSONArray("components");
            for (int i = 0; i < names.length(); i++) {
                // Each name must be a class that implements AppComponent and has an accessible
                // no-argument constructor. A missing class, a failing constructor or a wrong type
                // ends in the IllegalStateException below.
                list.add((AppComponent) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the components of " + configAsset, e);
        }
        // List.sort is stable: components of equal priority keep their listed order.
        list.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        // The comparator passes b before a, so priorities 5, 10, 5 come out as 10, 5, 5. The
        // returned list cannot be changed, which is why init copies it into its own list.
        return Collections.unmodifiableList(list);
    }

    /**
     * An asset's text (UTF-8).
     */
    public static String readAsset(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at the end of the stream. read returns 0 only for an
            // empty buffer, which this 4096-byte one never is.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    public void registerService(Class<?> serviceClass, ImplProvider<?> provider) {
        // A second registration for the same class replaces the first provider.
        services.put(serviceClass, provider);
    }

    /**
     * The registered implementation, or null when no component registered the service.
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        ImplProvider<?> provider = services.get(serviceClass);
        // The provider is asked on every lookup, so whether the same object comes back each time
        // is up to the provider.
        return provider == null ? null : (T) provider.getImpl();
    }

    public boolean isDebug() {
        // False before init, since no application is known yet.
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
