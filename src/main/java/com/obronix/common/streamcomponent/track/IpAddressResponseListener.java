package com.obronix.common.streamcomponent.track;

import com.quavatro.ingkee.network.http.ResponseListener;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

/**
 * Receives the IP_REFLECT response wrapped in the default response type and keeps its address.
 */
class IpAddressResponseListener implements ResponseListener<RspInkeDefault<IpAddressManager.IpAddressRespModel>> {

    @Override
    public void onSuccess(RspInkeDefault<IpAddressManager.IpAddressRespModel> response) {
        if (response.getResultEntity() != null) {
            IpAddressManager.setIpAddress(response.getResultEntity().ip);
        }
    }
}
