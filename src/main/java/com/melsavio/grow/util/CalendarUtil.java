/*
 * Adds, finds and removes a daily repeating calendar reminder through the CalendarContract
 * provider. insertReminder builds today at 20:00 local time and passes a one-hour span to
 * insertCalendarEvent, which writes the event into the first calendar found by
 * checkCalendarAccount and attaches a 10-minute alert. Only a true result leads to
 * DataUtil.saveReminder. deleteReminder and isReminderExist match events by exact title, first as
 * the title followed by appName and then as the bare title. appName is set once by the static
 * initializer and shared by both lookups, and each cursor is closed in a finally block.
 */
package com.melsavio.grow.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsavio.grow.App;
import com.melsavio.grow.util.permission.PermissionsHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 目标提醒添加日历，设置时间为当天20点，重复间隔为一天，提前10m提醒，提醒方式为通知
 */

public class CalendarUtil {

    /**
     * Holds "-" plus the application label; if the lookup throws it stays empty, and then the
     * suffixed and bare title lookups query the same string.
     */
    private static String appName = "";
    static {
        try {
            PackageManager packageManager = App.getContext().getPackageManager();
            appName = "-" + packageManager.getApplicationLabel(packageManager.getApplicationInfo(App.getContext().getPackageName(), PackageManager.GET_META_DATA));
        }catch (Exception e){

        }
    }


