/*
 * Builds lists of Day objects, one list per month, for a range of dates, and marks each day
 * outside the selectable range. Each constructor walks forward from a start month, records every
 * day of that month with its weekday, and carries the weekday across month boundaries. The
 * no-argument form covers one year from today; the other form covers a begin-to-end span,
 * optionally clamped to today.
 */
package com.ixdelin.mobile.module.common.util2;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarHelper {

    int[] daysPerMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    int[] daysPerLeapMonth = new int[]{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * One inner list per month in chronological order, each holding every day of that month
     * starting from day 1.
     */
    private ArrayList<ArrayList<Day>> months;

    public CalendarHelper() {
        months = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        // A start on the 1st needs 12 months to cover a year; otherwise a 13th month holds the
        // remaining days up to today's day-of-month a year later.
        int monthCount = (day == 1) ? 12 : 13;

        weekday += 5 * 7; // 5个完整星期
        // Adding five weeks keeps the difference positive, and wd becomes the weekday of the 1st,
        // with 0 for Sunday. Example: if the 10th is a Wednesday (4), 4+35-10+1=30, 30%7=2, 2-1=1,
        // which is Monday.
        int wd = (weekday - day + 1) % 7 - 1;
        if (wd < 0) {
            wd += 7;
        }
        for (int monthIndex = 1; monthIndex <= monthCount; ++monthIndex) {

            int days = (year % 4 == 0 ? daysPerLeapMonth[month - 1] : daysPerMonth[month - 1]);

            ArrayList<Day> monthDays = new ArrayList<>();

            for (int i = 1; i <= days; ++i) {
                // In the first month, only days before today are flagged; in the 13th month, days
                // from today's day-of-month onward are flagged.
                if ((monthIndex == 1 && i < day) || (monthIndex == 13 && i >= day)) {// 可选日期区间外
                    monthDays.add(new Day(year, month, i, wd, true));
                } else {
                    monthDays.add(new Day(year, month, i, wd));
                }
                wd = (wd + 1) % 7;
            }

            months.add(monthDays);

            // Keeps month in 1 to 12: 11 becomes 12 through the zero case, and 12 wraps to 1 and
            // increments the year.
            month = (month + 1) % 12;
            if (month == 0) {
                month = 12;
            } else if (month == 1) {
                ++year;
            }
        }
    }

    /**
     * Both dates are turned into yyyyMMdd integers by stripping dashes, so they compare
     * numerically; a non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    public CalendarHelper(String btime, String etime, boolean realTime) {
        int beginTime = Integer.valueOf(btime.replaceAll("-", ""));
        int endTime = Integer.valueOf(etime.replaceAll("-", ""));

        months = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int curTime = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        // With realTime, the start is clamped to today, and an end that is already past leaves
        // months empty.
        if (realTime && curTime > beginTime) {
            beginTime = curTime;
        }
        if (realTime && curTime > endTime) {
            return;
        }

        calendar.set(beginTime / 10000, (beginTime / 100 % 100) - 1, beginTime % 100);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);

        // Counts months inclusively, so begin month 3 and end month 5 of the same year give
        // 1+0+5-3=3.
        int monthCount = 1 + (endTime / 10000 - beginTime / 10000) * 12 + (endTime / 100 % 100) - (beginTime / 100 % 100);
        if (monthCount <= 0) {
            monthCount += 12;
        }

        weekday += 5 * 7; // 5个完整星期
        int wd = (weekday - day + 1) % 7 - 1;
        if (wd < 0) {
            wd += 7;
        }
        boolean exitFlag;
        for (int monthIndex = 1; monthIndex <= monthCount; ++monthIndex) {

            exitFlag = false;

            int days = (year % 4 == 0 ? daysPerLeapMonth[month - 1] : daysPerMonth[month - 1]);

            ArrayList<Day> monthDays = new ArrayList<>();

            for (int i = 1; i <= days; ++i) {
                // curTime is compared even when realTime is false. Days before today are flagged,
                // as are days before the begin day in the first month and every day after the end
                // date.
                if ((curTime > year * 10000 + month * 100 + i) ||
                        (monthIndex == 1 && i < day) ||
                        exitFlag) {// 可选日期区间外
                    monthDays.add(new Day(year, month, i, wd, true));
                } else {
                    monthDays.add(new Day(year, month, i, wd));
                }
                wd = (wd + 1) % 7;
                // The flag is set only after the end date has been added, so the end date stays
                // selectable.
                if (year == endTime / 10000 && month == endTime / 100 % 100 && i == endTime % 100) {// 到了结束时间
                    exitFlag = true;
                }
            }

            months.add(monthDays);
            if (exitFlag) break;
            month = (month + 1) % 12;
            if (month == 0) {
                month = 12;
            } else if (month == 1) {
                ++year;
            }
        }
    }

    public ArrayList<ArrayList<Day>> getMonths() {
        return months;
    }

    /**
     * Holds one calendar day. month runs from 1 to 12 and weekday from 0 (Sunday) to 6. outOfRange
     * stays false with the four-argument constructor.
     */
    public class Day {

        private int year;
        private int month;
        private int day;
        private int weekday;
        private boolean outOfRange;

        public Day(int year, int month, int day, int weekday) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.weekday = weekday;
        }

        public Day(int year, int month, int day, int weekday, boolean outOfRange) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.weekday = weekday;
            this.outOfRange = outOfRange;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public int getWeekday() {
            return weekday;
        }

        public boolean isOutOfRange() {
            return outOfRange;
        }
    }
}
