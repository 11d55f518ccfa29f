package com.wellara.conn.core;

import com.wellara.conn.core.address.ConnAddress;

/**
 * The connection's life, as the client reports it (on its own threads): connect start, success
 * or failure, channel active, each frame read, the user events (handshake, login, heartbeat,
 * parse failures), exceptions, channel inactive, and shutdown after stop. Every method has a
 * default that does nothing; a frame is reported as a ConnMessage, which reaches the ChannelMessage
 * overload unless that one is overridden.
 */
public interface ConnStateObserver {

    default void onConnectStart() {
    }

    default void onConnectSuccess(ConnAddress address, long cost) {
    }

    default void onConnectFailed(Throwable cause, long cost) {
    }

    default void onConnectCanceled(ConnAddress address, long cost) {
    }

    default void onChannelActive() {
    }

    default void onChannelInActive() {
    }

    default void onChannelRead(ConnMessage message) {
        onChannelRead((ChannelMessage) message);
    }

    default void onChannelRead(ChannelMessage message) {
    }

    default void onExceptionCaught(Throwable cause) {
    }

    default void onShutdown() {
    }

    default void onUserEvent(Object event) {
    }
}
