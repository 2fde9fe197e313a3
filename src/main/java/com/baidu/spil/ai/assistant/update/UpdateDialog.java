/*
 * Shows the update prompt as a dialog fragment, rendering the version name and changelog of a
 * ClientUpdateInfo read from its "client_info" argument. When the info's mIsForceUpdate is "1",
 * the later and close controls are hidden and never wired, so the update button is the only way
 * out. On API 23 and up the update button first checks storage write permission and requests it if
 * missing, and a grant re-enters through onRequestPermissionsResult. startUpdate then hands the
 * info to UpdateService. Closing, or starting a non-forced update, also finishes the hosting
 * activity, so the dialog and its host go away together.
 */
package com.baidu.spil.ai.assistant.update;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;

public class UpdateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by readArguments; it decides both the layout in onCreateView and whether
     * startUpdate closes the dialog after starting the download.
     */
    private boolean forceUpdate = false;
    /**
     * Stays null when there are no arguments or no "client_info" entry; the title and changelog
     * then keep their layout defaults.
     */
    private ClientUpdateInfo clientUpdateInfo;
    /**
     * Wall-clock time in ms of the previous startUpdate attempt that passed the network check; 0
     * means none yet.
     */
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Window features have to be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns, so this must stay at the top.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            View view = window.getDecorView();
            // A transparent decor view means only the inflated layout's own background is visible
            // around the dialog.
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        // Must run before the views are filled, because the title texts and the forced branch both
        // read the fields it sets.
        readArguments();
        View mView = inflater.inflate(R.layout.update_dialog, null);
        Button mBtUpdate = mView.findViewById(R.id.bt_update);
        mBtUpdate.setOnClickListener(this);
        TextView mTvLater = mView.findViewById(R.id.tv_update_later);
        TextView mTvUpdateTitle = mView.findViewById(R.id.tv_version);
        TextView mTvUpdateContent = mView.findViewById(R.id.tv_update_content);
        ImageView mImageClose = mView.findViewById(R.id.iv_close);
        LinearLayout mLinearMsg = mView.findViewById(R.id.ll_inner_dialog);

        if (clientUpdateInfo != null) {
            // For example, an mVername of 2.1.0 is shown as V2.1.0.
            mTvUpdateTitle.setText("V" + clientUpdateInfo.mVername);
            mTvUpdateContent.setText(clientUpdateInfo.mChangelog);
        }

        if (forceUpdate) {
            mTvLater.setVisibility(View.GONE);
            mImageClose.setVisibility(View.GONE);
            mLinearMsg.setBackground(getResources().getDrawable(R.drawable.force_update_dialog));
            // Forced mode swaps in another background and gives both the message block and the
            // root view wrap-content layout params.
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLinearMsg.setLayoutParams(params);
            mView.setLayoutParams(params);
        } else {
            // Listeners are attached only when the update is optional, so in forced mode the
            // hidden views also get no click handling.
            mTvLater.setOnClickListener(this);
            mImageClose.setOnClickListener(this);
        }

        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_update:
                // Runtime permissions exist only from Android M; on older versions the permission
                // is granted at install time, so the update starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        startUpdate();
                    } else {
                        // Request code 0 is the code onRequestPermissionsResult checks. The result
                        // comes back to this fragment, not to the activity.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    startUpdate();
                }
                break;
            case R.id.tv_update_later:
            case R.id.iv_close:
                // Dismissing alone would leave the translucent host activity open, so the host is
                // finished as well.
                dismiss();
                getActivity().finish();
                break;
        }
    }

    /**
     * Reads the serialized update info and derives forceUpdate from it. Only the exact string "1"
     * forces the update; null or any other value leaves the update optional.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            clientUpdateInfo = (ClientUpdateInfo) bundle.getSerializable("client_info");
            if (clientUpdateInfo!=null && "1".equals(clientUpdateInfo.mIsForceUpdate)) {
                forceUpdate = true;
            }
        }
    }

    /**
     * Does nothing but show a toast when there is no network, and lastClickTime is not touched in
     * that case. Otherwise, a call within 1000 ms of the previous attempt is ignored, but it still
     * moves lastClickTime. Example: an attempt at 10000 starts the download; one at 10600 gives a
     * difference of 600, which is not over 1000, so nothing starts and the stored time becomes
     * 10600.
     */
    private void startUpdate() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showNetworkUnavailableToast();
            return;
        }
        // On the first call lastClickTime is 0, so the difference is always large and the download
        // starts.
        if(System.currentTimeMillis() - lastClickTime > 1000) {
            ToastUtil.showToast(getActivity(), "开始下载");
            Intent intent = new Intent(getActivity(), UpdateService.class);
            // UpdateService reads the info back under the same "client_info" key.
            intent.putExtra("client_info", clientUpdateInfo);
            getActivity().startService(intent);

            // With a forced update the dialog and its host stay up while the service downloads.
            if (!forceUpdate) {
                dismiss();
                getActivity().finish();
            }
        }
        lastClickTime = System.currentTimeMillis();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The update resumes only for request code 0 when the first permission was granted. A
        // denial or an empty result leaves the dialog open with nothing started.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
            startUpdate();
        }
    }
}
