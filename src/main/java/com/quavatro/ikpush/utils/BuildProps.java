package com.quavatro.ikpush.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The vendor ROM the device runs, for the push server to pick a channel.
 */
public final class BuildProps {

  /** ROM names and the system property that holds each one's version. */
  private static final String[][] ROMS = {
      {"MIUI", "ro.miui.ui.version.name"},
      {"EMUI", "ro.build.version.emui"},
      {"ColorOS", "ro.build.version.opporom"},
      {"FuntouchOS", "ro.vivo.os.version"},
  };

  private BuildProps() {
  }

  /** {"name", "version"}: the first vendor ROM whose property is set, else the build's own. */
  public static Map<String, String> getRomInfo() {
    Map<String, String> rom = new LinkedHashMap<>();
    for (String[] candidate : ROMS) {
      String version = getSystemProperty(candidate[1]);
      if (!TextUtils.isEmpty(version)) {
        rom.put("name", candidate[0]);
        rom.put("version", version);
        return rom;
      }
    }
    rom.put("name", Build.MANUFACTURER);
    rom.put("version", Build.DISPLAY);
    return rom;
  }

  private static String getSystemProperty(String key) {
    try {
      Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
      return (String) get.invoke(null, key);
    } catch (Exception e) {
      return null;
    }
  }
}
