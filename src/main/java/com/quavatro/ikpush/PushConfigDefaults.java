/*
 * Builds the default set of push platform loaders, one new instance per supported channel.
 */
package com.quavatro.ikpush;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.platform.huawei.HuaWeiPushLoader;
import com.quavatro.ikpush.platform.inke.InKePushLoader;
import com.quavatro.ikpush.platform.jpush.JPushLoader;
import com.quavatro.ikpush.platform.mi.MiPushLoader;
import com.quavatro.ikpush.platform.oppo.OppoPushLoader;
import com.quavatro.ikpush.platform.vivo.VIVOPushLoader;

import java.util.Arrays;
import java.util.List;

/** PushConfig 默认配置 */
public final class PushConfigDefaults {

  /**
   * Returns a fixed-size list of six freshly created loaders in a fixed order, so adding to or
   * removing from it throws; each call builds new instances.
   */
  public static List<PushLoader> createPushLoaders(PushFacade.PushConfig config) {
    return Arrays.asList(new PushLoader[]{
        new HuaWeiPushLoader(),
        new JPushLoader(),
        new MiPushLoader(),
        new OppoPushLoader(),
        new VIVOPushLoader(),
        new InKePushLoader()
    });
  }
}
