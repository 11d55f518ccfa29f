package com.obronix.common.linkmic.core;

/**
 * desc: 中间业务层界面输入形成的action
 */
public interface LinkMicAction {}
