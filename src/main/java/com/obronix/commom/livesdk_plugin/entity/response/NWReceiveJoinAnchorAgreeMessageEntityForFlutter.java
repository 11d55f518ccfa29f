package com.obronix.commom.livesdk_plugin.entity.response;

import com.google.gson.JsonElement;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorAgreeMessageEntity;

/**
 * An allowed application as the applicant's Dart side receives it.
 */
public class NWReceiveJoinAnchorAgreeMessageEntityForFlutter extends NWReceiveJoinAnchorAgreeMessageEntity<Object, JsonElement> {
}
