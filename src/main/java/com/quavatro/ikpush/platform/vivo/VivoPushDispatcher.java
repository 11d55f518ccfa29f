/*
 * Short-lived activity opened by VIVOMessageReceiver when a notification is tapped: it reads the
 * "data" extra, hands it to NotificationHandler under the vivo channel code, then closes itself.
 */
package com.quavatro.ikpush.platform.vivo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.quavatro.ikpush.handler.notification.NotificationHandler;

public class VivoPushDispatcher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, otherwise requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        String params = getIntent().getStringExtra("data");
        // A tap with no payload just closes the activity without dispatching.
        if (TextUtils.isEmpty(params)) {
            finish();
            return;
        }
        NotificationHandler.handle(this, VIVOPushLoader.PUSH_TYPE_VIVO, params);
        // finish is posted to the main thread's queue, so it runs after onCreate and the handler
        // call have returned rather than inside them.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }


}
