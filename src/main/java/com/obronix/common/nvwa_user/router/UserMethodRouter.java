/*
 * Maps each Flutter method name to a handler object and runs the matching one for every incoming
 * call. attach stores the application context and builds the table. dispatch looks up call.method
 * and, when no entry exists, creates a new FallbackHandler for that call. Handlers that need an
 * Android Context receive it when they are constructed during registration.
 */
package com.obronix.common.nvwa_user.router;

import android.app.Activity;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.obronix.common.nvwa_user.channel.CheckSessionHandler;
import com.obronix.common.nvwa_user.channel.DeleteAccountHandler;
import com.obronix.common.nvwa_user.channel.FallbackHandler;
import com.obronix.common.nvwa_user.channel.FetchUserModelHandler;
import com.obronix.common.nvwa_user.channel.GetBindPhoneHandler;
import com.obronix.common.nvwa_user.channel.GetSessionHandler;
import com.obronix.common.nvwa_user.channel.GetUidHandler;
import com.obronix.common.nvwa_user.channel.GetUserModelHandler;
import com.obronix.common.nvwa_user.channel.LoginStatusHandler;
import com.obronix.common.nvwa_user.channel.LogoutHandler;
import com.obronix.common.nvwa_user.channel.MethodHandler;
import com.obronix.common.nvwa_user.channel.NewPhoneRebindCodeHandler;
import com.obronix.common.nvwa_user.channel.NewPhoneRebindHandler;
import com.obronix.common.nvwa_user.channel.OldPhoneRebindCodeHandler;
import com.obronix.common.nvwa_user.channel.OldPhoneRebindHandler;
import com.obronix.common.nvwa_user.channel.PhoneBindCodeHandler;
import com.obronix.common.nvwa_user.channel.PhoneBindHandler;
import com.obronix.common.nvwa_user.channel.PhoneBindStatusHandler;
import com.obronix.common.nvwa_user.channel.PhoneLoginCodeHandler;
import com.obronix.common.nvwa_user.channel.PhoneLoginHandler;
import com.obronix.common.nvwa_user.channel.QqInstalledHandler;
import com.obronix.common.nvwa_user.channel.QqLoginHandler;
import com.obronix.common.nvwa_user.channel.SaveUserModelHandler;
import com.obronix.common.nvwa_user.channel.SmAntiFraudHandler;
import com.obronix.common.nvwa_user.channel.UpdatePartialProfileHandler;
import com.obronix.common.nvwa_user.channel.UpdateProfileHandler;
import com.obronix.common.nvwa_user.channel.VisitorLoginHandler;
import com.obronix.common.nvwa_user.channel.WechatAuthHandler;
import com.obronix.common.nvwa_user.channel.WechatBindHandler;
import com.obronix.common.nvwa_user.channel.WechatBindStatusHandler;
import com.obronix.common.nvwa_user.channel.WechatInstalledHandler;
import com.obronix.common.nvwa_user.channel.WechatLoginHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UserMethodRouter {

    /**
     * Keyed by the exact method name sent from Dart; ArrayMap keeps memory low for a table of a
     * few dozen entries.
     */
    private Map<String, MethodHandler> handlers = new ArrayMap<>();
    /**
     * The application context from the plugin binding, which stays null until attach runs.
     */
    private Context context;
    /**
     * Final and created with the router, so setActivity reaches this handler even before attach
     * builds the table.
     */
    private final QqLoginHandler qqLoginHandler = new QqLoginHandler();

    public void attach(FlutterPlugin.FlutterPluginBinding binding) {
        // Stored before registerHandlers because two handlers take the context in their
        // constructors; reversing the order would hand them null.
        context = binding.getApplicationContext();
        // A second attach rebuilds every entry, since put replaces the old handler, except
        // loginWithQQ, which keeps the same instance.
        registerHandlers();
    }

    /**
     * The Activity that QQ login starts from; null while none is attached.
     */
    public void setActivity(Activity activity) {
        qqLoginHandler.setActivity(activity);
    }

    /**
     * Lookup uses the exact, case-sensitive name: "getUid" reaches GetUidHandler, while "getuid"
     * goes to a FallbackHandler.
     */
    public void dispatch(MethodCall call, MethodChannel.Result result) {
        String name = call.method;
        MethodHandler handler = handlers.get(name);
        if (handler == null) {
            // A fresh fallback is made for each unknown call, and nothing is cached for unknown
            // names.
            handler = new FallbackHandler();
        }
        handler.onMethodCall(call, result);
    }

    /**
     * Registers 30 distinct names. Each handler is built once here and reused for every later call
     * with that name, so any state it keeps persists across calls.
     */
    private void registerHandlers() {
        // "init" is served by SmAntiFraudHandler, which also receives the context.
        handlers.put("init", new SmAntiFraudHandler(context));
        handlers.put("isLoggedIn", new LoginStatusHandler());
        handlers.put("logout", new LogoutHandler());
        handlers.put("checkSession", new CheckSessionHandler());

        handlers.put("getMobilePhoneLoginCode", new PhoneLoginCodeHandler());
        handlers.put("loginWithMobilePhone", new PhoneLoginHandler());

        handlers.put("isWechatAppInstalled", new WechatInstalledHandler());
        handlers.put("requestWechatAuth", new WechatAuthHandler());
        handlers.put("loginWithWechat", new WechatLoginHandler());
        handlers.put("isQQAppInstalled", new QqInstalledHandler(context));

        // This is the field instance, so activity updates from setActivity reach the handler that
        // serves these calls.
        handlers.put("loginWithQQ", qqLoginHandler);

        // deleteAccount runs the SDK logoff through DeleteAccountHandler.
        handlers.put("deleteAccount", new DeleteAccountHandler());

        handlers.put("getPhoneBindCode", new PhoneBindCodeHandler());
        handlers.put("isPhoneBind", new PhoneBindStatusHandler());
        handlers.put("phoneBind", new PhoneBindHandler());
        handlers.put("getBindPhone", new GetBindPhoneHandler());

        // Rebinding uses separate code-request and check entries for the original phone and for
        // the new phone.
        handlers.put("getRebindCodeWithOriginalPhone", new OldPhoneRebindCodeHandler());
        handlers.put("rebindCheckWithOriginalPhone", new OldPhoneRebindHandler());
        handlers.put("getRebindCodeWithNewPhone", new NewPhoneRebindCodeHandler());
        handlers.put("rebindCheckWithNewPhone", new NewPhoneRebindHandler());
        handlers.put("isWechatBind", new WechatBindStatusHandler());
        handlers.put("wechatBind", new WechatBindHandler());

        handlers.put("visitorLogin", new VisitorLoginHandler());

        handlers.put("getUid", new GetUidHandler());
        handlers.put("getSession", new GetSessionHandler());

        handlers.put("getUserModel", new GetUserModelHandler());
        handlers.put("fetchUserModel", new FetchUserModelHandler());

        handlers.put("updateUserProfile", new UpdateProfileHandler());
        handlers.put("saveUserModel", new SaveUserModelHandler());
        handlers.put("updatePartialUserProfile", new UpdatePartialProfileHandler());
    }
}
