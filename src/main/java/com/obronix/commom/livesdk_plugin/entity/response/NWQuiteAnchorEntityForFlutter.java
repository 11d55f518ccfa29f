package com.obronix.commom.livesdk_plugin.entity.response;

import com.obronix.common.linkmic.entity.anchor.NWQuitJoinAnchorEntity;

/**
 * The seat left as Dart receives it.
 */
public class NWQuiteAnchorEntityForFlutter extends NWQuitJoinAnchorEntity<Object> {
}
