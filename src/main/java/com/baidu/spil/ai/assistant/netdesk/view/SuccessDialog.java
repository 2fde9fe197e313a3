/*
 * A DialogFragment that shows a success message and an OK button that dismisses it. onCreateView
 * removes the title, makes the window background transparent, inflates the layout and then fills
 * the title text. The text comes from the COUNT argument, formatted into the nd_add_success_tips
 * string.
 */
package com.baidu.spil.ai.assistant.netdesk.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class SuccessDialog extends DialogFragment implements View.OnClickListener {

    private TextView countView;
    /**
     * Argument key that showCount reads. If the key is missing from a supplied Bundle, getInt
     * returns 0 and the message shows 0.
     */
    public static final String COUNT = "COUNT";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (null != window) {
            window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        // Inflated with a null root, so layout params declared on the layout's root view are not
        // applied.
        View view = inflater.inflate(R.layout.nd_add_success_dialog, null);
        Button okBtn = (Button) view.findViewById(R.id.bt_ok);
        countView = (TextView) view.findViewById(R.id.tv_title);
        okBtn.setOnClickListener(this);

        // Must run after countView is assigned, since showCount writes into it. With no arguments,
        // the title keeps the text from the layout.
        showCount();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                dismiss();
                break;
        }
    }

    private void showCount() {
        Bundle args = getArguments();
        if (null != args) {
            int count = args.getInt(COUNT);
            // The count is passed as the format argument, so the string resource needs a matching
            // integer placeholder.
            String title = String.format(getString(R.string.nd_add_success_tips), count);
            countView.setText(title);
        }
    }


}
