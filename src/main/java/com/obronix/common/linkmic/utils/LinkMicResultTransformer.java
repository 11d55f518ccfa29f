/*
 * Provides an RxJava map function that unwraps a NvwaLinkMic response into its parsed entity. An
 * unsuccessful response becomes a LinkMicRuntimeException carrying the error code and message.
 */
package com.obronix.common.linkmic.utils;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.linkmic.repository.source.remote.api.LinkMicApi;

import rx.functions.Func1;

public final class LinkMicResultTransformer {

    /**解析服务端返回的外层包装**/
    public static <T extends BaseDataEntity> Func1<LinkMicApi.NvwaLinkMic<T>, T> unwrapResult() {

        Func1<LinkMicApi.NvwaLinkMic<T>, T> pUnwrapResult = new Func1<LinkMicApi.NvwaLinkMic<T>, T>() {
            @Override
            public T call(LinkMicApi.NvwaLinkMic<T> nvwaLinkMic) {
                // Throwing inside the Func1 makes RxJava deliver the exception to the subscriber's
                // onError, so callers see a failed request as a stream error rather than a null
                // result.
                if (!nvwaLinkMic.isSuccess()) {
                    IKLog.i("LinkMicManager", "-------------------Result-------------------" + "\n" + "网络请求异常"
                            + " code = " + nvwaLinkMic.getErrorCode()
                            + " msg =" + nvwaLinkMic.errorMessage, new Object[0]);
                    throw new LinkMicRuntimeException(new NvwaError(nvwaLinkMic.getErrorCode(), nvwaLinkMic.errorMessage));
                }
                return (T) nvwaLinkMic.getResultEntity();
            }
        };

        return pUnwrapResult;
    }

}
