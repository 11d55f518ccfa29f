/*
 * Abstract entry point for user-account features that forwards each call to a UserService obtained
 * from CoreFramework. init must run first: it fetches the service, stores it in userService and
 * initialises it with the context and the model class that the subclass names in getModelClass.
 * Until then userService is null, and every other method throws NullPointerException. Only the Map
 * overload of updatePartialUserProfile does work of its own, turning the map into a JSON string
 * before forwarding.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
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

import java.util.Map;

/**
 * 基础公共能力SDK之用户体系
 */
public abstract class UserSDK<T extends NvwaUserModel> {
    /**
     * Shared by every forwarding method below; stays null until init assigns it.
     */
    private UserService<T> userService = null;

    public void init(Context context) {
        // The lookup by UserService.class yields a raw service, assigned here to the T-typed
        // field; calling init again repeats both the lookup and the service's init.
        userService = CoreFramework.getInstance().getService(UserService.class);
        userService.init(context, getModelClass());
    }

    /**
     * Subclasses name the concrete model class here; init hands it to the service, so the service
     * gets T's runtime class from this method.
     */
    protected abstract Class<T> getModelClass();


    /**
     * 校验用户是否登录
     */
    public boolean isLogin() {
        return userService.isLogin();
    }

    /**
     * 获取用户登陆时返回的 session
     */
    public String getSession() {
        return userService.getSession();
    }

    /**
     * 获取用户登陆时返回的 userId
     */
    public long getUid() {
        return userService.getUid();
    }

    /**
     * 获取用户登陆时返回的相关信息
     */
    public T getUserModel() {
        return userService.getUserModel();
    }

    /**
     * 退出当前账号
     */
    public void logout() {
        userService.logout();
    }

    /**
     * 注销账号
     */
    public void logoff(LogoffListener listener) {
        userService.logoff(listener);
    }

    /**
     * 清空当前用户信息
     */
    public void clearUserModel() {
        userService.clearUserModel();
    }

    /**
     * 保存用户信息
     */
    public void saveUserModel(T model, SaveUserModelListener listener) {
        userService.saveUserModel(model, listener);
    }

    /**
     * 保存用户信息
     */
    public void saveFlutterUserModel(String model, SaveUserModelListener listener) {
        // Takes the model as a string rather than as T, and reaches a separate service method from
        // saveUserModel.
        userService.saveFlutterUserModel(model, listener);
    }

    /**
     * 更新用户信息
     */
    public void fetchUserModel(FetchUserModelListener<T> listener) {
        userService.fetchUserModel(listener);
    }

    public void visitorLogin(int mode, VisitorLoginListener<T> listener) {
        userService.visitorLogin(mode, listener);
    }

    public void loginByQQClient(Activity activity, QQLoginClientListener<T> listener) {
        // The public name differs from the service call: loginByQQClient forwards to loginByQQ
        // with the Activity it is given.
        userService.loginByQQ(activity, listener);
    }

    public boolean isQQInstalled(Context context) {
        // Forwards to isQQInstall, so the answer comes entirely from the service.
        return userService.isQQInstall(context);
    }

    public void loginByWeChatClient(WechatLoginClientListener listener) {
        userService.loginByWeChatClient(listener);
    }

    public void loginByWeChat(Bundle params, WechatLoginListener<T> listener) {
        // The Bundle and String overloads each forward to the matching service overload, so the
        // two forms stay separate all the way down.
        userService.loginByWeChat(params, listener);
    }

    public void loginByWeChat(String params, WechatLoginListener<T> listener) {
        userService.loginByWeChat(params, listener);
    }

    public boolean isWechatBind() {
        return userService.isWechatBind();
    }

    public boolean isPhoneBind() {
        return userService.isPhoneBind();
    }

    public void bindByWechatClient(WechatBindClientListener listener) {
        userService.bindByWechatClient(listener);
    }

    public void bindByWechat(Bundle params, WechatBindListener listener) {
        userService.bindByWechat(params, listener);
    }

    public void bindByWechat(String params, WechatBindListener listener) {
        userService.bindByWechat(params, listener);
    }

    public void getPhoneBindCode(String phone, String countryCode, PhoneBindCodeListener listener) {
        userService.getPhoneBindCode(phone, countryCode, listener);
    }

    public void phoneBind(String phone, String countryCode, String code, PhoneBindListener listener) {
        userService.phoneBind(phone, countryCode, code, listener);
    }

    public String getPhone() {
        return userService.getPhone();
    }

    public void getPhoneLoginCode(String phone, String countryCode, PhoneLoginCodeListener listener) {
        userService.getPhoneLoginCode(phone, countryCode, listener);
    }

    public void loginByPhone(String phone, String code, String countryCode, PhoneLoginListener<T> listener) {
        // The argument order here is phone, code, countryCode, unlike phone, countryCode, code in
        // phoneBind and the rebind checks; the same order is kept when forwarding.
        userService.loginByPhone(phone, code, countryCode, listener);
    }

    public void getOldPhoneReBindCode(String phone, String countryCode, OldPhoneRebindCodeListener listener) {
        // The four rebind calls follow the order the service documents: old-phone code, old-phone
        // check, new-phone code, new-phone check.
        userService.getOldPhoneReBindCode(phone, countryCode, listener);
    }

    public void phoneReBindOldCheck(String phone, String countryCode, String code, OldPhoneRebindListener listener) {
        userService.phoneReBindOldCheck(phone, countryCode, code, listener);
    }

    public void getNewPhoneReBindCode(String phone, String countryCode, int scene, String bindToken, NewPhoneRebindCodeListener listener) {
        // scene and bindToken pass through unchanged; this facade keeps no state between rebind
        // steps, so the caller must carry any value from one step to the next.
        userService.getNewPhoneReBindCode(phone, countryCode, scene, bindToken, listener);
    }

    public void phoneReBindNewCheck(String phone, String countryCode, String code, NewPhoneRebindListener listener) {
        userService.phoneReBindNewCheck(phone, countryCode, code, listener);
    }

    public void checkSession(SessionCheckListener listener) {
        // The public name checkSession maps to the service's sessionCheck.
        userService.sessionCheck(listener);
    }

    public void updatePartialUserProfile(String params, UpdateUserProfileListener listener) {
        userService.updatePartialUserProfile(params, listener);
    }

    public void updatePartialUserProfile(Map<String, Object> params, UpdateUserProfileListener listener) {
        // The map is serialised with NwGson's shared instance and sent through the same service
        // method as the String overload; for example, a map with key "k" and value 1 becomes the
        // string {"k":1}.
        userService.updatePartialUserProfile(NwGson.get().toJson(params), listener);
    }

    public void updateFlutterUserProfile(String params, UpdateUserProfileListener listener) {
        // Unlike updatePartialUserProfile, this goes to the service's separate
        // updateFlutterUserProfile method with the string passed as given.
        userService.updateFlutterUserProfile(params, listener);
    }
}
