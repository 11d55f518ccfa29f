package com.obronix.commom.livesdk_plugin.entity.response;

import com.google.gson.JsonElement;
import com.obronix.common.linkmic.entity.NWAgreeInviteJoinAnchorEntity;

/**
 * The accepted invitation as Dart receives it.
 */
public class NWAgreeInviteJoinAnchorEntityForFlutter extends NWAgreeInviteJoinAnchorEntity<Object, JsonElement> {
}
