/*
 * A bottom-sheet dialog that can take a peek height and a window height, both in pixels, at
 * construction. When the dialog is created, it applies the peek height to the sheet's
 * BottomSheetBehavior. It then sizes the window to full width at the given height, pinned to the
 * bottom, and registers a callback that dismisses the dialog once the sheet is swiped hidden. The
 * behavior is looked up from the design_bottom_sheet view inside the window and cached in a field
 * that these steps share.
 */
package com.baidu.spil.ai.assistant.netdesk.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.baidu.spil.ai.assistant.R;

public class BottomDialog extends BottomSheetDialog {
    private int peekHeight;
    private int windowHeight;

    private boolean created;
    private BottomSheetBehavior behavior;

    /**
     * Initialized during construction, after the Dialog superclass constructor has run, so
     * getWindow already returns the dialog's window.
     */
    private Window window = getWindow();

    public BottomDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * A zero or negative value for either height leaves that setting at the BottomSheetDialog
     * default, because both apply methods check for a value above 0.
     */
    public BottomDialog(@NonNull Context context, int peekHeight, int windowHeight) {
        this(context);
        this.peekHeight = peekHeight;
        this.windowHeight = windowHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        applyPeekHeight();
        applyWindowLayout();
        attachSheetCallback();
    }

    private void applyPeekHeight() {
        // Skipped when the sheet container isn't found. The call also fills the behavior field
        // that the next line reads.
        if (peekHeight > 0 && findBottomSheetBehavior() != null) {
            behavior.setPeekHeight(peekHeight);
        }
    }

    private void applyWindowLayout() {
        if (windowHeight > 0) {
            // Full width at the given pixel height, with gravity keeping the window at the screen
            // bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private BottomSheetBehavior findBottomSheetBehavior() {
        // Returns the cached behavior after the first successful lookup, so later callers reuse
        // one instance. A failed lookup leaves the field null and is retried on the next call.
        if (behavior != null) {
            return behavior;
        }
        View containerView = window.findViewById(R.id.design_bottom_sheet);
        if (containerView == null) {
            return null;
        }
        behavior = BottomSheetBehavior.from(containerView);
        return behavior;
    }

    // 下滑隐藏时关闭对话框，并把状态恢复为折叠
    private final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int i) {
            if (i == BottomSheetBehavior.STATE_HIDDEN) {
                // Resetting to collapsed after dismissing means that showing the dialog again
                // doesn't start in the hidden state.
                dismiss();
                BottomSheetBehavior.from(view).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(@NonNull View view, float v) {

        }
    };

    private void attachSheetCallback() {
        // When no sheet container exists, no callback is attached, and a swipe-hide won't dismiss
        // the dialog.
        if (findBottomSheetBehavior() != null) {
            behavior.setBottomSheetCallback(sheetCallback);
        }
    }

}
