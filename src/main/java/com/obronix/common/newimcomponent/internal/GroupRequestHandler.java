/*
 * Runs group chat requests (create, join, quit, kick out, dismiss, member list) through
 * GroupChatNetHelper and turns each response into either onSuccess or onFailed on the caller's
 * listener. Every method builds the same RxJava pipeline. It first moves to the Android main
 * thread, then a filter reports a failed or empty response through onFailed and drops it. The
 * remaining result entity goes to onSuccess, and an error on the stream becomes onFailed with code
 * -1000. Only createGroup changes its input, adding the current user to the member list before
 * sending, and isFailure is the one shared check.
 */
package com.obronix.common.newimcomponent.internal;

import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.NvwaImSdk;
import com.obronix.common.newimcomponent.net.GroupChatNetHelper;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Stateless; each listener is captured only by the anonymous callbacks of its own request, and
 * every callback checks for a null listener, so passing null simply discards the result.
 */
public class GroupRequestHandler {

    /**
     * The raw parameter type lets every method share this check whatever its T is.
     */
    private boolean isFailure(RspNvwaDefault rnd) {
        // A response fails if the server flag is false, or if the flag is true but the entity is
        // null; for example, isSuccess true with no entity fails here.
        return rnd.isSuccess == false || rnd.getResultEntity() == null;
    }

    public <T extends NWGroupInfoEntity> void createGroup(NWCreateGroupRequest nwCreateGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        // 创建者自己也加入成员列表
        List<Long> memberIds = nwCreateGroupRequest.memberIds;
        // The id added is the SDK's current user id at the time of the call.
        long uid = NvwaImSdk.getInstance().getUserId();
        // contains boxes uid to a Long and compares by value, so if the creator's id, say 1001, is
        // already listed, nothing is appended and no duplicate member is sent.
        if (!memberIds.contains(uid)) {
            // Appends in place, so memberIds must be non-null and modifiable, and the caller's
            // request object still holds the added id after this call.
            memberIds.add(uid);
        }
        // observeOn comes before the filter and both subscribe actions, so all of them, and thus
        // every listener callback, run on the Android main thread.
        GroupChatNetHelper.createGroup(nwCreateGroupRequest, clazz)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rnd) {
                        // 请求失败或结果为空时回调失败，并不再继续分发
                        if (isFailure(rnd)) {
                            if (commonListener != null) {
                                // The response's error code is passed in both failure cases; only
                                // the message differs, "数据异常" when isSuccess is true but the
                                // entity is missing, otherwise the server's message.
                                commonListener.onFailed(rnd.getErrorCode(), rnd.isSuccess ? "数据异常" : rnd.getErrorMessage());
                            }
                            // Returning false stops this response before the success action, so
                            // onFailed and onSuccess are never both called for one response.
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rspCreateGroupEntityRspNvwaDefault) {
                        if (commonListener != null) {
                            // Reached only after the filter passed, so the entity handed over here
                            // is never null.
                            commonListener.onSuccess(rspCreateGroupEntityRspNvwaDefault.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (commonListener != null) {
                            // -1000 is a fixed code for any error the observable signals, kept
                            // apart from server error codes; the message is null when the
                            // throwable carries none.
                            commonListener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same pipeline as createGroup, but the request is sent without any change.
     */
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest nwJoinGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        GroupChatNetHelper.joinGroup(nwJoinGroupRequest, clazz)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rnd) {
                        if (isFailure(rnd)) {
                            if (commonListener != null) {
                                // Same failure rule as createGroup: a missing entity with
                                // isSuccess true yields "数据异常", and a false flag yields the
                                // server's message.
                                commonListener.onFailed(rnd.getErrorCode(), rnd.isSuccess ? "数据异常" : rnd.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rspCreateGroupEntityRspNvwaDefault) {
                        if (commonListener != null) {
                            // The filter guarantees a non-null entity, which the listener receives
                            // as type T.
                            commonListener.onSuccess(rspCreateGroupEntityRspNvwaDefault.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (commonListener != null) {
                            // Any error on the stream, including one thrown inside the filter
                            // under RxJava 1, ends here with code -1000.
                            commonListener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same pipeline as joinGroup, applied to the quit request.
     */
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest nwQuitGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        GroupChatNetHelper.quitGroup(nwQuitGroupRequest, clazz)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rnd) {
                        if (isFailure(rnd)) {
                            if (commonListener != null) {
                                // Rejected responses end here and never reach the success action
                                // below.
                                commonListener.onFailed(rnd.getErrorCode(), rnd.isSuccess ? "数据异常" : rnd.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rspQuitGroupEntityRspNvwaDefault) {
                        if (commonListener != null) {
                            commonListener.onSuccess(rspQuitGroupEntityRspNvwaDefault.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (commonListener != null) {
                            // Stream errors surface with the fixed code -1000 rather than a server
                            // code.
                            commonListener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same pipeline, but the network call is GroupChatNetHelper.kickOutGroupMember, whose name
     * differs from this method's.
     */
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest nwKickoutGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        GroupChatNetHelper.kickOutGroupMember(nwKickoutGroupRequest, clazz)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rnd) {
                        if (isFailure(rnd)) {
                            if (commonListener != null) {
                                // The error code is taken from the response even when only the
                                // entity was missing.
                                commonListener.onFailed(rnd.getErrorCode(), rnd.isSuccess ? "数据异常" : rnd.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rspKickoutGroupEntityRspNvwaDefault) {
                        if (commonListener != null) {
                            commonListener.onSuccess(rspKickoutGroupEntityRspNvwaDefault.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (commonListener != null) {
                            // Stream errors surface with the fixed code -1000 and the throwable's
                            // message.
                            commonListener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Same pipeline as the other group operations, applied to the dismiss request.
     */
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest nwDismissGroupRequest, Class<T> clazz, CommonListener<T> commonListener) {
        GroupChatNetHelper.dismissGroup(nwDismissGroupRequest, clazz)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rnd) {
                        if (isFailure(rnd)) {
                            if (commonListener != null) {
                                // A false flag reports the server's message; a true flag with no
                                // entity reports "数据异常".
                                commonListener.onFailed(rnd.getErrorCode(), rnd.isSuccess ? "数据异常" : rnd.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rspDismissGroupEntityRspNvwaDefault) {
                        if (commonListener != null) {
                            commonListener.onSuccess(rspDismissGroupEntityRspNvwaDefault.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (commonListener != null) {
                            // Stream errors surface with the fixed code -1000.
                            commonListener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }


    /**
     * The response entity has two wildcard type parameters, but the pipeline treats it like every
     * other result type.
     */
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest getGroupMemberListRequest,
                                                                                Class<T> clazz,
                                                                                CommonListener<T> commonListener) {
        GroupChatNetHelper.getGroupMembers(getGroupMemberListRequest, clazz)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<RspNvwaDefault<T>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<T> rnd) {
                        if (isFailure(rnd)) {
                            if (commonListener != null) {
                                // Failed or empty member-list responses are reported here and
                                // dropped by the filter.
                                commonListener.onFailed(rnd.getErrorCode(), rnd.isSuccess ? "数据异常" : rnd.getErrorMessage());
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rspGroupMemberListEntityRspNvwaDefault) {
                        if (commonListener != null) {
                            // The member list entity is passed on as is, non-null because of the
                            // filter.
                            commonListener.onSuccess(rspGroupMemberListEntityRspNvwaDefault.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (commonListener != null) {
                            // Stream errors surface with the fixed code -1000, as in every method
                            // of this class.
                            commonListener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

}
