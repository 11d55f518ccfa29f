/*
 * Wraps the account and profile HTTP endpoints as static methods that each return an RxJava
 * Observable. Each endpoint has a private ParamEntity subclass. Its annotation picks the URL
 * builder and key, and the method fills its public fields before handing it to HttpWorkerWrapper
 * as a GET, a POST or a JSON-string POST. Code sending, session checks and whole-profile writes
 * answer with RspInkeDefault. Logins, binds and profile reads answer with RspNvwaDefault, typed to
 * the caller's model class where one is passed. Profile writes go through stripSensitiveFields
 * first. The two third-party calls share one static timestamp that throttles them together.
 */
package com.obronix.common.user.manager;

import com.quavatro.ingkee.network.http.ResponseListener;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.NvwaUserURLBuilder;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.network.api.BaseModel;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import com.quavatro.ingkee.network.http.URLBuilder;
import network.http.request.param.annotation.HttpParamAnnotations;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 账户接口管理类
 **/
public class LoginNetManager {

    /**
     * Time in milliseconds of the last third-party login or bind that was actually sent, with -1
     * meaning none yet. Both trilateralLogin and trilateralBind read and write it, so each one
     * throttles the other.
     */
    private static long lastRequestTime = -1;

    /**
     * Parameters for requesting a code to bind a phone. The endpoint is resolved through
     * NvwaURLBuilder with the key BIND_SEND_CODE.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "BIND_SEND_CODE")
    private static class PhoneBindCodeParam extends ParamEntity {
        public String phone;
        public String region;
    }

    /**
     * 发送绑定手机号验证码
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendBindCode(String phone, String region) {
        PhoneBindCodeParam phoneBindCodeParam = new PhoneBindCodeParam();
        phoneBindCodeParam.phone = phone;
        phoneBindCodeParam.region = region;
        // The null listener means results reach the caller only through the returned Observable.
        return HttpWorkerWrapper.post(phoneBindCodeParam,
                new RspInkeDefault<>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "PHONE_SEND_CODE")
    private static class PhoneLoginCodeParam extends ParamEntity {
        public String phone;
        public String region;
    }

    /**
     * 发送登陆验证码
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>> sendLoginCode(String phone, String region) {
        // Same shape as sendBindCode but keyed to PHONE_SEND_CODE, so the code is requested for
        // login rather than for binding.
        PhoneLoginCodeParam phoneLoginCodeParam = new PhoneLoginCodeParam();
        phoneLoginCodeParam.phone = phone;
        phoneLoginCodeParam.region = region;
        return HttpWorkerWrapper.post(phoneLoginCodeParam,
                new RspInkeDefault<>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_UPDATE")
    private static class PostModelParam extends ParamEntity {
        public String data;
    }

    //更新
    public static Observable<RspInkeDefault<BaseModel>> updateProfileJson(String json) {
        PostModelParam param = new PostModelParam();
        // The age and uid keys are removed before upload. If the string does not parse, data stays
        // null and the request is still posted without it.
        JSONObject jObject = stripSensitiveFields(json);
        if (jObject != null)
            param.data = jObject.toString();
        // Posted as a JSON string rather than as plain post parameters, unlike the code and login
        // requests.
        return HttpWorkerWrapper.postJsonString(param, new RspInkeDefault<>(BaseModel.class), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_PHONE_LOGIN")
    private static class PhoneLoginParam extends ParamEntity {
        public String phone;
        public String code;
        public String request_id;
    }

    /**
     * 手机号登录
     *
     * @param code       验证码
     * @param request_id 验证码请求id
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> phoneLogin(
            String phone, String code, String request_id, Class<T> clazz) {
        PhoneLoginParam phoneLoginParam = new PhoneLoginParam();
        phoneLoginParam.phone = phone;
        phoneLoginParam.code = code;
        phoneLoginParam.request_id = request_id;

        // The reply is parsed into the caller's model class, so an app with its own NvwaUserModel
        // subclass gets that type back.
        return HttpWorkerWrapper.post(phoneLoginParam, new RspNvwaDefault<>(clazz), null, (byte) 0);
    }

    /**
     * Checks the code sent to the current phone. In the rebind sequence named by the method
     * comments, this step follows sendOldPhoneRebindCode and comes before sendNewPhoneRebindCode
     * and checkNewPhoneRebind.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "REBIND_CHECK_CUR_CODE")
    private static class PhoneReBindOldCheckParam extends ParamEntity {
        public String code;
        public long uid;
        public String request_id;
        public String phone;
    }

    /**
     * 修改换绑定手机号 校验原手机号验证码
     */
    public static Observable<RspInkeDefault<OldPhoneRebindRespondModel>>
    checkOldPhoneRebind(long uid, String code, String request_id, String phone) {
        PhoneReBindOldCheckParam phoneBindParam = new PhoneReBindOldCheckParam();
        phoneBindParam.code = code;
        phoneBindParam.uid = uid;
        phoneBindParam.request_id = request_id;
        phoneBindParam.phone = phone;
        return HttpWorkerWrapper.post(phoneBindParam, new RspInkeDefault<>(OldPhoneRebindRespondModel.class), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "USER_VISITOR_LOGIN")
    private static class VisitorLoginParam extends ParamEntity {
        public int visitor;
        public String app_type;
    }


    /**
     * 游客登录
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> visitorLogin(int isVisitor, Class<T> clazz) {
        VisitorLoginParam visitorLoginParam = new VisitorLoginParam();
        visitorLoginParam.visitor = isVisitor;
        // app_type is fixed to android in every request here that carries it.
        visitorLoginParam.app_type = "android";
        return HttpWorkerWrapper.post(visitorLoginParam, new RspNvwaDefault<>(clazz), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_SESSION_CHECK")
    private static class CheckSessionRespondParam extends ParamEntity {
        public String sid;
    }

    /**
     * session检测
     */
    public static Observable<RspInkeDefault<SessionCheckRespondModel>> checkSession(String sid) {
        CheckSessionRespondParam param = new CheckSessionRespondParam();
        param.sid = sid;
        // Sent as GET, like logoff and getUserProfile; every other request here is a POST.
        return HttpWorkerWrapper.get(param, new RspInkeDefault<>(SessionCheckRespondModel.class), null, (byte) 0);
    }

    /**
     * This endpoint and REBIND_SEND_OLD_CODE resolve through NvwaUserURLBuilder; every other
     * endpoint here uses NvwaURLBuilder.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaUserURLBuilder.class, urlKey = "BIND_CHECK_CODE")
    private static class PhoneBindParam extends ParamEntity {
        public String phone;
        public String code;
        public String request_id;
        public long uid;
        public String app_type;
    }

    /**
     * 绑定手机号
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>> bindPhone(String phone, String code, String request_id, long uid) {
        PhoneBindParam param = new PhoneBindParam();
        param.phone = phone;
        param.code = code;
        param.request_id = request_id;
        param.uid = uid;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(PhoneBindInfoModel.class), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_BIND_QUERY")
    private static class PhoneBindInfoParam extends ParamEntity {
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaUserURLBuilder.class, urlKey = "REBIND_SEND_OLD_CODE")
    private static class OldPhoneReBindParam extends ParamEntity {
        public String region;
        public String phone;
        public long uid;
    }

    /**
     * 修改换绑定手机号 向原手机发送验证码
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>>
    sendOldPhoneRebindCode(String region, String phone, long uid) {
        OldPhoneReBindParam param = new OldPhoneReBindParam();
        param.region = region;
        param.phone = phone;
        param.uid = uid;
        return HttpWorkerWrapper.post(param, new RspInkeDefault<>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    /**
     * seq_id and force are passed through unchanged, so their meaning is fixed by the server.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "REBIND_SEND_NEW_CODE")
    private static class NewPhoneLoginCodeParam extends ParamEntity {
        public String phone;
        public String region;
        public String seq_id;
        public long uid;
        public int force;
    }

    /**
     * 修改换绑定手机号  向新手机号发送验证码
     */
    public static Observable<RspInkeDefault<PhoneCodeRespondModel>>
    sendNewPhoneRebindCode(String region, String phone, long uid, int force, String seq_id) {
        NewPhoneLoginCodeParam param = new NewPhoneLoginCodeParam();
        param.phone = phone;
        param.uid = uid;
        param.region = region;
        param.force = force;
        param.seq_id = seq_id;
        return HttpWorkerWrapper.post(param, new RspInkeDefault<>(PhoneCodeRespondModel.class), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "REBIND_CHECK_NEW_CODE")
    private static class PhoneReBindNewCheckParam extends ParamEntity {
        public String code;
        public long uid;
        public String request_id;
        public String phone;
        public String app_type;
    }

    /**
     * 修改换绑定手机号  校验新手机号
     *
     * @param code       新手机收到的验证码
     * @param phone      新手机号
     */
    public static Observable<RspNvwaDefault<PhoneBindInfoModel>>
    checkNewPhoneRebind(long uid, String code, String request_id, String phone) {
        PhoneReBindNewCheckParam param = new PhoneReBindNewCheckParam();
        param.code = code;
        param.uid = uid;
        param.request_id = request_id;
        param.phone = phone;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(PhoneBindInfoModel.class), null, (byte) 0);
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_LOGOFF")
    private static class LogoffParam extends ParamEntity {
        public String app_type;
    }

    /**
     * 注销登陆
     */
    public static Observable<RspInkeDefault<BaseModel>> logoff() {
        LogoffParam param = new LogoffParam();
        param.app_type = "android";
        // A GET carrying only app_type; nothing here touches the local session, which
        // UserSession.logout clears separately.
        return HttpWorkerWrapper.get(param, new RspInkeDefault<>(BaseModel.class), null, (byte) 0);
    }


    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_THIRDPART_LOGIN")
    private static class TrilateralLoginParam extends ParamEntity {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String app_type;
    }

    /**
     * 平台登陆, 1秒内的重复请求直接返回空结果
     *
     * @param plat        平台唯一标识
     * @param app_id      平台应用的appid
     * @param bindListner 请求回调
     * @param <T>         对应的用户model
     */
    public static <T extends NvwaUserModel>
    Observable<RspNvwaDefault<T>>
    trilateralLogin(String plat, String app_id, String openid, String code, String access_tkn,
                    ResponseListener<RspNvwaDefault<T>> bindListner,
                    Class<T> clazz) {
        // A call within 1000 ms of the last sent third-party request returns an empty response,
        // built from the class alone, without any network call. For example, a bind sent at t=5000
        // makes a login at t=5600 short-circuit (600 < 1000), while a login at t=6100 goes out.
        // The timestamp is refreshed only when a request is sent, so blocked calls do not extend
        // the window.
        if (lastRequestTime != -1 && System.currentTimeMillis() - lastRequestTime < 1000) {
            return Observable.just(new RspNvwaDefault<>(clazz));
        }
        lastRequestTime = System.currentTimeMillis();
        TrilateralLoginParam param = new TrilateralLoginParam();
        param.plat = plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_tkn;
        param.app_type = "android";
        // The only request here that forwards a listener to HttpWorkerWrapper, in addition to
        // returning the Observable.
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(clazz), bindListner, (byte) 0);

    }


    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "ACCOUNT_THIRD_BIND")
    private static class TrilateralBindParam extends ParamEntity {
        public String plat;
        public String app_id;
        public String openid;
        public String code;
        public String access_token;
        public String app_type;
    }

