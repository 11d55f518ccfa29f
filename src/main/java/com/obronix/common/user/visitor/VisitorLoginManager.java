/*
 * Logs in a visitor account. The visitorLogin reply is checked, the returned user is stored in
 * UserSession, and the full model is then fetched and delivered through VisitorLoginAdapter. The
 * singleton keeps no per-call state; everything a call needs is passed in.
 */
package com.obronix.common.user.visitor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.impl.UserModelJsonHelper;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserSession;

import rx.functions.Action1;

public class VisitorLoginManager<T extends NvwaUserModel> {

    private static VisitorLoginManager instance;

    public static VisitorLoginManager getInstance() {
        if (instance == null) {
            synchronized (VisitorLoginManager.class) {
                if (instance == null) {
                    instance = new VisitorLoginManager();
                }
            }
        }

        return instance;
    }

    private VisitorLoginManager() {

    }

    public void login(int deviceType, Class<T> userClass, final VisitorLoginListener listener) {
        // No scheduler is set here, so both callbacks run on whatever thread visitorLogin emits
        // on.
        LoginNetManager.visitorLogin(deviceType, userClass)
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(final RspNvwaDefault<T> rnd) {
                        // Success here is the response's isSuccess flag, not an error-code check;
                        // a failed reply passes the server code and message on.
                        if (rnd.isSuccess) {
                            T resultModel = rnd.getResultEntity();

                            if (resultModel != null) {

                                //填充json返回内容（如果存在用户其他信息），便于数据解析
                                UserModelJsonHelper.setData(resultModel, rnd.getRawResult());
                                // The session login comes first because fetchModel reads its uid
                                // back from the session.
                                UserSession.getInstance(userClass).login(resultModel);

                                // then fetch full user info
                                UserSession.getInstance(userClass)
                                        .fetchModel(UserSession.getInstance(userClass).getUid(), new VisitorLoginAdapter(VisitorLoginManager.this, listener));
                            } else {
                                listener.onError(new NvwaError(-1, "null entity"));
                            }
                        } else {
                            listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Transport failures carry no server code, so they are reported as -1 with
                        // the exception message.
                        listener.onError(new NvwaError(-1, throwable.getMessage()));
                    }
                });
    }

}
