/*
 * Holds the single ConnClient of the process and the builders that configure it. Settings go from
 * a ConnBuilder, or its ConnConfigBuilder subclass (the only one that can set the uid), through
 * init into apply. apply pushes them into the client under the facade's lock. send and the
 * Launcher's getters pass straight through to that client. isInitialized turns true once an init
 * has given a non-null application.
 */
package com.wellara.facade;

import android.app.Application;

import com.wellara.conn.adapter.ConnAdapter;
import com.wellara.conn.adapter.config.ConnConfigAdapter;
import com.wellara.conn.adapter.config.ConnConfigManager;
import com.wellara.conn.adapter.config.ConnConfigProvider;
import com.wellara.conn.client.ConnClient;
import com.wellara.conn.connection.Connection;
import com.wellara.conn.core.ConnStateObserver;
import com.wellara.conn.core.uint.UInt64;
import com.wellara.conn.message.send.SendRequest;
import com.wellara.conn.state.ConnectionState;

import java.util.function.Supplier;

/**
 * The one long connection of the process. A builder's init gives it its settings (both the
 * Flutter plugin and the native service init through here); ConnAdapter starts and uses it.
 */
public class InKeConnFacade {

    private static final InKeConnFacade INSTANCE = new InKeConnFacade();

    private final ConnClient client = new ConnClient();
    private final Launcher launcher = new Launcher();
    private volatile Application application;

    private InKeConnFacade() {
        // Set in the private constructor, so pushed messages are routed to ConnAdapter.dispatch
        // from class load on, before any init.
        client.setPushObserver(ConnAdapter::dispatch);
    }

    public static InKeConnFacade getInstance() {
        return INSTANCE;
    }

    /**
     * Each call gives a fresh builder with nothing set, so nothing from an earlier builder carries
     * over.
     */
    public ConnConfigBuilder Builder() {
        return new ConnConfigBuilder();
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public boolean isInitialized() {
        return application != null;
    }

    /** Drops the fetched connection config; the next dial fetches it again. */
    public void cleanCache() {
        ConnConfigManager.getInstance().clearCache();
    }

    public void send(SendRequest request) {
        client.send(request);
    }

    private synchronized void apply(ConnBuilder builder) {
        // A null uid, session id or atom provider leaves the client's current value as it is.
        if (builder.uid != null) {
            client.setUid(builder.uid.longValue());
        }
        if (builder.sessionId != null) {
            client.setSessionId(builder.sessionId.longValue());
        }
        if (builder.atomProvider != null) {
            client.setAtomProvider(builder.atomProvider);
        }
        // Unlike the fields above, the adapter is always replaced; when none is given, a new
        // default ConnConfigAdapter is used.
        client.setConfigAdapter(builder.configAdapter != null ? builder.configAdapter : new ConnConfigAdapter());
        // Both observers are passed even when null, the tracker first and then the state observer.
        client.replaceStateObserver(builder.tracker);
        client.replaceStateObserver(builder.stateObserver);
        // Set last, so isInitialized turns true only after the client has been configured.
        application = builder.application;
    }

    /** What runs the connection: the client, its current connection and its state. */
    public class Launcher {
        public ConnClient getClient() {
            return client;
        }

        public Connection getConnection() {
            return client.getConnection();
        }

        public ConnectionState getConnectionState() {
            return client.getState();
        }
    }

    /** The connection's settings; init applies them. */
    public static class ConnBuilder {
        /**
         * Fields left null make apply keep the client's current uid, session id and atom provider.
         */
        UInt64 uid;
        UInt64 sessionId;
        Supplier<String> atomProvider;
        ConnConfigAdapter configAdapter;
        ConnStateObserver tracker;
        ConnStateObserver stateObserver;
        Application application;

        public ConnBuilder setSessionId(UInt64 sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /** Gives the atom parameters (JSON text) sent with each login. */
        public ConnBuilder setAtomProvider(Supplier<String> atomProvider) {
            this.atomProvider = atomProvider;
            return this;
        }

        public ConnBuilder setConfigAdapter(ConnConfigAdapter configAdapter) {
            this.configAdapter = configAdapter;
            return this;
        }

        public ConnBuilder setTracker(ConnStateObserver tracker) {
            this.tracker = tracker;
            return this;
        }

        /** Replaces the state observer of an earlier init of the same class. */
        public ConnBuilder setStateObserver(ConnStateObserver stateObserver) {
            this.stateObserver = stateObserver;
            return this;
        }

        public ConnBuilder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public void init(Application application) {
            // The argument overrides any application given earlier by setApplication.
            this.application = application;
            // Always applies to the single facade, whichever builder instance calls it.
            INSTANCE.apply(this);
        }
    }

    public static class ConnConfigBuilder extends ConnBuilder {
        public ConnConfigBuilder setUid(UInt64 uid) {
            this.uid = uid;
            return this;
        }

        public ConnConfigBuilder setConfigProvider(ConnConfigProvider configProvider) {
            // The provider is stored as the config adapter, so apply uses it instead of the
            // default one.
            setConfigAdapter(configProvider);
            return this;
        }
    }
}
