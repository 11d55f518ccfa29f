/*
 * Process-wide holder of the QQ Tencent instance. setAppId and setUserClass must run before login,
 * which checks the app id and the QQ install, clears any live session, and starts authorization
 * with a new QQLoginHandler. That handler is kept so dispatchValues can feed it results that
 * arrive outside the SDK callback.
 */
package com.obronix.common.user.qq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.ContextHolder;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class QQLoginManager<T extends NvwaUserModel> {

    private static QQLoginManager instance;

    private Tencent tencent;
    QQLoginHandler uiListener;
    private String appId;
    private Class<T> userClass;

    public static QQLoginManager getInstance() {
        if (instance == null) {
            synchronized (QQLoginManager.class) {
                if (instance == null) {
                    instance = new QQLoginManager();
                }
            }
        }
        return instance;
    }

    private QQLoginManager() {
    }

    public void reset() {

    }

    /**
     * A non-empty app id also lazily creates the Tencent instance, so every later use of tencent
     * follows a true return.
     */
    private boolean checkAppId() {
        if (TextUtils.isEmpty(appId)) {
            Log.e("openSDK_LOG", "QQ APP_ID为空");
            return false;
        } else {
            initTencent();
            return true;
        }
    }

    private void initTencent() {
        // Created only once, so a later setAppId with a different id keeps the existing instance.
        if (tencent == null) {
            tencent = Tencent.createInstance(this.appId, ContextHolder.getContext());
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
        initTencent();
    }

    public void login(Activity activity, QQLoginClientListener listener) {
        if (!checkAppId()) {
            return;
        }
        // isSupportSsoLogin repeats the app id check and then asks the SDK whether QQ is
        // installed. If it is not, the user sees a toast and the listener gets code -1.
        if (!isSupportSsoLogin(activity)) {
            Toast.makeText(activity, "未安装QQ客户端", Toast.LENGTH_SHORT).show();
            listener.onError(new NvwaError(-1, "未安装QQ客户端"));
            return;
        }
        // A still-valid session is cleared first, so a fresh login always starts.
        if (tencent.isSessionValid()) {
            tencent.logout(activity);
        }
        // Checked again after logout; only when the session is now invalid is a new handler
        // created and login started with scope "all".
        if (!tencent.isSessionValid()) {
            uiListener = new QQLoginHandler(tencent, listener, appId, userClass);
            tencent.login(activity, "all", uiListener);
        }
    }

    public boolean isSupportSsoLogin(Context context) {
        if (!checkAppId()) {
            return false;
        }
        return tencent.isQQInstalled(context);
    }

    public void setUserClass(Class<T> userClass) {
        this.userClass = userClass;
    }

    // Forwards the values returned by QQ to the current login handler.
    public void dispatchValues(JSONObject jsonObject) {
        if (uiListener != null) {
            uiListener.onLoginData(jsonObject);
        }

    }
}
