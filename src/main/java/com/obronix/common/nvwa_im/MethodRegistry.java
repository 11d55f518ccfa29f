/*
 * Lets handler classes bind a Flutter method name to a callback that receives the call and its
 * result.
 */
package com.obronix.common.nvwa_im;

import com.obronix.common.nvwa_im.json.TwoArgCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MethodRegistry {
    void register(String name, TwoArgCallback<MethodCall, MethodChannel.Result> handler);
}
