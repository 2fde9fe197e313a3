// Stand-in for the AndroidPicker library by gzu-liyujiang (cn.qqtheme.framework, not served by any
// registry): a picker of one item from a list, on one wheel.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class SinglePicker<T> extends WheelPicker {

    public interface OnWheelListener<T> {
        /** The wheel stopped on item at index. */
        void onWheeled(int index, T item);
    }

    private final List<T> items;
    private int selectedIndex = 0;
    private OnWheelListener<T> onWheelListener;
    private NumberPicker wheel;

    public SinglePicker(Activity activity, List<T> items) {
        super(activity);
        this.items = items;
    }

    /** Text colours of the selected item and of the others. */
    public void setTextColor(int focusColor, int normalColor) {
        this.textColor = focusColor;
        if (wheel != null && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(focusColor);
        }
    }

    /** Selects the item at index. */
    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            if (wheel != null) {
                wheel.setValue(index);
            }
        }
    }

    public void setOnWheelListener(OnWheelListener<T> listener) {
        this.onWheelListener = listener;
    }

    /** The selected item. */
    public T getSelectedItem() {
        return items.get(selectedIndex);
    }

    /** The index of the selected item. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        wheel = newWheel(row);
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(String.valueOf(item));
        }
        setItems(wheel, texts, selectedIndex);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedIndex = newVal;
                if (onWheelListener != null) {
                    onWheelListener.onWheeled(newVal, items.get(newVal));
                }
            }
        });
    }
}
