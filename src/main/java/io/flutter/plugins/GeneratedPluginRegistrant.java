package io.flutter.plugins;

import androidx.annotation.NonNull;

import com.bralevex.venus_serviceinfo.VenusServiceInfoPlugin;
import com.obronix.common.stream.stream_plugin.StreamPlugin;
import com.wellara.inke_atom.AtomPlugin;
import com.wellara.inke_log.LogPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Adds the app's plugins to an engine; FlutterEngine calls it when it is created.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new VenusServiceInfoPlugin());
    flutterEngine.getPlugins().add(new LogPlugin());
    flutterEngine.getPlugins().add(new AtomPlugin());
    flutterEngine.getPlugins().add(new StreamPlugin());
  }
}
