/*
 * Implements the user service almost entirely by delegation, to several singletons. UserSession
 * holds the local login state and the cached model for the model class. LoginRequester sends the
 * phone, SMS, bind, rebind, logoff and session requests. The WeChat, QQ and visitor managers
 * handle third-party and guest login. init must run first: it assigns modelClass and userManager,
 * and until then every method that reads userManager throws a NullPointerException. Phone and
 * WeChat logins call logout before starting, so the old local session is gone even if the new
 * login fails.
 */
package com.obronix.common.user.impl2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.user.ContextHolder;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserService;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.login.LoginRequester;
import com.obronix.common.user.qq.QQLoginManager;
import com.obronix.common.user.visitor.VisitorLoginManager;
import com.obronix.common.user.wechat.WechatLoginExec;
import com.obronix.common.user.wechat.WechatLoginManager;
import com.obronix.common.user.manager.UserSession;

import org.json.JSONObject;

/**
 * T is the app's concrete user model, and modelClass is handed to every manager call that needs
 * that concrete type.
 */
public class UserServiceImpl<T extends NvwaUserModel> implements UserService<T> {
    private Class<T> modelClass;
    /**
     * Current client-side login executor, created lazily by the WeChat client methods and released
     * in releaseLoginResource.
     */
    private BaseLoginExec loginExec;
    /**
     * Session store for modelClass, fetched in init and used by nearly every other method.
     */
    private UserSession userManager;

    /**
     * The model class is pushed into the WeChat and QQ managers before any login can run. The
     * context must be stored here because LoginRequester reads the RSA key from the app's assets
     * through ContextHolder.
     */
    @Override
    public void init(Context context, Class<T> modelClass) {
        this.modelClass = modelClass;
        userManager = UserSession.getInstance(modelClass);
        WechatLoginManager.getInstance().setUserClass(this.modelClass);
        QQLoginManager.getInstance().setUserClass(this.modelClass);

        ContextHolder.setContext(context);

        // A session persisted from an earlier run is copied into AtomManager at startup, so uid
        // and sid are set there without a new login.
        if (isLogin()) {
            AtomManager.Editor session = AtomManager.getInstance().edit();
            // The long uid is passed as text, for example 12345 becomes "12345".
            session.setUidSid(String.valueOf(getUid()), getSession());
            session.apply();
        }
    }

    public boolean isLogin() {
        return userManager.isLoggedIn();
    }

    public long getUid() {
        return userManager.getUid();
    }

    /**
     * Returns the session id (sid), which sessionCheck sends to the server.
     */
    public String getSession() {
        return userManager.getSid();
    }

    /**
     * Returns the phone union id stored in the session, not the number typed at login.
     */
    @Override
    public String getPhone() {
        return userManager.getPhoneUnionId();
    }

    @Override
    public void visitorLogin(int type, VisitorLoginListener listener) {
        VisitorLoginManager.getInstance().login(type, modelClass, listener);
    }

    @Override
    public void logoff(LogoffListener listener) {
        LoginRequester.getInstance().logoff(modelClass, listener);
    }

    /**
     * smsCode must come from getPhoneBindCode, because LoginRequester sends back the request id
     * stored by that call. The uid is read from the session at the moment of the call.
     */
    @Override
    public void phoneBind(String nationCode, String phone, String smsCode, PhoneBindListener listener) {
        LoginRequester.getInstance().phoneBind(nationCode, phone, smsCode, userManager.getUid(), modelClass, listener);
    }

    @Override
    public boolean isPhoneBind() {
        return userManager.hasPhoneBind();
    }

    @Override
    public void bindInfoCheck(Callback<PhoneBindInfoModel, String> callback) {
        LoginRequester.getInstance().bindInfoCheck(callback);
    }

    /**
     * Rebind runs in four steps: getOldPhoneReBindCode, then this check, then
     * getNewPhoneReBindCode, then phoneReBindNewCheck. Each check reuses the request id saved by
     * its own code request.
     */
    @Override
    public void phoneReBindOldCheck(String nationCode, String phone, String smsCode, OldPhoneRebindListener listener) {
        LoginRequester.getInstance().oldPhoneRebindCheck(nationCode, phone, smsCode, userManager.getUid(), listener);
    }

    /**
     * On success LoginRequester writes the returned bind info into the cached user model.
     */
    @Override
    public void phoneReBindNewCheck(String nationCode, String phone, String smsCode, NewPhoneRebindListener listener) {
        LoginRequester.getInstance().newPhoneRebindCheck(nationCode, phone, smsCode, userManager.getUid(),modelClass, listener);
    }

    @Override
    public void getPhoneBindCode(String nationCode, String phone, PhoneBindCodeListener listener) {
        LoginRequester.getInstance().requestPhoneBindCode(nationCode, phone, listener);
    }

    @Override
    public void getOldPhoneReBindCode(String nationCode, String phone, OldPhoneRebindCodeListener listener) {
        LoginRequester.getInstance().requestOldPhoneRebindCode(nationCode, phone, userManager.getUid(), listener);
    }

