// Stand-in for Flutter's Android embedding: the engine's (v2) plugin registry.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Attaches {@code plugin} to the engine; a second plugin of the same class is ignored. */
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
