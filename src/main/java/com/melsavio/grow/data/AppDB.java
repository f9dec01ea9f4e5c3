/*
 * Keeps one Room database, "grow.db" with the habit table, for the current application object, and
 * forwards habit inserts to its DAO.
 */
package com.melsavio.grow.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.melsavio.grow.data.bean.HabitRecordBean;
import com.melsavio.grow.util.Utils;

import java.util.List;

/**
 * The app's one database. Callers use it on the main thread.
 */
@Database(entities = {HabitRecordBean.class}, version = 1, exportSchema = false)
public abstract class AppDB extends RoomDatabase {
    private static AppDB sInstance;
    private static Context sContext;

    public abstract HabitDao getHabitDao();

    /**
     * One database for the running application.
     */
    public static synchronized AppDB get() {
        // A new instance is built when none exists or when Utils.getApp returns a different object
        // from the one used last; the old database is closed first.
        if (sInstance == null || sContext != Utils.getApp()) {
            if (sInstance != null) {
                sInstance.close();
            }
            sContext = Utils.getApp();
            // allowMainThreadQueries lets Room run these queries on the calling thread, including
            // the main one.
            sInstance = Room.databaseBuilder(Utils.getApp(), AppDB.class, "grow.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return sInstance;
    }

    public void insert(HabitRecordBean... records) {
        getHabitDao().insert(records);
    }

    public void insertList(List<HabitRecordBean> list) {
        getHabitDao().insertList(list);
    }
}
