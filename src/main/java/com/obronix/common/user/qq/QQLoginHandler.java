/*
 * Turns a QQ authorization result into an app login. onLoginData copies the token and openid into
 * the Tencent instance and sends them to LoginNetManager.trilateralLogin. responseHandler then
 * checks the reply, stores the user in UserSession, fetches the full model and starts a QQ profile
 * fetch. Failures reach the listener as an NvwaError, through notifyResult or directly from the
 * fetchModel callbacks. responseHandler runs in doOnNext ahead of observeOn, so its listener calls
 * happen on the thread the network observable emits on.
 */
package com.obronix.common.user.qq;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.impl.UserModelJsonHelper;
import com.obronix.common.user.userinfo.QQUserInfoFetcher;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserSession;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class QQLoginHandler<T extends NvwaUserModel> extends BaseQQUiListener {

    private Tencent tencent;
    private QQLoginClientListener<T> listener;
    private String appId;
    private Class<T> userClass;

    public QQLoginHandler(Tencent tencent, QQLoginClientListener<T> listener, String appId, Class<T> userClass) {
        this.tencent = tencent;
        this.appId = appId;
        this.listener = listener;
        this.userClass = userClass;
    }

    @Override
    public void onCancel() {
        super.onCancel();
        Log.d("QQLogin", "qq cancel values");
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * 当QQ手机客户端返回登录结果时候，登录成功之前的流程需要走这里。
     */
    protected void onLoginData(JSONObject values) {

        Log.d("QQLogin", "qq values received");
        // QQLoginManager.dispatchValues calls this method directly and skips onComplete's null and
        // empty checks, so null is checked again here.
        if (values == null) {
            notifyResult(false, -1, "QQUiListener --> doComplete() --> values==null");
            return;
        }

        try {
            // getString throws JSONException when a key is absent, so a reply missing any of the
            // three keys ends in the catch with code -1.
            String token = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            // The token is put on the Tencent instance only when all three values are non-empty,
            // but the server login below is sent either way, for example with an empty openId.
            if (tencent != null && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
            // doOnNext comes before observeOn, so responseHandler runs on the thread the request
            // emits on, and only DefaultSubscriber is moved to the main thread.
            LoginNetManager.trilateralLogin("qq",
                    appId,
                    openId,
                    "",
                    token,
                    null,
                    userClass)
                    .doOnNext(responseHandler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber("LoginActivity loginWithThirdPlatformJ()"));
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(false, -1, "catch exception");
        }
    }

    /**
     * Treats error code 0 as success. A null response or a null entity becomes code -1, and any
     * other code is passed on with the server's message.
     */
    private Action1<RspNvwaDefault<T>> responseHandler = new Action1<RspNvwaDefault<T>>() {
        @Override
        public void call(final RspNvwaDefault<T> rnd) {
            if (rnd == null) {
                notifyResult(false, -1, "rsp == null");
                return;
            }
            T resultModel = rnd.getResultEntity();

            if (rnd.getErrorCode() == 0) {
                // should not be null.
                if (resultModel == null) {
                    notifyResult(false, -1, "resultModel == null");
                    return;
                }

                //填充json返回内容（如果存在用户其他信息），便于数据解析
                UserModelJsonHelper.setData(resultModel, rnd.getRawResult());
                // The session is logged in before fetchModel because the fetch takes its uid from
                // the session.
                UserSession.getInstance(userClass).login(resultModel);

                // then fetch full user info
                UserSession.getInstance(userClass).fetchModel(UserSession.getInstance(userClass).getUid(),
                        new FetchUserModelListener<T>() {
                            @Override
                            public void onNewData(T model) {
                                listener.onNewData(model);
                            }

                            @Override
                            public void onError(NvwaError error) {
                                listener.onError(new NvwaError(error.errorCode, error.errorMessage));
                            }
                        });

                // Runs alongside fetchModel: the fetcher reads the token set in onLoginData from
                // the same Tencent instance and loads the QQ profile off the main thread.
                QQUserInfoFetcher fetcher = new QQUserInfoFetcher(tencent);
                fetcher.execute();
            } else {
                notifyResult(false,
                        rnd.getErrorCode(),
                        rnd.getErrorMessage());
            }
        }
    };

    public void onError(UiError error) {
        super.onError(error);
        Log.d("QQLogin", "error code = " + error.errorCode + " error values = " + error.errorMessage);
        notifyResult(false, error.errorCode, error.errorMessage);
    }

    /**
     * With success true, values must be a T and goes to onNewData; otherwise values must be a
     * String message for the NvwaError. Nothing happens without a listener.
     */
    private void notifyResult(boolean success, int errorCode, Object values) {
        if (listener == null) {
            return;
        }

        if (success) {
            listener.onNewData((T) values);
        } else {
            listener.onError(new NvwaError(errorCode, (String) values));
        }
    }
}
