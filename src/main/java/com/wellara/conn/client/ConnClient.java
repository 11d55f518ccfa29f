/*
 * Keeps one long connection per start: a dial task on a single scheduler thread tries the config's
 * addresses in turn, then a per-connection reader thread feeds replies and pushes back while the
 * handshake, login, resubscription, replay of waiting sends and heartbeats run in that order.
 * Requests are matched to replies by a 32-bit sequence number in a shared pending map; a reply, a
 * timeout, a failed write or the connection closing answers each one after removing it. Start and
 * stop bump a generation counter under the object's lock, and every task carries the generation it
 * was made for and quits once it is stale. Each failed dial or closed connection of the current
 * run schedules another dial after a delay that doubles per consecutive failure.
 */
package com.wellara.conn.client;

import android.util.Log;

import com.quavatro.iknetevaluator.NetEvaluator;
import com.wellara.conn.adapter.config.ConnConfigAdapter;
import com.wellara.conn.connection.Connection;
import com.wellara.conn.core.ConnMessage;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.InkeConnException;
import com.wellara.conn.core.address.ConnAddress;
import com.wellara.conn.core.codec.Packet;
import com.wellara.conn.core.codec.PacketDecoder;
import com.wellara.conn.core.codec.PacketParser;
import com.wellara.conn.core.handler.handshake.HandshakeEvent;
import com.wellara.conn.core.handler.heartbeat.HeartbeatEvent;
import com.wellara.conn.core.handler.login.LoginEvent;
import com.wellara.conn.core.msgcenter.MsgDataCenterObserver;
import com.wellara.conn.core.protocol.MsgTypes;
import com.wellara.conn.message.send.SendRequest;
import com.wellara.conn.state.ConnectionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The long-connection client. It dials the server addresses of the connection config, then
 * shakes hands (session id) and logs in (uid, session id, atom parameters); it keeps the
 * connection with heartbeats, reconnects with a growing delay when it breaks, subscribes its
 * topics again after each login, matches each reply to its request by sequence number and hands
 * every push to the push observer. Observers are called on the client's own threads.
 */
public class ConnClient {

    private static final String TAG = "ConnClient";
    /**
     * A request left unanswered this long is removed from pending and its reply gets ERR_TIMEOUT
     * with a TimeoutException.
     */
    static final long REQUEST_TIMEOUT_MS = 10000;
    /**
     * The reconnect delay is this shifted left by the count of consecutive failures: 0, 1 and 2
     * failures give 500, 1000 and 2000 ms.
     */
    private static final long FIRST_RECONNECT_DELAY_MS = 500;
    /**
     * At 6 failures the shift gives 500 << 6 = 32000 ms, so from the sixth consecutive failure on
     * the delay stays at this cap.
     */
    private static final long MAX_RECONNECT_DELAY_MS = 30000;
    /**
     * The limit applies to each address, so a config with three unreachable addresses can hold one
     * dial for up to 15000 ms.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    /**
     * The error is non-null on a failed write, a closed connection or a timeout; otherwise code is
     * the reply packet's response code and body its parsed JSON.
     */
    private interface Reply {
        void onReply(int code, JSONObject body, Throwable error);
    }

    /**
     * Holds the connection a request was written on, so that closed() fails only that connection's
     * requests. The timeout is set before the entry enters pending, so received() and closed()
     * always find it set.
     */
    private static class Pending {
        final Connection connection;
        final Reply reply;
        ScheduledFuture<?> timeout;

        Pending(Connection connection, Reply reply) {
            this.connection = connection;
            this.reply = reply;
        }
    }

    private final List<ConnStateObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Each path that answers a request (reply, timeout, write failure, close) first removes its
     * entry here.
     */
    private final Map<Long, Pending> pending = new ConcurrentHashMap<>();
    /**
     * Sends that found no connection and still had a retry. Login replays them and restart() fails
     * them.
     */
    private final Queue<SendRequest> waiting = new ConcurrentLinkedQueue<>();
    /**
     * Kept across connections: every successful login subscribes each of these again.
     */
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    private final AtomicLong sequence = new AtomicLong();
    /**
     * One daemon thread runs dials, reconnect delays, request timeouts and heartbeats, so none of
     * these run concurrently. Replies are read and their callbacks run on each connection's reader
     * thread instead.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "inke-conn");
        thread.setDaemon(true);
        return thread;
    });

    private volatile long uid;
    private volatile long sessionId;
    /**
     * Its string is parsed as the login's atom JSON. If the provider is null, returns invalid JSON
     * or throws, the atom is {}.
     */
    private volatile Supplier<String> atomProvider;
    /**
     * Supplies the addresses when dialling and the heartbeat interval after login.
     */
    private volatile ConnConfigAdapter configAdapter;
    private volatile MsgDataCenterObserver pushObserver;

