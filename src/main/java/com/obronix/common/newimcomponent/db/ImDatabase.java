/*
 * Room database for the chat store, with one abstract accessor for the ImDao.
 */
package com.obronix.common.newimcomponent.db;

import androidx.room.RoomDatabase;

public abstract class ImDatabase extends RoomDatabase {

    public abstract ImDao getImDao();

}
