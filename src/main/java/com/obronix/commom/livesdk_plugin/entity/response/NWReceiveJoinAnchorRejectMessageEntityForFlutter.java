package com.obronix.commom.livesdk_plugin.entity.response;

import com.google.gson.JsonElement;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorRejectMessageEntity;

/**
 * A refused application as the applicant's Dart side receives it.
 */
public class NWReceiveJoinAnchorRejectMessageEntityForFlutter extends NWReceiveJoinAnchorRejectMessageEntity<Object, JsonElement> {
}