    /**
     * Written under the object's lock but read without it, so readers see the latest value without
     * waiting.
     */
    private volatile ConnectionState state = ConnectionState.IDLE;
    private volatile Connection connection;
    private volatile ScheduledFuture<?> heartbeat;
    // Guarded by this: each start or stop makes the tasks of the one before stale.
    private int generation;
    /**
     * Consecutive failed dials and closes since the last successful login. It is reset by login
     * and read by reconnectLater for the delay.
     */
    private int failures;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setAtomProvider(Supplier<String> atomProvider) {
        this.atomProvider = atomProvider;
    }

    public void setConfigAdapter(ConnConfigAdapter configAdapter) {
        this.configAdapter = configAdapter;
    }

    public void setPushObserver(MsgDataCenterObserver pushObserver) {
        this.pushObserver = pushObserver;
    }

    public void registerStateObserver(ConnStateObserver observer) {
        // Null and an observer already registered are ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterStateObserver(ConnStateObserver observer) {
        observers.remove(observer);
    }

    /** Registers the observer in place of an earlier one of the same class (a repeated init). */
    public void replaceStateObserver(ConnStateObserver observer) {
        if (observer != null) {
            // Compares exact classes, so an instance of a subclass is not replaced. The new
            // observer is called last.
            observers.removeIf(earlier -> earlier.getClass() == observer.getClass());
            observers.add(observer);
        }
    }

    /** True while the user is logged in. */
    public boolean isActive() {
        return state.isConnected();
    }

    public ConnectionState getState() {
        return state;
    }

    /** The last connection opened, kept after it closes (then no longer available). */
    public Connection getConnection() {
        return connection;
    }

    /** Connects and logs in as uid; nothing happens when it already runs for that uid. */
    public synchronized void start(long uid) {
        // A call with the same uid while a run is in any state but IDLE or STOPPED is a no-op. A
        // different uid tears down the current run and starts a new one.
        if (this.uid == uid && state != ConnectionState.IDLE && state != ConnectionState.STOPPED) {
            return;
        }
        this.uid = uid;
        // The returned generation is captured by the dial task; tasks of the previous run now fail
        // their generation checks.
        int current = restart();
        state = ConnectionState.CONNECTING;
        // Dialling runs on the scheduler thread, so start returns without waiting for the network.
        executor.execute(() -> connect(current));
    }

    /** Closes the connection and stops reconnecting until the next start. */
    public synchronized void stop() {
        if (state == ConnectionState.IDLE || state == ConnectionState.STOPPED) {
            return;
        }
        // Closing the socket ends the reader, whose closed() sees a stale generation and so
        // schedules no reconnect.
        restart();
        state = ConnectionState.STOPPED;
        each(ConnStateObserver::onShutdown);
    }

    /** Sends a business message; the reply, or why there is none, goes to the request's callback. */
    public void send(SendRequest request) {
        Connection conn = available();
        if (conn == null) {
            retryOrFail(request, SendRequest.ERR_NOT_CONNECTED, new InkeConnException("not connected"));
            return;
        }
        // A transport error may take the request's retry, but a non-zero server code is a refusal
        // that fails it at once.
        request(conn, request.getMsgType(), request.getBody(), (code, body, error) -> {
            if (error != null) {
                retryOrFail(request, code, error);
            } else if (code != 0) {
                request.fail(code, refusal(code, body));
            } else {
                request.succeed(body);
            }
        });
    }

    /** Receives the topic's pushes from now on, on this and every later connection. */
    public void subscribe(String topic) {
        // Added first so later logins resubscribe it. When connected it is also sent now with no
        // reply handler, so a failed subscribe is not reported.
        topics.add(topic);
        Connection conn = available();
        if (conn != null) {
            request(conn, MsgTypes.SUBSCRIBE, json("topic", topic), null);
        }
    }

    public void unsubscribe(String topic) {
        topics.remove(topic);
        Connection conn = available();
        if (conn != null) {
            request(conn, MsgTypes.UNSUBSCRIBE, json("topic", topic), null);
        }
    }

