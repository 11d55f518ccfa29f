/*
 * Exposes a shared AtomManager to Flutter. "init" hands it the process Application. The set*
 * methods each convert the call's raw argument to a string and write it through a fresh Editor,
 * which is applied before answering, so every setter commits on its own. Those setters answer
 * false when no argument is sent and true otherwise. Two getters return the atom model either as a
 * map or as a single string.
 */
package com.wellara.inke_atom;

import android.app.Application;
import android.os.Build;

import com.quavatro.ingkee.atom.AtomManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** AtomPlugin */
public class AtomPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  private MethodChannel channel;

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the Dart side.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_atom");
    channel.setMethodCallHandler(this);
  }

  /**
   * Looks up the process Application by reflection. Any failure is printed and returns null.
   */
  private Application currentApplication() {
    try {
      Application application =
        (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null,
          (Object[]) null);
      if (application != null) {
        return application;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // Only the handler is detached. The channel object stays referenced.
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("init")) {
      // Always answers true, and passes along whatever currentApplication returned, null included.
      AtomManager.getInstance().init(currentApplication());
      result.success(true);
    } else if (call.method.equals("setLc")) {
      // For setLc and the setters that follow, the argument is the value itself, not a map.
      // toString means a number sent from Dart, such as 42, is stored as "42".
      Object lc = call.arguments;

      if (lc != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setLc(lc.toString());
        editor.apply();
        result.success(true);
        return;
      }
      result.success(false);
    } else if (call.method.equals("setCc")) {
      Object cc = call.arguments;

      if (cc != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setCc(cc.toString());
        editor.apply();
        result.success(true);
        return;
      }
      result.success(false);
    } else if (call.method.equals("setCv")) {
      Object cv = call.arguments;

      if (cv != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setCv(cv.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("setUidSid")) {
      // setUidSid expects a map. Only a missing argument is rejected; a missing "uid" key reaches
      // setUidSid as null.
      if (call.arguments == null) {
        result.success(false);
        return;
      }

      String uid = call.argument("uid");
      String sid = call.argument("");

      AtomManager.Editor editor = AtomManager.getInstance().edit();
      editor.setUidSid(uid, sid);
      editor.apply();
      result.success(true);
    } else if (call.method.equals("setDevi")) {
      Object devi = call.arguments;

      if (devi != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setDevi(devi.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("setVv")) {
      Object vv = call.arguments;

      if (vv != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setVv(vv.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("setLogId")) {
      Object logId = call.arguments;

      if (logId != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setLogId(logId.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("setCpu")) {
      Object cpu = call.arguments;

      if (cpu != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setCpu(cpu.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("setRam")) {
      Object ram = call.arguments;

      if (ram != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setRam(ram.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("setNdid")) {
      Object ndid = call.arguments;

      if (ndid != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setNdid(ndid.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("setSourceInfo")) {
      Object sourceInfo = call.arguments;

      if (sourceInfo != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setSourceInfo(sourceInfo.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("setProto")) {
      Object proto = call.arguments;

      if (proto != null) {
        AtomManager.Editor editor = AtomManager.getInstance().edit();
        editor.setProto(proto.toString());
        editor.apply();
        result.success(true);
        return;
      }

      result.success(false);
    } else if (call.method.equals("getAtomMap")) {
      // The returned object is passed straight to the channel codec. It must be made of types the
      // standard codec can encode, such as maps, lists, strings and numbers, or the reply fails to
      // encode.
      Object atomMap = AtomManager.getInstance().getAtomModel().getAtomMap();
      result.success(atomMap);
    } else if (call.method.equals("getAtomString")) {
      String atom64 = AtomManager.getInstance().getAtomModel().getAtomString();
      result.success(atom64);
    } else {
      // Any method name not listed above is reported back to Dart as not implemented.
      result.notImplemented();
    }
  }
}
