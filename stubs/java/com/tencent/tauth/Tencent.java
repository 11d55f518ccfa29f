// Stand-in for the QQ open SDK (not served by any registry). QQ counts as installed when the
// package com.tencent.mobileqq is; a login waits for the QQ app's answer, which the start or a
// test gives with answerLogin (the login's JSON values, or null for a cancelled login).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private static IUiListener pendingLogin;
    private static boolean answered;
    private static Object answer;

    private final QQToken token;
    private long expiresAt;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The QQ app's answer to the pending login, or to the next one when none is pending. */
    public static synchronized void answerLogin(Object values) {
        answer = values;
        answered = true;
        deliver();
    }

    private static synchronized void deliver() {
        if (pendingLogin == null || !answered) {
            return;
        }
        final IUiListener listener = pendingLogin;
        final Object values = answer;
        pendingLogin = null;
        answered = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (values == null) {
                listener.onCancel();
            } else {
                listener.onComplete(values);
            }
        });
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        synchronized (Tencent.class) {
            pendingLogin = listener;
            deliver();
        }
        return 0;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        token.setAccessToken(accessToken);
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void logout(Context context) {
        token.setAccessToken(null);
        token.setOpenId(null);
        expiresAt = 0;
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null && token.getOpenId() != null && System.currentTimeMillis() < expiresAt;
    }

    public QQToken getQQToken() {
        return token;
    }
}
