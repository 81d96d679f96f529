/*
 * Checks that daysBetween counts calendar days, not 24-hour spans, and returns -1 for an empty or
 * unparseable start.
 */
package com.obbevel.mygold.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void daysBetweenCountsCalendarDaysAcrossYears() {
        assertEquals(1, DateUtils.daysBetween("2023-12-31 23:59:00", "2024-01-01 00:01:00"));
        // 2024 has 366 days, and the end's earlier clock time does not lower the count to 365.
        assertEquals(366, DateUtils.daysBetween("2024-01-01 10:00:00", "2025-01-01 09:00:00"));
        assertEquals(-1, DateUtils.daysBetween("", "2025-01-01 09:00:00"));
        assertEquals(-1, DateUtils.daysBetween("not a date", "2025-01-01 09:00:00"));
    }
}
