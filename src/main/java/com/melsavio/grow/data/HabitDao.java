/*
 * Declares the Room queries and writes for the habit table. Most reads filter by targetId, but
 * deleteAll and updateTargetId touch every row. Inserts replace a conflicting row instead of
 * failing. The two getTargetAllData variants query the rows with positive id and then the rows
 * with negative id, so rows with id 0 are never returned by either.
 */
package com.melsavio.grow.data;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.melsavio.grow.data.bean.HabitRecordBean;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface HabitDao {
    @Query("SELECT * FROM habit where targetId=:targetId order by startTime asc")
    List<HabitRecordBean> getHabits(int targetId);

    @Query("SELECT * FROM habit where targetId =:targetId AND id=:habitId")
    HabitRecordBean getHabitById(int targetId, int habitId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(HabitRecordBean... records);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<HabitRecordBean> list);

    @Delete
    int delete(HabitRecordBean... records);

    @Delete
    int deleteList(List<HabitRecordBean> list);

    @Query("delete  from habit")
    int deleteAll();

    /**
     * Has no WHERE clause, so every habit row is moved to this targetId, whatever target it had
     * before.
     */
    @Query("update habit set targetId =:targetId ")
    void updateTargetId(int targetId);

    /**
     * Returns a Flowable that emits again whenever the habit table changes.
     */
    @Query("SELECT * FROM habit where targetId=:targetId AND id>0 UNION ALL SELECT * FROM habit where targetId=:targetId AND id<0")
    Flowable<List<HabitRecordBean>> getTargetAllData(int targetId);

    @Query("SELECT * FROM (SELECT * FROM habit where targetId=:targetId AND id>0 order by startTime asc)a  UNION ALL SELECT * FROM (" +
            " SELECT * FROM habit where targetId=:targetId AND id<0 order by startTime asc)b")
    Single<List<HabitRecordBean>> getTargetAllDataSingle(int targetId);
}
