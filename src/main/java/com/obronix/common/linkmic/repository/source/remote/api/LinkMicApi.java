/*
 * Sends a link-mic request through HttpWorkerWrapper and wraps the response in a NvwaLinkMic. A
 * method value of 1 sends a GET and any other value sends a POST. NvwaLinkMic.parserBody then uses
 * its inherited gson to turn the JSON body into an entity of the Type the caller supplied. Callers
 * read that entity from resultEntity, for example through LinkMicResultTransformer.unwrapResult.
 */
package com.obronix.common.linkmic.repository.source.remote.api;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.RspNvwaDefault;

import java.lang.reflect.Type;

import org.json.JSONObject;

import rx.Observable;

public class LinkMicApi {

    /**
     * The Type must describe T, because it is passed unchecked to the wrapper and gson uses it to
     * build resultEntity. Any method value other than 1, such as 0 or 2, selects POST.
     */
    public <T extends BaseDataEntity> Observable<NvwaLinkMic<T>> sendRequest(NWLinkMicRequest request, Type type, int method) {

        Observable<NvwaLinkMic<T>> rT = null;

        if (method == 1) {
            rT = HttpWorkerWrapper.get(request, new NvwaLinkMic<T>(type), null, (byte) 0);
        } else {
            rT = HttpWorkerWrapper.post(request, new NvwaLinkMic<T>(type), null, (byte) 0);
        }

        return rT;
    }

    public class NvwaLinkMic<E> extends RspNvwaDefault<E> {

        Type type;

        public NvwaLinkMic(Type type) {

            super(null);

            this.type = type;
        }

        @Override
        public boolean parserBody(String jsonRsp, JSONObject jsonBody) {

            boolean isOk = false;

            // When the body has a data key, only that object is parsed, and a data value that is
            // not a JSON object makes parsing fail. Without the key, the whole raw response string
            // is parsed instead.
            if (jsonBody.has("data")) {

                JSONObject data = jsonBody.optJSONObject("data");

                if (data == null) {
                    return false;
                }

                resultEntity = gson.fromJson(data.toString(), type);
            } else {
                resultEntity = gson.fromJson(jsonRsp, type);
            }

            if (resultEntity != null) {
                isOk = true;
            }

            return isOk;
        }
    }

}
