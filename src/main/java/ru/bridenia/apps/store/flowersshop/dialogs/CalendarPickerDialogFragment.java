/*
 * Modal date picker built on the times-square CalendarPickerView. newInstance packs server time,
 * server zone offset, an optional preselected date and a city name into arguments. onAttach takes
 * the date filter and listener from the hosting context, and onCreateView unpacks the arguments,
 * bounds the range through CalendarUtils and wires everything into the picker. Choosing an allowed
 * date notifies the listener and closes the dialog, a refused date only notifies, and onStart
 * sizes the window to most of the screen.
 */
package ru.bridenia.apps.store.flowersshop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.timessquare.CalendarPickerView;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import ru.bridenia.apps.store.flowersshop.R;
import ru.bridenia.apps.store.flowersshop.adapters.CalendarDayViewAdapter;
import ru.bridenia.apps.store.flowersshop.deorators.CalendarCellViewDecorator;
import ru.bridenia.apps.store.flowersshop.utils.CalendarUtils;

public class CalendarPickerDialogFragment extends DialogFragment {
    private static final String SERVER_DATE_KEY = "SERVER_DATE_KEY";
    private static final String SERVER_TIMEZONE_KEY = "SERVER_TIMEZONE_KEY";
    private static final String CURRENT_CITY_KEY = "CURRENT_CITY_KEY";
    private static final String SELECTED_DATE_KEY = "SELECTED_DATE_KEY";

    /**
     * Null when the host does not implement the interface, which is why every call through it is
     * null-checked.
     */
    private DateSelectListener mDateSelectListener;
    /**
     * Never null after onAttach: it is either the host or a filter that rejects every date.
     */
    private CalendarPickerView.DateSelectableFilter mDateFilter;
    private CalendarPickerView calendarPickerView;

    /**
     * Only the raw offset of timeZone is stored, so the zone's id and daylight-saving rules are
     * lost and onCreateView rebuilds some zone with that offset. serverDate and timeZone must not
     * be null; a null selectedDate leaves its key out.
     */
    public static CalendarPickerDialogFragment newInstance(Date serverDate, TimeZone timeZone, Date selectedDate, String currentCity) {
        CalendarPickerDialogFragment fragment = new CalendarPickerDialogFragment();
        Bundle b = new Bundle();
        b.putLong(SERVER_DATE_KEY, serverDate.getTime());
        b.putInt(SERVER_TIMEZONE_KEY, timeZone.getRawOffset());
        b.putString( CURRENT_CITY_KEY, currentCity );
        // With the key absent, onCreateView reads its -1 default and skips preselection.
        if (selectedDate!=null) b.putLong(SELECTED_DATE_KEY, selectedDate.getTime());
        fragment.setArguments( b );
        return  fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed; if the first works and the second throws, the catch still
            // replaces the filter, so a host implementing only the filter gets no selectable
            // dates.
            mDateFilter = (CalendarPickerView.DateSelectableFilter)context;
            mDateSelectListener = (DateSelectListener)context;
        } catch (Exception e) {
            // Контекст не реализует нужные интерфейсы: все даты недоступны для выбора
            mDateFilter = new CalendarPickerView.DateSelectableFilter() {
                @Override
                public boolean isDateSelectable(Date date) {
                    return false;
                }
            };
            mDateSelectListener = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Hides the title bar; requestWindowFeature has to run before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate( R.layout.fragment_calendar, container );
        Bundle b = getArguments();
        Date serverDate = new Date();
        serverDate.setTime( b.getLong(SERVER_DATE_KEY) );
        Date selectedDate = null;
        // Any stored value not above zero, including the -1 default, means no preselection, so the
        // epoch instant itself can never be preselected.
        if (b.getLong(SELECTED_DATE_KEY, -1)>0) {
            selectedDate = new Date();
            selectedDate.setTime( b.getLong(SELECTED_DATE_KEY) );
        }

        // Both range bounds are computed from server time combined with the device zone.
        Date minDate = CalendarUtils.getMinDateForDatePicker(serverDate, TimeZone.getDefault());
        Date maxDate = CalendarUtils.getMaxDateForDatePicker(serverDate, TimeZone.getDefault());
        String currentCity = b.getString( CURRENT_CITY_KEY );

        //Устанавливаем тектовую инфу о текущем дне
        TextView currentDayInCity = v.findViewById( R.id.currentDayInCity );
        currentDayInCity.setText( "— текущий день в городе " + currentCity );

        // Collects zone ids sharing the stored raw offset and takes the first one the platform
        // lists; when nothing matches, the device zone is used instead.
        String[] ids = TimeZone.getAvailableIDs(b.getInt(SERVER_TIMEZONE_KEY));
        TimeZone serverTimeZone;
        if (ids.length > 0) {
            serverTimeZone = TimeZone.getTimeZone( ids[0] );
        } else {
            serverTimeZone = TimeZone.getDefault();
        }
        calendarPickerView = v.findViewById( R.id.calendarWidgetView );
        // Every date the picker shows is checked against the filter obtained in onAttach.
        calendarPickerView.setDateSelectableFilter( mDateFilter );
        calendarPickerView.setOnDateSelectedListener( new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The dialog closes after a valid pick even when no listener is attached.
                if (mDateSelectListener!=null) {
                    mDateSelectListener.onDateSelected(date);
                }
                CalendarPickerDialogFragment.this.dismiss();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        } );
        // Called when the picker refuses a tapped date; the dialog stays open so another date can
        // be chosen.
        calendarPickerView.setOnInvalidDateSelectedListener(new CalendarPickerView.OnInvalidDateSelectedListener() {
            @Override
            public void onInvalidDateSelected(Date date) {
                if (mDateSelectListener!=null) {
                    mDateSelectListener.onInvalidDateSelect(date);
                }
            }
        });
        calendarPickerView.setCustomDayView(new CalendarDayViewAdapter());
        // The decorator gets the server date and the zone rebuilt above, so the today dot follows
        // server time.
        calendarPickerView.setDecorators(Arrays.asList(
                new CalendarCellViewDecorator(serverDate, serverTimeZone )));

        // Single mode keeps one chosen date; selectDate runs only after init has set the range it
        // is checked against.
        calendarPickerView.init( minDate, maxDate ).inMode( CalendarPickerView.SelectionMode.SINGLE );
        if (selectedDate!=null) {
            calendarPickerView.selectDate( selectedDate );
        }
        return v;
    }

    // Задаем размер диалогового окна
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog!=null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A 1080×1920 px screen gives a 1058×1804 dialog, since the int cast drops the
            // fractions.
            int width = (int) (metrics.widthPixels * 0.98);
            int height = (int) (metrics.heightPixels * 0.94);
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Callbacks the host activity implements to receive a valid pick or a refused date.
     */
    public interface DateSelectListener {
        void onDateSelected(Date date);
        void onInvalidDateSelect(Date date);
    }
}
