/*
 * Checks the three DateTimeUtils formatters against fixed millisecond inputs: a timestamp shown in
 * Asia/Kolkata time, the span between two instants, and a UTC offset.
 */
package com.mimefen.smartdevices.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    @Test
    public void formatDateTimeUsesTheAppPatternInIndianTime() {
        // 2020-01-01 00:00:00 UTC is 05:30 in Asia/Kolkata.
        assertEquals("2020-01-01 05:30:00", DateTimeUtils.formatDateTime(1577836800000L));
    }

    @Test
    public void elapsedTimeIgnoresArgumentOrderAndPluralises() {
        // Extra milliseconds are dropped, and 30000 ms gives 0 min, so minutes are the smallest
        // unit shown.
        assertEquals("2 days", DateTimeUtils.formatElapsedTime(0L, 2 * 24 * 3600_000L + 5));
        assertEquals("1 hr", DateTimeUtils.formatElapsedTime(3600_000L + 5, 0L));
        assertEquals("0 min", DateTimeUtils.formatElapsedTime(30_000L, 0L));
    }

    @Test
    public void utcOffsetKeepsSignAndMinutes() {
        // 19800000 ms is 5.5 hours, shown as +05:30.
        assertEquals("+05:30", DateTimeUtils.formatUtcOffset(19_800_000L));
        assertEquals("-03:00", DateTimeUtils.formatUtcOffset(-10_800_000L));
    }
}
