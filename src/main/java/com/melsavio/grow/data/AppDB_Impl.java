/*
 * Supplies Room's internals for AppDB: an open helper that creates the habit table and a master
 * table holding the identity hash, an invalidation tracker over habit, table clearing, and a
 * lazily made HabitDao. RoomOpenHelper calls the delegate when the file is created or opened and
 * compares the stored hash with IDENTITY_HASH.
 */
package com.melsavio.grow.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

/**
 * What Room's annotation processor would generate for AppDB (the build runs no processor).
 * Room.databaseBuilder loads it by name: AppDB + "_Impl".
 */
public final class AppDB_Impl extends AppDB {
    /**
     * Written into room_master_table on create and passed to RoomOpenHelper as both the identity
     * and the legacy hash; changing it makes the hash stored in an existing file no longer match.
     */
    private static final String IDENTITY_HASH = "grow-habit-v1";
    /**
     * volatile so that the double-checked lazy setup in getHabitDao publishes a fully built DAO.
     */
    private volatile HabitDao _habitDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        // id is the primary key, so a second row with the same id conflicts;
                        // records is kept as TEXT.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `habit` (`id` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `title` TEXT, `describe` TEXT, `icon` TEXT, `records` TEXT, `period` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // INSERT OR REPLACE on a fixed id keeps a single row holding the hash.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"" + IDENTITY_HASH + "\")");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        // Only the habit table is dropped.
                        _db.execSQL("DROP TABLE IF EXISTS `habit`");
                    }

                    @Override
                    protected void onCreate(SupportSQLiteDatabase _db) {
                        // mCallbacks holds callbacks added on the Room builder; AppDB.get adds
                        // none.
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onCreate(_db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase _db) {
                        // The invalidation tracker is set up here because it needs the open
                        // database.
                        mDatabase = _db;
                        internalInitInvalidationTracker(_db);
                        if (mCallbacks != null) {
                            for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                                mCallbacks.get(_i).onOpen(_db);
                            }
                        }
                    }

                    @Override
                    protected void validateMigration(SupportSQLiteDatabase _db) {
                    }
                }, IDENTITY_HASH, IDENTITY_HASH);
        // Wraps the callback in a helper configuration, using the name and factory that the
        // builder supplied.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only habit is watched for changes.
        return new InvalidationTracker(this, "habit");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, even though AppDB allows main-thread queries
        // elsewhere.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `habit`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; if the DELETE throws,
            // the rows stay.
            super.endTransaction();
        }
    }

    @Override
    public HabitDao getHabitDao() {
        // Once the DAO exists it is returned without locking; the second check under the lock
        // keeps two threads from making two DAOs.
        if (_habitDao != null) {
            return _habitDao;
        }
        synchronized (this) {
            if (_habitDao == null) {
                _habitDao = new HabitDao_Impl(this);
            }
            return _habitDao;
        }
    }
}
