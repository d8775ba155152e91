/*
 * Static date helpers, each working through a GregorianCalendar set to an explicit time zone. They
 * truncate to midnight, compare calendar days across zones, move a calendar day into another zone,
 * and give date-picker bounds. Each returns a new Date built from the calendar, and setTime does
 * not change the input Date.
 */
package ru.bridenia.apps.store.flowersshop.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CalendarUtils {

    public static Date startOfDay(Date date, TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * The same instant can fall on different days in the two zones, so each date is read in its
     * own zone and the day, month and year are compared.
     */
    public static Boolean isTodayOnServerTime(Date date, TimeZone timeZone, Date serverDate, TimeZone serverTimeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date);

        Calendar serverCalendar = new GregorianCalendar(serverTimeZone);
        serverCalendar.setTime(serverDate);

        return serverCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) &&
                serverCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                serverCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
    }

    /**
     * Keeps the calendar day the date has in sourceTimeZone and returns midnight of that day in
     * destinationTimeZone; e.g. 23:30 on the 5th in the source becomes 00:00 on the 5th in the
     * destination.
     */
    public static Date clearedDate(Date date, TimeZone sourceTimeZone, TimeZone destinationTimeZone) {
        Calendar sourceCalendar = new GregorianCalendar(sourceTimeZone);
        sourceCalendar.setTime(date);

        Calendar destinationCalendar = new GregorianCalendar(destinationTimeZone);
        // The calendar starts at the current moment, so the time fields are zeroed and the date
        // fields are overwritten.
        destinationCalendar.set(Calendar.HOUR_OF_DAY, 0);
        destinationCalendar.set(Calendar.MINUTE, 0);
        destinationCalendar.set(Calendar.SECOND, 0);
        destinationCalendar.set(Calendar.MILLISECOND, 0);

        destinationCalendar.set(Calendar.DATE, sourceCalendar.get(Calendar.DAY_OF_MONTH));
        destinationCalendar.set(Calendar.MONTH, sourceCalendar.get(Calendar.MONTH));
        destinationCalendar.set(Calendar.YEAR, sourceCalendar.get(Calendar.YEAR));

        return destinationCalendar.getTime();
    }

    public static Date dateFromComponents(int dayOfMonth, int monthOfYear, int year, TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);

        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // monthOfYear is zero-based like Calendar.MONTH: 0 is January.
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.YEAR, year);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public static Date getMinDateForDatePicker(Date date, TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(CalendarUtils.startOfDay(date, timeZone));

        // Midnight on the first day of the date's month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getMaxDateForDatePicker(Date date, TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(CalendarUtils.startOfDay(date, timeZone));

        // Adding two months and then setting day 0 rolls back to the last day of the following
        // month; e.g. 15 March becomes 15 May, then 30 April.
        calendar.add(Calendar.MONTH, 2);
        calendar.set(Calendar.DAY_OF_MONTH, 0);
        return calendar.getTime();
    }

}
