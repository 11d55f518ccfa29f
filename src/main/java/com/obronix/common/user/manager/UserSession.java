/*
 * Holds the logged-in user model as one shared session, kept in memory and in a cache file through
 * PickleService. login validates a model, clears the stored one when the uid changes, saves it and
 * records uid and sid in AtomManager; logout clears the model and notifies observers. getUid,
 * getSid and the bind checks all read through getModel, which loads the cache file lazily. The
 * fetch and update methods call LoginNetManager, and on success merge the server's reply into the
 * cached model before reporting to a listener. Many methods that touch the cache lock the session
 * instance.
 */
package com.obronix.common.user.manager;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.manager.LoginStateObserverManager;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.user.ContextHolder;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.network.api.BaseModel;
import com.obronix.common.user.impl.JsonUserModel;
import com.obronix.common.user.impl.UserModelJsonHelper;
import com.obronix.common.user.action.ActionHandler;
import com.obronix.common.pickle.impl.PickleStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserSession<T extends NvwaUserModel> {

    /**
     * The uid that means no user. The constructor sets it to 0 and isDifferentUid compares against
     * it, so uid 0 never counts as logged in.
     */
    private long defaultUid;
    private static UserSession instance;
    /**
     * Each hook calls one ActionHandler method: before login calls refresh, after login calls
     * stop, before logout calls release and after logout calls start.
     */
    private static final Action1<ActionHandler> beforeLoginListeners =
            ActionHandler::refresh;
    private static final Action1<ActionHandler> afterLoginListeners =
            ActionHandler::stop;
    private static final Action1<ActionHandler> beforeLogoutListeners =
            ActionHandler::release;
    private static final Action1<ActionHandler> afterLogoutListeners =
            ActionHandler::start;
    private final UserSession.ModelCache<T> cache;
    /**
     * Insertion-ordered handlers that notifyListeners runs for the login and logout hooks.
     */
    private final Set<ActionHandler> listeners;
    /**
     * Class used to deserialize the cache file and to parse server replies. It is fixed by the
     * first getInstance call.
     */
    private Class<T> modelClass;

    /**
     * Keeps one model in a volatile field backed by a cache file. The field is filled from the
     * file on first read, and each store writes both the field and the file.
     */
    private static class ModelCache<T extends NvwaUserModel> {
        private volatile T model;

        public static String getCacheDir() {
            // 测试包环境(2)下目录名追加Test
            String appName = com.wellara.core.framework.CoreFramework.getInstance().getService(ChannelConfigService.class).getPackageEnv() == 2 ? ContextHolder.getContext().getApplicationInfo().name.concat("Test") : ContextHolder.getContext().getApplicationInfo().name;
            return PickleStorage.getStorageDir() + File.separator + appName + File.separator;
        }

        public static String getCacheFile() {
            // Full path of the stored login result. loadModel, storeModel, saveModel and
            // clearStored all use it, so changing it leaves existing logins unreadable.
            return getCacheDir() + File.separator + "login" + File.separator + "loginresult.cache";
        }

        T loadModel(Class<T> clazz) {
            // Reads the file only while memory is empty. A failed deserialize is swallowed and
            // leaves null, so the next call tries the file again.
            if (this.model == null) {
                try {
                    this.model = (T) com.wellara.core.framework.CoreFramework.getInstance().getService(PickleService.class).deserialize(getCacheFile(), clazz);
                } catch (Exception e) {
                }
            }

            return this.model;
        }

        void storeModel(T model) {
            this.model = model;
            // Writes the file on every call, even when the same object is already cached, so
            // changes made in place on that object do get persisted.
            com.wellara.core.framework.CoreFramework.getInstance().getService(PickleService.class).serialize(getCacheFile(), model);
        }

        void clearStored() {
            this.model = null;
            // Drops both the memory and the file copy, so a later loadModel cannot bring the old
            // user back from disk.
            com.wellara.core.framework.CoreFramework.getInstance().getService(PickleService.class).clear(getCacheFile());
        }

        void saveModel(T model) {
            // Skips the write when this exact instance is already cached, so unlike storeModel it
            // does not persist in-place edits to that object.
            if (this.model == null || this.model != model) {
                this.model = model;
                com.wellara.core.framework.CoreFramework.getInstance().getService(PickleService.class).serialize(getCacheFile(), model);
            }
        }
    }


    /**
     * Private, so getInstance is the only way to obtain a session.
     */
    private UserSession(Class<T> clazz) {
        this.defaultUid = 0;
        this.cache = new UserSession.ModelCache();
        this.listeners = new LinkedHashSet();
        modelClass = clazz;
    }


    /**
     * 登录
     */
    public boolean login(T model) {
        //保存用户信息
        if (!isValidModel(model)) {
            return false;
        } else {
            // Handlers run before the lock is taken, from a snapshot of the listener set.
            notifyListeners(beforeLoginListeners);
            synchronized (this) {
                long olduid = this.getUid();
                // Clears the stored model only when a real user is logged in and the new model has
                // a different uid. For example, old uid 0 never clears, old 12 with new 34 clears,
                // and old 12 with new 12 keeps the cache.
                if (isDifferentUid(olduid)) {
                    if (model != null && model.uid != olduid) {
                        this.clearModel();
                    }
                }
                this.cache.saveModel(model);
            }

            // Mirrors the new uid and sid into AtomManager, and apply commits the edit.
            com.quavatro.ingkee.atom.AtomManager.Editor loginStorage = com.quavatro.ingkee.atom.AtomManager.getInstance().edit();
            loginStorage.setUidSid(String.valueOf(model.uid), model.sid);
            loginStorage.apply();
            this.notifyListeners(afterLoginListeners);
            return true;
        }
    }


    public T getCachedModel() {
        synchronized (this) {
            return cache.loadModel(modelClass);
        }
    }


    public String getSid() {
        // Returns an empty string, not null, when there is no valid session.
        return isLoggedIn() ? (getModel() != null ? getModel().sid : "") : "";
    }

    public String getPhoneUnionId() {
        // Returns the unionid of the first bind entry whose plat is phone, or an empty string when
        // there is no model, no bind list or no such entry.
        T nvwaUserModel = getModel();
        //查找手机号绑定的unionid
        if (nvwaUserModel != null && nvwaUserModel.bindInfo != null) {
            for (BindInfo bi : nvwaUserModel.bindInfo) {
                if (bi != null && TextUtils.equals(bi.plat, "phone")) {
                    return bi.unionid;
                }
            }
        }
        return "";
    }

    public long getUid() {
        synchronized (this) {
            // Falls back to defaultUid (0) whenever the cached model fails isValidModel.
            return this.isLoggedIn()
                    ? (getModel() != null ? getModel().uid : this.defaultUid)
                    : this.defaultUid;
        }
    }

    public boolean isLoggedIn() {
        synchronized (this) {
            // Logged in means the cached model passes isValidModel: it is non-null, its uid is not
            // 0 and its sid is not empty.
            return this.isValidModel(getModel());
        }
    }

    public boolean hasPhoneBind() {
        T nvwaUserModel = getModel();
        if (nvwaUserModel != null && nvwaUserModel.bindInfo != null) {
            for (BindInfo bi : nvwaUserModel.bindInfo) {
                // Null entries compare as an empty plat, so they are skipped rather than throwing.
                if (TextUtils.equals(bi != null ? bi.plat : "", "phone")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasWeixinBind() {
        T model = getModel();
        if (model != null && model.bindInfo != null) {
            for (BindInfo bi : model.bindInfo) {
                if (TextUtils.equals(bi != null ? bi.plat : "", "weixin")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void logout() {
        // When not logged in, this does nothing and notifies nobody.
        if (this.isLoggedIn()) {
            this.notifyListeners(beforeLogoutListeners);
            synchronized (this) {
                this.getUid();
                this.clearModel();
            }
            this.notifyListeners(afterLogoutListeners);
            // Observers of LoginStateObserverManager are told only after the model is cleared and
            // the after-logout handlers have run.
            LoginStateObserverManager.getInstance().notifyAllLoginOut();
        }
    }

    /**
     * Creates the single instance on the first call. Later calls return that same instance
     * whatever class they pass, so the first caller's model class is the one kept.
     */
    public synchronized static <T extends NvwaUserModel> UserSession<T> getInstance(Class<T> clazz) {
        if (instance == null) {
            instance = new UserSession(clazz);
        }

        return instance;
    }

    public void fetchModel(long uid, final FetchUserModelListener listener) {

        synchronized (this) {
            // The lock covers only loading the cache and subscribing, not the callback, which runs
            // whenever the request emits.
            final T oldUserModel = cache.loadModel(modelClass);

            LoginNetManager.getUserProfile(getUid(), uid, modelClass).subscribe(rnd -> {
                // A successful reply with no cached model is reported as error -1, not logged in,
                // because there is no model to merge into.
                if (rnd.isSuccess && oldUserModel == null) {
                    listener.onError(new NvwaError(-1, "not logged in"));
                } else if (rnd.isSuccess) {
                    T userModel = rnd.getResultEntity();
                    if (userModel != null) {
                        //只更新profile、audit和bindinfo
                        oldUserModel.profile = userModel.profile;
                        oldUserModel.audit = userModel.audit;
                        // A null bindInfo from the server keeps the cached bind list instead of
                        // wiping it.
                        if (userModel.bindInfo != null)
                            oldUserModel.bindInfo = userModel.bindInfo;
                    }

                    //更新json数据
                    UserModelJsonHelper.mergeData(oldUserModel, rnd.getRawResult());
                    //更新缓存
                    cache.storeModel(oldUserModel);

                    // The listener receives the cached instance, already merged and written to the
                    // file.
                    listener.onNewData(oldUserModel);
                } else {
                    // Server failures pass through the reply's error code and message, while
                    // transport errors become code -1 with the throwable's message.
                    listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                }
            }, throwable -> listener.onError(new NvwaError(-1, throwable.getMessage())));
        }
    }

    public void cacheModel(T model) {
        // Stores the model in memory and in the file with no server call and no lock.
        cache.storeModel(model);
    }

    public T getModel() {
        // Not synchronized, and it may trigger the lazy file load in ModelCache.
        return cache.loadModel(modelClass);
    }

    //提交要修改的json到服务器,成功后更新当前model
    public void updateProfile(String json, final UpdateUserProfileListener listener) {
        synchronized (this) {
            LoginNetManager.updatePartialProfile(json, modelClass).subscribe(new Action1<RspNvwaDefault<T>>() {
                @Override
                public void call(RspNvwaDefault<T> rnd) {

                    if (rnd.isSuccess) {

                        //更新缓存中的model数据
                        T model = getModel();
                        // With no cached model, the server reply is dropped but the listener still
                        // gets onSuccess.
                        if (model != null) {
                            if (rnd.getResultEntity() != null && rnd.getResultEntity().profile != null)
                                model.profile = rnd.getResultEntity().profile;
                            // The merged model changes in memory only; the cache file is rewritten
                            // only at the next storeModel.
                            UserModelJsonHelper.mergeData(model, rnd.getRawResult());
                        }
                        if (listener != null)
                            listener.onSuccess();
                    } else {
                        if (listener != null) {
                            listener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (listener != null)
                        listener.onError(new NvwaError(-1, throwable.getMessage()));
                }
            });
        }
    }

    public void setSid(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (isLoggedIn()) {
            T model = getModel();
            if (model == null) {
                return;
            }
            // Empty sids are ignored, and the sid changes only on a valid session. Like
            // updateProfile, this edits the in-memory model without writing the file.
            model.sid = sid;
        }
    }

    public void saveModel(final T model, final SaveUserModelListener listener) {
        synchronized (this) {
            // Only the profile is sent, through updateUserProfile, which strips age and uid. On
            // success the whole passed model replaces the cache and the file.
            LoginNetManager.updateUserProfile(model.profile).subscribe(new Action1<RspInkeDefault<BaseModel>>() {
                @Override
                public void call(RspInkeDefault<BaseModel> rid) {

                    Log.i("save model", "save model success");
                    if (rid.isSuccess) {
                        //更新缓存中的model数据
                        cache.storeModel(model);
                        if (listener != null)
                            listener.onSuccess();
                    } else {
                        if (listener != null)
                            listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.i("save model", "save model fail");
                    if (listener != null)
                        listener.onError(new NvwaError(-1, throwable.getMessage()));
                }
            });
        }
    }

    //更新model的地方, 传递json到服务器,服务器会分离json后更新;如果成功,将json数据更新到缓存中
    public void importModel(final String json, final SaveUserModelListener listener) {
        synchronized (this) {
            // Parsing and caching run on the io scheduler; then, on the main thread, the pipeline
            // either finishes early or uploads the profile part. An empty json or a model class
            // other than JsonUserModel emits nothing, so neither listener method is called.
            // listener must be non-null here, because the callbacks below call it without
            // checking.
            Observable<RspInkeDefault<BaseModel>> observable = Observable.just(json)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .filter(new Func1<String, Boolean>() {
                        @Override
                        public Boolean call(String s) {
                            return !TextUtils.isEmpty(s) && modelClass == JsonUserModel.class;//只支持json用户model
                        }
                    })
                    .map(new Func1<String, JSONObject>() {
                        @Override
                        public JSONObject call(String s) {
                            NvwaUserModel userModel = NwGson.get().fromJson(s, modelClass);
                            ((JsonUserModel) userModel).json = json;
                            // The parsed model is cached and written to the file before the
                            // upload, so it stays cached even if the server rejects the profile.
                            cache.storeModel((T) userModel);
                            try {
                                // Only the profile object is uploaded. A JSON parse failure
                                // becomes an IllegalArgumentException and reaches the error
                                // callback.
                                return new JSONObject(json).optJSONObject("profile");
                            } catch (Exception e) {
                                throw new IllegalArgumentException(e.getMessage());
                            }
                        }
                    }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .filter(new Func1<JSONObject, Boolean>() {
                        @Override
                        public Boolean call(JSONObject jobj) {
                            if (jobj == null && listener != null) {//不提交数据直接返回成功
                                listener.onSuccess();
                            }
                            return jobj != null;
                        }
                    })
                    .switchMap(new Func1<JSONObject, Observable<RspInkeDefault<BaseModel>>>() {
                        @Override
                        public Observable<RspInkeDefault<BaseModel>> call(JSONObject json) {
                            // Uploads the profile object through updateProfileJson, so age and uid
                            // are stripped here as well.
                            return LoginNetManager.updateProfileJson(json.toString());
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

            observable.subscribe(new Action1<RspInkeDefault<BaseModel>>() {
                @Override
                public void call(RspInkeDefault<BaseModel> rid) {
                    if (rid.isSuccess) {
                        listener.onSuccess();
                    } else {
                        listener.onError(new NvwaError(rid.getErrorCode(), rid.errorMessage));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Any failure in the pipeline, parse errors included, gives the listener code
                    // -1 with a fixed internal-error message, while the real message goes to the
                    // log.
                    listener.onError(new NvwaError(-1, "内部异常"));
                    IKLog.e("NvwaUserSdk", throwable.getMessage(), new Object[0]);
                }
            });
        }
    }


    //更新json到服务器，成功后更新到缓存
    public void updateProfileFromJson(final String json, final UpdateUserProfileListener listener) {
        synchronized (this) {
            LoginNetManager.updateProfileJson(json).subscribe(new Action1<RspInkeDefault<BaseModel>>() {
                @Override
                public void call(RspInkeDefault<BaseModel> rid) {

                    if (rid.isSuccess) {
                        //更新缓存中的model数据
                        T oldModel = getModel();
                        // On success the sent json becomes the cached model's profile and the
                        // model is written to the file; a failure leaves the cache untouched.
                        UserModelJsonHelper.setProfile(oldModel, json);
                        cache.storeModel(oldModel);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (listener != null)
                        listener.onError(new NvwaError(-1, throwable.getMessage()));
                }
            });
        }
    }

    public void clearModel() {
        synchronized (this) {
            cache.clearStored();
        }
    }

    public boolean isDifferentUid(long uid) {
        // True for any uid other than defaultUid, which, with the constructor's value, means any
        // nonzero uid.
        return uid != this.defaultUid;
    }

    public boolean isValidModel(T model) {
        return model != null && this.isDifferentUid(model.uid) && !TextUtils.isEmpty(model.sid);
    }

    private void notifyListeners(final Action1<ActionHandler> action) {
        // Copies the set under the lock and then calls the handlers outside it. Handlers can
        // therefore call back into the session without the monitor held, and a change to the set
        // cannot disturb the iteration.
        List listenersCopy;
        synchronized (this) {
            listenersCopy = new ArrayList(this.listeners);
        }

        Iterator iterator = listenersCopy.iterator();

        while (iterator.hasNext()) {
            ActionHandler listener = (ActionHandler) iterator.next();
            action.call(listener);
        }

    }

}
