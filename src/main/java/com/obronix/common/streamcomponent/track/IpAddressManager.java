/*
 * Keeps the device address reported by the IP_REFLECT request in a static volatile field shared
 * through the singleton. requestIpAddress skips work once an address is stored or while a request
 * is in flight; it sends a GET on the io scheduler. IpAddressResponseListener passes the reply to
 * setIpAddress, and getIpAddress returns the stored value, which is an empty string until a reply
 * arrives.
 */
package com.obronix.common.streamcomponent.track;

import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.RspNvwaDefault;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.network.api.BaseModel;
import com.obronix.common.network.api.NvwaURLBuilder;

import network.http.request.param.annotation.HttpParamAnnotations;
import rx.schedulers.Schedulers;

public class IpAddressManager {

    /**
     * Starts empty. Once any non-null value is stored, requestIpAddress never asks again.
     */
    private static volatile String ipAddress = "";
    /**
     * Set before the request and cleared when it ends by success or error, so a failed lookup can
     * be retried on the next call.
     */
    private static volatile boolean requesting;
    private static final IpAddressManager INSTANCE = new IpAddressManager();

    private IpAddressManager() {

    }

    public static IpAddressManager getInstance() {
        return INSTANCE;
    }


    /**
     * The URL comes from NvwaURLBuilder under this key; the class has no fields, so it adds no
     * request parameters of its own.
     */
    @HttpParamAnnotations.RequestUrl(builder = NvwaURLBuilder.class, urlKey = "IP_REFLECT")
    private static class GetIpParams extends ParamEntity {
    }

    static class IpAddressRespModel extends BaseModel {
        public String ip;
    }

    /**
     * Asks the backend (IP_REFLECT) for this device's address, unless it is known or already being
     * asked; the reply's "ip" under data is kept.
     */
    public void requestIpAddress() {
        if (!ipAddress.isEmpty() || requesting) {
            return;
        }
        requesting = true;
        RspInkeDefault<IpAddressRespModel> rsp = new RspNvwaDefault<>(IpAddressRespModel.class);
        // The value arrives through the listener, not onNext; the empty error handler keeps
        // failures from reaching RxJava's default error path.
        HttpWorkerWrapper.get(new GetIpParams(), rsp, new IpAddressResponseListener())
                .subscribeOn(Schedulers.io())
                .doOnTerminate(() -> requesting = false)
                .subscribe(ignored -> { }, error -> { });
    }

    /**
     * Package-private for the listener. A null is ignored, so any earlier address stays.
     */
    static void setIpAddress(String ip) {
        if (ip != null) {
            ipAddress = ip;
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

}
