package com.obronix.commom.livesdk_plugin.entity.response;

import com.obronix.common.linkmic.entity.NWReceiveAudienceAgreeMessageEntity;

/**
 * An accepted invitation as the anchor's Dart side receives it.
 */
public class NWReceiveAudienceAgreeMessageEntityForFlutter extends NWReceiveAudienceAgreeMessageEntity<Object> {
}
