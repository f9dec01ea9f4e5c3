package com.melsavio.grow.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when it does not parse.
     */
    public static long strToDateLong(String strDate) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(strDate).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The device clock agrees with the server's time when both fall on the same calendar day.
     */
    public static boolean isTimeOk(long serverTime) {
        Calendar server = Calendar.getInstance();
        server.setTimeInMillis(serverTime);
        Calendar device = Calendar.getInstance();
        return server.get(Calendar.YEAR) == device.get(Calendar.YEAR)
                && server.get(Calendar.DAY_OF_YEAR) == device.get(Calendar.DAY_OF_YEAR);
    }
}
