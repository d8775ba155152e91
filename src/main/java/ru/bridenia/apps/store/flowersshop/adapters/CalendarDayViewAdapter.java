/*
 * Builds each cell of the calendar library's month view: it inflates the day layout into the cell
 * and registers the text view that holds the day number.
 */
package ru.bridenia.apps.store.flowersshop.adapters;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.DayViewAdapter;

import ru.bridenia.apps.store.flowersshop.R;

/**
 * Calendar cell: the day number and the today dot that CalendarCellViewDecorator shows.
 */
public class CalendarDayViewAdapter implements DayViewAdapter {
    @Override
    public void makeCellView(CalendarCellView parent) {
        // The layout is attached straight into the cell, so the findViewById below can reach the
        // day view inside it.
        LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_calendar_day, parent, true);
        TextView dayView = parent.findViewById(R.id.day_view);
        parent.setDayOfMonthTextView(dayView);
    }
}
