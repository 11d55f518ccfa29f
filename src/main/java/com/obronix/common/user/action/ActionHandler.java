/*
 * Declares four lifecycle calls, all void and taking no arguments.
 */
package com.obronix.common.user.action;

public interface ActionHandler {
    void start();
    void stop();
    void refresh();
    void release();
}
