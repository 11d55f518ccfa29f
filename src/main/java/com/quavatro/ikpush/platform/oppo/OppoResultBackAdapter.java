package com.quavatro.ikpush.platform.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * The OPPO SDK's result callback; the loader overrides the register result.
 */
abstract class OppoResultBackAdapter implements ICallBackResultService {
}
