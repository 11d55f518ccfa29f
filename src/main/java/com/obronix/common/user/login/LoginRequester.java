/*
 * A lazily created singleton sends phone-based login, bind, rebind, logoff and session-check
 * requests through LoginNetManager's rx observables and reports every result to a listener. Each
 * code request saves the server's request_id in codeSources under a key for its flow. The matching
 * login, bind or check call sends that id back, so the code request must finish on this instance
 * first. Phone numbers are prefixed with the nation code, with "+" removed, then RSA-encrypted
 * with a key from the app's assets, so ContextHolder must hold a context. Successful login, bind,
 * logoff and session calls update UserSession for the given model class.
 */
package com.obronix.common.user.login;

import android.text.TextUtils;

import com.quavatro.ingkee.base.utils.codec.EncodeUtils;
import com.quavatro.ingkee.base.utils.crypto.RsaUtils;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.ContextHolder;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.impl.UserModelJsonHelper;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserSession;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class LoginRequester<T extends NvwaUserModel> extends BaseLoginExec {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LoginRequester instance;
    /**
     * Maps a flow key to the latest request_id for that flow; a second code request in the same
     * flow overwrites the first.
     */
    private Map<String, String> codeSources = new HashMap<>();

    /**
     * After clearing, verify calls send an empty code source until a new code request succeeds.
     */
    public void release() {
        if (codeSources != null) {
            codeSources.clear();
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static LoginRequester getInstance() {
        if (instance == null) {
            synchronized (LoginRequester.class) {
                if (instance == null) {
                    instance = new LoginRequester();
                }
            }
        }
        return instance;
    }

    private LoginRequester() {

    }

    /**
     * Server failures report the server's code and message. Thrown errors report -1 with the
     * throwable's message, a pattern every request method here follows.
     */
    public void requestPhoneLoginCode(final String nationCode, final String phone, final PhoneLoginCodeListener listener) {
        // The plain nation code only picks the region argument: "cn" or "other".
        LoginNetManager.sendLoginCode(encryptPhone(nationCode, phone), getCountryCode(nationCode)).subscribe(
                rid -> {
                    if (rid.isSuccess) {
                        // Saved for phoneLogin, which reads the same key.
                        codeSources.put("code_source_phone_login", rid.getResultEntity().data.request_id);
                        listener.onSuccess();
                    } else {
                        listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
                    }
                },
                throwable -> listener.onError (new NvwaError(-1, throwable.getMessage()) )
        );

    }

    public void requestPhoneBindCode(final String nationCode, final String phone, final PhoneBindCodeListener listener) {
        LoginNetManager.sendBindCode(encryptPhone(nationCode, phone), getCountryCode(nationCode)).subscribe(
                new Action1<RspInkeDefault<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(RspInkeDefault<PhoneCodeRespondModel> rid) {
                        if (rid.isSuccess) {
                            // Saved for phoneBind.
                            codeSources.put("code_source_phone_bind", rid.getResultEntity().data.request_id);
                            listener.onSuccess();
                        } else {
                            listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listener.onError (new NvwaError(-1, throwable.getMessage()) );
                    }
                });
    }

    public void requestOldPhoneRebindCode(final String nationCode, final String phone, long uid, final OldPhoneRebindCodeListener listener) {
        // Unlike the login and bind requests, the country code comes first here and the uid is
        // sent as well.
        LoginNetManager.sendOldPhoneRebindCode(getCountryCode(nationCode), encryptPhone(nationCode, phone), uid).subscribe(new Action1<RspInkeDefault<PhoneCodeRespondModel>>() {
            @Override
            public void call(RspInkeDefault<PhoneCodeRespondModel> rid) {
                if (rid.isSuccess) {
                    // Saved for oldPhoneRebindCheck.
                    codeSources.put("code_source_old_phone_rebind", rid.getResultEntity().data.request_id);
                    listener.onSuccess();
                } else
                    listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listener.onError (new NvwaError(-1, throwable.getMessage()) );
            }
        });
    }

    public void requestNewPhoneRebindCode(final String nationCode, final String phone, long uid, int codeBizObject, String codeBizExt, final NewPhoneRebindCodeListener listener) {
        LoginNetManager.sendNewPhoneRebindCode(getCountryCode(nationCode), encryptPhone(nationCode, phone), uid, codeBizObject, codeBizExt).subscribe(new Action1<RspInkeDefault<PhoneCodeRespondModel>>() {
            @Override
            public void call(RspInkeDefault<PhoneCodeRespondModel> rid) {
                if (rid.isSuccess) {
                    // Saved for newPhoneRebindCheck.
                    codeSources.put("code_source_new_phone_rebind", rid.getResultEntity().data.request_id);
                    listener.onSuccess();
                } else
                    listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listener.onError (new NvwaError(-1, throwable.getMessage()) );
            }
        });
    }

    /**
     * On success the raw response is attached to the model, the session is logged in, and the full
     * model is fetched for the new uid. The listener gets the fetched model through
     * LoginListenerAdapter, not the login response. A success with no entity is reported as -1
     * "null entity".
     */
    public void phoneLogin(final String nationCode, final String phone, final String smsCode, final Class<T> modelClass, final PhoneLoginListener listener) {
        // If no login code was requested, getCodeSource supplies an empty code source.
        LoginNetManager.phoneLogin( encryptPhone(nationCode, phone), smsCode, getCodeSource("code_source_phone_login"), modelClass).subscribe(
                rnd -> {
                    if (rnd.isSuccess) {
                        if (rnd.getResultEntity() != null) {
                            T data = rnd.getResultEntity();
                            UserModelJsonHelper.setData(data, rnd.getRawResult());
                            UserSession.getInstance(modelClass).login(data);
                            // The uid is read back from the session that login() just filled.
                            UserSession.getInstance(modelClass).fetchModel(UserSession.getInstance(modelClass).getUid(), new LoginListenerAdapter(this, listener));
                        } else {
                            listener.onError(new NvwaError(-1, "null entity"));
                        }
                    } else {
                        listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listener.onError (new NvwaError(-1, throwable.getMessage()) );
                    }
                }
        );
    }

    /**
     * On success the returned bind info is copied into the cached model and recached, so
     * isPhoneBind reflects it without a refetch.
     */
    public void phoneBind(String nationCode, String phone, String smsCode, long uid, final Class<T> modelClass, final PhoneBindListener listener) {
        LoginNetManager.bindPhone(encryptPhone(nationCode, phone), smsCode, getCodeSource("code_source_phone_bind"), uid).subscribe(new Action1<RspNvwaDefault<PhoneBindInfoModel>>() {
            @Override
            public void call(RspNvwaDefault<PhoneBindInfoModel> rnd) {
                if (rnd.isSuccess) {
                    T user = UserSession.getInstance(modelClass).getCachedModel();
                    user.bindInfo = rnd.getResultEntity().bindInfo;
                    UserSession.getInstance(modelClass).cacheModel(user);
                    listener.onSuccess();
                } else {
                    listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                listener.onError (new NvwaError(-1, throwable.getMessage()) );
            }
        });
    }

    /**
     * Passes the check result straight to the listener; the cached model is not changed at this
     * step.
     */
    public void oldPhoneRebindCheck(String nationCode, String phone, String smsCode, long uid, final OldPhoneRebindListener listener) {
        LoginNetManager.checkOldPhoneRebind(uid, smsCode, getCodeSource("code_source_old_phone_rebind"), encryptPhone(nationCode, phone)).subscribe(
                new Action1<RspInkeDefault<OldPhoneRebindRespondModel>>() {
                    @Override
                    public void call(RspInkeDefault<OldPhoneRebindRespondModel> rid) {
                        if (rid.isSuccess) {
                            listener.onNewData(rid.getResultEntity());
                        } else {
                            listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listener.onError (new NvwaError(-1, throwable.getMessage()) );
                    }
                });
    }

    /**
     * On success the returned bind info replaces the cached model's bind info, the same as
     * phoneBind.
     */
    public void newPhoneRebindCheck(String nationCode, String phone, String smsCode, long uid, final Class<T> modelClass, final NewPhoneRebindListener listener) {
        LoginNetManager.checkNewPhoneRebind(uid, smsCode, getCodeSource("code_source_new_phone_rebind"), encryptPhone(nationCode, phone)).subscribe(
                new Action1<RspNvwaDefault<PhoneBindInfoModel>>() {
                    @Override
                    public void call(RspNvwaDefault<PhoneBindInfoModel> rnd) {
                        if (rnd.isSuccess) {
                            T user = UserSession.getInstance(modelClass).getCachedModel();
                            user.bindInfo = rnd.getResultEntity().bindInfo;
                            UserSession.getInstance(modelClass).cacheModel(user);

                            listener.onSuccess();
                        } else {
                            listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listener.onError (new NvwaError(-1, throwable.getMessage()) );
                    }
                });
    }

    /**
     * The local session is cleared only after the server confirms; on failure the user stays
     * logged in locally.
     */
    public void logoff(final Class<T> modelClass, final LogoffListener listener) {
        LoginNetManager.logoff().subscribe(rid -> {
                    if (rid.isSuccess) {
                        UserSession.getInstance(modelClass).logout();
                        listener.onSuccess();
                    } else {
                        listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
                    }
                }, throwable -> listener.onError (new NvwaError(-1, throwable.getMessage()) )
        );
    }

    public void bindInfoCheck(final Callback<PhoneBindInfoModel, String> callback) {
        // No-op: the callback is never invoked.
    }

    /**
     * Success is checked at two levels: the transport result first, then the body's own flag. A
     * body success with a non-empty sid stores that sid and passes the model on. An empty sid is
     * reported as error 604 with no message, and a body failure reports dm_error and error_msg.
     */
    public void sessionCheck(String sid, final Class<T> modelClass, final SessionCheckListener listener) {
        LoginNetManager.checkSession(sid).subscribe(rid -> {
                    if (rid.isSuccess) {

                        SessionCheckRespondModel srm = rid.getResultEntity();

                        if (srm.isSuccess()) {
                            if (!srm.data.sid.isEmpty()) {
                                UserSession.getInstance(modelClass).setSid(rid.getResultEntity().data.sid);
                                listener.onNewData(rid.getResultEntity());
                            } else {
                                listener.onError(new NvwaError(604, ""));
                            }

                        } else {
                            listener.onError(new NvwaError(srm.dm_error, srm.error_msg));
                        }

                    } else {
                        listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
                    }

                },
                throwable -> listener.onError (new NvwaError(-1, throwable.getMessage()) )
        );
    }

    /**
     * Returns the stored request id for the flow, or an empty string if that flow's code was never
     * requested.
     */
    private String getCodeSource(String type) {
        if (codeSources.containsKey(type)) {
            return codeSources.get(type);
        } else {
            return "";
        }
    }

    /**
     * Despite the name, this strips "+" from the nation code, so "+86" becomes "86". Null or empty
     * input is returned as it is.
     */
    private String normalizePhone(String nationCode) {
        if (!TextUtils.isEmpty(nationCode)) {
            return nationCode.replace("+", "");
        }
        return nationCode;
    }

    /**
     * Spaces are removed and the nation code is prefixed, so "+86" and "138 0000 0000" become
     * "8613800000000". That text is RSA-encrypted as UTF-8 and encoded. On any exception the stack
     * trace is printed and the plain prefixed number is returned. A null or empty phone is
     * returned unchanged.
     */
    private String encryptPhone(String nationCode, String phone) {
        if (!TextUtils.isEmpty(phone)) {
            phone = phone.replace(" ", "");
            phone = normalizePhone(nationCode) + phone;

            try {
                // The key is read again from the asset file on every call.
                InputStream stream = ContextHolder.getContext().getResources().getAssets().open("rsa_public_key.pem");
                PublicKey publicKey = RsaUtils.loadPublicKey(stream);
                byte[] ret = RsaUtils.encrypt(phone.getBytes(Charset.forName("UTF-8")), publicKey);
                phone = EncodeUtils.encode(ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phone;
    }

    /**
     * Both "86" and "+86" map to "cn"; any other value, including null, maps to "other".
     */
    private String getCountryCode(String nationCode) {
        if ("86".equals(normalizePhone(nationCode)))
            return "cn";
        else {
            return "other";
        }
    }
}
