/*
 * Scans the LAN for the account's bound device while a progress bar advances once per second.
 * Finding the device pairs it, stores it as the current device, requests privilege authorization,
 * and pushes the bar to full. The next tick then finishes with RESULT_OK and opens the scan result
 * screen. If the bar fills with nothing found, a toast asks the user to rescan and the ticking
 * stops. Discovery starts one second after each onStart and stops in onStop, while the progress
 * timer is started once from onCreate.
 */
package com.baidu.spil.ai.assistant.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;

import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.sdk.base.DemoApp;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddBrandItemActivity extends BaseActivity implements View.OnClickListener {

    private View brandAddView;
    private static final String TAG = AddBrandItemActivity.class.getSimpleName();
    private ProgressBar scanProgressBar;
    private Handler handler;
    private long scanStartTime;
    private long scanEndTime;
    /**
     * Progress as a float, because each tick adds a fraction. The bar shows the truncated int.
     */
    float mProgress = 0;
    /**
     * Set by the discovery listener and read by the progress ticks to choose between opening the
     * result screen and showing the failure toast.
     */
    private boolean scanFound = false;
    private DuerlinkDiscoveryManager discoveryManager = null;
    private List<DuerDevice> discoveredDevices = new ArrayList<>();
    private IDuerlinkLanDiscoveryListener lanDiscoveryListener = new IDuerlinkLanDiscoveryListener() {
        @Override
        public void onDiscovery(DuerDevice device) {
            LogUtil.print(TAG, "onDiscovery device " + device);
            String bindOfDeviceId = AccountManager.getInstance().getBoundDeviceId();
            LogUtil.print(TAG, "deviceId " + bindOfDeviceId +
                    " scan deviceId " + device.getDeviceId());

            // Only the device whose id matches the account's bound device is handled. Other
            // discoveries are logged and ignored.
            if (bindOfDeviceId.equals (device.getDeviceId())) {
                scanEndTime = System.currentTimeMillis();
                LogUtil.print(TAG, "total Scan time : " + (scanEndTime - scanStartTime));
                scanFound = true;
                discoveredDevices.add(device);
                device.getControllerManager().passportPair();
                device.getControllerManager().deviceCodePair();
                DemoApp.getInstance().setDevice(device);
                // Adding the full max makes the next tick see a full bar and navigate, at most
                // about a second later.
                mProgress +=  scanProgressBar.getMax();
                device.privilegeOauth(ASApplication.getContext(), new IResponseCallback() {

                    @Override
                    public void onSuccess() {
                        LogUtil.print(TAG, "privilegeOauth onSuccess");
                    }

                    @Override
                    public void onError(long errCode, String msg) {
                        LogUtil.print(TAG, "privilegeOauth onError " + errCode + "msg " + msg);
                    }
                });

            }
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> list) {
            LogUtil.print(TAG, "onDiscoveryComplete");
        }

        @Override
        public void onDiscoveryFail(DuerlinkError duerlinkError) {
            LogUtil.print(TAG, "onDiscoveryFail");
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_add_device);
        setTitleText(R.string.device_bind_brand_add_title);
        initViews();
        initScanner();
    }

    private void initScanner() {
        handler = new Handler();
        // Created before startProgressTimer and before onStart, so startScan finds a manager to
        // start.
        discoveryManager = new DuerlinkDiscoveryManager(this);
        startProgressTimer();
    }


    private void initViews() {
        brandAddView = findViewById(R.id.brand_add);
        brandAddView.setOnClickListener(this);
        scanProgressBar = (ProgressBar) findViewById(R.id.scan_progress_bar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startScan();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScan();
    }

    @Override
    protected void onDestroy() {
        // Removes pending progress ticks so none run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void startProgressTimer() {

        mProgress = 0;
        scanProgressBar.setProgress((int) mProgress);
        handler.post(new Runnable() {
            public void run() {
                LogUtil.print(TAG, "progress " + mProgress + "Time " + System.currentTimeMillis());
                // Example: with a bar max of 100, about 60 one-second ticks fill the bar, so an
                // unmatched scan fails after roughly a minute.
                mProgress += 1.6666666F;
                scanProgressBar.setProgress((int)mProgress);
                LogUtil.print(TAG, "progress new " + mProgress);
                // Full bar with a device found opens the result screen. Full bar with nothing
                // found shows the toast and posts no further tick, so the timer stops.
                if (scanProgressBar.getProgress() >= scanProgressBar.getMax() && scanFound) {
                    LogUtil.print(TAG, "scan over");
                    navigateToScanResult();
                } else if (scanProgressBar.getProgress() >= scanProgressBar.getMax() && !scanFound) {
                    ToastUtil.showToast(AddBrandItemActivity.this, "扫描失败  请重新扫描");
                    LogUtil.print(TAG, "扫描失败  请重新扫描");
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.brand_add):
                Intent intent = new Intent(this, NetworkProxyActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void startScan() {
        // A single-use Timer delays discovery by 1000 ms and cancels itself when it fires. The
        // listener list is cleared before each new discovery.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                discoveredDevices.clear();
                if (discoveryManager != null) {
                    scanStartTime = System.currentTimeMillis();
                    discoveryManager.startLanDiscovery(lanDiscoveryListener);
                }
            }
        }, 1000);
    }

    public void stopScan() {
        if (discoveryManager != null) {
            discoveryManager.stopLanDiscovery();
        }
    }

    private void navigateToScanResult(){
        // After 100 ms the Timer sets RESULT_OK, finishes this screen, and opens
        // ScanResultActivity, so the caller's onActivityResult sees success.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                setResult(RESULT_OK);
                finish();
                Intent intent = new Intent(AddBrandItemActivity.this, ScanResultActivity.class);
                startActivity(intent);
            }
        }, 100);
    }
}
