/*
 * Uploads one image file by posting a param object whose only field is the File and decoding the
 * reply into ImageUploadRspEntity. Its URL comes from StreamUrlBuilder rather than the plain
 * NvwaURLBuilder.
 */
package com.obronix.common.newimcomponent.net;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;

import network.http.request.param.annotation.HttpParamAnnotations;

import java.io.File;

import rx.Observable;

public class ImageUploadHelper {

    @HttpParamAnnotations.RequestUrl(builder = StreamUrlBuilder.class, urlKey = "IMAGE_UPLOAD_IM")
    private static class RqParams extends NvwaParamEntity {
        private File file;
    }

    public static Observable<RspNvwaDefault<ImageUploadRspEntity>> uploadImage(File file) {
        RqParams params = new RqParams();
        params.file = file;
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(ImageUploadRspEntity.class), null, (byte) 0);
    }

    public static class StreamUrlBuilder extends NvwaURLBuilder {
        @Override
        public byte getReqType() {
            return 3;
        }
    }
}