    /** Asks for the topic's recent messages and hands each to the push observer, oldest first. */
    public void syncHistory(String topic) {
        Connection conn = available();
        if (conn == null) {
            Log.w(TAG, "syncHistory " + topic + ": not connected");
            return;
        }
        request(conn, MsgTypes.SYNC_HISTORY, json("topic", topic), (code, body, error) -> {
            // Only a successful reply with a msgs array delivers anything; errors, refusals and
            // timeouts are dropped silently.
            JSONArray messages = error == null && code == 0 ? body.optJSONArray("msgs") : null;
            for (int i = 0; messages != null && i < messages.length(); i++) {
                deliver(messages.optJSONObject(i));
            }
        });
    }

    private Connection available() {
        Connection conn = connection;
        // Null during the handshake and login as well as when disconnected, so sends made then go
        // through retryOrFail.
        return state.isConnected() && conn != null && conn.isAvailable() ? conn : null;
    }

    /**
     * Synchronized so that a task on another thread reads the generation last written under the
     * lock.
     */
    private synchronized boolean isCurrent(int current) {
        return current == generation;
    }

    /** Makes the running tasks stale, closes the connection, fails the waiting sends. */
    private int restart() {
        generation++;
        cancelHeartbeat();
        Connection conn = connection;
        if (conn != null) {
            conn.close();
        }
        SendRequest request;
        // Waiting sends belong to the run being torn down and fail here rather than carrying over
        // to the next start.
        while ((request = waiting.poll()) != null) {
            request.fail(SendRequest.ERR_NOT_CONNECTED, new InkeConnException("connection stopped"));
        }
        // The new generation identifies this run's tasks from here on.
        return generation;
    }

