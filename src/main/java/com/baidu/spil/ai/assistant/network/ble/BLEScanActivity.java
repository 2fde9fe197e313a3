/*
 * Scans for Bluetooth LE devices through a bound BLEScanService and hands one chosen device back
 * to the caller as an activity result. Binding in onCreate starts the scan once the service
 * connects, and each found device passes through MyAdapter.addDevice, which drops repeated names
 * and then calls checkDeviceCount. A single device arms a 3 second timer that returns it
 * automatically; a second device cancels the timer and opens a list dialog where the user taps
 * one. finishWithResult uses resultSent so a later outcome (pick, back, dialog close, scan
 * timeout) does not overwrite an earlier one until onResume clears the flag. A Bluetooth-off
 * broadcast closes the screen.
 */
package com.baidu.spil.ai.assistant.network.ble;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.network.ble.BLEScanService;
import com.baidu.spil.sdk.network.ble.BLEService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BLEScanActivity extends BaseActivity {

    public static final String TAG = "BLEScanActivity";

    private BLEScanService scanService;

    /**
     * Devices in the order they were found; adapter positions are direct indices into this list,
     * and it is only ever appended to.
     */
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Names already accepted, used to drop repeat sightings; two devices sharing a name count as
     * one, and so do two unnamed devices, since a null name is stored in the set too.
     */
    private HashSet<String> deviceNames = new HashSet<>();

    private RecyclerView recyclerView;

    private MyAdapter adapter;

    /**
     * Single-shot timer armed while exactly one device is known; it is set back to null whenever
     * it is cancelled.
     */
    private Timer timer;

    private View loadingLayout;

    private View dialogView;

    private ObjectAnimator animator;
    /**
     * Scanning can only start here, because scanService stays null until the binding completes.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.logDebug(TAG, "onServiceConnected");
            // The listener is added before startScan so that no early result is missed.
            scanService = ((BLEScanService.LocalBinder) iBinder).getService();
            scanService.addBleScanListener(scanListener);
            scanService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.logDebug(TAG, "onServiceDisconnected");
            scanService = null;
        }
    };

    /**
     * Closes the screen when Bluetooth turns off, or when the state extra is missing, since ERROR
     * is the default that getIntExtra returns.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            com.baidu.spil.sdk.httplibrary.util.LogUtil.debug(TAG + "-" + BLEService.TAG,
                    "BluetoothAdapter.ACTION_STATE_CHANGED" + state);
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.ERROR) {
                finish();
            }
        }
    };
    private BLEScanService.BLEScanListener scanListener = new BLEScanService.BLEScanListener() {
        @Override
        public void onScanResult(int i, BluetoothDevice device) {
            // Scan callbacks may arrive off the main thread, so the adapter and its views are
            // touched only through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (device != null) {
                        LogUtil.logDebug(TAG, "new device found ,device name = "
                                + device.getName());
                        adapter.addDevice(device);
                    }
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> list) {

        }

        @Override
        public void onScanFailed(int i) {
            LogUtil.logDebug(TAG, "onScanFailed" + i);
        }

        @Override
        public void onTimeOut() {
            LogUtil.logDebug(TAG + BLEService.TAG, "VenusBLEScan_onTimeOut");
            // A service timeout sets RESULT_OK with no intent, so the caller sees success but gets
            // no device extras.
            finishWithResult(RESULT_OK, null, true);
        }
    };

    /**
     * dialogShowing prevents a second dialog while one is open; dismissed stays true once the
     * dialog is closed or the activity is destroyed, which blocks both a new dialog and the
     * timer's automatic return.
     */
    private boolean dialogShowing = false;

    private IntentFilter intentFilter;
    /**
     * Set by the first finishWithResult call so that later outcomes are ignored.
     */
    private boolean resultSent = false;
    private boolean dismissed = false;

    @Override
    public void onBackPressed() {
        // The cancel result is set before super.onBackPressed, so it is already in place when the
        // activity finishes.
        finishWithResult(RESULT_CANCELED, null, true);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scan);
        adapter = new MyAdapter();
        loadingLayout = findViewById(R.id.ble_scan_loading_layout);
        // BIND_AUTO_CREATE creates the scan service if it is not running; the scan itself begins
        // in onServiceConnected.
        bindService(new Intent(BLEScanActivity.this, BLEScanService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);

        intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerStateReceiver(true);
    }

    /**
     * true registers and false unregisters; any exception, such as unregistering a receiver that
     * is not registered, is logged instead of being thrown.
     */
    private void registerStateReceiver(boolean b) {
        try {
            if (b) {
                registerReceiver(stateReceiver, intentFilter);
            } else {
                unregisterReceiver(stateReceiver);
            }
        } catch (Exception e) {
            com.baidu.spil.sdk.httplibrary.util.LogUtil.error(TAG, e.toString());
        }
    }

    /**
     * Replaces the loading view with a dialog listing the devices; the list uses the shared
     * adapter, so devices found after the dialog opens still appear in it.
     */
    private void showDeviceDialog() {
        // Returns at once when a dialog is already open or was already closed, so closing the
        // dialog never brings it back.
        if (dialogShowing || dismissed) {
            return;
        }

        loadingLayout.setVisibility(View.GONE);
        dialogShowing = true;
        final Dialog dialog = new Dialog(BLEScanActivity.this, R.style.Theme_MyDialogStyle);
        dialogView = getLayoutInflater().inflate(R.layout.dialog_ble_scan_list, null);
        recyclerView =
                (RecyclerView) dialogView.findViewById(R.id.ble_devices_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(BLEScanActivity.this,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        TextView tv = (TextView) dialogView.findViewById(R.id.dialog_ble_scan_close);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog takes 35% of the screen height and 80% of its width; for example, a 1920 by
        // 1080 pixel screen gives 672 by 864 pixels.
        lp.height = (int) (metrics.heightPixels * 0.35);
        lp.width = (int) (0.8 * metrics.widthPixels);
        dialog.getWindow().setAttributes(lp);
        // Touches outside the dialog are ignored, so it closes only through its close text or a
        // cancel such as the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any close of the dialog ends the screen as cancelled; if a device was already
                // returned, resultSent turns this cancel into a no-op.
                dismissed = true;
                dialogShowing = false;
                finishWithResult(RESULT_CANCELED, null, true);
            }
        });
        dialog.show();
    }

    /**
     * Sets the result once and finishes when needFinish is true; the intent, when given, carries
     * the device extras.
     */
    private void finishWithResult(int resultCode, Intent intent, boolean needFinish) {
        LogUtil.logWarn(TAG,
                "finishMySelf resultCode=" + resultCode + " intent=" + intent +
                        " needFinish=" + needFinish);
        // A second call, for example the dialog's dismiss after a device was tapped, returns here
        // and leaves the first result in place.
        if (resultSent) {
            return;
        } else {
            resultSent = true;
        }
        if (intent == null) {
            setResult(resultCode);
        } else {
            setResult(resultCode, intent);
        }
        if (needFinish) {
            finish();
        }
    }

    /**
     * Adapter over the shared devices list, with one row per device.
     */
    private class MyAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDeviceHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createDeviceHolder(viewGroup, i);
        }

        public ViewHolder createDeviceHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_device_list,
                            parent, false);
            return new ViewHolder(view);
        }

        /**
         * position is captured when the row is bound; because devices only grows, that index keeps
         * pointing at the same device.
         */
        public void bindDeviceHolder(ViewHolder holder, final int position) {
            // A device without a name shows the label followed by the text null.
            holder.deviceNameView.setText("设备号：" + devices.get(position).getName());
            holder.deviceAddressView.setText(devices.get(position).getAddress());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnDevice(devices.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        /**
         * Accepts only devices with an unseen name, then redraws the whole list (item animations
         * are off) and re-evaluates how many devices exist.
         */
        public void addDevice(BluetoothDevice device) {
            if (!deviceNames.contains(device.getName())) {
                deviceNames.add(device.getName());
                devices.add(device);
                LogUtil.logWarn(TAG, "发现设备：" + device.getName() + " - " +
                        device.getAddress());
                notifyDataSetChanged();
                checkDeviceCount();
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView deviceNameView;
            TextView deviceAddressView;

            ViewHolder(View itemView) {
                super(itemView);
                deviceNameView = (TextView) itemView.findViewById(R.id.device_name);
                deviceAddressView = (TextView) itemView.findViewById(R.id.device_address);
            }
        }
    }

    /**
     * With one device it waits for others; with more than one it stops waiting and lets the user
     * choose. For example, device A starts the timer, and device B found 1 s later cancels it and
     * shows the dialog with both.
     */
    private void checkDeviceCount() {
        if (devices.size() == 1) {
            startScanTimer();
        } else if (devices.size() > 1) {
            cancelScanTimer();
            showDeviceDialog();
        }
    }

    /**
     * Restarts the 3000 ms wait; any pending timer is cancelled first, so only one runs at a time.
     */
    private void startScanTimer() {
        cancelScanTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the check and any UI work are moved
                // to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Does nothing once the dialog was closed or the activity was destroyed.
                        if (dismissed) {
                            return;
                        }
                        LogUtil.logDebug(TAG, "scanTimer mLeDevices.size()=" + devices.size());
                        // If there is still exactly one device after 3 s, it is returned without
                        // asking; otherwise more devices arrived and the list is shown.
                        if (devices.size() == 1) {
                            returnDevice(devices.get(0));
                        } else {
                            cancelScanTimer();
                            showDeviceDialog();
                        }
                    }
                });
            }
        }, 3000);
    }

    private void cancelScanTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Stops the scan and returns the device with RESULT_OK in DEVICE_NAME and DEVICE_ADDRESS; it
     * requires the service to be connected, because scanService is dereferenced.
     */
    private void returnDevice(BluetoothDevice device) {
        scanService.stopScan();
        // The launching intent is reused as the result, so any extras the caller sent come back
        // with it.
        Intent intent = getIntent();
        intent.putExtra("DEVICE_NAME", device.getName());
        intent.putExtra("DEVICE_ADDRESS", device.getAddress());
        finishWithResult(RESULT_OK, intent, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here lets a new result be set each time the screen returns to the
        // foreground.
        resultSent = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.end();
            animator = null;
        }
        // dismissed is set first so a timer callback already queued on the main thread does
        // nothing; after that the timer is stopped, the service unbound and the receiver
        // unregistered.
        dismissed = true;
        cancelScanTimer();
        unbindService(serviceConnection);
        deviceNames.clear();
        registerStateReceiver(false);
    }
}
