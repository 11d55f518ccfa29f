/*
 * A short-lived activity that takes a clicked notification's content, passes it to the
 * notification handler as channel 3, and then closes itself.
 */
package com.quavatro.ikpush.platform.mi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

public class MiPushDispatcher extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    final String msg = getIntent().getStringExtra("data");
    // With no data extra, the activity closes at once without calling the handler.
    if (TextUtils.isEmpty(msg)) {
      finish();
      return;
    }

    NotificationHandler.handle(this, 3, msg);

    // finish is posted rather than called directly, so it runs only after onCreate has returned.
    Handler h = new Handler();
    h.post(new Runnable() {

      @Override
      public void run() {
        finish();
      }

    });
  }
}
