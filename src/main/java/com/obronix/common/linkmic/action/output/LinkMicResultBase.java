/*
 * Defines the result objects that link-mic processors emit back to the pipeline, as base result
 * classes with concrete subclasses nested inside them. Most are plain public-field holders filled
 * in by the processor that creates them. The error results turn a failure into an NvwaError, and
 * TypedRequestResult offers a chained setter for its target class. Callers tell outcomes apart by
 * the runtime class of the emitted result.
 */
package com.obronix.common.linkmic.action.output;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.linkmic.core.LinkMicResult;
import com.obronix.common.linkmic.store.state.model.LinkMicStreamModel;
import com.obronix.common.linkmic.utils.LinkMicRuntimeException;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * desc: 中间业务层 结果entity
 */
public abstract class LinkMicResultBase implements LinkMicResult {

    public static class QueryResult extends LinkMicResultBase {

        // implements QueryResult
        public static class QueryDataResult extends QueryResult {

            public boolean enabled;
            /**
             * Built from the request's view groups, with one model per key under the same Integer
             * key.
             */
            public Map<Integer, LinkMicStreamModel> streamModels;
            public StreamInfosEntity streamInfo;
            /**
             * Keyed by each stream info's slotId. It stays null when the request had no stream
             * infos, so readers must check for null.
             */
            public HashMap<Integer, StreamInfosEntity> streamInfos;
            public LinkMicPushStreamListener listener;
        }
    }

    public static class StopResult extends LinkMicResultBase {

        // implements StopResult
        public static class StopSuccessResult extends StopResult { }
    }

    public static class TypedResult extends LinkMicResultBase {

        // implements TypedResult
        public static class TypedSuccessResult extends TypedResult {
            public Class targetClass;

            public TypedSuccessResult(Class targetClass) {
                this.targetClass = targetClass;
            }
        }

        public static class TypedErrorResult extends TypedResult {
            public NvwaError error;
            public Class targetClass;

            /**
             * A LinkMicRuntimeException passes its own NvwaError through unchanged. Any other
             * throwable is wrapped in a new NvwaError with code -1000001 and the throwable's
             * message. The error is logged at info level before the constructor returns, so every
             * instance writes one log line.
             */
            public TypedErrorResult(Throwable throwable, Class targetClass) {
                if (throwable instanceof LinkMicRuntimeException) {
                    LinkMicRuntimeException exception = (LinkMicRuntimeException) throwable;
                    this.error = exception.nvwaError;
                } else {
                    this.error = new NvwaError(-1000001, throwable.getMessage());
                }
                this.targetClass = targetClass;
                IKLog.i("LinkMicManager", "-------------------Result-------------------\n网络请求失败 code = " + error.errorCode +"\n message = " + error.errorMessage);
            }
        }

        // implements TypedResult
        public static class TypedRequestResult extends TypedResult {

            public BaseDataEntity data;
            public Class targetClass;
            public HashMap<Integer, StreamInfosEntity> streamInfoMap;

            /**
             * Returns the same instance, so the setter can be chained while the result is being
             * built.
             */
            public TypedRequestResult setTargetClass(Class targetClass) {
                this.targetClass = targetClass;
                return this;
            }
        }
    }

    public static class PushStreamResult extends LinkMicResultBase {

        // implements PushStreamResult
        public static class PushStreamErrorResult extends PushStreamResult {
            public NvwaError error;
            public Class targetClass;

            /**
             * Stores the given error as is; unlike TypedErrorResult, it converts nothing and logs
             * nothing.
             */
            public PushStreamErrorResult(NvwaError error, Class targetClass) {
                this.error = error;
                this.targetClass = targetClass;
            }
        }

        // implements PushStreamResult
        public static class PushStreamDataResult extends PushStreamResult {

            public BaseDataEntity data;
            public Type responseType;
            public Class targetClass;
            public HashMap<Integer, StreamInfosEntity> streamInfoMap;
            public String message;
        }
    }

    public static class ConnectResult extends LinkMicResultBase {

        // implements ConnectResult
        public static class ConnectSuccessResult extends ConnectResult { }
    }

    public static class NoDataResult extends LinkMicResultBase {

        // implements NoDataResult
        public static class NoDataResultExt extends NoDataResult { }
    }
}
