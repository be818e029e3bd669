/*
 * Extends DatePicker with minimum and maximum dates and an optional hidden day field across API
 * levels. From HONEYCOMB on, the bounds go to the platform picker. Below it they are stored in
 * minCalendar and maxCalendar and enforced by an internal change listener, which init installs in
 * place of the caller's listener and which forwards every change to it. removeDaySpinner hides the
 * day field through reflection, and the calendar view is switched off at construction.
 */
package de.evlabex.paymentsdk.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

import static android.os.Build.VERSION.SDK_INT;

public class BetterDatePicker extends DatePicker {
    private static final String TAG = BetterDatePicker.class.getSimpleName();
    /**
     * Bounds used only below HONEYCOMB; null means no bound on that side.
     */
    private Calendar maxCalendar;
    private Calendar minCalendar;
    /**
     * The caller's listener as given to init; it may be null, so every forward is guarded.
     */
    private OnDateChangedListener onDateChangedListener;
    /**
     * Up to and including HONEYCOMB, compares the picked date, set to the start of that day, with
     * the stored bounds; above it the change is just forwarded. Example: with a maximum of 10 May
     * 2020, scrolling to 1 June 2020 makes maxCalendar.before true, so the picker is reset to 10
     * May. The caller's listener then receives 2020, 4, 10, since months are zero-based.
     */
    private OnDateChangedListener internalOnDateChangedListener = new OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                if (minCalendar != null && minCalendar.after(newCalendar)) {
                    // Re-initialising passes the internal listener again so clamping stays active;
                    // the caller then gets the clamped values read back from the picker, not the
                    // values the user picked.
                    BetterDatePicker.super.init(
                            minCalendar.get(Calendar.YEAR),
                            minCalendar.get(Calendar.MONTH),
                            minCalendar.get(Calendar.DATE),
                            internalOnDateChangedListener);
                    if (onDateChangedListener != null) {
                        onDateChangedListener.onDateChanged(BetterDatePicker.this, getYear(), getMonth(), getDayOfMonth());
                    }
                } else if (maxCalendar != null && maxCalendar.before(newCalendar)) {
                    BetterDatePicker.super.init(
                            maxCalendar.get(Calendar.YEAR),
                            maxCalendar.get(Calendar.MONTH),
                            maxCalendar.get(Calendar.DATE),
                            internalOnDateChangedListener);

                    if (onDateChangedListener != null) {
                        onDateChangedListener.onDateChanged(BetterDatePicker.this, getYear(), getMonth(), getDayOfMonth());
                    }
                } else {
                    if (onDateChangedListener != null) {
                        onDateChangedListener.onDateChanged(view, year, monthOfYear, dayOfMonth);
                    }
                }
            } else if (onDateChangedListener != null) {
                onDateChangedListener.onDateChanged(view, year, monthOfYear, dayOfMonth);
            }
        }
    };

    /**
     * Default bounds: returned by the getters below HONEYCOMB when no bound is stored, and set as
     * a temporary wide limit by the setters on newer levels.
     */
    private static final long minDateMillis;
    private static final long maxDateMillis;

    static {
        // Calendar is lenient by default, so day 0 rolls back to the last day of the previous
        // month: these are 31 December 1899 and 31 December 2098 in the default time zone, fixed
        // when the class loads.
        Calendar c = Calendar.getInstance();
        c.set(1900, Calendar.JANUARY, 0, 0, 0, 0);
        minDateMillis = c.getTimeInMillis();
        c.set(2099, Calendar.JANUARY, 0, 0, 0, 0);
        maxDateMillis = c.getTimeInMillis();

    }

    public BetterDatePicker(Context context) {
        super(context);
        initCalendarView();
    }

    public BetterDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCalendarView();
    }

    public BetterDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCalendarView();
    }

    /**
     * Hides the calendar view at construction; below HONEYCOMB this does nothing.
     */
    private void initCalendarView() {
        showCalendarView(false);
    }

    /**
     * Fallback for pickers that keep their views in an inner object: reads the private mDelegate
     * field, then its mDaySpinner. A missing field or refused access is swallowed and the day
     * field stays visible.
     */
    private void hideDaySpinnerByReflection() {
        Field field;
        try {
            field = DatePicker.class.getDeclaredField("mDelegate");
            field.setAccessible(true);
            Object delegate = field.get(this);

            field = delegate.getClass().getDeclaredField("mDaySpinner");
            field.setAccessible(true);
            View daySpinner = (View) field.get(delegate);
            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    /**
     * From HONEYCOMB on, the platform's own bound is returned; below it, the stored bound, or the
     * 2098 default when none is set. getMinimumDate mirrors this with the 1899 default.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public long getMaximumDate() {
        long max = maxDateMillis;

        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            max = super.getMaxDate();
        } else if (maxCalendar != null) {
            max = maxCalendar.getTimeInMillis();
        }

        return max;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public long getMinimumDate() {
        long min = minDateMillis;

        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            min = super.getMinDate();
        } else if (minCalendar != null) {
            min = minCalendar.getTimeInMillis();
        }

        return min;
    }

    /**
     * Callers must go through this init to be notified, because the picker itself only ever holds
     * the internal listener.
     */
    @Override
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
        super.init(year, monthOfYear, dayOfMonth, internalOnDateChangedListener);
    }

    /**
     * Below HONEYCOMB the field is looked up as mDayPicker, from HONEYCOMB on as mDaySpinner. Any
     * failure, such as the field not being declared on DatePicker, falls back to the delegate
     * lookup.
     */
    public void removeDaySpinner() {
        String daySpinnerField = "mDayPicker";

        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            daySpinnerField = "mDaySpinner";
        }
        try {

            Field f = DatePicker.class.getDeclaredField(daySpinnerField);
            f.setAccessible(true);

            View daySpinner = (View) f.get(this);

            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            hideDaySpinnerByReflection();
        }
    }

    /**
     * On newer levels the current date is saved, then re-applied under the wide default maximum,
     * and only afterwards is the requested maximum set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setMaximumDate(long maxDate) {
        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int year = getYear();
            int month = getMonth();
            int day = getDayOfMonth();

            if (maxDate < getMinDate()) {
                // This is the platform setter, not setMinimumDate, and it pulls the minimum down
                // to the new maximum; e.g. a minimum of 1 June with a new maximum of 1 May leaves
                // both at 1 May.
                setMinDate(maxDate);
            }

            super.setMaxDate(maxDateMillis);
            updateDate(year, month, day);
            super.setMaxDate(maxDate);
        } else {
            // The bound is only stored; the shown date is not moved now, and clamping happens on
            // the next change in the internal listener.
            maxCalendar = Calendar.getInstance();
            maxCalendar.setTimeInMillis(maxDate);
        }
    }

    /**
     * Mirrors setMaximumDate: a minimum above the current maximum raises the maximum to the same
     * instant, then the saved date is re-applied under the 1899 default before the requested
     * minimum is set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setMinimumDate(long minDate) {
        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int year = getYear();
            int month = getMonth();
            int day = getDayOfMonth();

            if (minDate > getMaxDate()) {
                setMaxDate(minDate);
            }

            super.setMinDate(minDateMillis);
            updateDate(year, month, day);
            super.setMinDate(minDate);
        } else {
            minCalendar = Calendar.getInstance();
            minCalendar.setTimeInMillis(minDate);
        }
    }

    /**
     * setCalendarViewShown exists only from HONEYCOMB on, so older levels skip it and keep their
     * default look.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showCalendarView(boolean showCalendarView) {
        if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setCalendarViewShown(showCalendarView);
        }
    }
}
