package com.obronix.common.user.api;

/**
 * A login flow that holds resources until released.
 */
public abstract class BaseLoginExec {
    public abstract void release();
}
