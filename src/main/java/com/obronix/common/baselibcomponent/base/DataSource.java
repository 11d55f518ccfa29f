package com.obronix.common.baselibcomponent.base;

/**
 * Marks a class that fetches a repository's data (HTTP or long connection).
 */
public interface DataSource {
}
