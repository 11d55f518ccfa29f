package com.obronix.commom.livesdk_plugin.entity.response;

import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorInviteMessageEntity;

/**
 * An invitation to a seat as Dart receives it.
 */
public class NWReceiveJoinAnchorInviteMessageEntityForFlutter extends NWReceiveJoinAnchorInviteMessageEntity<Object> {
}
