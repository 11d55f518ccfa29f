/*
 * Registers the app's Flutter plugins on a given FlutterEngine, in a fixed order. Most plugins are
 * added straight to the engine's plugin registry. LocationPlugin alone goes through a
 * ShimPluginRegistry that wraps the same engine.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import com.bralevex.venus_serviceinfo.VenusServiceInfoPlugin;
import com.obronix.common.nvwa_im.NvwaImPlugin;
import com.obronix.common.nvwa_user.NvwaUserPlugin;
import com.wellara.inke_aop_data_analytics.AopDataAnalyticsPlugin;
import com.obronix.common.stream.stream_plugin.StreamPlugin;
import com.obronix.commom.livesdk_plugin.LiveSdkPlugin;
import com.wellara.inke_atom.AtomPlugin;
import com.wellara.inke_data_analytics.DataAnalyticsPlugin;
import com.wellara.inke_location.LocationPlugin;
import com.wellara.inke_connection.InkeConnectionPlugin;
import com.wellara.inke_log.LogPlugin;
import com.wellara.inke_push.FlutterPushPlugin;
import com.wellara.inke_uploader.FlutterUploaderPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Adds the app's plugins to an engine; FlutterEngine calls it when it is created.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    // Each call makes new plugin objects, so two engines registered here never share a plugin
    // instance.
    flutterEngine.getPlugins().add(new VenusServiceInfoPlugin());
    flutterEngine.getPlugins().add(new LogPlugin());
    flutterEngine.getPlugins().add(new AtomPlugin());
    flutterEngine.getPlugins().add(new NvwaUserPlugin());
    flutterEngine.getPlugins().add(new DataAnalyticsPlugin());
    flutterEngine.getPlugins().add(new AopDataAnalyticsPlugin());
    flutterEngine.getPlugins().add(new FlutterUploaderPlugin());
    // LocationPlugin offers only the static register(registrar) entry point, so it is wrapped in a
    // shim. The shim hands it a registrar keyed by the plugin's class name and tied to this
    // engine.
    ShimPluginRegistry shimPluginRegistry = new ShimPluginRegistry(flutterEngine);
    LocationPlugin.register(shimPluginRegistry.registrarFor("com.wellara.inke_location.LocationPlugin"));
    flutterEngine.getPlugins().add(new FlutterPushPlugin());
    flutterEngine.getPlugins().add(new InkeConnectionPlugin());
    flutterEngine.getPlugins().add(new StreamPlugin());
    flutterEngine.getPlugins().add(new NvwaImPlugin());
    flutterEngine.getPlugins().add(new LiveSdkPlugin());
  }
}
