/*
 * One day's pickup hours. FSTimeIntervalsBuilder parses the hour before ":" in openAt and closeAt
 * and uses interval as the slot length in minutes. A buildTime of zero means the day gets no
 * slots.
 */
package ru.bridenia.apps.store.flowersshop.schedule;

public class FSDaySchedule {

    private Integer buildTime;
    private String openAt;
    private String closeAt;
    private Integer interval;

    public FSDaySchedule(Integer buildTime, String openAt, String closeAt, Integer interval) {
        this.buildTime = buildTime;
        this.openAt = openAt;
        this.closeAt = closeAt;
        this.interval = interval;
    }

    Integer getBuildTime() {
        return buildTime;
    }

    String getOpenAt() {
        return openAt;
    }

    String getCloseAt() {
        return closeAt;
    }

    Integer getInterval() {
        return interval;
    }

}
