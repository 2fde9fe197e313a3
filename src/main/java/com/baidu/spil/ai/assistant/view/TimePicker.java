/*
 * Two NumberPicker wheels in a horizontal row, hours 0-23 and minutes 0-59, both shown with two
 * digits. Each wheel's change callback reads the current values of both wheels and passes them to
 * the single listener, while setTime and the getters work on the wheels directly.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Hour (0-23) and minute (0-59) wheels side by side. Turning a wheel reports the new time to the
 * OnTimeChangedListener; setTime does not.
 */
public class TimePicker extends LinearLayout {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private OnTimeChangedListener listener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Hours are added first, so they sit to the left of the minutes.
        hourPicker = addWheel(context, 23);
        minutePicker = addWheel(context, 59);
    }

    private NumberPicker addWheel(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, e.g. 7 is shown as "07".
                return String.format("%02d", value);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The listener field is read when the wheel moves, so one set after construction
                // still receives changes, and with none set a turn is ignored.
                if (listener != null) {
                    listener.onTimeChanged(getCurSelectHour(), getCurSelectMinute());
                }
            }
        });
        addView(picker);
        return picker;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    public void setTime(int hour, int minute) {
        hourPicker.setValue(hour);
        minutePicker.setValue(minute);
    }

    public int getCurSelectHour() {
        return hourPicker.getValue();
    }

    public int getCurSelectMinute() {
        return minutePicker.getValue();
    }

    /**
     * Hour and minute always arrive together, so turning only the minute wheel also reports the
     * unchanged hour.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }
}
