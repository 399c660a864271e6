/*
 * Static date and time helpers: fixed millisecond lengths, formatting of dates and durations, a
 * same-day check, and aligning a time to a given clock time. It also computes the time remaining
 * until a target, and packs a Date into an int count of minutes since a base date for database
 * storage. Calendar work uses the default time zone and locale unless noted.
 */
package kr.pe.syyeop.android.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class SyDateUtil {

    /**
     * Fixed lengths with a 30-day month and a 365-day year; getRemainingTime and
     * getRemainingTimeString divide by them, so their months and years are approximate.
     */
    public final static long ONE_YEAR_MS = 1000L * 60L * 60L * 24L * 365L;
    public final static long ONE_MONTH_MS = 1000L * 60L * 60L * 24L * 30L;
    public final static long ONE_DAY_MS = 1000L * 60L * 60L * 24L;
    public final static long ONE_HOUR_MS = 1000L * 60L * 60L;
    public final static long ONE_MINUTES_MS = 1000L * 60L;

    /**
     * Both dates are built at midnight in the default time zone; DBDI_BASE_TIME holds the same
     * instant as DB_BASE_DATE in milliseconds.
     */
    public static final Date DB_BASE_DATE = new GregorianCalendar(2007, 0, 1).getTime();
    public static final Date DB_MAX_DATE = new GregorianCalendar(2064, 0, 1).getTime();

    public static final SimpleDateFormat DEFAULT_ALL_FORM = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DEFAULT_ALL_FORM2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    private static final long DBDI_BASE_TIME = new GregorianCalendar(2007, 0, 1).getTime().getTime();

    public static String toString(Date date) {
        final SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateForm.format(date);
    }

    public static String toString(long dateLong) {
        return "(long:" + Long.toString(dateLong) + ") " + SyDateUtil.toString(new Date(dateLong));
    }

    /**
     * Splits the absolute value into hours, minutes and seconds and puts the sign back in front.
     * For 3,725,000 ms: 3725 s, second 5, minute 2, hour 1, so text form gives "1h02min" and clock
     * form "1:02:05". -65,000 ms gives "-1min" or "-01:05".
     */
    public static String millisToString(long millis, boolean text) {
        final boolean negative = millis < 0;

        long sec = Math.abs(millis) / 1000;
        final int second = (int) (sec % 60);
        final long min = sec / 60;
        final int minute = (int) (min % 60);
        final long hourLong = min / 60;
        final int hour = (int) hourLong;

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("00");

        String timeStr;
        // Text form keeps only the largest units: seconds drop once minutes are present, and
        // minutes are zero-padded only after hours.
        if (text) {
            if (hourLong > 0)
                timeStr = (negative ? "-" : "") + hour + "h" + df.format(minute) + "min";
            else if (minute > 0)
                timeStr = (negative ? "-" : "") + minute + "min";
            else
                timeStr = (negative ? "-" : "") + second + "s";
        } else {
            if (hourLong > 0)
                timeStr = (negative ? "-" : "") + hour + ":" + df.format(minute) + ":"
                        + df.format(second);
            else
                timeStr = (negative ? "-" : "") + df.format(minute) + ":"
                        + df.format(second);
        }

        return timeStr;
    }

    /**
     * Null gives false; year, month and day are compared in the default time zone.
     */
    public static boolean isToday(Date tDate) {
        boolean result = false;

        if (tDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int nTodayY = cal.get(Calendar.YEAR);
            int nTodayM = cal.get(Calendar.MONTH);
            int nTodayD = cal.get(Calendar.DATE);

            cal.setTime(tDate);
            int nYear = cal.get(Calendar.YEAR);
            int nMonth = cal.get(Calendar.MONTH);
            int nDay = cal.get(Calendar.DATE);

            result = (nTodayY == nYear && nTodayM == nMonth && nTodayD == nDay);
        }

        return result;
    }

    /**
     * The Date carries no zone and the "Z" formatter uses the default zone, so the result is the
     * device's current offset, such as "+0900". The GMT calendar does not change it.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrGmtTimeZone() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = calendar.getTime();
        SimpleDateFormat date = new SimpleDateFormat("Z");

        return date.format(currentLocalTime);
    }

    /**
     * Expects yyyyMMddHHmmss; on a ParseException it logs the stack trace and returns null.
     */
    public static Date toDateFromString(String dateStr) {
        Date ret = null;
        try {
            ret = SyDateUtil.DEFAULT_ALL_FORM2.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Keeps the date of srcMs and replaces the clock time. With srcMs at 15:00 and 09:00:00
     * requested, the result is 09:00 that day, or 09:00 the next day when isFixedDate is false. A
     * result equal to srcMs is not moved.
     */
    public static long correctTime(long srcMs, int hour, int minute, int second, boolean isFixedDate) {
        Calendar srcCal = Calendar.getInstance();
        srcCal.setTimeInMillis(srcMs);

        srcCal.set(Calendar.HOUR_OF_DAY, hour);
        srcCal.set(Calendar.MINUTE, minute);
        srcCal.set(Calendar.SECOND, second);
        srcCal.set(Calendar.MILLISECOND, 0);

        long ret = srcCal.getTimeInMillis();
        if (!isFixedDate && ret < srcMs)
            ret += SyDateUtil.ONE_DAY_MS;
        
        return ret;
    }
    
    /**
     * Counts whole units left until toTime, truncating toward zero, so a past time gives zero or a
     * negative value. Only the six listed Calendar fields are handled (HOUR, not HOUR_OF_DAY);
     * others return 0. With 90 minutes left, MINUTE gives 90 and HOUR gives 1.
     */
    public static long getRemainingTime(long toTime, int calendarType)
    {
        long t = 0;
        
        switch (calendarType)
        {
            case Calendar.SECOND: t = 1000; break;
            case Calendar.MINUTE: t = SyDateUtil.ONE_MINUTES_MS; break;
            case Calendar.HOUR: t = SyDateUtil.ONE_HOUR_MS; break;
            case Calendar.DATE: t = SyDateUtil.ONE_DAY_MS; break;
            case Calendar.MONTH: t = SyDateUtil.ONE_MONTH_MS; break;
            case Calendar.YEAR: t = SyDateUtil.ONE_YEAR_MS; break;
            default: break;
        }
        
        long ret = 0;
        
        if (t != 0)
            ret = (toTime - System.currentTimeMillis()) / t;
        
        return ret;
    }
    
    /**
     * Breaks the remaining time into units from largest to smallest and skips units that come out
     * zero: 90,061,000 ms gives "1day, 1hour, 1minute, 1second". A past time, or less than a
     * second left, gives an empty string.
     */
    public static String getRemainingTimeString(long toTime)
    {
        long[] typeTimes = new long[]{ SyDateUtil.ONE_YEAR_MS,
                                       SyDateUtil.ONE_MONTH_MS,
                                       SyDateUtil.ONE_DAY_MS,
                                       SyDateUtil.ONE_HOUR_MS,
                                       SyDateUtil.ONE_MINUTES_MS,
                                       1000 };
        
        String[] typeStrings = new String[]{"year", "month", "day", "hour", "minute", "second"};
        
        boolean appended = false;
        
        StringBuilder sb = new StringBuilder();
        long diff = (toTime - System.currentTimeMillis());
        for (int i = 0; i < typeTimes.length; i++)
        {
            long currTypeTime = typeTimes[i];
            long currTime = diff / currTypeTime;
            diff %= currTypeTime;
            
            if (currTime > 0)
            {
                if (appended)
                    sb.append(", ");
                
                String currTypeString = typeStrings[i];
                sb.append(currTime).append(currTypeString);
                appended = true;
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Minutes since the base date, truncated: two hours and thirty seconds after the base gives
     * 120, and dates before the base give negative values.
     */
    public static int toDatetimeIntFromDate(Date date) // for db save datetime
    {
        // maximum date: 2064 1 1
        return (int)((date.getTime() - DBDI_BASE_TIME) / (60L * 1000L));
    }
    
    public static Date toDateFromDatetimeInt(int datetimeInt)  // for db save datetime
    {
        // The 60L keeps the product in long before it is added. For dates after the base, a round
        // trip returns the input with its seconds and milliseconds dropped.
        return new Date(DBDI_BASE_TIME + ((datetimeInt) * 60L * 1000L));
    }
}
