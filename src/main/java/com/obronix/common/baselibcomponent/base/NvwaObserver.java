package com.obronix.common.baselibcomponent.base;

/**
 * Base of the result observers that the SDK's callers implement.
 */
public interface NvwaObserver {
}