    /**
     * Does nothing, and shows no toast, when WRITE_CALENDAR is missing, because the filter drops a
     * false check before map runs; Observable.just evaluates the check on the calling thread when
     * the chain is built.
     */
    public static void insertReminder(final String title, final int targetId) {
        Observable.just(PermissionsHelper.checkPermission(App.getContext(), Manifest.permission.WRITE_CALENDAR))
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        Calendar c = Calendar.getInstance();
                        // Only hour, minute and second are set, so the start is today at 20:00
                        // even when that moment has passed, and the daily rule repeats it from
                        // there.
                        c.set(Calendar.HOUR_OF_DAY, 20);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);
                        Date date = c.getTime();
                        // The end is passed as start plus 3,600,000 ms, one hour, so
                        // insertCalendarEvent's 30-minute default for a zero end never applies
                        // here.
                        boolean result = insertCalendarEvent(title, title, date.getTime(), date.getTime() + 60 * 60 * 1000);
                        if (result) {
                            DataUtil.saveReminder(targetId);
                        }
                        return result;
                    }
                })
                .compose(RxUtil.<Boolean>schedule())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // False comes from an empty title, no calendar, a failed insert or a
                        // caught exception alike, and each shows the same toast.
                        if (!aBoolean) {
                            Toast.makeText(App.getContext(), "没有日历账户", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    /**
     * Needs READ_CALENDAR to find the events and WRITE_CALENDAR to delete them, and is a silent
     * no-op without either. The delete runs on the io scheduler.
     */
    public static void deleteReminder(final String title) {
        // Both permission checks are evaluated on the calling thread when Observable.just is
        // built, before subscribeOn takes effect.
        Observable.just(PermissionsHelper.checkPermission(App.getContext(), Manifest.permission.READ_CALENDAR)
                && PermissionsHelper.checkPermission(App.getContext(), Manifest.permission.WRITE_CALENDAR))
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        deleteCalendarEvent(title);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * 返回第一个日历账户的id，没有日历账户时返回-1
     */
    @SuppressLint("MissingPermission")
    public static int checkCalendarAccount() {
        Cursor userCursor = null;
        try {
            userCursor = App.getContext().getContentResolver()
                    .query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.CalendarEntity._ID}, null, null, null);
            if (userCursor == null || userCursor.getCount() == 0) {
                return -1;
            } else {
                userCursor.moveToFirst();
                // The id is read from whichever row the provider returns first, since the query
                // passes no selection or sort order.
                return userCursor.getInt(userCursor.getColumnIndex(CalendarContract.CalendarEntity._ID));
            }
        } finally {
            if (userCursor != null) {
                userCursor.close();
            }
        }
    }

    /**
     * 添加日历提醒事项，
     * 默认开始时间为当前时间
     * 默认结束时间为开始时间后30m；
     * 提醒方式方式为通知提示
     *
     * @param title   标题
     * @param content 内容
     * @return 是否提醒事项设置成功
     */
    @SuppressLint("MissingPermission")
    public static boolean insertCalendarEvent(String title, String content, long startTime, long endTime) {

        // insertReminder passes the same title as content, so an empty title fails both checks at
        // once.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return false;
        }
        // The event goes into the first calendar; with none, nothing is added.
        int calId = checkCalendarAccount();
        if (calId < 0) {
            return false;
        }
        boolean addAccountSuccess = false;
        // Zero is a sentinel: start becomes now and, further down, end becomes start plus
        // 1,800,000 ms, thirty minutes.
        if (startTime == 0) {
            Calendar beginCal = Calendar.getInstance();
            startTime = beginCal.getTimeInMillis();
        }

        try {
            if (endTime == 0) {
                //结束时间为开始的30分钟后
                endTime = startTime + 30 * 60 * 1000;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.DTSTART, startTime);//开始时间
            event.put(CalendarContract.Events.DTEND, endTime);//结束时间
            event.put(CalendarContract.Events.TITLE, title);//提醒的标题
            event.put(CalendarContract.Events.DESCRIPTION, content);//提醒的内容
            event.put(CalendarContract.Events.CALENDAR_ID, calId);//插入第一个日历账户的日历里面
            event.put(CalendarContract.Events.RRULE, "FREQ=DAILY;WKST=SU");//按天重复
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());//时区
            Uri newEvent = App.getContext().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            long id = 0;
            if (newEvent != null) {
                id = ContentUris.parseId(newEvent);
            }
            if (id == 0) { //添加日历事件失败，直接返回
                return false;
            }
            //事件提醒的设定
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, id);
            //提前10分钟提醒
            values.put(CalendarContract.Reminders.MINUTES, 10);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri newReminder = App.getContext().getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);

            // If the event row is written but the reminder insert fails, the event stays in the
            // calendar while the method still returns false, so insertReminder saves nothing for
            // it.
            if (newReminder != null) {
                addAccountSuccess = ContentUris.parseId(newReminder) != 0;
            }

        } catch (Exception e) {
            // Any exception is printed and swallowed; the result stays false because the flag is
            // set only by the last step, after the reminder insert.
            e.printStackTrace();
        }

        return addAccountSuccess;
    }

    /**
     * 删除日历上的提醒
     *
     * @param calendarTitle 提醒的标题
     */
    @SuppressLint("MissingPermission")
    public static void deleteCalendarEvent(String calendarTitle) {
        if (TextUtils.isEmpty(calendarTitle)) {
            return;
        }
        Cursor eventCursor = null;
        try {
            eventCursor = App.getContext().getContentResolver()
                    .query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                            CalendarContract.Events.TITLE + "=?", new String[]{calendarTitle + appName}, null);
            // The suffixed title is tried first; the bare title is queried only when it finds
            // nothing, so when both forms exist only the suffixed events are deleted.
            if (eventCursor == null || eventCursor.getCount() == 0) {
                // The first cursor is closed before the variable is reassigned, because the
                // finally block can close only the cursor it last refers to.
                if (eventCursor != null) {
                    eventCursor.close();
                }
                eventCursor = App.getContext().getContentResolver()
                        .query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                                CalendarContract.Events.TITLE + "=?", new String[]{calendarTitle}, null);
                if (eventCursor == null || eventCursor.getCount() == 0) {
                    return;
                }
            }
            eventCursor.moveToFirst();
            // Every matching row is deleted by its id, so duplicate events with the same title are
            // all removed in one call.
            while (!eventCursor.isAfterLast()) {
                int index = eventCursor.getColumnIndex(CalendarContract.Events._ID);
                //取得id
                int id = eventCursor.getInt(index);
                //根据id删除event
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
                int number = App.getContext().getContentResolver().delete(uri, null, null);
                // A result of -1 ends the loop early and leaves later rows in place; any other
                // count moves on to the next row.
                if (number == -1) {
                    break;
                } else {
                    eventCursor.moveToNext();
                }
            }
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

    /**
     * Needs only READ_CALENDAR and returns false without it; true means at least one event matches
     * either title form, without checking its time, rule or reminder.
     */
    @SuppressLint("MissingPermission")
    public static boolean isReminderExist(String title) {
        if (!PermissionsHelper.checkPermission(App.get(), Manifest.permission.READ_CALENDAR)) {
            return false;
        }

        if (TextUtils.isEmpty(title)) {
            return false;
        }
        Cursor eventCursor = null;
        try {
            eventCursor = App.getContext().getContentResolver()
                    .query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                            CalendarContract.Events.TITLE + "=?", new String[]{title + appName}, null);
            if (eventCursor == null || eventCursor.getCount() == 0) {
                if (eventCursor != null) {
                    eventCursor.close();
                }
                eventCursor = App.getContext().getContentResolver()
                        .query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                                CalendarContract.Events.TITLE + "=?", new String[]{title}, null);
                if (eventCursor == null || eventCursor.getCount() == 0) {
                    return false;
                }
            }
            // Reaching here means one of the two queries returned rows; the cursor is still closed
            // by the finally block.
            return true;

        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

}
