/*
 * Returns the engine's hardware name in storable form: a null name becomes an empty string, and
 * each space becomes an underscore.
 */
package com.obronix.common.streamcomponent.stats;

import com.quavatro.meelivevideo.utilities.SDKToolkit;

public class HardwareNameUtil {
    /**
     * 设备名称(中间的空格替换为下划线“_”,当此项为“Samsung SHW-M380K”时,后台保存为“Samsung_SHW-M380K”)
     */
    public static String getHardwareName() {
        String hardwareName = SDKToolkit.getHardwareString();
        if (hardwareName == null) {
            hardwareName = "";
        }
        hardwareName = hardwareName.replaceAll(" ", "_");
        return hardwareName;
    }
}
