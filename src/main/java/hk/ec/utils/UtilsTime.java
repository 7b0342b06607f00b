package hk.ec.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UtilsTime {
    /**
     * Local clock minus server clock, in ms (set from /public/getCurrentTime at start).
     */
    public static long OFFTIME = 0;

    /**
     * The server's current time: the local clock corrected by OFFTIME.
     */
    public static long getSystemTime() {
        return System.currentTimeMillis() - OFFTIME;
    }

    /**
     * Time of a chat message: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this
     * year, "yyyy-MM-dd HH:mm" before that.
     */
    public static String getStringTime(long time) {
        switch (daysAgo(time)) {
            case 0:
                return format("HH:mm", time);
            case 1:
                return "昨天 " + format("HH:mm", time);
            default:
                return format(sameYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", time);
        }
    }

    /**
     * Short time for a list row: "HH:mm" today, "昨天" yesterday, "MM-dd" earlier this year,
     * "yyyy-MM-dd" before that.
     */
    public static String getTStringTime(long time) {
        switch (daysAgo(time)) {
            case 0:
                return format("HH:mm", time);
            case 1:
                return "昨天";
            default:
                return format(sameYear(time) ? "MM-dd" : "yyyy-MM-dd", time);
        }
    }

    /**
     * time is ms as decimal text; any other text is returned as it is.
     */
    public static String getTStringTime(String time) {
        try {
            return getTStringTime(Long.parseLong(time));
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on; 0 gives "00:00".
     */
    public static String getVideoTime(int seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Calendar days between time and now (0 = today); negative for the future.
     */
    private static int daysAgo(long time) {
        // Rounded, as a day with a clock change is 23 or 25 hours long.
        return (int) Math.round((startOfDay(getSystemTime()) - startOfDay(time)) / (24 * 60 * 60 * 1000.0));
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static boolean sameYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getSystemTime());
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == year;
    }
}
