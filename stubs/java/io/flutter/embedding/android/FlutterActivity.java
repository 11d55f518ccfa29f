// Stand-in for Flutter's Android embedding: an Activity hosting a FlutterEngine (no UI).
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    /** Engine to use instead of a new one; null (the default) makes the activity create one. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /**
     * Always true, even for an engine from provideFlutterEngine; Flutter returns false then and
     * leaves that engine alive.
     */
    public boolean shouldDestroyEngineWithHost() {
        return true;
    }

    /** The engine from onCreate until onDestroy; null outside that span. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine engine = provideFlutterEngine(this);
        if (engine == null) {
            engine = new FlutterEngine(this);
        }
        flutterEngine = engine;
        // No FlutterView is set as content and no Dart code runs, unlike Flutter.
        configureFlutterEngine(engine);
        engine.getActivityControlSurface().attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        FlutterEngine engine = flutterEngine;
        if (engine != null) {
            if (engine.getActivityControlSurface().getAttachedActivity() == this) {
                if (isChangingConfigurations()) {
                    engine.getActivityControlSurface().detachFromActivityForConfigChanges();
                } else {
                    engine.getActivityControlSurface().detachFromActivity();
                }
            }
            if (shouldDestroyEngineWithHost()) {
                engine.destroy();
            }
            flutterEngine = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (flutterEngine != null) {
            flutterEngine.getActivityControlSurface()
                    .onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
