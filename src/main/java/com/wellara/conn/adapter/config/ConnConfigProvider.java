package com.wellara.conn.adapter.config;

/** The config source under the name the native service's builder takes. */
public class ConnConfigProvider extends ConnConfigAdapter {
}
