package com.obronix.commom.livesdk_plugin.entity.response;

import com.obronix.common.linkmic.entity.anchor.NWReceiveJoinAnchorMessageEntity;

/**
 * An application as the anchor's Dart side receives it.
 */
public class NWReceiveJoinAnchorMessageEntityForFlutter extends NWReceiveJoinAnchorMessageEntity<Object> {
}
