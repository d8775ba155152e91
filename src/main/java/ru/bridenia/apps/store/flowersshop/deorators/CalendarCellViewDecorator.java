/*
 * Styles each day cell of a times-square calendar: shows a dot under the day that counts as today
 * by server time and colours the day number by its state. The server date and zone are captured
 * once at construction, so every cell is judged against the same moment.
 */
package ru.bridenia.apps.store.flowersshop.deorators;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;
import java.util.TimeZone;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.utils.CalendarUtils;

public class CalendarCellViewDecorator implements CalendarCellDecorator {

    private Date serverDate;
    private TimeZone timeZone;

    public CalendarCellViewDecorator(Date serverDate, TimeZone timeZone) {
        this.serverDate = serverDate;
        this.timeZone = timeZone;
    }

    @Override
    public void decorate(CalendarCellView cellView, Date date) {
        // Индикатор текущего дня
        FrameLayout todayDot = cellView.findViewById(R.id.today_dot);
        // Both the device zone and the server zone are passed to the utility; GONE, not INVISIBLE,
        // removes the dot from layout entirely.
        todayDot.setVisibility(
                CalendarUtils.isTodayOnServerTime(date, TimeZone.getDefault(), serverDate, timeZone)
                ? View.VISIBLE : View.GONE );

        TextView dayView = cellView.findViewById(R.id.day_view);

        // Selection wins over everything else: white on a selected cell, black for days that can
        // be chosen, grey for days that cannot.
        if (cellView.isSelected()) {
            dayView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            if (cellView.isSelectable()) {
                dayView.setTextColor(Color.parseColor("#000000"));
            } else {
                dayView.setTextColor(Color.parseColor("#777777"));
            }
        }
    }
}
