package com.zalbezo.gp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are kept as "yyyy-MM-dd HH:mm" strings, the form of the stored pay lock time.
 */
public class TimeUtil {
    private static final TimeUtil instance = new TimeUtil();

    public static TimeUtil getInstance() {
        return instance;
    }

    private SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
    }

    public String getCurrentTime() {
        return format().format(new Date());
    }

    /**
     * Whole minutes from {@code from} to {@code to}, as a string. A time that cannot be read
     * counts as long ago.
     */
    public String getTimeDifference(String from, String to) {
        try {
            long minutes = (format().parse(to).getTime() - format().parse(from).getTime()) / 60000;
            return String.valueOf(Math.min(minutes, Integer.MAX_VALUE));
        } catch (ParseException e) {
            return String.valueOf(Integer.MAX_VALUE);
        }
    }
}
