/*
 * Snapshot of a chosen date, a pickup point list position and a selected time interval, fixed at
 * construction and read back through getters. It can be serialized through FSActivityState, and
 * any of the three values may be null.
 */
package ru.bridenia.apps.store.flowersshop.persistence;

import java.util.Date;

public class ProcessingActivityState extends FSActivityState {

    private Date scheduleDate;
    private Integer pickupPointPosition;
    private String selectedTimeInterval;

    public ProcessingActivityState(Date scheduleDate, Integer pickupPointPosition, String selectedTimeInterval) {
        this.scheduleDate = scheduleDate;
        this.pickupPointPosition = pickupPointPosition;
        this.selectedTimeInterval = selectedTimeInterval;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public Integer getPickupPointPosition() {
        return pickupPointPosition;
    }

    public String getSelectedTimeInterval() {
        return selectedTimeInterval;
    }

}
