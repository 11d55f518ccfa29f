// Stand-in for Flutter's Android embedding: how a host Activity drives the engine's plugins.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityControlSurface {
    /** Attaches {@code activity} (detaching any other first); ActivityAware plugins are told. */
    void attachToActivity(Activity activity);

    /** Plugins get onDetachedFromActivityForConfigChanges; the next attach is a reattach. */
    void detachFromActivityForConfigChanges();

    void detachFromActivity();

    /** The attached Activity, or null. */
    Activity getAttachedActivity();

    /** Offers the result to every registered listener; true if any of them handled it. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /** A listener kept across activity attachments (used by ShimPluginRegistry registrars). */
    void addEngineRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
