// Stand-in for Flutter's Android embedding: the engine's plugin list and activity attachment.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HashSet;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/** Callbacks run on the calling thread, outside the lock, over a snapshot of the plugins. */
class FlutterEngineConnectionRegistry implements PluginRegistry, ActivityControlSurface {
    private static final String TAG = "FlutterEngineCxnRegstry";

    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> engineListeners =
            new CopyOnWriteArrayList<>();
    /** Non-null while an activity is attached. */
    private Binding binding;
    /** ActivityAware plugins told onDetachedFromActivityForConfigChanges and awaiting reattachment. */
    private final Set<ActivityAware> awaitingReattach = new HashSet<>();
    private boolean destroyed;

    FlutterEngineConnectionRegistry(FlutterPlugin.FlutterPluginBinding pluginBinding) {
        this.pluginBinding = pluginBinding;
    }

    // ---- PluginRegistry ----

    @Override
    public void add(FlutterPlugin plugin) {
        Binding current;
        synchronized (this) {
            if (destroyed) {
                throw new IllegalStateException("FlutterEngine was destroyed");
            }
            if (plugins.containsKey(plugin.getClass())) {
                Log.w(TAG, "Plugin " + plugin.getClass().getName() + " is already added; ignoring");
                return;
            }
            plugins.put(plugin.getClass(), plugin);
            current = binding;
        }
        try {
            plugin.onAttachedToEngine(pluginBinding);
        } catch (RuntimeException | Error e) {
            synchronized (this) {
                plugins.remove(plugin.getClass());
            }
            throw e;
        }
        if (current != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(current);
        }
    }

    @Override
    public synchronized boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    @Override
    public synchronized FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    // ---- ActivityControlSurface ----

    @Override
    public void attachToActivity(Activity activity) {
        // Takes a bare Activity, whereas Flutter's control surface is also handed the host's
        // Lifecycle when attaching.
        Binding newBinding;
        Set<ActivityAware> reattach;
        synchronized (this) {
            if (destroyed || (binding != null && binding.activity == activity)) {
                return;
            }
        }
        if (getAttachedActivity() != null) {
            detachFromActivity(); // another activity took over the engine
        }
        synchronized (this) {
            newBinding = new Binding(activity);
            binding = newBinding;
            reattach = new HashSet<>(awaitingReattach);
            awaitingReattach.clear();
        }
        for (ActivityAware aware : activityAwarePlugins()) {
            if (reattach.contains(aware)) {
                aware.onReattachedToActivityForConfigChanges(newBinding);
            } else {
                aware.onAttachedToActivity(newBinding);
            }
        }
    }

    @Override
    public void detachFromActivityForConfigChanges() {
        List<ActivityAware> targets;
        synchronized (this) {
            if (binding == null) {
                return;
            }
            binding = null;
            targets = activityAwarePlugins();
            awaitingReattach.addAll(targets);
        }
        for (ActivityAware aware : targets) {
            aware.onDetachedFromActivityForConfigChanges();
        }
    }

    @Override
    public void detachFromActivity() {
        List<ActivityAware> targets;
        synchronized (this) {
            if (binding != null) {
                targets = activityAwarePlugins();
            } else {
                targets = new ArrayList<>(awaitingReattach);
            }
            binding = null;
            awaitingReattach.clear();
        }
        for (ActivityAware aware : targets) {
            aware.onDetachedFromActivity();
        }
    }

    @Override
    public synchronized Activity getAttachedActivity() {
        return binding == null ? null : binding.activity;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Flutter's version logs and returns false when no activity is attached; here the
        // engine-wide listeners are still asked then, and only the activity binding's listeners
        // are skipped.
        List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> all =
                new ArrayList<>(engineListeners);
        synchronized (this) {
            if (binding != null) {
                all.addAll(binding.listeners);
            }
        }
        boolean handled = false;
        for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener : all) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }

    @Override
    public void addEngineRequestPermissionsResultListener(
            io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
        // Flutter's ActivityControlSurface has no such method; listeners added here live until
        // destroy and are asked before those of the current activity binding.
        engineListeners.add(listener);
    }

    // ---- engine teardown ----

    /** Detaches the activity, then every plugin from the engine (in the order they were added). */
    void destroy() {
        detachFromActivity();
        List<FlutterPlugin> all;
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
            all = new ArrayList<>(plugins.values());
            plugins.clear();
        }
        engineListeners.clear();
        for (FlutterPlugin plugin : all) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
    }

    private synchronized List<ActivityAware> activityAwarePlugins() {
        List<ActivityAware> result = new ArrayList<>();
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                result.add((ActivityAware) plugin);
            }
        }
        return result;
    }

    /**
     * Carries only the activity and permission-result listeners, where Flutter's binding also
     * gives the Lifecycle and the activity-result, new-intent and user-leave-hint listeners.
     */
    private static final class Binding implements ActivityPluginBinding {
        final Activity activity;
        final List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> listeners =
                new CopyOnWriteArrayList<>();

        Binding(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void addRequestPermissionsResultListener(
                io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeRequestPermissionsResultListener(
                io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            listeners.remove(listener);
        }
    }
}
