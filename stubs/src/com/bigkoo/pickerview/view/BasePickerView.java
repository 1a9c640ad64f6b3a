// Replacement written for this app (com.bigkoo.pickerview is not served): a bottom dialog holding NumberPicker wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.brilanex.heartbeat.app.R;

public class BasePickerView {
    protected final PickerOptions options;
    protected final View root;
    private final Dialog dialog;

    /**
     * Every picker here is shown in a Dialog pinned to the bottom, with no slide animation; by
     * default the library instead attaches the picker to the activity's decor view and uses a
     * dialog only when asked to.
     */
    protected BasePickerView(PickerOptions options, int layoutRes) {
        this.options = options;
        root = LayoutInflater.from(options.context).inflate(layoutRes, null);
        TextView title = (TextView) root.findViewById(R.id.tvTitle);
        if (title != null) title.setText(options.titleText);
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected NumberPicker addWheel(LinearLayout area) {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Text size and colour are applied only from API 29, where NumberPicker gained these
        // setters, so on older devices the chosen size and colour are ignored, unlike the
        // library's own wheels.
        if (Build.VERSION.SDK_INT >= 29) {
            if (options.contentTextSize > 0)
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                        options.context.getResources().getDisplayMetrics()));
            if (options.textColorCenter != 0) wheel.setTextColor(options.textColorCenter);
        }
        area.addView(wheel);
        return wheel;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
