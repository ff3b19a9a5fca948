package com.brivanix.weather.weatherproject.bean.uitls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /** The time of day, in the phone's time zone, as "HH:mm". */
    public static String getHHmm(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
