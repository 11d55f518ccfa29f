/*
 * Receives MiPush callbacks as channel 3. Pass-through messages go straight to the pass-through
 * handler, and clicked notifications are relayed through the MiPushDispatcher activity. A
 * successful register command reports its id for the current user.
 */
package com.quavatro.ikpush.platform.mi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ikpush.handler.passthrough.PassThroughHandler;
import com.quavatro.ikpush.register.RegisterHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {

  private static final String TAG = "MiMessageReceiver";

  @Override
  public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    super.onNotificationMessageArrived(context, message);
    Log.d(TAG, "onNotificationMessageArrived: " + message.getContent());
  }

  @Override
  public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    super.onNotificationMessageClicked(context, message);
    // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; the content
    // travels as the data extra.
    Intent intent = new Intent();
    intent.setClass(context, MiPushDispatcher.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("data", message.getContent());
    context.startActivity(intent);
  }

  @Override
  public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    PassThroughHandler.handle(context, 3, message.getContent());
  }

  @Override
  public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    String command = message.getCommand();
    List<String> arguments = message.getCommandArguments();
    // Takes the first command argument as the registration id, or null when there are none, so the
    // guard below skips it.
    String regId = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
    // Only a register command with result code 0 and a non-empty id counts, and the uid must also
    // be positive, as set by MiPushLoader.register.
    if ("register".equals(command) && message.getResultCode() == 0L && !TextUtils.isEmpty(regId)) {
      int uid = MiPushLoader.sUID;
      if (uid > 0) {
        RegisterHelper.register(context, uid, 3, regId);
      }
    }
  }
}