    /**
     * 绑定第三方账号
     */
    public static
    Observable<RspNvwaDefault<PhoneBindInfoModel>> trilateralBind(String plat, String app_id, String openid, String code, String access_tkn) {
        // Uses the same throttle and shared timestamp as trilateralLogin, so a bind made right
        // after a login also comes back as an empty response.
        if (lastRequestTime != -1 && System.currentTimeMillis() - lastRequestTime < 1000) {
            return Observable.just(new RspNvwaDefault<>(PhoneBindInfoModel.class));
        }
        lastRequestTime = System.currentTimeMillis();
        TrilateralBindParam param = new TrilateralBindParam();
        param.plat = plat;
        param.app_id = app_id;
        param.openid = openid;
        param.code = code;
        param.access_token = access_tkn;
        param.app_type = "android";
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(PhoneBindInfoModel.class), null, (byte) 0);

    }


    /**
     * 把profile的json更新到服务器
     */
    public static Observable<RspInkeDefault<BaseModel>> updateUserProfile(NvwaUserProfile profile) {
        // Serializes the whole profile, which then goes through the same age and uid stripping as
        // updateProfileJson.
        return updateProfileJson(profile.toJson());
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_GET")
    private static class GetModelParam extends ParamEntity {
        public long uid;
        public long id;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "USER_PROFILE_UPDATE_V2")
    private static class UpdatePartialProfileParams extends ParamEntity {
        private String data; // 只需要传递json中要修改的部分即可
    }


    /**
     * 更新用户profile
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> updatePartialProfile(String data, Class<T> clazz) {
        UpdatePartialProfileParams param = new UpdatePartialProfileParams();
        // A separate builder set to the JSON request type is attached to the parameters, so this
        // V2 update is sent as JSON even though it goes through the plain post call.
        URLBuilder builder = new NvwaURLBuilder();
        //修改请求方式 (6)
        builder.setRequestType(URLBuilder.REQUEST_TYPE_JSON);
        param.builder(builder);
        JSONObject jsonObject = stripSensitiveFields(data);
        if (jsonObject != null)
            param.data = jsonObject.toString();
        // Unlike updateProfileJson, the reply is typed to the caller's model class, which lets
        // UserSession copy the returned profile into its cached model.
        return HttpWorkerWrapper.post(param, new RspNvwaDefault<>(clazz), null, (byte) 0);
    }

    /**
     * Parses the string and drops the age and uid keys, so neither key is sent in a profile
     * update. It returns null when parsing fails, after printing the stack trace, and callers then
     * send no data field. For example, {"nick":"a","uid":7} becomes {"nick":"a"}.
     */
    private static JSONObject stripSensitiveFields(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            //把相关字段剔除
            if (jsonObject.has("age")) {
                jsonObject.remove("age");
            }
            if (jsonObject.has("uid")) {
                jsonObject.remove("uid");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 获取自己或者他人Profile
     */
    public static <T extends NvwaUserModel> Observable<RspNvwaDefault<T>> getUserProfile(long selfUid, long targetUid, Class<T> clazz) {
        // uid carries the caller's own uid and id carries the uid whose profile is requested. Per
        // the method comment, this one call serves both one's own profile and another user's.
        GetModelParam param = new GetModelParam();
        param.uid = selfUid;
        param.id = targetUid;
        return HttpWorkerWrapper.get(param, new RspNvwaDefault<>(clazz), null, (byte) 0);
    }
}
