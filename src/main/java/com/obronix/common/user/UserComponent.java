/*
 * Sets up the user module before the app is created. It registers a UserServiceImpl with
 * CoreFramework through UserServiceProvider, stores the Application in ContextHolder, reads WeChat
 * and QQ login keys from the manifest meta-data, and routes the WeChat SDK's log output to Android
 * and IKLog. Keys are passed to WechatLoginManager and QQLoginManager only when present; a missing
 * key is logged and that login stays unset.
 */
package com.obronix.common.user;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.core.framework.NvwaSdkComponent;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.qq.QQLoginManager;
import com.obronix.common.user.impl2.UserServiceImpl;
import com.obronix.common.user.wechat.WechatLoginManager;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.mm.opensdk.utils.Log;


public class UserComponent extends NvwaSdkComponent {
  private static final String TAG = "UserComponent";

  @Override
  public void beforeAppCreate(Application application) {
    super.beforeAppCreate(application);

    UserServiceImpl impl = new UserServiceImpl<>();

    CoreFramework.getInstance().registerService(UserService.class, new UserServiceProvider(impl));

    ContextHolder.setContext(application);
    init(application);
    delegateWeChatSdkLog();
  }

    private void delegateWeChatSdkLog() {
        // Verbose messages go to android.util.Log; the other levels go to IKLog.
        Log.setLogImpl(new ILog() {
            @Override
            public void v(String tag, String msg) {
                android.util.Log.v(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                IKLog.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                IKLog.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                IKLog.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                IKLog.e(tag, msg);
            }
        });
    }

    private void init(Application application) {
        // If the package lookup fails in a non-debug build, these stay empty and both init methods
        // log and return.
        String appId = "", appSecret = "", qqAppId = "";
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // An empty Bundle makes getString return null instead of failing when the manifest has
            // no meta-data; the init methods then skip setup.
            if (appInfo.metaData == null) appInfo.metaData = new android.os.Bundle();
            appId = appInfo.metaData.getString("WX_APP_ID");
            appSecret = appInfo.metaData.getString("WX_APP_SECRET");
            qqAppId = appInfo.metaData.getString("QQ_KEY");//QQ需要统一去掉tencent
            if (qqAppId != null) {
                // Removes every occurrence of "tencent"; for example, "tencent123" becomes "123".
                qqAppId = qqAppId.replace("tencent", "");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Debug builds fail at once; other builds continue with empty keys.
            if (CoreFramework.getInstance().isDebug()) {
                throw new ExceptionInInitializerError("can't find packageName!");
            }
        }

        initWeChat(appId, appSecret);
        initQQ(qqAppId);
    }

    private void initQQ(String qqAppId) {
        if (TextUtils.isEmpty(qqAppId)) {
            Log.e(TAG, "QQ init error: can't find QQ_KEY in AndroidManifest.xml.");
            return;
        }

        QQLoginManager.getInstance().setAppId(qqAppId);
    }

    private void initWeChat(String appId, String appSecret) {
        // Only the app id is checked; a null secret is passed on as it is.
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "can't find WX_APP_ID in AndroidManifest.xml.");
            return;
        }

        WechatLoginManager.getInstance().setAppId(appId, appSecret);
    }

  public void onEvent(String event, Object... args) {
    switch (event) {
      case "afterLogin":

        break;
      case "afterLogout":
        break;
    }
  }

  @Override
  public short getPriority() {
    return 1700;
  }
}