    private void connect(int current) {
        // A dial scheduled before a stop or start quits without telling the observers anything.
        if (!isCurrent(current)) {
            return;
        }
        each(ConnStateObserver::onConnectStart);
        long begin = System.currentTimeMillis();
        Throwable cause = null;
        try {
            if (!NetEvaluator.getInstance().isNetworkAvailable()) {
                throw new InkeConnException.NoNetWorkException();
            }
            // With ConnConfigManager behind the adapter, this can fetch the config over HTTP on
            // first use and block this thread for up to its timeouts.
            List<ConnAddress> addresses = configAdapter == null ? Collections.emptyList() : configAdapter.getAddresses();
            if (addresses.isEmpty()) {
                throw new InkeConnException.InvalidConnAddressException("no server address in the connection config");
            }
            // Addresses are tried in order and the first socket that connects wins; each failure
            // replaces the cause, so observers see the last one.
            for (ConnAddress address : addresses) {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(address.host, address.port), CONNECT_TIMEOUT_MS);
                    opened(current, new Connection(address, socket), begin);
                    return;
                } catch (IOException e) {
                    socket.close();
                    cause = e;
                }
            }
        } catch (Exception e) {
            // Also catches no network, an empty address list and config fetch or parse errors, all
            // of which lead to a reconnect.
            cause = e;
        }
        Throwable failure = cause;
        long cost = System.currentTimeMillis() - begin;
        each(observer -> observer.onConnectFailed(failure, cost));
        // Every failed dial of the current run schedules another, including when there is no
        // network.
        reconnectLater(current);
    }

    private void opened(int current, Connection conn, long begin) {
        long cost = System.currentTimeMillis() - begin;
        synchronized (this) {
            // A stop or start while the socket was connecting: it is closed and reported as
            // canceled instead of successful.
            if (current != generation) {
                conn.close();
                each(observer -> observer.onConnectCanceled(conn.getAddress(), cost));
                return;
            }
            connection = conn;
            state = ConnectionState.HANDSHAKING;
        }
        each(observer -> observer.onConnectSuccess(conn.getAddress(), cost));
        // One reader thread per connection, started before the handshake because the handshake
        // reply can only arrive through it.
        Thread reader = new Thread(() -> read(current, conn), "inke-conn-reader");
        reader.setDaemon(true);
        reader.start();
        each(ConnStateObserver::onChannelActive);
        long sent = System.currentTimeMillis();
        request(conn, MsgTypes.HANDSHAKE, json("session_id", sessionId), (code, body, error) -> {
            Throwable cause = error != null ? error : code != 0 ? refusal(code, body) : null;
            each(observer -> observer.onUserEvent(new HandshakeEvent(cause == null, System.currentTimeMillis() - sent, cause)));
            if (cause == null) {
                login(current, conn);
            } else {
                // Closing makes the reader fail and run closed(), which schedules a reconnect, so
                // a failed handshake is retried with backoff.
                conn.close();
            }
        });
    }

    private void login(int current, Connection conn) {
        JSONObject atom;
        try {
            atom = new JSONObject(atomProvider == null ? "{}" : atomProvider.get());
        } catch (JSONException | RuntimeException e) {
            atom = new JSONObject();
        }
        synchronized (this) {
            // A stop or start during the handshake leaves this connection to be closed by
            // restart(); the login is not sent.
            if (current != generation) {
                return;
            }
            state = ConnectionState.LOGGING_IN;
        }
        long sent = System.currentTimeMillis();
        request(conn, MsgTypes.LOGIN, json("uid", uid, "session_id", sessionId, "atom", atom), (code, body, error) -> {
            Throwable cause = error != null ? error : code != 0 ? refusal(code, body) : null;
            if (cause == null) {
                synchronized (this) {
                    if (current != generation) {
                        return;
                    }
                    conn.setLoggedIn();
                    state = ConnectionState.CONNECTED;
                    // A later break then waits only the first 500 ms again.
                    failures = 0;
                }
                // The resubscriptions are sent with no reply handlers, after the state is
                // CONNECTED and before the waiting sends are replayed.
                for (String topic : topics) {
                    request(conn, MsgTypes.SUBSCRIBE, json("topic", topic), null);
                }
            }
            each(observer -> observer.onUserEvent(new LoginEvent(cause == null, System.currentTimeMillis() - sent, cause)));
            if (cause != null) {
                // The reader's closed() then reconnects with the next, longer delay.
                conn.close();
                return;
            }
            SendRequest request;
            while ((request = waiting.poll()) != null) {
                // send() now finds the connection available and writes each queued request.
                send(request);
            }
            long interval = configAdapter.getHeartbeatInterval();
            // Starts at once and repeats every interval (30000 ms by default). It is stored so
            // restart() and closed() can cancel it.
            heartbeat = executor.scheduleWithFixedDelay(() -> beat(conn, interval), 0, interval, TimeUnit.MILLISECONDS);
        });
    }

    private void beat(Connection conn, long interval) {
        if (conn.isClosed()) {
            return;
        }
        // Three missed intervals without any packet read, e.g. 90000 ms at the default interval.
        // Closing ends the reader and so leads to a reconnect.
        if (System.currentTimeMillis() - conn.getLastReadTime() > 3 * interval) {
            // The server went silent: drop the connection and dial again.
            conn.close();
            return;
        }
        long sent = System.currentTimeMillis();
        // A failed or missing heartbeat reply is not acted on here; only the read-time check above
        // drops the connection.
        request(conn, MsgTypes.HEARTBEAT, new JSONObject(), (code, body, error) -> {
            if (error == null && code == 0) {
                String info = json("rtt", System.currentTimeMillis() - sent, "server", body).toString();
                each(observer -> observer.onUserEvent(new HeartbeatEvent(info)));
            }
        });
    }

    private void read(int current, Connection conn) {
        try {
            while (true) {
                Packet packet = PacketDecoder.decode(conn.input());
                // Updates the last-read time that beat() compares against.
                conn.touch();
                received(packet);
            }
        } catch (PacketDecoder.DecodeException e) {
            // Observers get the decode failure's event and then the exception, and the loop ends,
            // closing the connection.
            each(observer -> observer.onUserEvent(e.event));
            each(observer -> observer.onExceptionCaught(e));
        } catch (IOException e) {
            // A read error after a deliberate close (stop, failed handshake or login, silence) is
            // not reported as an exception.
            if (!conn.isClosed()) {
                each(observer -> observer.onExceptionCaught(e));
            }
        }
        closed(current, conn);
    }

    private void received(Packet packet) {
        JSONObject body;
        try {
            body = PacketParser.parse(packet);
        } catch (JSONException e) {
            each(observer -> observer.onUserEvent(new PacketParser.ParseFailEvent(packet.header, e)));
            return;
        }
        ConnMessage message = new ConnMessage(packet.header, body);
        each(observer -> observer.onChannelRead(message));
        // Pushes go only to the push observer and are never matched against pending requests.
        if (packet.header.cmd.intValue() == MsgTypes.PUSH) {
            deliver(body);
            return;
        }
        // A reply whose request already timed out or failed finds no entry and is dropped.
        Pending request = pending.remove(packet.header.seq.longValue());
        if (request != null) {
            request.timeout.cancel(false);
            if (request.reply != null) {
                request.reply.onReply(packet.header.responseCode.intValue(), body, null);
            }
        }
    }

    private void closed(int current, Connection conn) {
        conn.close();
        // Requests written on a newer connection stay pending.
        for (Iterator<Map.Entry<Long, Pending>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Pending request = it.next().getValue();
            if (request.connection == conn) {
                it.remove();
                request.timeout.cancel(false);
                if (request.reply != null) {
                    request.reply.onReply(SendRequest.ERR_NOT_CONNECTED, null, new InkeConnException("connection closed"));
                }
            }
        }
        each(ConnStateObserver::onChannelInActive);
        synchronized (this) {
            // A stale run was stopped or restarted, so the connection is closed and no reconnect
            // is scheduled.
            if (current != generation) {
                return;
            }
            cancelHeartbeat();
            state = ConnectionState.CONNECTING;
        }
        reconnectLater(current);
    }

    private synchronized void reconnectLater(int current) {
        if (current != generation) {
            return;
        }
        // Shifting by at most 6 keeps the value small, and the cap then applies: 3 failures give
        // 4000 ms, and 7 or more give 30000 ms.
        long delay = Math.min(FIRST_RECONNECT_DELAY_MS << Math.min(failures, 6), MAX_RECONNECT_DELAY_MS);
        failures++;
        executor.schedule(() -> connect(current), delay, TimeUnit.MILLISECONDS);
    }

    private void cancelHeartbeat() {
        ScheduledFuture<?> beating = heartbeat;
        if (beating != null) {
            beating.cancel(false);
        }
    }

    private void request(Connection conn, int cmd, JSONObject body, Reply reply) {
        // The counter is masked to its low 32 bits, so 4294967296 maps back to 0.
        long seq = sequence.incrementAndGet() & 0xffffffffL;
        Pending request = new Pending(conn, reply);
        // Scheduled before the entry is put, so a reply that arrives at once still finds a timeout
        // to cancel.
        request.timeout = executor.schedule(() -> {
            if (pending.remove(seq) != null && reply != null) {
                reply.onReply(SendRequest.ERR_TIMEOUT, null, new TimeoutException("no reply in " + REQUEST_TIMEOUT_MS + " ms"));
            }
        }, REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        pending.put(seq, request);
        try {
            conn.write(new Packet(cmd, seq, body.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            // Answers only if no reply or timeout took the entry first.
            if (pending.remove(seq) != null) {
                request.timeout.cancel(false);
                if (reply != null) {
                    reply.onReply(SendRequest.ERR_NOT_CONNECTED, null, e);
                }
            }
        }
    }

    private void retryOrFail(SendRequest request, int code, Throwable cause) {
        boolean started = state != ConnectionState.IDLE && state != ConnectionState.STOPPED;
        // When the client is idle or stopped, or no retry is left, the request fails now.
        // Otherwise it is resent at once if connected, or queued until the next login.
        if (!started || !request.takeRetry()) {
            request.fail(code, cause);
        } else if (available() != null) {
            send(request);
        } else {
            waiting.add(request);
        }
    }

    private void deliver(JSONObject message) {
        MsgDataCenterObserver observer = pushObserver;
        if (observer != null && message != null) {
            try {
                observer.onNewMsg(message);
            } catch (RuntimeException e) {
                Log.w(TAG, "push observer failed", e);
            }
        }
    }

    /**
     * An exception from one observer is logged and skipped, so the others and the calling client
     * thread go on.
     */
    private void each(Consumer<ConnStateObserver> call) {
        for (ConnStateObserver observer : observers) {
            try {
                call.accept(observer);
            } catch (RuntimeException e) {
                Log.w(TAG, "state observer failed", e);
            }
        }
    }

    private static InkeConnException refusal(int code, JSONObject body) {
        // The message text is taken from the reply body's "msg" field, and is empty when there is
        // no body.
        return new InkeConnException("refused (" + code + "): " + (body == null ? "" : body.optString("msg")));
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Arguments must be pairs with String keys: an odd count or a non-String key
                // throws, and a JSONException is rethrown as an IllegalArgumentException.
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
