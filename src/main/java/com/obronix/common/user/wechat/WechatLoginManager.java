/*
 * Process-wide WeChat login and bind state: it lazily holds the IWXAPI for the set app id, plus
 * the user class and the most recent login and bind listeners. login only sends the WeChat
 * authorization request. The returned token comes back later through loginFromBundle or
 * bindFromBundle, which call the server and route the reply through loginResponseHandler or
 * bindResponseHandler. Those handlers read the listener fields, so a newer call replaces the
 * listener that an older pending call will report to. The handlers and doOnError run before
 * observeOn, on the thread the request emits on.
 */
package com.obronix.common.user.wechat;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.ContextHolder;
import com.obronix.common.user.R;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.callback.UserCallback;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserSession;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WechatLoginManager<T extends NvwaUserModel> implements UserCallback {

    private static WechatLoginManager instance;
    /**
     * Passed to the server call and to UserSession.getInstance; it stays null until setUserClass
     * runs.
     */
    private Class<T> userClass;

    private WechatLoginListener loginListener;
    private WechatBindListener bindListener;

    public static WechatLoginManager getInstance() {
        if (instance == null) {
            synchronized (WechatLoginManager.class) {
                if (instance == null) {
                    instance = new WechatLoginManager();
                }
            }
        }
        return instance;
    }

    private IWXAPI wxApi;
    private String appId;

    /**
     * Returns false only for an empty app id. Otherwise the API is created on first use, and again
     * after detach clears it.
     */
    private boolean ensureApi() {
        if (TextUtils.isEmpty(appId)) {
            Log.e("WXAccount", "微信APP_ID为空");
            return false;
        }

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(ContextHolder.getContext(), appId, false);
        }
        return true;
    }

    public void setUserClass(Class<T> userClass) {
        this.userClass = userClass;
    }

    /**
     * 销毁
     */
    public void detach() {
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }
    }

    /**
     * ensureApi runs at once, creating wxApi when the id is non-empty.
     */
    public void setAppId(String appId, String appSecret) {
        this.appId = appId;
        ensureApi();
    }

    public boolean isWxInstalled() {
        // The && order matters: ensureApi must succeed before wxApi is touched, since wxApi stays
        // null while the app id is empty.
        return ensureApi() && wxApi.isWXAppInstalled();
    }

    public void login(WechatLoginClientListener listener) {
        if (!ensureApi()) {
            listener.onError(new NvwaError(-1, "微信APP_ID为空"));
            return;
        }
        if (!isWxInstalled()) {
            listener.onError(new NvwaError(-1, "未安装微信"));
        } else {
            // The app is registered before each request; scope and state are fixed strings sent
            // every time.
            wxApi.registerApp(appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            boolean ret = wxApi.sendReq(req);
            // The auth code comes back to the WeChat entry activity (wxapi.WXEntryActivity).
            if (!ret) {
                IKLog.d("wxRegister:" + ContextHolder.getContext().getString(R.string
                        .login_goto_checkwx));
                listener.onError(new NvwaError(-1, ContextHolder.getContext().getString(R.string.login_goto_checkwx)));
            } else {
                listener.onSuccess();
            }
        }
    }


    public void loginFromBundle(Bundle bundle, WechatLoginListener<T> listener) {
        // A null bundle returns without calling the listener, so the caller gets no result.
        if (bundle == null) {
            return;
        }

        String wxToken = bundle.getString("_wxapi_sendauth_resp_token");
        loginWithToken(wxToken, listener);
    }

    public void loginWithToken(String wxToken, WechatLoginListener<T> listener) {
        // Stored before the request starts because loginResponseHandler and the error action read
        // this field, not the argument.
        this.loginListener = listener;
        // The WeChat token goes in the fourth slot with an empty openId. The QQ flow instead fills
        // openId and the fifth slot.
        LoginNetManager.trilateralLogin("weixin",
                appId,
                "",
                wxToken,
                "",
                null,
                userClass)
                .doOnNext(loginResponseHandler)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loginListener.onError(new NvwaError(-1, throwable.getMessage()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("[Login] - loginWithWeChat"));
    }


    public void bindFromBundle(Bundle bundle, WechatBindListener listener) {
        String wxToken = bundle.getString("_wxapi_sendauth_resp_token");
        bindWithToken(wxToken, listener);
    }

    public void bindWithToken(String wxToken, WechatBindListener listener) {
        // As in loginWithToken, the field is set first because bindResponseHandler and the error
        // action read it.
        this.bindListener = listener;
        LoginNetManager.trilateralBind(
                "weixin",
                appId,
                "",
                wxToken,
                ""
                )
                .doOnNext(bindResponseHandler)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        bindListener.onError(new NvwaError(-1, throwable.getMessage()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber("[Login] - loginWithWeChat"));
    }


    /**
     * Runs for each login reply; a null reply becomes code -1. After a successful check the user
     * is stored in UserSession and the full model is fetched, and the listener hears from that
     * fetch rather than from this reply.
     */
    private Action1<RspNvwaDefault<T>> loginResponseHandler = new Action1<RspNvwaDefault<T>>() {
        @Override
        public void call(final RspNvwaDefault<T> rnd) {

            if (rnd == null) {
                loginListener.onError(
                        new NvwaError(-1, "rsp == null"));
                return;
            }
            T resultModel = rnd.getResultEntity();

            // Code 0 means success. Any other code reaches loginListener with the server's
            // message. A call within the 1 s window of the last one answers code 0 and no model.
            if (rnd.getErrorCode() == 0 && resultModel == null) {
                loginListener.onError(new NvwaError(-1, "resultModel == null"));
            } else if (rnd.getErrorCode() == 0) {

                //填充json返回内容（如果存在用户其他信息），便于数据解析
                com.obronix.common.user.impl.UserModelJsonHelper
                        .setData(resultModel, rnd.getRawResult());
                // Login must come before fetchModel, which takes its uid from the session.
                UserSession.getInstance(userClass).login(resultModel);

                // then fetch full user info
                UserSession.getInstance(userClass)
                        .fetchModel(UserSession.getInstance(userClass).getUid(),
                                new FetchUserModelListener<T>() {
                            @Override
                            public void onNewData(T model) {
                                loginListener.onNewData(model);
                            }

                            @Override
                            public void onError(NvwaError error) {
                                loginListener.onError(new NvwaError(error.errorCode,
                                        error.errorMessage));
                            }
                        });
            } else {
                loginListener.onError(
                        new NvwaError(rnd.getErrorCode(),
                        rnd.getErrorMessage()));
            }
        }
    };


    /**
     * On success the returned bindInfo is copied into the cached user and re-cached before
     * onSuccess, so the listener already sees the new binding in the cache. A null reply or a null
     * entity becomes code -1, and a nonzero code keeps the server's code and message.
     */
    private Action1<RspNvwaDefault<PhoneBindInfoModel>> bindResponseHandler = new Action1<RspNvwaDefault<PhoneBindInfoModel>>() {
        @Override
        public void call(final RspNvwaDefault<PhoneBindInfoModel> rnd) {
            if (rnd == null) {
                bindListener.onError(
                        new NvwaError(-1, "rsp == null"));
                return;
            }
            PhoneBindInfoModel resultModel = rnd.getResultEntity();

            if (rnd.getErrorCode() == 0 && resultModel == null) {
                bindListener.onError(new NvwaError(-1, "resultModel == null"));
            } else if (rnd.getErrorCode() == 0) {
                T user = UserSession
                        .getInstance(userClass)
                        .getCachedModel();
                user.bindInfo = resultModel.bindInfo;
                UserSession.getInstance(userClass).cacheModel(user);

                bindListener.onSuccess();
            } else {
                bindListener.onError(new NvwaError(rnd.getErrorCode(),
                        rnd.getErrorMessage()));
            }
        }
    };

}
