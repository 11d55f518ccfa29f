/*
 * Turns connection lifecycle callbacks into flat string-keyed maps and pushes them to Flutter
 * through InkeConnectionPlugin's static status sink. Every map carries "event" and "desc". Most
 * also carry "host" and "port", which come from the callback argument or from the facade's current
 * connection. Each map is built on the calling thread and then posted to the main looper, since
 * Flutter event sinks are used on the platform thread. The sink is checked before posting and
 * again inside the runnable, because the stream can be cancelled in between. Exceptions passed to
 * onExceptionCaught are only stored, and are reported as the cause when the channel later goes
 * inactive.
 */
package com.wellara.inke_connection;

import android.os.Handler;
import android.os.Looper;

import com.wellara.conn.connection.Connection;
import com.wellara.conn.core.ConnMessage;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.codec.PacketParser;
import com.wellara.conn.core.handler.heartbeat.HeartbeatEvent;
import com.wellara.conn.core.uint.UInt16;
import com.wellara.facade.InKeConnFacade;

import java.util.HashMap;
import java.util.Optional;

public class ConnectionEventListener implements ConnStateObserver {

    /**
     * Volatile, so a write on one thread is visible to a read on another. It is never reset, so a
     * later break-down report can carry an older exception. It is null until the first exception,
     * which is reported as "unknown".
     */
    private volatile Throwable lastException;
    /**
     * Bound to the main looper. Every sink delivery in this class goes through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the "cause" text. For example, an IOException with message "reset" becomes
     * "java.io.IOException-reset", a throwable with no message ends in "-null", and null becomes
     * "unknown".
     */
    private String describeThrowable(Throwable t) {
        return t == null ? "unknown" : t.getClass().getName() + "-" + t.getMessage();
    }

    @Override
    public void onConnectStart() {
        //连接开始
        ConnStateObserver.super.onConnectStart();
    }

    /**
     * Host and port come from the callback's address. Port and cost are sent as strings, so 443
     * arrives as "443".
     */
    @Override
    public void onConnectSuccess(final ConnAddress connAddress, long cost) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("event", "connect success");
        map.put("desc", "");
        map.put("host", connAddress.host);
        map.put("port", String.valueOf(connAddress.port));
        map.put("cost", String.valueOf(cost));

