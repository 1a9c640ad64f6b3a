/*
 * Styles Android views for enabled, selected and empty states. Button helpers change a drawable
 * background, text color and enabled flag together. Image helpers change the selected flag and a
 * colorPrimary MULTIPLY tint as one pair. Text helpers show a value, or clear the text and show a
 * "none" hint when it is null. Sex and age helpers pick one of three colors by comparing sex with
 * "M" and "W", and setMargins edits margins in place and then asks for a new layout.
 */
package com.brilanex.heartbeat.app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanex.heartbeat.app.R;

import java.sql.Timestamp;
import java.util.Calendar;

public class UIUtils {
    public static void setButtonEnabled(Context context, Button btn, boolean enabled) {
        // Returns without touching the button when there is no context to load the drawable from.
        if (context == null)
            return;

        // Background, text color and enabled flag change together, so the button's look matches
        // whether it accepts clicks.
        if (enabled) {
            btn.setBackground(context.getResources().getDrawable(R.drawable.btn_enable_main));
            btn.setTextColor(0xffffffff);
            btn.setEnabled(true);
        } else {
            btn.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_gray3));
            btn.setTextColor(0xffd0efc6);
            btn.setEnabled(false);
        }
    }

    /**
     * Works like setButtonEnabled but uses round background drawables.
     */
    public static void setRoundButtonEnabled(Context context, Button btn, boolean enabled) {

        if (enabled) {
            btn.setBackground(context.getResources().getDrawable(R.drawable.btn_main_round));
            btn.setTextColor(0xffffffff);
            btn.setEnabled(true);
        } else {
            btn.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_disabled));
            btn.setTextColor(0xffd0efc6);
            btn.setEnabled(false);
        }
    }

    /**
     * Switches a TextView's background between two green drawables and sets its enabled flag; only
     * the disabled branch also sets a text color.
     */
    public static void setViewEnabled(Context context, TextView btn, boolean enabled) {
        if (enabled) {
            btn.setBackground(context.getResources().getDrawable(R.drawable.btn_bg_green));
            btn.setEnabled(true);
        } else {
            btn.setBackground(context.getResources().getDrawable(R.drawable.btn_enable_green));
            btn.setTextColor(0xffd0efc6);
            btn.setEnabled(false);
        }
    }

    /**
     * Acts only when the view is an ImageView and returns its new selected state; any other view
     * is left alone and false is returned.
     */
    public static boolean setImageViewSelect(Context context, View view) {
        if (view instanceof ImageView) {
            return setImageViewSelect(context, (ImageView) view);
        }

        return false;
    }

    /**
     * Flips the selection and returns the state after the call: a selected image loses its tint
     * and returns false, and an unselected one has colorPrimary multiplied over it and returns
     * true.
     */
    public static boolean setImageViewSelect(Context context, ImageView image) {
        if (image.isSelected()) {
            image.setSelected(false);
            image.clearColorFilter();
            return false;
        } else {
            image.setSelected(true);
            image.setColorFilter(context.getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
            return true;
        }
    }

    public static void setImageViewSelect(Context context, View view, boolean selected) {
        if (view instanceof ImageView) {
            setImageViewSelect(context, (ImageView) view, selected);
        }
    }

    /**
     * Sets an explicit state instead of toggling; keeping the flag and the tint in step lets the
     * toggling overload use isSelected to decide the next state.
     */
    public static void setImageViewSelect(Context context, ImageView image, boolean selected) {
        if (selected) {
            image.setSelected(true);
            image.setColorFilter(context.getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            image.setSelected(false);
            image.clearColorFilter();
        }
    }

    /**
     * A null string shows empty text so that the setting_none hint becomes visible, because a hint
     * shows only while the text is empty; a non-null string, even an empty one, leaves any hint as
     * it was.
     */
    public static void setText(Context context, TextView txt, String str) {
        if (str != null) {
            txt.setText(str);
        } else {
            txt.setText("");
            txt.setHint(context.getString(R.string.setting_none));
        }
    }

    public static void setText(Context context, TextView txt, int value) {
        txt.setText(String.valueOf(value));
    }

    public static void setText(Context context, TextView txt, Integer value) {
        if (value == null) {
            txt.setText("");
            txt.setHint(context.getString(R.string.setting_none));
        } else {
            txt.setText(String.valueOf(value));
        }
    }

    /**
     * The unit is appended with no space: value 5 and unit "kg" give "5kg". A null unit shows just
     * "5", and a null value clears the text and shows the none hint.
     */
    public static void setText(Context context, TextView txt, Integer value, String unit) {
        if (value == null) {
            txt.setText("");
            txt.setHint(context.getString(R.string.setting_none));
        } else {
            if (unit != null) {
                String str = value + unit;
                txt.setText(str);
            } else {
                txt.setText(String.valueOf(value));
            }
        }
    }

    /**
     * Comparison is exact and case-sensitive: "M" and "W" map to the localized boy and girl
     * strings, any other non-null value such as "m" shows "???", and null clears the text so the
     * none hint appears.
     */
    public static void setTextForSex(Context context, TextView txt, String sex) {
        if (sex != null) {
            if (sex.equals("M")) {
                txt.setText(context.getString(R.string.sex_boy));
            } else if (sex.equals("W")){
                txt.setText(context.getString(R.string.sex_girl));
            }else {
                txt.setText("???");
            }
        } else {
            txt.setText("");
            txt.setHint(context.getString(R.string.setting_none));
        }
    }

    public static void setTextAndColorForSex(Context context, TextView txt, String sex) {
        setTextForSex(context, txt, sex);

        // "M".equals(sex) accepts a null sex, which falls through to the sex_none color after
        // setTextForSex has shown the hint.
        if ("M".equals(sex)) {
            txt.setTextColor(context.getResources().getColor(R.color.sex_man));
        } else if ("W".equals(sex)){
            txt.setTextColor(context.getResources().getColor(R.color.sex_woman));
        }else {
            txt.setTextColor(context.getResources().getColor(R.color.sex_none));
        }
    }

    public static void setTextAndColorForAge(Context context, TextView txt, int age, String sex) {
        // String.format places the age into the localized format_age pattern.
        txt.setText(String.format(context.getString(R.string.format_age), age));

        if ("M".equals(sex)) {
            txt.setTextColor(context.getResources().getColor(R.color.sex_man));
        } else if ("W".equals(sex)){
            txt.setTextColor(context.getResources().getColor(R.color.sex_woman));
        }else {
            txt.setTextColor(context.getResources().getColor(R.color.sex_none));
        }
    }

    /**
     * Derives the age from a birth timestamp; a null timestamp displays age 0.
     */
    public static void setTextAndColorForAge(Context context, TextView txt, Timestamp ageTimestamp, String sex) {
        int age = 0;

        if (ageTimestamp != null) {
            // Age is only the difference of calendar years, with month and day ignored: a birthday
            // in December of the previous year gives 1 as soon as the new year starts.
            Calendar nowDate = Calendar.getInstance();
            final int yearNow = nowDate.get(Calendar.YEAR);
            // Timestamp inherits getYear from java.util.Date, which returns the year minus 1900,
            // so 1900 is added back.
            final int yearBirth = ageTimestamp.getYear() + 1900;
            age = yearNow - yearBirth;
        }

        txt.setText(String.format(context.getString(R.string.format_age), age));

        // Unlike the int overload, a null sex here gets the sex_man color; only a non-null value
        // other than "M" or "W" gets sex_none.
        if (sex != null) {
            if (sex.equals("M")) {
                txt.setTextColor(context.getResources().getColor(R.color.sex_man));
            } else if (sex.equals("W")){
                txt.setTextColor(context.getResources().getColor(R.color.sex_woman));
            }else {
                txt.setTextColor(context.getResources().getColor(R.color.sex_none));
            }
        } else {
            txt.setTextColor(context.getResources().getColor(R.color.sex_man));
        }
    }

    public static void setMargins (View v, int l, int t, int r, int b) {
        // Changes only views whose layout params support margins; any other view is skipped
        // without an error.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            // Editing the params object in place does not start a layout pass by itself, so one is
            // requested for the new margins to show.
            v.requestLayout();
        }
    }

    /**
     * Thin wrapper over Resources.getDrawable for callers that hold only a resource id.
     */
    public static Drawable fromResToDrawable(Context context, int idRes) {
        return context.getResources().getDrawable(idRes);
    }
}
