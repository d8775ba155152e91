/*
 * A date that overrides the weekly schedule with its own schedule and a reason text. It is matched
 * by day and month only, so it applies every year.
 */
package ru.bridenia.apps.store.flowersshop.schedule;

public class FSExceptionDay {

    private String day;
    private FSDaySchedule schedule;
    private String reason;

    public FSExceptionDay(String day, FSDaySchedule schedule, String reason) {
        this.day = day;
        this.schedule = schedule;
        this.reason = reason;
    }

    Boolean isMatchDate(int dayOfMonth, int month) {
        // day must read "day.month" with a 1-based month; e.g. "08.03" matches (8, 3), and any
        // further component such as a year is ignored.
        String[] components = day.split("\\.");
        return Integer.valueOf(components[0]) == dayOfMonth && Integer.valueOf(components[1]) == month;
    }

    FSDaySchedule getSchedule() {
        return schedule;
    }

    public String getReason() {
        return reason;
    }

}
