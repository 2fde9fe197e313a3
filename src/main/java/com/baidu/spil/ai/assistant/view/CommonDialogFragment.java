/*
 * Shows a fixed-size dialog with OK and Cancel buttons around an optional content view supplied by
 * the caller. The constructors store the content view and the button texts. onCreateView inflates
 * the common layout, and setupButtons applies those values. onResume sizes the dialog window from
 * dimension resources. onClick reports OK or Cancel to the registered OnClickListener and then
 * dismisses the dialog.
 */
package com.baidu.spil.ai.assistant.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.LogUtil;

public class CommonDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private View contentView;

    private String okText;

    private String cancelText;

    private OnClickListener listener;

    /**
     * Leaves the content view, both texts and the listener null, so the dialog shows the layout's
     * default button texts and no extra content.
     */
    public CommonDialogFragment() {
    }

    public CommonDialogFragment(View contentView, String okText, String cancelText) {
        this.contentView = contentView;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public CommonDialogFragment(View contentView, String okText) {
        this.contentView = contentView;
        this.okText = okText;
    }

    public CommonDialogFragment(View contentView) {
        this.contentView = contentView;
    }

    /**
     * Can be set or replaced any time before a button is clicked; with null, a click only
     * dismisses the dialog.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_dialog, null);

        setupButtons(view);
        setupContent();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, when getDialog() has a window, and forces the size from
        // common_dialog_width and common_dialog_height.
        int width = getResources().getDimensionPixelSize(R.dimen.common_dialog_width);
        int height = getResources().getDimensionPixelSize(R.dimen.common_dialog_height);

        getDialog().getWindow().setLayout(width, height);
    }

    private void setupContent() {
    }

    private void setupButtons(View view) {
        TextView okButton = (TextView) view.findViewById(R.id.tv_dialog_ok);
        TextView cancelButton = (TextView) view.findViewById(R.id.tv_dialog_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A null or empty text keeps the label defined in the layout.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        // Without a content view, the dialog_content container stays as the layout defines it.
        if (null != contentView) {
            ((LinearLayout)view.findViewById(R.id.dialog_content)).addView(contentView);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog whether or not a listener is set; the listener runs
        // first, while the dialog is still showing.
        switch (v.getId()) {
            case R.id.tv_dialog_ok:
                LogUtil.logDebug("CommonDialogFragment", "ok");
                if (null != listener) {
                    listener.onOk();
                }
                dismiss();
                break;
            case R.id.tv_dialog_cancel:
                LogUtil.logDebug("CommonDialogFragment", "cancel");
                if (null != listener) {
                    listener.onCancel();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnClickListener {

        void onOk();

        void onCancel();
    }
}
