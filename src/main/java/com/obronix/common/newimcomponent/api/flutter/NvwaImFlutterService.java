package com.obronix.common.newimcomponent.api.flutter;

/**
 * The IM service's part for Flutter: content types whose messages Dart reads as plain maps.
 */
public interface NvwaImFlutterService {
    void registerFlutterContentType(int contentType);
}
