package com.obronix.common.streamcomponent.track;

import com.quavatro.ingkee.network.http.ResponseListener;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

/**
 * Receives the IP_REFLECT response wrapped in the default response type.
 */
class IpAddressResponseListener implements ResponseListener<RspInkeDefault<IpAddressManager.IpAddressRespModel>> {
}
