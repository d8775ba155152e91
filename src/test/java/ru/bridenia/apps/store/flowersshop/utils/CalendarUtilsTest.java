/*
 * Checks that CalendarUtils reads the calendar day of an instant in the zone it is given: start of
 * day, same-day comparison, moving a day between zones, and the date picker bounds from the first
 * of the current month to the last day of the next.
 */
package ru.bridenia.apps.store.flowersshop.utils;

import static org.junit.Assert.*;
import static ru.bridenia.apps.store.flowersshop.schedule.ScheduleTest.at;

import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

public class CalendarUtilsTest {
    static final TimeZone MSK = TimeZone.getTimeZone("Europe/Moscow"), UTC = TimeZone.getTimeZone("UTC");

    @Test
    public void daysAreReadInTheirZonesAndThePickerRunsToTheEndOfNextMonth() {
        Date late = at(UTC, 2025, 2, 5, 22, 30); // 5 March 22:30 UTC is 6 March 01:30 in Moscow
        assertEquals(at(MSK, 2025, 2, 6, 0, 0), CalendarUtils.startOfDay(late, MSK));
        assertEquals(at(UTC, 2025, 2, 5, 0, 0), CalendarUtils.startOfDay(late, UTC));
        // Midnight UTC on the next day is the same calendar day that late has in Moscow, so it
        // counts as today.
        assertTrue(CalendarUtils.isTodayOnServerTime(at(UTC, 2025, 2, 6, 0, 0), UTC, late, MSK));
        // Read in UTC, late is still on the previous day, so it is not today in Moscow.
        assertFalse(CalendarUtils.isTodayOnServerTime(late, UTC, late, MSK));
        // The day is taken in UTC and rebuilt as midnight of that day in Moscow.
        assertEquals(at(MSK, 2025, 2, 5, 0, 0), CalendarUtils.clearedDate(late, UTC, MSK));

        Date ides = at(MSK, 2025, 2, 15, 10, 0);
        assertEquals(at(MSK, 2025, 2, 1, 0, 0), CalendarUtils.getMinDateForDatePicker(ides, MSK));
        // The maximum is the last day of the following month; month index 3 has 30 days.
        assertEquals(at(MSK, 2025, 3, 30, 0, 0), CalendarUtils.getMaxDateForDatePicker(ides, MSK));
        // From the last month of a year, the following month is the first month of the next year.
        assertEquals(at(MSK, 2025, 0, 31, 0, 0), CalendarUtils.getMaxDateForDatePicker(at(MSK, 2024, 11, 31, 12, 0), MSK));
        Date edge = at(UTC, 2025, 1, 28, 23, 0); // already 1 March in Moscow
        // The month is read in the zone passed in, so the same instant gives different first days
        // in Moscow and UTC.
        assertEquals(at(MSK, 2025, 2, 1, 0, 0), CalendarUtils.getMinDateForDatePicker(edge, MSK));
        assertEquals(at(UTC, 2025, 1, 1, 0, 0), CalendarUtils.getMinDateForDatePicker(edge, UTC));
    }
}
