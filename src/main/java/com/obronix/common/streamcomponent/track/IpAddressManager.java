package com.obronix.common.streamcomponent.track;

import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.obronix.common.network.api.BaseModel;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;

/**
 * This process-wide singleton holds the last known IP address. It starts as an empty string, and
 * the field is volatile, so reads see the latest write from any thread.
 */
public class IpAddressManager {

    private static volatile String ipAddress = "";
    private static final IpAddressManager INSTANCE = new IpAddressManager();

    private IpAddressManager() {

    }

    public static IpAddressManager getInstance() {
        return INSTANCE;
    }


    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IP_REFLECT")
    private static class GetIpParams extends ParamEntity {
    }

    static class IpAddressRespModel extends BaseModel {
        public String ip;
    }

    public String getIpAddress() {
        return ipAddress;
    }

}
