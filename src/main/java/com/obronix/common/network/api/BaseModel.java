package com.obronix.common.network.api;

/**
 * Base of the models that replies are parsed into.
 */
public class BaseModel {
}
