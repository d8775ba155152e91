/*
 * Tests FSPickupPointScheduleManager and FSTimeIntervalsBuilder. A day's schedule is chosen by
 * exception day first and weekday second. Exception reasons are read in a given zone. Delivery
 * slots run hourly from the later of opening and the next whole hour.
 */
package ru.bridenia.apps.store.flowersshop.schedule;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ScheduleTest {
    /**
     * HERE is the default zone, used where the result does not depend on which zone the machine
     * runs in.
     */
    static final TimeZone MSK = TimeZone.getTimeZone("Europe/Moscow"), HERE = TimeZone.getDefault();
    final FSDaySchedule workday = new FSDaySchedule(1, "09:00", "18:00", 60), saturday = new FSDaySchedule(1, "10:00", "14:00", 120),
            sunday = new FSDaySchedule(0, "10:00", "16:00", 60), march8 = new FSDaySchedule(1, "07:00", "23:00", 60);
    final FSPickupPointScheduleManager manager = new FSPickupPointScheduleManager(workday, saturday, sunday,
            new ArrayList<>(Arrays.asList(new FSExceptionDay("08.03", march8, "8 марта работаем дольше"))));

    /**
     * clear() zeroes seconds and milliseconds so built dates compare exactly. Months are
     * zero-based Calendar values; CalendarUtilsTest reuses this helper.
     */
    public static Date at(TimeZone zone, int year, int month, int day, int hour, int minute) {
        Calendar calendar = new GregorianCalendar(zone);
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void exceptionDayComesBeforeTheWeekday() {
        // A Monday, a Saturday and a Sunday in turn: each must return the very instance
        // configured, hence assertSame.
        assertSame(workday, manager.getScheduleForDate(at(HERE, 2025, Calendar.JUNE, 16, 12, 0)));
        assertSame(saturday, manager.getScheduleForDate(at(HERE, 2025, Calendar.JUNE, 14, 12, 0)));
        assertSame(sunday, manager.getScheduleForDate(at(HERE, 2025, Calendar.JUNE, 15, 12, 0)));
        assertSame(march8, manager.getScheduleForDate(at(HERE, 2025, Calendar.MARCH, 8, 12, 0))); // a Saturday
        // The reason is read in the given zone: 22:30 UTC on 7 March is 8 March in Moscow.
        Date evening = at(TimeZone.getTimeZone("UTC"), 2025, Calendar.MARCH, 7, 22, 30);
        assertEquals("8 марта работаем дольше", manager.getReasonForDate(evening, MSK));
        // In UTC the same instant still falls on the day before, so no exception applies and the
        // reason is null.
        assertNull(manager.getReasonForDate(evening, TimeZone.getTimeZone("UTC")));
    }

    @Test
    public void intervalsRunFromTheLaterOfOpeningAndNextHourToBeforeClosing() {
        // Wednesday 18 June 2025 in Moscow is a workday in every zone.
        assertEquals(Arrays.asList("09:00 - 10:00", "10:00 - 11:00", "11:00 - 12:00", "12:00 - 13:00", "13:00 - 14:00",
                "14:00 - 15:00", "15:00 - 16:00", "16:00 - 17:00"), FSTimeIntervalsBuilder.buildIntervals(manager, MSK, at(MSK, 2025, 5, 18, 7, 30)));
        // At 13:40 the next whole hour, 14:00, is later than the 09:00 opening, so the slots start
        // there. In these cases the last slot ends at 17:00, an hour before the 18:00 closing.
        assertEquals(Arrays.asList("14:00 - 15:00", "15:00 - 16:00", "16:00 - 17:00"),
                FSTimeIntervalsBuilder.buildIntervals(manager, MSK, at(MSK, 2025, 5, 18, 13, 40)));
        // At 17:05 the next hour is 18:00, which leaves no slot.
        assertTrue(FSTimeIntervalsBuilder.buildIntervals(manager, MSK, at(MSK, 2025, 5, 18, 17, 5)).isEmpty());
        // Sunday's build time 0 offers no slots.
        assertTrue(FSTimeIntervalsBuilder.buildIntervals(manager, HERE, at(HERE, 2025, Calendar.JUNE, 15, 0, 0)).isEmpty());
    }
}
