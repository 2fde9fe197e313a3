/*
 * Hosts UpdateDialog. It takes the ClientUpdateInfo that UpdateManager attaches under INTENT_EXTRA
 * and passes it to the dialog under "client_info". The dialog cannot be cancelled and the back key
 * is ignored, so the user leaves through the dialog's buttons, which finish this activity.
 */
package com.baidu.spil.ai.assistant.update;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.spil.ai.assistant.me.BaseActivity;

public class UpdateTranslucentActivity extends BaseActivity {
    private static final String TAG = UpdateTranslucentActivity.class.getSimpleName();
    /**
     * Must match the extra key used in UpdateManager.checkUpdate.
     */
    public static final String INTENT_EXTRA = "client_update_info";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUpdateDialog();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    private void showUpdateDialog() {
        ClientUpdateInfo info = (ClientUpdateInfo) getIntent().getSerializableExtra(INTENT_EXTRA);
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putSerializable("client_info", info);
        dialog.setArguments(args);
        // A non-cancelable dialog cannot be closed by an outside touch or the back key.
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");
    }
}
