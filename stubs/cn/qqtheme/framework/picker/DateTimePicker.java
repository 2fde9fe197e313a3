// Stand-in for the AndroidPicker library by gzu-liyujiang (cn.qqtheme.framework, not served by any
// registry): a date and time picker. Its row holds, in this order, the year wheel and label, the
// month wheel and label, the day wheel and label, the hour wheel and label and the minute wheel
// and label; callers hide parts of it by child index.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateTimePicker extends WheelPicker {
    /** Date or time mode that shows no wheels of that kind. */
    private static final int NONE = -1;

    public interface OnWheelListener {
        /** Year wheel stopped. */
        void onYearWheeled(int index, String year);

        /** Month wheel stopped. */
        void onMonthWheeled(int index, String month);

        /** Day wheel stopped. */
        void onDayWheeled(int index, String day);

        /** Hour wheel stopped. */
        void onHourWheeled(int index, String hour);

        /** Minute wheel stopped. */
        void onMinuteWheeled(int index, String minute);
    }

    private final int dateMode;
    private final int timeMode;
    private int startYear = 2010, startMonth = 1, startDay = 1;
    private int endYear = 2020, endMonth = 12, endDay = 31;
    private int year, month, day, hour, minute;
    private String[] labels = {"", "", "", "", ""};
    private OnWheelListener onWheelListener;
    private NumberPicker yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    private final List<TextView> labelViews = new ArrayList<>();

    /** Year, month and day wheels, and the time wheels unless timeMode is -1. */
    public DateTimePicker(Activity activity, int timeMode) {
        this(activity, 0, timeMode);
    }

    /** Any dateMode but -1 shows year, month and day; any timeMode but -1 shows hour and minute. */
    public DateTimePicker(Activity activity, int dateMode, int timeMode) {
        super(activity);
        this.dateMode = dateMode;
        this.timeMode = timeMode;
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DAY_OF_MONTH);
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
    }

    /** First selectable date. */
    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
        clampAndRefresh();
    }

    /** Last selectable date; a day past the month's end means its last day. */
    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
        clampAndRefresh();
    }

    /** Selects a date and time (month 1-12, hour 0-23). */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        clampAndRefresh();
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.onWheelListener = listener;
    }

    /** Labels shown after the year, month, day, hour and minute wheels. */
    public void setLabel(String year, String month, String day, String hour, String minute) {
        labels = new String[]{year, month, day, hour, minute};
        for (int i = 0; i < labelViews.size(); i++) {
            labelViews.get(i).setText(labels[i]);
        }
    }

    /** Label text colour. */
    public void setLabelTextColor(int color) {
        labelTextColor = color;
        for (TextView label : labelViews) {
            label.setTextColor(color);
        }
    }

    /** Wheel text colour. */
    public void setTextColor(int color) {
        textColor = color;
    }

    /** Top line colour; the embedded row has no top line. */
    public void setTopLineColor(int color) {
    }

    /** Title text colour; the embedded row has no title. */
    public void setTitleTextColor(int color) {
    }

    /** Top line visibility; the embedded row has no top line. */
    public void setTopLineVisible(boolean visible) {
    }

    /** Selected year, e.g. "2024". */
    public String getSelectedYear() {
        return String.valueOf(year);
    }

    /** Selected month, "01"-"12". */
    public String getSelectedMonth() {
        return twoDigits(month);
    }

    /** Selected day, "01"-"31". */
    public String getSelectedDay() {
        return twoDigits(day);
    }

    /** Selected hour, "00"-"23". */
    public String getSelectedHour() {
        return twoDigits(hour);
    }

    /** Selected minute, "00"-"59". */
    public String getSelectedMinute() {
        return twoDigits(minute);
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        if (dateMode != NONE) {
            yearWheel = newWheel(row);
            labelViews.add(newLabel(row, labels[0]));
            monthWheel = newWheel(row);
            labelViews.add(newLabel(row, labels[1]));
            dayWheel = newWheel(row);
            labelViews.add(newLabel(row, labels[2]));
        }
        if (timeMode != NONE) {
            hourWheel = newWheel(row);
            labelViews.add(newLabel(row, labels[3]));
            minuteWheel = newWheel(row);
            labelViews.add(newLabel(row, labels[4]));
        }
        clampAndRefresh();
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker wheel, int oldVal, int newVal) {
                onWheeled(wheel, newVal);
            }
        };
        for (NumberPicker wheel : new NumberPicker[]{yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel}) {
            if (wheel != null) {
                wheel.setOnValueChangedListener(listener);
            }
        }
    }

    private void onWheeled(NumberPicker wheel, int index) {
        if (wheel == yearWheel) {
            year = firstYear() + index;
        } else if (wheel == monthWheel) {
            month = firstMonth() + index;
        } else if (wheel == dayWheel) {
            day = firstDay() + index;
        } else if (wheel == hourWheel) {
            hour = index;
        } else {
            minute = index;
        }
        clampAndRefresh();
        if (onWheelListener == null) {
            return;
        }
        if (wheel == yearWheel) {
            onWheelListener.onYearWheeled(index, getSelectedYear());
        } else if (wheel == monthWheel) {
            onWheelListener.onMonthWheeled(index, getSelectedMonth());
        } else if (wheel == dayWheel) {
            onWheelListener.onDayWheeled(index, getSelectedDay());
        } else if (wheel == hourWheel) {
            onWheelListener.onHourWheeled(index, getSelectedHour());
        } else {
            onWheelListener.onMinuteWheeled(index, getSelectedMinute());
        }
    }

    /** Keeps the selection inside the range and shows the wheels' items for it. */
    private void clampAndRefresh() {
        year = clamp(year, firstYear(), endYear);
        month = clamp(month, firstMonth(), lastMonth());
        day = clamp(day, firstDay(), lastDay());
        hour = clamp(hour, 0, 23);
        minute = clamp(minute, 0, 59);
        setItems(yearWheel, numbers(firstYear(), endYear, false), year - firstYear());
        setItems(monthWheel, numbers(firstMonth(), lastMonth(), true), month - firstMonth());
        setItems(dayWheel, numbers(firstDay(), lastDay(), true), day - firstDay());
        setItems(hourWheel, numbers(0, 23, true), hour);
        setItems(minuteWheel, numbers(0, 59, true), minute);
    }

    private int firstYear() {
        return Math.min(startYear, endYear);
    }

    private int firstMonth() {
        return year == startYear ? startMonth : 1;
    }

    private int lastMonth() {
        return year == endYear ? endMonth : 12;
    }

    private int firstDay() {
        return year == startYear && month == startMonth ? startDay : 1;
    }

    private int lastDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return year == endYear && month == endMonth ? Math.min(endDay, monthDays) : monthDays;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, Math.max(min, max)));
    }

    private static List<String> numbers(int from, int to, boolean twoDigits) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= Math.max(from, to); i++) {
            items.add(twoDigits ? twoDigits(i) : String.valueOf(i));
        }
        return items;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
