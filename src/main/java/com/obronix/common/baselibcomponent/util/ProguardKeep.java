package com.obronix.common.baselibcomponent.util;

/**
 * Marks classes whose fields are read by name (JSON entities), so a shrinker must keep them.
 */
public interface ProguardKeep {
}
