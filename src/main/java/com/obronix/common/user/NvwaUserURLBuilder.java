/*
 * Extends NvwaURLBuilder by putting the sid from AtomManager's atom model into its atom parameter
 * map at construction, so each builder carries the sid current when it was made.
 */
package com.obronix.common.user;

import com.obronix.common.network.api.NvwaURLBuilder;

import java.util.Map;

public class NvwaUserURLBuilder extends NvwaURLBuilder {
  public NvwaUserURLBuilder() {
    super();
    Map<String, String> map = getAtomParamsMap();
    map.put("sid", com.quavatro.ingkee.atom.AtomManager.getInstance().getAtomModel().getSid());
    setAtomParamsMap(map);
  }
}
