// Replacement written for this app (com.bigkoo.pickerview is not served): picks a date/time within a range.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.brilanex.heartbeat.app.R;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Calendar current = Calendar.getInstance();
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options, options.layoutRes);
        if (options.customListener != null) options.customListener.customLayout(root);
        start.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        end.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        if (options.startDate != null) start.setTimeInMillis(options.startDate.getTimeInMillis());
        if (options.endDate != null) end.setTimeInMillis(options.endDate.getTimeInMillis());
        if (options.date != null) current.setTimeInMillis(options.date.getTimeInMillis());
        LinearLayout area = (LinearLayout) root.findViewById(R.id.timepicker);
        for (int i = 0; i < FIELDS.length; i++) {
            final int field = FIELDS[i];
            final String label = options.labels[i] == null ? "" : options.labels[i];
            wheels[i] = addWheel(area);
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    set(field, newVal - offset(field));
                }
            });
        }
        set(Calendar.SECOND, current.get(Calendar.SECOND));
    }

    private static int offset(int field) {
        return field == Calendar.MONTH ? 1 : 0;
    }

    /** Sets one field (keeping the day inside the new month), clamps into the range and re-limits every wheel. */
    private void set(int field, int value) {
        int day = current.get(Calendar.DAY_OF_MONTH);
        current.set(Calendar.DAY_OF_MONTH, 1);
        current.set(field, value);
        current.set(Calendar.DAY_OF_MONTH, Math.min(field == Calendar.DAY_OF_MONTH ? value : day,
                current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (current.before(start)) current.setTimeInMillis(start.getTimeInMillis());
        if (current.after(end)) current.setTimeInMillis(end.getTimeInMillis());
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int f = FIELDS[i], off = offset(f);
            int min = (atStart ? start.get(f) : current.getActualMinimum(f)) + off;
            int max = (atEnd ? end.get(f) : current.getActualMaximum(f)) + off;
            NumberPicker wheel = wheels[i];
            if (min > wheel.getMaxValue()) {
                wheel.setMaxValue(max);
                wheel.setMinValue(min);
            } else {
                wheel.setMinValue(min);
                wheel.setMaxValue(max);
            }
            wheel.setValue(current.get(f) + off);
            atStart &= current.get(f) == start.get(f);
            atEnd &= current.get(f) == end.get(f);
        }
    }

    /** Hands the wheels' date to the OnTimeSelectListener. */
    public void returnData() {
        // The listener is called with no null check and gets the picker's root view, while the
        // library skips a listener that is not set and passes the view the picker was shown for.
        options.timeSelectListener.onTimeSelect(current.getTime(), root);
    }
}
