/*
 * Turns a date's pickup schedule into "HH:mm - HH:mm" slot labels, formatted in the given time
 * zone.
 */
package ru.bridenia.apps.store.flowersshop.schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FSTimeIntervalsBuilder {

    public static ArrayList<String> buildIntervals(FSPickupPointScheduleManager pickupPointScheduleManager, TimeZone timezone, Date selectedDate) {
        ArrayList<String> result = new ArrayList<>();

        FSDaySchedule schedule = pickupPointScheduleManager.getScheduleForDate(selectedDate);
        // A zero buildTime marks a day without pickup, giving an empty list.
        if (schedule.getBuildTime() == 0) {
            return result;
        }

        String[] openAtComponents = schedule.getOpenAt().split(":");
        String[] closeAtComponents = schedule.getCloseAt().split(":");

        Calendar currentTime = new GregorianCalendar(timezone);
        currentTime.setTime(selectedDate);

        // Only the hour parts are used; minutes in openAt and closeAt are ignored.
        Integer openAtHour = Integer.valueOf(openAtComponents[0]);
        Integer closeAtHour = Integer.valueOf(closeAtComponents[0]);

        // The first slot starts at the later of the opening hour and the next full hour after
        // selectedDate's time. E.g. opening at 9 with selectedDate at 14:20 starts at 15:00, and a
        // date at midnight starts at 9:00.
        currentTime.set(Calendar.HOUR_OF_DAY, Math.max(openAtHour, currentTime.get(Calendar.HOUR_OF_DAY) + 1));
        currentTime.set(Calendar.MINUTE, 0);

        Calendar closeAt = new GregorianCalendar(timezone);
        closeAt.setTime(selectedDate);

        closeAt.set(Calendar.HOUR_OF_DAY, closeAtHour);
        closeAt.set(Calendar.MINUTE, 0);

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(timezone);

        // Each pass advances currentTime by one interval. If the start is already at or past
        // closing time, e.g. a date late in the evening, no slot is produced.
        while (currentTime.compareTo(closeAt) < 0) {
            String firstDatePart = formatter.format(currentTime.getTime()) + " - ";

            currentTime.add(Calendar.MINUTE, schedule.getInterval());

            String resultString = firstDatePart + formatter.format(currentTime.getTime());
            if (currentTime.compareTo(closeAt) < 0) {
                result.add(resultString);
            }
        }

        return result;
    }

}
