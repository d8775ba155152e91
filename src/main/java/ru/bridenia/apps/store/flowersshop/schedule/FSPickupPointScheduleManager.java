/*
 * Chooses the schedule for a date. An exception day matching the date's day and month wins;
 * otherwise the Sunday, Saturday or workday schedule is chosen by weekday. getReasonForDate
 * repeats the exception lookup to get the reason text and returns null when none matches.
 * Exceptions are checked in list order, so the first entry for a duplicated date is the one used.
 */
package ru.bridenia.apps.store.flowersshop.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class FSPickupPointScheduleManager {

    private ArrayList<FSExceptionDay> exceptionDays;

    private FSDaySchedule workdaySchedule;
    private FSDaySchedule saturdaySchedule;
    private FSDaySchedule sundaySchedule;

    public FSPickupPointScheduleManager(FSDaySchedule workdaySchedule, FSDaySchedule saturdaySchedule, FSDaySchedule sundaySchedule, ArrayList<FSExceptionDay> exceptionDays) {
        this.workdaySchedule = workdaySchedule;
        this.sundaySchedule = sundaySchedule;
        this.saturdaySchedule = saturdaySchedule;

        this.exceptionDays = exceptionDays;
    }

    public String getReasonForDate(Date date, TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(date);

        // Calendar.MONTH is zero-based, so March comes back as 2 and becomes 3 to match the month
        // in exception strings.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        for (FSExceptionDay exceptionDay : exceptionDays) {
            if (exceptionDay.isMatchDate(day, month)) {
                return exceptionDay.getReason();
            }
        }

        return null;
    }

    FSDaySchedule getScheduleForDate(Date date) {
        // Uses the device's default time zone, unlike getReasonForDate, so near midnight the two
        // methods can resolve different calendar days.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        for (FSExceptionDay exceptionDay : exceptionDays) {
            if (exceptionDay.isMatchDate(day, month)) {
                return exceptionDay.getSchedule();
            }
        }

        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        switch (weekDay) {
            case Calendar.SUNDAY:
                return sundaySchedule;
            case Calendar.SATURDAY:
                return saturdaySchedule;
            // Monday through Friday.
            default:
                return workdaySchedule;
        }
    }

}
