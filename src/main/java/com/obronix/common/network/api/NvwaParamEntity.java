package com.obronix.common.network.api;

import com.quavatro.ingkee.network.http.param.ParamEntity;

/**
 * Base of the Nvwa backend's request parameter classes (see HttpWorkerWrapper).
 */
public class NvwaParamEntity extends ParamEntity {
}
