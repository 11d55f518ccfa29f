/*
 * Fetches the NvwaImService that NewImComponent registers with CoreFramework before the app is
 * created.
 */
package com.obronix.common.newimcomponent;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.newimcomponent.api.NvwaImService;

/**
 * IM 业务实现工厂
 */
public class ImServiceLocator {

    public static NvwaImService getService() {
        return CoreFramework.getInstance().getService(NvwaImService.class);
    }
}
