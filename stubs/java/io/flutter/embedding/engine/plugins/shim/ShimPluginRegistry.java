// Stand-in for Flutter's Android embedding: v1 Registrars backed by a v2 FlutterEngine.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

public class ShimPluginRegistry implements PluginRegistry {
    private final FlutterEngine engine;
    private final Set<String> keys = ConcurrentHashMap.newKeySet();

    public ShimPluginRegistry(FlutterEngine engine) {
        this.engine = engine;
    }

    /** A Registrar for {@code pluginKey}; IllegalStateException if the key was already used. */
    @Override
    public Registrar registrarFor(String pluginKey) {
        if (!keys.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        return new ShimRegistrar();
    }

    private final class ShimRegistrar implements Registrar {
        @Override
        public Activity activity() {
            return engine.getActivityControlSurface().getAttachedActivity();
        }

        @Override
        public Context context() {
            return engine.getApplicationContext();
        }

        @Override
        public BinaryMessenger messenger() {
            return engine.getDartExecutor();
        }

        @Override
        public TextureRegistry textures() {
            return engine.getRenderer();
        }

        /** Kept for the engine's lifetime, across activity attachments. */
        @Override
        public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
            // Flutter's shim adds this listener to the activity binding whenever an activity
            // attaches; here it goes to an engine-wide list, so it also hears results while no
            // activity is attached.
            engine.getActivityControlSurface().addEngineRequestPermissionsResultListener(listener);
            return this;
        }
    }
}
