/*
 * Contract for the user-account service that UserSDK looks up from CoreFramework and forwards to.
 * It holds the login state read by isLogin, getSession, getUid, getUserModel and getPhone. It
 * stores and clears the model of type T. It reports the outcome of login, bind, rebind and profile
 * operations through the listener or Callback argument each method takes. init receives the model
 * class before the other calls.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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

import org.json.JSONObject;

/**
 * 基础公共能力SDK之用户体系
 */
public interface UserService<T extends NvwaUserModel> {

    /**
     * UserSDK passes its getModelClass() result here, so implementations learn T's runtime class
     * from this call.
     */
    void init(Context context, Class<T> modelCls);

    /**
     * 校验用户是否登录
     */
    boolean isLogin();

    /**
     * 获取用户登陆时返回的 session
     */
    String getSession();

    /**
     * 获取用户登陆时返回的 userId
     */
    long getUid();

    /**
     * 获取用户登陆时返回的相关信息
     */
    T getUserModel();

    /**
     * 登出
     */
    void logout();

    /**
     * 注销
     */
    void logoff(LogoffListener listener);

    /**
     * 清空用户model
     */
    void clearUserModel();

    /**
     * 保存用户model
     */
    void saveUserModel(T model, SaveUserModelListener listener);


    /**
     * 保存用户model
     */
    void saveFlutterUserModel(String model, SaveUserModelListener listener);

    /**
     * 刷新
     */
    void fetchUserModel(FetchUserModelListener listener);

    void handleQQActivityResult(JSONObject ret);

    /**
     * 游客登录
     */
    void visitorLogin(int mode, VisitorLoginListener listener);

    /**
     * The listener parameter is raw, so UserSDK's QQLoginClientListener<T> is accepted here
     * without its type argument.
     */
    void loginByQQ(Activity activity, QQLoginClientListener listener);

    /**
     * Needs a Context, unlike isWechatInstall, which takes no arguments.
     */
    boolean isQQInstall(Context context);

    /**
     * The client variant takes only a listener, with no Bundle or String, unlike the two
     * loginByWeChat overloads.
     */
    void loginByWeChatClient(WechatLoginClientListener listener);

    /**
     * Bundle form of WeChat login; its listener is typed with T, matching the service's model
     * type.
     */
    void loginByWeChat(Bundle args, WechatLoginListener<T> loginListener);

    /**
     * String form of the same login; UserSDK forwards each overload unchanged.
     */
    void loginByWeChat(String args, WechatLoginListener<T> loginListener);

    boolean isWechatInstall();

    void releaseLoginResource();

    /**
     * 是否微信绑定
     */
    boolean isWechatBind();

    /**
     * 是否手机绑定
     */
    boolean isPhoneBind();

    /**
     * 绑定检测
     */
    void bindInfoCheck(Callback<PhoneBindInfoModel, String> callback);

    /**
     * Client bind variant, parallel to loginByWeChatClient, taking only a listener.
     */
    void bindByWechatClient(WechatBindClientListener listener);

    void bindByWechat(Bundle bundle, WechatBindListener listener);

    void bindByWechat(String bundle, WechatBindListener listener);

    /**
     * 绑定手机前获取验证码
     */
    void getPhoneBindCode(String phone, String countryCode, PhoneBindCodeListener listener);

    /**
     * 绑定手机
     *
     * @param code   验证码
     */
    void phoneBind(String phone, String countryCode, String code, PhoneBindListener listener);

    /**
     * 获取当前登录用户绑定的手机号
     */
    String getPhone();

    /**
     * 登录前获取登录验证码
     */
    void getPhoneLoginCode(String phone, String countryCode, PhoneLoginCodeListener listener);

    /**
     * 手机号登录
     *
     * @param code     验证码
     */
    void loginByPhone(String phone, String code, String countryCode, PhoneLoginListener<T> listener);

    /**
     * 换绑流程 - 旧手机发送验证码
     */
    void getOldPhoneReBindCode(String phone, String countryCode, OldPhoneRebindCodeListener listener);

    /**
     * 换绑流程 - 旧手机验证
     */
    void phoneReBindOldCheck(String phone, String countryCode, String code, OldPhoneRebindListener listener);

    /**
     * 换绑流程 - 新手机发送验证码
     */
    void getNewPhoneReBindCode(String phone, String countryCode, int scene, String bindToken, NewPhoneRebindCodeListener listener);

    /**
     * 换绑流程 - 新手机验证
     */
    void phoneReBindNewCheck(String phone, String countryCode, String code, NewPhoneRebindListener listener);

    /**
     * 检测session是否过期
     */
    void sessionCheck(SessionCheckListener listener);


    /**
     * 更新用户信息
     */
    void updatePartialUserProfile(String param, UpdateUserProfileListener listener);


    /**
     * Separate from updatePartialUserProfile even though both take a string; UserSDK routes only
     * its own updateFlutterUserProfile here.
     */
    void updateFlutterUserProfile(String param, UpdateUserProfileListener listener);
}
