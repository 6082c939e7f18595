/*
 * Checks the months CalendarHelper builds for a date range: one list of days per month. A day is
 * marked out of range when it falls after the end date.
 */
package com.ixdelin.mobile.module.common.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarHelperTest {

    @Test
    public void bookingRangeGivesEveryMonthWithTheDaysOutsideMarked() {
        // Using next year's dates keeps the range ahead of today whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ArrayList<ArrayList<CalendarHelper.Day>> months =
                new CalendarHelper(year + "-03-01", year + "-05-10", true).getMonths();

        assertEquals(3, months.size());
        assertEquals(31, months.get(0).size());
        CalendarHelper.Day first = months.get(0).get(0);
        Calendar march1 = Calendar.getInstance();
        march1.set(year, Calendar.MARCH, 1);
        // Weekdays count from 0 for Sunday, one below Calendar.DAY_OF_WEEK.
        assertEquals(march1.get(Calendar.DAY_OF_WEEK) - 1, first.getWeekday());
        assertFalse(first.isOutOfRange());
        CalendarHelper.Day may10 = months.get(2).get(9);
        CalendarHelper.Day may11 = months.get(2).get(10);
        // Months are numbered from 1, so May is 5.
        assertEquals(5, may10.getMonth());
        assertFalse(may10.isOutOfRange());
        assertTrue(may11.isOutOfRange());

        // A range over a year long runs to its end date, every day up to it open.
        months = new CalendarHelper(year + "-03-10", (year + 1) + "-05-20", true).getMonths();
        // March of one year to May of the next gives 10 months plus 5, which is 15.
        assertEquals(15, months.size());
        // Index 12 is March of the next year, and day index 14 is its 15th, which is still open.
        assertFalse(months.get(12).get(14).isOutOfRange());
        assertEquals(year + 1, months.get(14).get(19).getYear());
        assertFalse(months.get(14).get(19).isOutOfRange());
        assertTrue(months.get(14).get(20).isOutOfRange());

        // A range already over gives no months.
        assertEquals(0, new CalendarHelper("2020-01-01", "2020-02-01", true).getMonths().size());
    }
}
