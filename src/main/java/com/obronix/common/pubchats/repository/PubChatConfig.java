/*
 * Process-wide holder of the current InitBuilder, reached through a lazily created singleton;
 * repositories read the builder from it as they are built, and initOptions replaces it.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.pubchats.api.InitBuilder;

public class PubChatConfig extends PubChatRepository {
    private static Singleton<PubChatConfig> instance = new Singleton<PubChatConfig>() {
        @Override
        protected PubChatConfig create() {
            return new PubChatConfig();
        }
    };

    InitBuilder builder = null;

    public PubChatConfig() {
        // A null data source makes the base constructor skip its PubChatConfig.getInstance()
        // lookup, which would otherwise re-enter this singleton while it is still being created.
        super(null, null);
    }

    public static PubChatConfig getInstance() {
        return instance.get();
    }

    /** The builder of the last initOptions; without one, a default builder (no pacing). */
    public InitBuilder getBuilder() {
        if (builder == null) {
            builder = new InitBuilder();
        }
        return builder;
    }

    public InitBuilder createBuilder() {
        // Replaces any earlier builder; repositories built before this call keep the connection
        // interface they already took.
        builder = new InitBuilder();
        return builder;
    }

}
