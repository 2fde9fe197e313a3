/*
 * Extends PopupWindow so that showing it lowers the host activity's window alpha and dismissing it
 * sets it back to 1; the changeBg flag, read at each showAtLocation and dismiss, turns both steps
 * on or off.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹窗. Focusable, with a transparent background so touches outside can dismiss it. While it
 * shows, the activity behind is dimmed unless setChangeBg(false) was called.
 */
public class BasePopupWindow extends PopupWindow {

    private static final float DIM_ALPHA = 0.5f;
    private Context context;
    private boolean changeBg = true;

    public BasePopupWindow(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setChangeBg(boolean changeBg) {
        this.changeBg = changeBg;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The popup is shown first and dimming follows; the centred overload and direct callers
        // both pass through here.
        super.showAtLocation(parent, gravity, x, y);
        if (changeBg) {
            setBackgroundAlpha(DIM_ALPHA);
        }
    }

    /**
     * 居中显示
     */
    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (changeBg) {
            // Uses changeBg as it is at dismiss time, so it should keep the value it had when
            // shown or the activity stays dimmed.
            setBackgroundAlpha(1f);
        }
    }

    private void setBackgroundAlpha(float alpha) {
        // With a non-activity context nothing is dimmed or restored.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
