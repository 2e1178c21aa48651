package com.obvanix.sdk.third.push.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PushHelper {

    /**
     * Local date "yyyy-MM-dd" at hour:min as epoch milliseconds, e.g. ("2030-01-02", "9", "5") is
     * 2030-01-02 09:05 in the device's time zone. 0 when any part can't be read.
     */
    public static Long StringTimeToLocalTime(String date, String hour, String min) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            format.setLenient(false);
            return format.parse(date.trim() + " " + hour.trim() + ":" + min.trim()).getTime();
        } catch (Exception e) {
            PushLog.e("StringTimeToLocalTime can't read date[" + date + "] hour[" + hour + "] min[" + min + "]");
            return 0L;
        }
    }
}
