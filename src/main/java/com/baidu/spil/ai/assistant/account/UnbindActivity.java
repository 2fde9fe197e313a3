/*
 * Shows a screen with an unbind message that neither the back key nor a touch outside the window
 * dismisses. Pressing OK sets the static Constants.debugEnabled flag, starts NetworkProxyActivity
 * in a new task and finishes this activity.
 */
package com.baidu.spil.ai.assistant.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.network.Constants;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;

public class UnbindActivity extends Activity implements View.OnClickListener {
    private TextView contentText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_dialog);
        initViews();
        // Stops the activity from finishing when the user touches outside its window bounds.
        setFinishOnTouchOutside(false);

    }

    private void initViews() {
        contentText = (TextView) this.findViewById(R.id.tv_dialog_content);
        contentText.setText(getString(R.string.box_unbind));
        TextView ok = (TextView) findViewById(R.id.tv_dialog_ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_dialog_ok) {
            // The flag is static, so it stays set for the rest of the process, including for the
            // screen started next.
            Constants.debugEnabled = true;
            Intent intent = new Intent(this, NetworkProxyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing here keeps this screen from staying on the back stack under the one just
            // started.
            finish();
        }
    }

    /**
     * There is no super call, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        // disable back by pressing at this screen
    }
}
