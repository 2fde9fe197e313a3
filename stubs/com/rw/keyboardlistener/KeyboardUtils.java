// Stand-in for the keyboard-visibility listener library (com.rw.keyboardlistener, JitPack only):
// it tells whether the soft keyboard is shown by the height the activity's window loses at the
// bottom.
package com.rw.keyboardlistener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean shown);
    }

    /**
     * Calls the listener each time the keyboard appears or goes away.
     */
    public static void addKeyboardToggleListener(Activity activity, final SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                float density = root.getResources().getDisplayMetrics().density;
                boolean now = root.getHeight() - visible.height() > 200 * density;
                if (shown == null || shown != now) {
                    shown = now;
                    listener.onToggleSoftKeyboard(now);
                }
            }
        });
    }
}
