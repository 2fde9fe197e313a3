// Stand-in for the AndroidPicker library by gzu-liyujiang (cn.qqtheme.framework, not served by any
// registry), with the member names its callers use. The wheels are android.widget.NumberPicker
// views laid out in a row; the caller embeds the row returned by getContentView().
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * Shared part of the pickers: the row of wheels, its colours and whether the wheels wrap around.
 */
public abstract class WheelPicker {
    protected final Activity activity;
    protected int textColor = Color.BLACK;
    protected int labelTextColor = Color.BLACK;
    protected boolean cycleDisable = false;
    private LinearLayout contentView;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    /** Cycle disable: true stops the wheels from wrapping around. */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /** Divider colour; the platform wheel draws its own divider. */
    public void setDividerColor(int dividerColor) {
    }

    /** Visible items above and below the selection; the platform wheel shows one each. */
    public void setOffset(int offset) {
    }

    /** The row of wheels, built on the first call. */
    public View getContentView() {
        if (contentView == null) {
            contentView = new LinearLayout(activity);
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            contentView.setGravity(Gravity.CENTER);
            makeWheels(contentView);
        }
        return contentView;
    }

    protected abstract void makeWheels(LinearLayout row);

    protected NumberPicker newWheel(LinearLayout row) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(!cycleDisable);
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColor);
        }
        row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    protected TextView newLabel(LinearLayout row, String text) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(labelTextColor);
        row.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return label;
    }

    /** Shows items on wheel and selects index; the wheel's values are the item indexes. */
    protected static void setItems(NumberPicker wheel, List<String> items, int index) {
        if (wheel == null) {
            return;
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(items.size() - 1, 0));
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheel.setValue(index);
    }
}
