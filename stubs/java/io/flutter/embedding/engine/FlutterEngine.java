// Stand-in for Flutter's Android embedding: an engine without a Dart VM, holding the plugins.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

public class FlutterEngine {
    private static final String TAG = "FlutterEngine";
    private static final String REGISTRANT = "io.flutter.plugins.GeneratedPluginRegistrant";

    private final Context applicationContext;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final FlutterEngineConnectionRegistry registry;

    /**
     * Keeps the application context and runs GeneratedPluginRegistrant.registerWith(this) if that
     * class exists (a warning is logged if it does not; anything it throws propagates).
     */
    public FlutterEngine(Context context) {
        Context app = context.getApplicationContext();
        this.applicationContext = app != null ? app : context;
        this.registry = new FlutterEngineConnectionRegistry(
                new FlutterPlugin.FlutterPluginBinding(applicationContext, this, dartExecutor, renderer));
        registerGeneratedPlugins();
    }

    private void registerGeneratedPlugins() {
        Class<?> registrant;
        try {
            registrant = Class.forName(REGISTRANT);
        } catch (ClassNotFoundException e) {
            Log.w(TAG, REGISTRANT + " not found; no plugins registered automatically");
            return;
        }
        try {
            Method registerWith = registrant.getMethod("registerWith", FlutterEngine.class);
            registerWith.invoke(null, this);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(REGISTRANT + ".registerWith failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot call " + REGISTRANT + ".registerWith(FlutterEngine)", e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return registry;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return registry;
    }

    /** The texture registry handed to plugins (FlutterPluginBinding.getTextureRegistry()). */
    public FlutterRenderer getRenderer() {
        return renderer;
    }

    /** Context the engine was built with, as its application context. */
    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Detaches any activity, then calls onDetachedFromEngine on every plugin. Idempotent. */
    public void destroy() {
        registry.destroy();
    }
}
