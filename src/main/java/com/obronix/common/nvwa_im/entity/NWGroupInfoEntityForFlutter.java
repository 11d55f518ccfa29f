package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;

/**
 * The server's answer as the plugin hands it to Dart.
 */
public class NWGroupInfoEntityForFlutter extends NWGroupInfoEntity<Object> {
}
