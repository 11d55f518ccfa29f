package com.obronix.common.linkmic.core;

/**
 * desc: 中间业务层获取数据
 */
public interface LinkMicResult { }
