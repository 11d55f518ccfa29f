/*
 * Implements the live-stream HTTP calls. Each method fills a parameter object whose RequestUrl
 * annotation names NvwaURLBuilder and an endpoint key. It sends that object through
 * HttpWorkerWrapper with an RspNvwaDefault built for the expected entity class, and maps the raw
 * response into an NvwaHttpResponse. The class has no instance fields, so the data sources can
 * create a fresh one per call. Callers build StartLiveReqParam and PrepareReqParam; the private
 * parameter classes are filled here from method arguments.
 */
package com.obronix.common.livesdkcomponent.live;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.livesdkcomponent.entity.NewPushUrlEntity;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;
import com.obronix.common.livesdkcomponent.entity.RoomStreamsInfoEntity;
import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaExtraParamEntity;
import com.obronix.common.network.api.NvwaHttpResponse;
import com.obronix.common.network.api.NvwaParamEntity;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;

import network.http.request.param.annotation.HttpParamAnnotations;

import rx.Observable;

public class StreamLiveDefaultNetworkImpl implements StreamLiveNetworkInterface {

    @Override
    public Observable<NvwaHttpResponse<StartLiveResultEntity>> startLive(StartLiveReqParam liveParam) {
        // startLive, prepare and getRoomStreamInfo use the form with a trailing (byte) 0, while
        // closeLive and the two push-address calls use the three-argument post.
        return HttpWorkerWrapper.post(liveParam, new RspNvwaDefault(StartLiveResultEntity.class), null, (byte) 0)
                .map(resp -> new NvwaHttpResponse<>(resp));
    }

    @Override
    public Observable<NvwaHttpResponse<PrepareLiveEntity>> prepare(PrepareReqParam prepareReqParam) {
        return HttpWorkerWrapper.post(prepareReqParam, new RspNvwaDefault(PrepareLiveEntity.class), null, (byte) 0)
                .map(resp -> new NvwaHttpResponse<>(resp));
    }

    @Override
    public <T extends BaseDataEntity> Observable<NvwaHttpResponse<T>> closeLive(String live_id, long uid, Class<T> cls) {
        // StopLiveReqParam is a non-static inner class, so it can only be created inside an
        // instance of this class.
        StopLiveReqParam params = new StopLiveReqParam();
        params.live_id = live_id;
        params.uid = uid;
        // Unlike the other calls, the parser is typed by the caller's class, so the caller chooses
        // which BaseDataEntity subtype the stop reply is read as.
        return HttpWorkerWrapper.post(params, new RspNvwaDefault<>(cls), null).map(resp -> new NvwaHttpResponse<>(resp));
    }

    @Override
    public Observable<NvwaHttpResponse<BaseDataEntity>> reportSwitchPushUrlSuccess(String live_id, String publish_addr, String addr_key) {
        ReportSwitchPushUrlSuccessParam reportSwitchPushUrlSuccessParam = new ReportSwitchPushUrlSuccessParam();
        reportSwitchPushUrlSuccessParam.live_id = live_id;
        reportSwitchPushUrlSuccessParam.publish_addr = publish_addr;
        reportSwitchPushUrlSuccessParam.addr_key = addr_key;
        return HttpWorkerWrapper.post(reportSwitchPushUrlSuccessParam, new RspNvwaDefault(BaseDataEntity.class), null)
                .map(resp -> new NvwaHttpResponse<>(resp));
    }

    @Override
    public Observable<NvwaHttpResponse<NewPushUrlEntity>> getNewPushUrl(String live_id) {
        NewPushUrlParams newPushUrlParams = new NewPushUrlParams();
        newPushUrlParams.live_id = live_id;
        return HttpWorkerWrapper.post(newPushUrlParams, new RspNvwaDefault(NewPushUrlEntity.class), null)
                .map(resp -> new NvwaHttpResponse<>(resp));
    }

    @Override
    public Observable<NvwaHttpResponse<RoomStreamsInfoEntity>> getRoomStreamInfo(String live_id) {
        RoomStreamInfoParams roomParams = new RoomStreamInfoParams();
        roomParams.live_id = live_id;
        // This is the only call sent with GET rather than POST.
        return HttpWorkerWrapper.get(roomParams, new RspNvwaDefault(RoomStreamsInfoEntity.class), null, (byte) 0)
                .map(resp -> new NvwaHttpResponse<>(resp));
    }

    /**
     * In the start-live body, annotated fields are sent under their SerializedName keys. The
     * transient video_path and hlPath are skipped by Gson serialization, so they stay local.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LIVE_START_V2")
    public static class StartLiveReqParam<T> extends NvwaExtraParamEntity<T> {
        @SerializedName("live_id")
        public String live_id;
        @SerializedName("live_type")
        public String live_type;
        @SerializedName("title")
        public String title;
        @SerializedName("pub_stat")
        public int pub_stat;
        @SerializedName("landscape")
        public int landscape;
        @SerializedName("cover")
        public String cover;
        @SerializedName("creator_id")
        public long creator_id;
        @SerializedName("longitude")
        public String longitude;
        @SerializedName("latitude")
        public String latitude;

        /**
         * The constructor does not set uid; StartLiveRepository overwrites it from
         * LiveCommonStorage before sending.
         */
        @SerializedName("uid")
        public long uid;

        @SerializedName("slot_num")
        public int slot_num;

        @SerializedName("location")
        public String location;

        public transient String video_path;
        public transient String hlPath;

        /**
         * Only these five fields are set here; title, cover, location, coordinates and slot_num
         * stay null or zero unless assigned afterwards.
         */
        public StartLiveReqParam(String live_id, String live_type, int pub_stat, int landscape, long creator_id) {
            this.live_id = live_id;
            this.live_type = live_type;
            this.pub_stat = pub_stat;
            this.landscape = landscape;
            this.creator_id = creator_id;
        }
    }

    /**
     * Built by the caller with live type, share address prefix and creator id; it carries no live
     * id, because the prepare reply is what supplies one.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LIVE_PREPARE_V2")
    public static class PrepareReqParam<T> extends NvwaExtraParamEntity<T> {
        public String live_type;
        public String share_addr_pre;
        public long creator_id;

        public PrepareReqParam(String live_type, String share_addr_pre, long creator_id) {
            this.live_type = live_type;
            this.share_addr_pre = share_addr_pre;
            this.creator_id = creator_id;
        }
    }

    /**
     * These private parameter classes have package-private fields and are filled only by this
     * class's methods; their RequestUrl key selects the endpoint.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LIVE_STOP_V2")
    private class StopLiveReqParam extends NvwaParamEntity {
        String live_id;
        long uid;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LOGIC_PUBLISH_ADDR_REPORT")
    private class ReportSwitchPushUrlSuccessParam extends NvwaParamEntity {
        String live_id;
        String publish_addr;
        String addr_key;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LOGIC_PUBLISH_ADDR_GET")
    private class NewPushUrlParams extends NvwaParamEntity {
        String live_id;
    }

    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "MEDIA_LIVE_INFO_GET")
    private class RoomStreamInfoParams extends NvwaParamEntity {
        String live_id;
    }
}
