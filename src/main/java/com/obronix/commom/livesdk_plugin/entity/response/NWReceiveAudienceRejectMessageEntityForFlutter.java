package com.obronix.commom.livesdk_plugin.entity.response;

import com.obronix.common.linkmic.entity.NWReceiveAudienceRejectMessageEntity;

/**
 * A refused invitation as the anchor's Dart side receives it.
 */
public class NWReceiveAudienceRejectMessageEntityForFlutter extends NWReceiveAudienceRejectMessageEntity<Object> {
}