    /**
     * codeBizObject and codeBizExt are forwarded to the network layer without being checked.
     */
    @Override
    public void getNewPhoneReBindCode(String nationCode, String phone, int codeBizObject, String codeBizExt, NewPhoneRebindCodeListener listener) {
        LoginRequester.getInstance().requestNewPhoneRebindCode(nationCode, phone, userManager.getUid(),codeBizObject, codeBizExt,listener);

    }

    @Override
    public boolean isWechatInstall() {
        return WechatLoginManager.getInstance().isWxInstalled();
    }

    /**
     * Reports whether QQ single sign-on is available for the given context.
     */
    @Override
    public boolean isQQInstall(Context context) {
        return QQLoginManager.getInstance().isSupportSsoLogin(context);
    }

    /**
     * The local logout happens before the request, so a failed phone login still leaves the user
     * logged out. The SMS code must come from getPhoneLoginCode.
     */
    @Override
    public void loginByPhone(String nationCode, String phone, String smsCode, PhoneLoginListener listener) {
        logout();
        LoginRequester.getInstance().phoneLogin(nationCode, phone, smsCode, modelClass, listener);
    }

    @Override
    public void getPhoneLoginCode(String nationCode, String phone, PhoneLoginCodeListener listener) {
        LoginRequester.getInstance().requestPhoneLoginCode(nationCode, phone, listener);
    }

    @Override
    public void sessionCheck(final SessionCheckListener listener) {
        // Sends the sid held now; on success LoginRequester stores the sid the server returns.
        LoginRequester.getInstance().sessionCheck(getSession(), modelClass, listener);
    }

    /**
     * WeChat login from an auth result bundle; the overload below takes an auth code string
     * instead.
     */
    @Override
    public void loginByWeChat(final Bundle bundle, WechatLoginListener<T> listener) {
        logout();
        WechatLoginManager.getInstance().loginFromBundle(bundle, listener);
    }

    @Override
    public void loginByWeChat(String code, WechatLoginListener<T> listener) {
        logout();
        WechatLoginManager.getInstance().loginWithToken(code, listener);
    }

    @Override
    public void bindByWechat(final Bundle bundle, final WechatBindListener listener) {
        WechatLoginManager.getInstance().bindFromBundle(bundle, listener);
    }

    @Override
    public void bindByWechat(String code, WechatBindListener listener) {
        WechatLoginManager.getInstance().bindWithToken(code, listener);
    }

    /**
     * An existing WechatLoginExec is reused. Any other executor is released first and replaced, so
     * at most one executor is held.
     */
    @Override
    public void loginByWeChatClient(WechatLoginClientListener listener) {
        if (!(loginExec instanceof WechatLoginExec)) {
            if (loginExec != null) {
                loginExec.release();
            }
            loginExec = new WechatLoginExec<>(modelClass);
        }

        ((WechatLoginExec) loginExec).login(listener);
    }

    @Override
    public void loginByQQ(Activity activity, QQLoginClientListener listener) {
        QQLoginManager.getInstance().login(activity, listener);
    }

    /**
     * Uses the same executor swap as loginByWeChatClient and hands the bind listener to the
     * executor's login method.
     */
    @Override
    public void bindByWechatClient(WechatBindClientListener listener) {
        if (!(loginExec instanceof WechatLoginExec)) {
            if (loginExec != null) {
                loginExec.release();
            }

            loginExec = new WechatLoginExec<>(modelClass);
        }

        ((WechatLoginExec) loginExec).login(listener);
    }


    @Override
    public boolean isWechatBind() {
        return userManager.hasWeixinBind();
    }

    /**
     * Forwards the QQ activity result JSON to the QQ manager, which completes a login started by
     * loginByQQ.
     */
    @Override
    public void handleQQActivityResult(JSONObject jsonValues) {
        QQLoginManager.getInstance().dispatchValues(jsonValues);
    }

    @Override
    public void logout() {
        userManager.logout();
    }

    /**
     * Releases the current executor and resets the QQ and WeChat managers. The loginExec reference
     * itself is kept.
     */
    @Override
    public void releaseLoginResource() {
        if (loginExec != null) {
            loginExec.release();
        }

        QQLoginManager.getInstance().reset();
        WechatLoginManager.getInstance().detach();
    }

    @Override
    public void saveUserModel(T model, SaveUserModelListener listener) {
        userManager.saveModel(model, listener);
    }

    @Override
    public void saveFlutterUserModel(String json, SaveUserModelListener listener) {
        userManager.importModel(json, listener);
    }

    @Override
    public void fetchUserModel(FetchUserModelListener listener) {
        userManager.fetchModel(getUid(), listener);
    }

    @Override
    public void clearUserModel() {
        userManager.clearModel();
    }

    /**
     * Unchecked cast of the session's cached model to T; it holds only when the session was built
     * for the same modelClass.
     */
    @Override
    public T getUserModel() {
        return (T) userManager.getCachedModel();
    }

    /**
     * Updates part of the profile from a JSON string; the method below uses the session's separate
     * JSON update path.
     */
    @Override
    public void updatePartialUserProfile(String json, UpdateUserProfileListener listener) {
        userManager.updateProfile(json, listener);
    }

    @Override
    public void updateFlutterUserProfile(String json, UpdateUserProfileListener listener) {
        userManager.updateProfileFromJson(json, listener);
    }
}
