/*
 * Shared constructor logic for pub chat repositories. It fetches the current InitBuilder and
 * registers the data source's type when the builder's interface is a DelayedMessageHandler, which
 * drops messages of unregistered types. It then sets the data source's connection interface.
 */
package com.obronix.common.pubchats.repository;

import com.obronix.common.newconnection.api.AbstractConnRepository;
import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;
import com.obronix.common.pubchats.api.InitBuilder;
import com.obronix.common.pubchats.service.DelayedMessageHandler;

public abstract class PubChatRepository<T> extends AbstractConnRepository<T> {
    /**
     * Stays null when the data source is null, as it is for PubChatConfig.
     */
    private InitBuilder initBuilder = null;

    public PubChatRepository( ConnectionDataSource connectionDataSource, Class<T> fileSnapEntityClass) {
        this( connectionDataSource, fileSnapEntityClass,false);
    }

    public PubChatRepository( ConnectionDataSource connectionDataSource, Class<T> fileSnapEntityClass,boolean needSpeed) {
        super(fileSnapEntityClass);
        if (null != connectionDataSource) {
            // The builder of initOptions, or a default one when initOptions has not run.
            initBuilder = PubChatConfig.getInstance().getBuilder();
            // True gives the type its own ChatSpeedManager; false routes it through the shared
            // PubChatSpeedManager. For example, a WelcomeDataSource built with needSpeed true is
            // paced on its own, while a GiftRepository source shares the queue.
            if(needSpeed){
                if(initBuilder.connectionInterface instanceof  DelayedMessageHandler) {
                    ((DelayedMessageHandler) initBuilder.connectionInterface).registerDelayedType(connectionDataSource.getType());
                }
            }else {
                if(initBuilder.connectionInterface instanceof  DelayedMessageHandler) {
                    ((DelayedMessageHandler) initBuilder.connectionInterface).registerType(connectionDataSource.getType());
                }
            }
            // Runs whatever the interface type is, so an interface that is not a
            // DelayedMessageHandler is still attached, just without any type registration.
            connectionDataSource.setConnectionInterface(initBuilder.getConnectionInterface());
        }
    }

}
