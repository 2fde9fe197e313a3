package com.baidu.speech.spil.sdk.comm.contact.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.spil.assistant.R;

/**
 * 对话框
 */
public class DialogTools {

    /**
     * A dialog with a title, one edit field filled with text, and OK / cancel buttons (views
     * dialog_title, dialog_add, dialog_ok, dialog_cancel). OK only calls okListener, which decides
     * whether to dismiss; cancel dismisses and then calls cancelListener. The dialog is built but
     * not shown.
     */
    public static AlertDialog buildEditDialog(Activity activity, String title, String text, String okText,
                                              String cancelText, final View.OnClickListener okListener,
                                              final View.OnClickListener cancelListener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.contract_popup_window_edit, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        EditText edit = (EditText) view.findViewById(R.id.dialog_add);
        edit.setText(text);
        if (text != null) {
            edit.setSelection(edit.getText().length());
        }
        TextView ok = (TextView) view.findViewById(R.id.dialog_ok);
        ok.setText(okText);
        ok.setOnClickListener(okListener);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        return dialog;
    }
}
