// Stand-in for Flutter's Android embedding: process-wide engines by id.
package io.flutter.embedding.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new ConcurrentHashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    /** Caches {@code engine} under {@code engineId}; a null engine removes the entry. */
    public void put(String engineId, FlutterEngine engine) {
        if (engine == null) {
            engines.remove(engineId);
        } else {
            engines.put(engineId, engine);
        }
    }

    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public boolean contains(String engineId) {
        return engines.containsKey(engineId);
    }

    public void remove(String engineId) {
        engines.remove(engineId);
    }

    /** Forgets all engines (does not destroy them). */
    public void clear() {
        engines.clear();
    }
}
