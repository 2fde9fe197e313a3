/*
 * Builds and immediately shows AlertDialogs inflated from app layouts. Most public entry points,
 * whatever their name, go through showButtonsDialog into buildDialog, which fills a message, an OK
 * button and an optional cancel button. showTitledDialog, showComplaintDialog and
 * showStorageFullDialog wire their own layouts. In buildDialog and showTitledDialog, button
 * handlers call the supplied listener first and then dismiss. A back-press cancel there is
 * reported to the negative listener with a null View, so those listeners must not rely on their
 * argument.
 */
package com.baidu.spil.ai.assistant.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

/**
 * 简易对话框
 */
public class DialogUtil {

    /**
     * Receives the label text of the radio button picked in the complaint dialog, not a View.
     */
    public static interface OnButtonClickListener {
        void onClick(String content);
    }

    /**
     * Delegates with a null cancel listener, so the cancel button still appears with the default
     * label and simply closes the dialog.
     */
    public static void showSimpleDialog(Context context, String msg, OnClickListener listener) {
        DialogUtil.showOkCancelDialog(context, msg, listener, null);
    }

    /**
     * Shows the complaint dialog, whose four radio options report their label through the
     * listener; the close icon dismisses without any callback.
     */
    public static void showComplaintDialog(Context context, final OnButtonClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_infoflow_complaint, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        RadioButton mRb1 = (RadioButton) view.findViewById(R.id.rb_not_like);
        RadioButton mRb2 = (RadioButton) view.findViewById(R.id.rb_not_content);
        RadioButton mRb3 = (RadioButton) view.findViewById(R.id.rb_tone_bad);
        RadioButton mRb4 = (RadioButton) view.findViewById(R.id.rb_others);
        OnClickListener itemListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed only inside this check, so with a null listener, picking
                // an option checks the radio button but leaves the dialog open.
                if (v instanceof RadioButton && listener != null) {
                    listener.onClick(((RadioButton) v).getText().toString());
                    dialog.dismiss();
                }
            }
        };
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mRb1.setOnClickListener(itemListener);
        mRb2.setOnClickListener(itemListener);
        mRb3.setOnClickListener(itemListener);
        mRb4.setOnClickListener(itemListener);
        // Outside taps are ignored but back still closes the dialog; no cancel listener is set
        // here, so that close reports nothing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();

        Window window = dialog.getWindow();

        // The fixed width and height come from dimension resources and are applied after show(),
        // once the dialog window is set up, so its default layout does not replace them.
        window.setLayout(context.getResources()
                .getDimensionPixelSize(R.dimen.info_flow_complaint_dialog_width), context
                .getResources().getDimensionPixelSize(R.dimen.info_flow_complaint_dialog_height));
    }

    /**
     * 包含标题展示.
     */
    public static void showTitledDialog(Context context, String title, String message,
            final OnClickListener yes, final OnClickListener no) {
        // Same flow as buildDialog but with a title line and fixed common_ok/common_cancel labels;
        // here the cancel button is always wired, whatever its text.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_title, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView message_tv = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView ok = (TextView) view.findViewById(R.id.tv_dialog_ok);
        TextView cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
        titleTV.setText(title);
        message_tv.setText(message);
        String okStr = context.getString(R.string.common_ok);
        String cancelStr = context.getString(R.string.common_cancel);

        ok.setText(okStr);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (yes != null) {
                    // The listener receives the tapped TextView and runs before dismiss, while the
                    // dialog is still showing.
                    yes.onClick(v);
                }
                dialog.dismiss();
            }
        });

        cancel.setText(cancelStr);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (no != null) {
                    no.onClick(v);
                }

                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // Back-press cancel reuses the negative listener with a null View, so a cancel callback
        // must handle both a real view and null.
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (no != null) {
                    no.onClick(null);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a fixed out-of-storage message with only the OK button wired; setCancelable(false)
     * means back and outside taps cannot close it.
     */
    public static void showStorageFullDialog(Context context, final OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        AlertDialog dialog = builder.create();
        // The four zero spacing values make the custom layout fill the dialog without
        // AlertDialog's default padding around a custom view.
        dialog.setView(view, 0, 0, 0, 0);
        TextView message = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView ok = (TextView) view.findViewById(R.id.tv_dialog_ok);
        TextView cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        view.findViewById(R.id.vertical_line);
        message.setText("存储空间不足，请尝试清理手机内存");
        ok.setText("确认");
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 显示一个OK，cancel button,以及文字的dialog.
     */
    public static void showOkCancelDialog(Context context, String message, OnClickListener ok,
            OnClickListener cancel) {

        // Fills in the app's common OK and cancel string resources and forwards to the
        // non-scrolling dialog.
        String okStr = context.getString(R.string.common_ok);
        String cancelStr = context.getString(R.string.common_cancel);
        showButtonsDialog(context, message, okStr, cancelStr, ok, cancel);

    }

    /**
     * Uses the plain dialog_common layout; the seven-argument overload is needed for the scrolling
     * layout.
     */
    public static void showButtonsDialog(Context context, String message, String okStr,
                                         String cancelStr, OnClickListener ok, OnClickListener cancel) {
        buildDialog(context, message, okStr, cancelStr, ok, cancel, false);

    }

    /**
     * needScroll true selects dialog_with_scroll_common instead of dialog_common; buildDialog
     * looks up the same view ids in either layout.
     */
    public static void showButtonsDialog(Context context, String message, String okStr,
            String cancelStr, OnClickListener ok, OnClickListener cancel, boolean needScroll) {
        buildDialog(context, message, okStr, cancelStr, ok, cancel, needScroll);
    }

    /*
     * Names other versions of this class used; callers across the app still call them.
     */
    public static void showDialog(Context context, String message, String okStr, String cancelStr,
            OnClickListener ok, OnClickListener cancel) {
        // Forwards its arguments unchanged to showButtonsDialog; showTwoButtonDialog,
        // showChoiceDialog, showCustomConfirmDialog and the six-argument showConfirmDialog do
        // exactly the same.
        showButtonsDialog(context, message, okStr, cancelStr, ok, cancel);
    }

    public static void showTwoButtonDialog(Context context, String message, String okStr,
            String cancelStr, OnClickListener ok, OnClickListener cancel) {
        showButtonsDialog(context, message, okStr, cancelStr, ok, cancel);
    }

    public static void showChoiceDialog(Context context, String message, String okStr,
            String cancelStr, OnClickListener ok, OnClickListener cancel) {
        showButtonsDialog(context, message, okStr, cancelStr, ok, cancel);
    }

    public static void showCustomConfirmDialog(Context context, String message, String okStr,
            String cancelStr, OnClickListener ok, OnClickListener cancel) {
        showButtonsDialog(context, message, okStr, cancelStr, ok, cancel);
    }

    public static void showConfirmDialog(Context context, String message, String okStr,
            String cancelStr, OnClickListener ok, OnClickListener cancel) {
        showButtonsDialog(context, message, okStr, cancelStr, ok, cancel);
    }

    public static void showConfirmDialog(Context context, String message, OnClickListener ok,
            OnClickListener cancel) {
        showOkCancelDialog(context, message, ok, cancel);
    }

    /**
     * A title argument switches to showTitledDialog; this overload differs from the four-argument
     * one only by the extra String.
     */
    public static void showConfirmDialog(Context context, String title, String message,
            OnClickListener ok, OnClickListener cancel) {
        showTitledDialog(context, title, message, ok, cancel);
    }

    /**
     * Shared builder behind the button dialogs. It inflates one of two layouts, fills the message
     * and OK text, and wires the cancel button only for a non-empty label. It then shows a dialog
     * that ignores outside taps but can be cancelled with back.
     */
    private static void buildDialog(Context context, String message, String okStr, String cancelStr, final OnClickListener onYes, final OnClickListener onNo, boolean needScroll){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view;
        if (needScroll) {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_with_scroll_common, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        TextView messageTV = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView ok = (TextView) view.findViewById(R.id.tv_dialog_ok);
        TextView cancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        // The divider is null-checked before use, so a layout may omit it; the message, OK and
        // cancel views are used unchecked and must exist.
        View verticalV = view.findViewById(R.id.vertical_line);
        messageTV.setText(message);
        ok.setText(okStr);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onYes != null) {
                    onYes.onClick(v);
                }

                dialog.dismiss();
            }
        });
        // With a null or empty cancelStr, the cancel view and divider keep whatever visibility the
        // layout gives them and get no click handler; back-press still calls onNo.
        if (!TextUtils.isEmpty(cancelStr)) { // 取消为空时不显示
            cancel.setText(cancelStr);
            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onNo != null) {
                        onNo.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            cancel.setVisibility(View.VISIBLE);
            if (verticalV != null) {
                verticalV.setVisibility(View.VISIBLE);
            }
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // Back-press cancel calls onNo with a null View even when the cancel button is hidden, so
        // onNo must accept null.
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (onNo != null) {
                    onNo.onClick(null);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
