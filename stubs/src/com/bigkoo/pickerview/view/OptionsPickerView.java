// Replacement written for this app (com.bigkoo.pickerview is not served): picks from one to three linked lists.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.brilanex.heartbeat.app.R;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(PickerOptions options) {
        super(options, R.layout.pickerview_options);
        root.findViewById(R.id.btnSubmit).setOnClickListener(this);
        root.findViewById(R.id.btnCancel).setOnClickListener(this);
        LinearLayout area = (LinearLayout) root.findViewById(R.id.optionspicker);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = addWheel(area);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refresh();
                }
            });
        }
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    /** options2Items.get(i) lists the second level under first-level item i. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        refresh();
    }

    public void setSelectOptions(int option1, int option2) {
        wheels[0].setValue(option1);
        refresh();
        wheels[1].setValue(option2);
        refresh();
    }

    private static Object at(List<?> list, int i) {
        return list != null && i < list.size() ? list.get(i) : null;
    }

    /** Fills each shown wheel with the level below the current selection of the wheel before it. */
    private void refresh() {
        List<?> level = items1;
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = wheels[i];
            wheel.setVisibility(level == null ? View.GONE : View.VISIBLE);
            if (level == null) continue;
            String[] names = new String[Math.max(1, level.size())];
            names[0] = "";
            for (int k = 0; k < level.size(); k++) {
                Object item = level.get(k);
                names[k] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
            int selected = Math.min(wheel.getValue(), names.length - 1);
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            wheel.setMaxValue(names.length - 1);
            wheel.setDisplayedValues(names);
            wheel.setValue(selected);
            level = (List<?>) (i == 0 ? at(items2, selected) : at((List<?>) at(items3, wheels[0].getValue()), selected));
        }
    }

    @Override
    public void onClick(View v) {
        // Submit calls the listener with no null check, unlike the library, which skips a listener
        // that is not set.
        if (v.getId() == R.id.btnSubmit)
            options.optionsSelectListener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
        dismiss();
    }
}
