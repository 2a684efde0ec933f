/*
 * Static helpers that turn times into text. They cover relative descriptions against the current
 * clock, coarse elapsed-time strings, fixed-pattern dates, ISO-style timestamps and UTC offset
 * labels, plus a daytime check. Both relative describers use formatElapsedTime and append
 * Android's relative span text. Each formatter is built fresh on every call.
 */
package com.mimefen.smartdevices.utils;

import android.text.format.DateUtils;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    private static String TAG = "MCCDateTime";

    /**
     * Returns "now" when the input is under a minute away in either direction, including exactly
     * now. Otherwise, for example, an input 90 minutes back gives "since 1 hr, " followed by
     * Android's relative span text.
     */
    public static String describeRelativeTime(Date input) {
        Calendar today = Calendar.getInstance();
        Date baseDate = today.getTime();

        String prefix = "next ";
        if(input.before(baseDate)) {
            prefix = "since ";
            if(baseDate.getTime() - input.getTime() < 60 * 1000) {
                return "now";
            }
        } else {
            if(input.getTime() - baseDate.getTime() < 60 * 1000) {
                return "now";
            }
        }

        String interval = DateTimeUtils.formatElapsedTime(baseDate.getTime(), input.getTime());
        String result = prefix + interval;
        result += ", " + DateUtils.getRelativeTimeSpanString(App.getContext(), input.getTime(), false);

        return result;
    }

    public static String describeRelativeTimeWithSuffix(Date input) {
        Calendar today = Calendar.getInstance();
        Date baseDate = today.getTime();

        String suffix = " from now";
        String interval = DateTimeUtils.formatElapsedTime(baseDate.getTime(), input.getTime());
        String result = interval;
        if(input.before(baseDate)) {
            suffix = " ago";
            if(baseDate.getTime() - input.getTime() < 60 * 1000) {
                return "now";
            }
        } else {
            if(input.getTime() - baseDate.getTime() < 60 * 1000) {
                return "now";
            }
        }

        // Example: a date 3 days ahead gives "3 days from now, " followed by the span text.
        result += suffix + ", ";

        result += DateUtils.getRelativeTimeSpanString(App.getContext(), input.getTime(), false);

        return result;
    }

    public static String formatElapsedTime(long larger, long smaller) {
        long temp;
        // The XOR swap puts the later time first, so the order of the arguments does not matter.
        if(larger < smaller) {
            larger ^= smaller;
            smaller ^= larger;
            larger ^= smaller;
        }

        String result;
        long elapsed = larger - smaller;
        // Thresholds are strict and division truncates: exactly 24 hours gives "24 hrs", exactly
        // one hour gives "60 mins", 90 minutes gives "1 hr", and under a minute gives "0 min"
        // because only counts above 1 take the plural.
        if(elapsed > 24 * 3600L * 1000L){
            temp = elapsed / (24L * 3600L * 1000L);
            result = temp + " day";
            if(temp > 1)
                result += "s";
        } else if(elapsed > 3600 * 1000L) {
            temp = elapsed / (3600L * 1000L);
            result = temp + " hr";
            if(temp > 1)
                result += "s";
        } else {
            temp = elapsed / (60 * 1000L);
            result = temp + " min";
            if(temp > 1)
                result += "s";
        }

        return result;
    }

    public static String formatDateTime(long timeInMillis) {
        // The pattern is a string resource with seconds appended, and the output is in
        // Asia/Kolkata time with English names, whatever the device zone.
        DateFormat dateFormat = new SimpleDateFormat(App.getContext().getString(R.string.MyCogCon_DATETIME_FORMATT) + ":ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return dateFormat.format(timeInMillis);
    }

    public static String formatDateTimeDayFirst(long timeInMillis) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return dateFormat.format(timeInMillis);
    }

    public static Date toDate(long timestamp) {
        return new Date(timestamp);
    }

    public static long currentTimeMillis() {
        return (new Date()).getTime();
    }

    public static long logAndGetUnixSeconds() {
        // The logged and returned seconds come from two separate clock reads, so they can differ
        // by one across a second boundary.
        AppLogger.getInstance(App.getContext()).logError(TAG, "Time in sec: " + (new Date().getTime())/1000);
        return (new Date()).getTime()/1000;
    }

    public static boolean isDaytime(String timeZoneString){
        String timezone;

        if(timeZoneString == null)
            timezone = defaultTimeZoneId();
        else
            timezone = timeZoneString.isEmpty() ? defaultTimeZoneId() : timeZoneString;

        TimeZone tz = TimeZone.getTimeZone(timezone);
        Calendar calender = Calendar.getInstance(tz);
        int hour = calender.get(Calendar.HOUR_OF_DAY);

        AppLogger.getInstance(App.getContext()).logTagged("CCDateTime", "Hour:"+hour);
        // True only for hours 7 through 17, so 6:59 and 18:00 both give false; an unrecognized
        // zone ID makes getTimeZone fall back to GMT.
        return hour > 6 && hour <18;
    }

    public static String defaultTimeZoneId(){
        return TimeZone.getDefault().getID();
    }

    public static String utcIsoTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(new Date());
    }

    public static String isoTimestampNow() {
        // No zone is set here, so the fields are in the device's default zone while the trailing Z
        // is a literal character.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date date = new Date();
        date.setTime(currentTimeMillis());

        return sdf.format(date);
    }

    public static String formatUtcOffset(long offset){
        long t = Math.abs(offset);
        // The offset is in milliseconds and 600_00 is 60,000, so minutes come out whole. For
        // example, 19,800,000 gives "+05:30", -3,600,000 gives "-01:00" and 0 gives "+00:00";
        // leftover seconds are dropped.
        long hr = t/3600_000;
        long mi = ((t- hr*3600_000)/600_00);

        String offsetStr = hr < 10 ? "0"+hr+":" : hr+":";
        offsetStr = offset < 0 ? "-"+offsetStr : "+"+offsetStr;
        offsetStr = mi < 10 ? offsetStr+"0"+mi : offsetStr+mi;

        return offsetStr;
    }

}
