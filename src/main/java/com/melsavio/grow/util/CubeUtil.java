/*
 * Sizes the habit grid from the screen width and summarizes record sequences in which the value 1
 * marks a counted day. getItem is the base cell size that every other geometry method derives
 * from, and the counting helpers feed getTargetContinuous, which returns one of the three status
 * fields.
 */
package com.melsavio.grow.util;

import android.graphics.Point;

import com.melsavio.grow.data.bean.HabitRecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CubeUtil {

    /**
     * Used only as the row count in getTotalHeight; the 21 and 20 thresholds in
     * getTargetContinuous are literals and do not follow this field.
     */
    public static int itemSize = 21;
    public static int check_intercept = -1;
    public static int check_ing = 0;
    public static int check_success = 1;

    /**
     * Width is 0.85 of UIUtil.width() split into ten, truncated; height is a third by integer
     * division. For a 1080 width: 91.8 becomes 91, y is 30, getOffset is 15, and getTotalHeight is
     * 45 × 21 = 945.
     */
    public static Point getItem() {
        Point point = new Point();
        point.x = (int) getItemWidtF();
        point.y = point.x / 3;
        return point;
    }

    public static int getOffset() {
        return getItem().y / 2;
    }

    public static int getTotalHeight() {
        return (getItem().y + getOffset()) * itemSize;
    }

    public static int getRecordHeight(long startTime) {
        return (getItem().y + getOffset()) * (HabitRecordBean.getTodayIndex(startTime) + 1);
    }

    private static float getItemWidtF() {
        return UIUtil.width() * 0.85f / 10;
    }

    public static Point getImage() {
        Point point = new Point();
        // Both sides come from the unrounded item height over 0.42; with y 30, height is 71 and
        // width 71.43 × 2.36 = 168.
        point.y = (int) (getItem().y / 0.42f);
        point.x = (int) ((getItem().y / 0.42f) * 2.36f);
        return point;
    }


    /**
     * Longest run of consecutive 1s; any other value ends a run, and the final max covers a run at
     * the end. [1,1,0,1,1,1] gives 3; an empty array gives 0.
     */
    public static int getMaxCount(int[] array){
        int count = 0;
        int maxCount = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == 1) {
                count += 1;
            } else {
                maxCount = Math.max(count,maxCount);
                count = 0;
            }
        }
        return Math.max(count,maxCount);
    }

    public static int getMaxCount(List<Integer> data){
        int maxCount = 0;
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == 1) {
                count += 1;
            } else {
                maxCount = Math.max(count,maxCount);
                count = 0;
            }
        }
        maxCount = Math.max(count,maxCount);
        return maxCount;
    }


    public static String getDays(int[] arr) {
        int daysNum = 0;
        for (int i = 0; i < arr.length; i++) {
            if(arr[i] == 1){
                daysNum += 1;
            }
        }
        return daysNum == 0 ? "" :String.valueOf(daysNum);

    }

    public static int getDaysVal(int[] arr) {
        int daysNum = 0;
        for (int i = 0; i < arr.length; i++) {
            if(arr[i] == 1){
                daysNum += 1;
            }
        }
        return daysNum ;

    }

    public static int getDaysAll(List<HabitRecordBean> data){
        int all = 0;
        for (HabitRecordBean itemData : data) {
            all += getDaysVal(itemData.records);
        }
        return all;
    }

    public static int getDays(List<Integer> data) {
        int daysNum = 0;
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i) == 1){
                daysNum += 1;
            }
        }
        return daysNum ;

    }
    public static int getDaysStep(List<Float> data) {
        int daysNum = 0;
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i) > 0){
                daysNum += 1;
            }
        }
        return daysNum ;

    }

    /**
     * Adds one when the last entry is not 1, e.g. [1,0,0] gives 1 + 1 = 2; an empty list throws,
     * since index size-1 is -1.
     */
    public static int getDaysFix(List<Integer> data) {
        int daysNum = getDays(data);
        if(data.get(data.size()-1) != 1){
            daysNum += 1;
        }
        return daysNum ;

    }

    /**
     * From index 21 on, success needs exactly 21 entries equal to 1, otherwise the run is
     * intercepted. Before that, any non-1 entry before the last intercepts; success needs index 20
     * with the last entry 1; otherwise it is still in progress.
     */
    public static int getTargetContinuous(List<Integer> data, int todayIndex) {
        int targetContinuous = check_ing;
        if(todayIndex >= 21){
            targetContinuous = check_intercept;
            int days = getDays(data);
            if(days == 21){
                targetContinuous = check_success;
            }
        }else{
            int today_records = data.get(data.size()-1);
            boolean isIntercept = isIntercept(data);
            if(isIntercept){
                targetContinuous = check_intercept;
            }else{
                if(todayIndex == 20 && today_records == 1){
                    targetContinuous = check_success;
                }
            }
        }
        return targetContinuous;
    }

    /**
     * Skips the last entry, so an unmarked today does not by itself count as a break.
     */
    private static boolean isIntercept(List<Integer> data){
        boolean state = false;
        for (int i = 0; i < data.size()-1; i++) {
            if(data.get(i) != 1){
                state = true;
                break;
            }
        }
        return state;
    }

    /**
     * Stores the decremented counter before returning it, so the default -1 makes the first id -2
     * and later ids keep falling; synchronized keeps two callers of this method from getting the
     * same value.
     */
    public static synchronized int creatCustomId(){
        int customId = SPUtils.getInstance().getInt("customId",-1);
        customId -= 1;
        SPUtils.getInstance().put("customId",customId);
        return customId;
    }

    public static synchronized int getOffsetDay(long aLong){
        // Whole 24-hour periods elapsed on the local clock, truncated toward zero, so a
        // daylight-saving change in between takes no hour off. 86400000 is milliseconds per day.
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        return (int) ((now + zone.getOffset(now) - aLong - zone.getOffset(aLong)) / 86400000L);
    }

    public static String getMonthDay(){
        SimpleDateFormat dateformat = new SimpleDateFormat("MMdd");
        return dateformat.format(System.currentTimeMillis());
    }

    //yyyy-MM-dd  时间格式
    public static String getYearMonthDay(){
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        return dateformat.format(System.currentTimeMillis());
    }

    /**
     * 计算两个日期之间相差的天数
     *
     * @param smdate
     *            较小的时间
     * @param bdate
     *            较大的时间
     * @return 相差天数，解析失败时为0
     */
    public static int getBetweenDays(String smdate, String bdate)  {
        int betweenDays = 0;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
            // Read as UTC days, so a daylight-saving change in between takes no hour off.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date small = sdf.parse(smdate);
            Date big = sdf.parse(bdate);
            // Divides by 86,400,000 ms; a later smdate gives a negative count, and an unparsable
            // string leaves 0, the same as equal dates.
            betweenDays = (int)((big.getTime() - small.getTime())/(1000*60*60*24));
        }catch (Exception e){
            e.printStackTrace();
        }
        return betweenDays;
    }

}