        if (InkeConnectionPlugin.statusSink != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (InkeConnectionPlugin.statusSink != null) {
                        InkeConnectionPlugin.statusSink.success(map);
                    }
                }
            });
        }

    }

    @Override
    public void onConnectFailed(Throwable throwable, long cost) {
        // Invalid-address and no-network failures return early, so Flutter hears only other
        // connect failures.
        if (throwable instanceof InkeConnException.InvalidConnAddressException) {
            return;
        }
        if (throwable instanceof InkeConnException.NoNetWorkException) {
            return;
        }

        final HashMap<String, Object> map = new HashMap<>();
        map.put("event", "connect failed");
        map.put("desc", "");
        // No address is passed with a failure, so host and port are left empty.
        map.put("host", "");
        map.put("port", "");
        map.put("cost", String.valueOf(cost));
        map.put("cause", describeThrowable(throwable));

        if (InkeConnectionPlugin.statusSink != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (InkeConnectionPlugin.statusSink != null) {
                        InkeConnectionPlugin.statusSink.success(map);
                    }
                }
            });
        }
    }

    @Override
    public void onConnectCanceled(final ConnAddress connAddress, long cost) {
        //连接取消
        ConnStateObserver.super.onConnectCanceled(connAddress, cost);
    }


    /**
     * 连接已断开
     */
    @Override
    public void onChannelInActive() {
        // No address comes with this callback, so it is taken from the facade. With no connection,
        // host is "" and port is "0".
        final ConnAddress connAddress = getServerAddress();

        final HashMap<String, Object> map = new HashMap<>();
        map.put("event", "connect break down");
        map.put("desc", "已经连接成功后，期间断开");
        map.put("host", connAddress.host);
        map.put("port", String.valueOf(connAddress.port));
        // Reports the exception recorded earlier by onExceptionCaught, or "unknown" if there was
        // none.
        map.put("cause", describeThrowable(lastException));

        if (InkeConnectionPlugin.statusSink != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (InkeConnectionPlugin.statusSink != null) {
                        InkeConnectionPlugin.statusSink.success(map);
                    }
                }
            });
        }
    }

    @Override
    public void onShutdown() {
        //连接关闭
        ConnStateObserver.super.onShutdown();
    }

    @Override
    public void onChannelActive() {
        //连接已激活
        ConnStateObserver.super.onChannelActive();
    }

    @Override
    public void onChannelRead(ConnMessage message) {
        //收到新的消息
        ConnStateObserver.super.onChannelRead(message);
    }


    @Override
    public void onExceptionCaught(Throwable throwable) {
        //记录连接异常，断开时上报
        lastException = throwable;
    }

    @Override
    public void onUserEvent(Object event) {
        // Dispatches on the event's runtime type. An event of any other type produces no report.
        if (event instanceof com.wellara.conn.core.handler.handshake.HandshakeEvent) {
            final ConnAddress connAddress = getServerAddress();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("event", "handshake");
            map.put("desc", "");
            com.wellara.conn.core.handler.handshake.HandshakeEvent e = (com.wellara.conn.core.handler.handshake.HandshakeEvent) event;

            // "success" keeps its original type, while "cost" is turned into a string.
            map.put("success", e.success);
            map.put("host", connAddress.host);
            map.put("port", String.valueOf(connAddress.port));
            map.put("cost", String.valueOf(e.cost));
            map.put("cause", describeThrowable(e.cause));

            if (InkeConnectionPlugin.statusSink != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InkeConnectionPlugin.statusSink != null) {
                            InkeConnectionPlugin.statusSink.success(map);
                        }
                    }
                });
            }
        } else if (event instanceof com.wellara.conn.core.handler.login.LoginEvent) {
            final ConnAddress connAddress = getServerAddress();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("event", "login");
            map.put("desc", "");
            com.wellara.conn.core.handler.login.LoginEvent e = (com.wellara.conn.core.handler.login.LoginEvent) event;
            map.put("success", e.success);
            map.put("host", connAddress.host);
            map.put("port", String.valueOf(connAddress.port));
            map.put("cost", String.valueOf(e.cost));
            map.put("cause", describeThrowable(e.cause));

            if (InkeConnectionPlugin.statusSink != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InkeConnectionPlugin.statusSink != null) {
                            InkeConnectionPlugin.statusSink.success(map);
                        }
                    }
                });
            }

        } else if (event instanceof com.wellara.conn.core.codec.PacketDecoder.ParseFailEvent) {
            // The header fields are sent as ints, unlike "port" and "cost", which are strings. A
            // header cmd of 0x10 therefore arrives as 16.
            com.wellara.conn.core.codec.PacketDecoder.ParseFailEvent e = (com.wellara.conn.core.codec.PacketDecoder.ParseFailEvent) event;
            final ConnAddress connAddress = getServerAddress();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("event", "parse packet fail");
            map.put("desc", "");
            map.put("host", connAddress.host);
            map.put("port", String.valueOf(connAddress.port));
            map.put("cmd", e.header.cmd.intValue());
            map.put("seq", e.header.seq.intValue());
            map.put("version", e.header.version.intValue());
            map.put("responseCode", e.header.responseCode.intValue());
            map.put("bodyLength", e.header.bodyLength.intValue());
            map.put("cause", describeThrowable(e.cause));

            if (InkeConnectionPlugin.statusSink != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InkeConnectionPlugin.statusSink != null) {
                            InkeConnectionPlugin.statusSink.success(map);
                        }
                    }
                });
            }

        } else if (event instanceof PacketParser.ParseFailEvent) {
            // A parse failure from PacketParser is reported with the same event name and keys as
            // the decoder's failure. The receiver gets one kind of report for both.
            PacketParser.ParseFailEvent e = (PacketParser.ParseFailEvent) event;
            final ConnAddress connAddress = getServerAddress();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("event", "parse packet fail");
            map.put("desc", "");
            map.put("host", connAddress.host);
            map.put("port", String.valueOf(connAddress.port));
            map.put("cmd", e.header.cmd.intValue());
            map.put("seq", e.header.seq.intValue());
            map.put("version", e.header.version.intValue());
            map.put("responseCode", e.header.responseCode.intValue());
            map.put("bodyLength", e.header.bodyLength.intValue());
            map.put("cause", describeThrowable(e.cause));

            if (InkeConnectionPlugin.statusSink != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InkeConnectionPlugin.statusSink != null) {
                            InkeConnectionPlugin.statusSink.success(map);
                        }
                    }
                });
            }
        } else if (event instanceof HeartbeatEvent) {
            final ConnAddress connAddress = getServerAddress();
            final HashMap<String, Object> map = new HashMap<>();
            map.put("event", "heartbeat");
            map.put("desc", "");
            map.put("", ((HeartbeatEvent) event).info);
            map.put("host", connAddress.host);
            map.put("port", String.valueOf(connAddress.port));

            if (InkeConnectionPlugin.statusSink != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (InkeConnectionPlugin.statusSink != null) {
                            InkeConnectionPlugin.statusSink.success(map);
                        }
                    }
                });
            }
        }
    }

    private String formatUInt16(UInt16 value) {
        return "" + Integer.toHexString(value.intValue());
    }

    // Address of the current connection, or an empty one when there is none
    private static ConnAddress getServerAddress() {
        // If the connection exists but getAddress returns null, Optional.map is empty and the
        // fallback address is used as well.
        Connection lastGoodConn = InKeConnFacade.getInstance().getLauncher().getConnection();
        return Optional.ofNullable(lastGoodConn)
                .map(Connection::getAddress)
                .orElseGet(() -> new ConnAddress("", 0));
    }
}
