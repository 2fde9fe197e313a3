/*
 * Shows a network-setup failure screen in one of two modes, chosen by the scan_error extra. In
 * scan-error mode the retry button returns RESULT_OK to the caller, which starts a new scan; in
 * connection-error mode it opens a new NetworkProxyActivity. In debug builds leaving through back
 * or the exit button also opens a new NetworkProxyActivity. The screen also has a location,
 * permission and Bluetooth check chain using the same request codes as NetworkProxyActivity,
 * ending at onBluetoothReady.
 */
package com.baidu.spil.ai.assistant.network;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.network.ble.LocationManager;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;

public class WifiErrorActivity extends BaseActivity implements View.OnClickListener{
    public static final String TAG = "WifiErrorActivity";

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private boolean scanError = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Set only by NetworkProxyActivity when reading a scan result fails.
        scanError = getIntent().getBooleanExtra("scan_error", false);

        setContentView(R.layout.activity_wifi_error);

        setupViews();
    }

    @Override
    public void onBackPressed() {
        if (Constants.debugEnabled) {
            startActivity(new Intent(this, NetworkProxyActivity.class));
        }
        super.onBackPressed();
    }

    private void setupViews() {
        TextView morHelp = (TextView) findViewById(R.id.tv_more_help);
        morHelp.setOnClickListener(this);
        // Underlines the help link text.
        morHelp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );

        Button reconnect = (Button) findViewById(R.id.bt_start_connect);
        reconnect.setOnClickListener(this);
        ((Button) findViewById(R.id.bt_exit_wifi)).setOnClickListener(this);

        // Scan-error mode relabels the button as a rescan; the other mode shows the two
        // connection-error texts.
        if(scanError) {
            reconnect.setText(getString(R.string.ble_re_scan));
            findViewById(R.id.scan_error_info).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.error_info_tv)).setText("未发现设备，请重新扫描");
        } else {
            findViewById(R.id.wifi_conn_error_info2).setVisibility(View.VISIBLE);
            findViewById(R.id.wifi_conn_error_info).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_help:
                ActivityUtil.openPage(this, "netHelp");
                break;
            case R.id.bt_exit_wifi:
                if (Constants.debugEnabled) {
                    startActivity(new Intent(this, NetworkProxyActivity.class));
                }
                // Finishing without a result gives RESULT_CANCELED, which makes
                // NetworkProxyActivity close too when it started this screen under 1010.
                this.finish();
                break;
            case R.id.bt_start_connect:
                if(scanError) {
                    // NetworkProxyActivity answers RESULT_OK under 1010 by starting its permission
                    // check again.
                    setResult(Activity.RESULT_OK);
                    this.finish();
                } else {
                    // In this mode the screen was started with startActivity, so a new setup
                    // screen is opened instead of returning a result.
                    startActivity(new Intent(this, NetworkProxyActivity.class));
                    this.finish();
                }
                break;
        }
    }

    private void onBluetoothReady() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logDebug(TAG, "onActivityResult requestCode=" + requestCode);
        // Same request codes as NetworkProxyActivity: 1008 location settings, 1007 Bluetooth
        // enabling, 1001 Wi-Fi choosing.
        if (requestCode == 1008) {
            if(LocationManager.getInstance().isLocationEnabled(this)) {
                checkBlePermission();
            } else {
                ToastUtil.showToast(this, "请打开位置权限");
            }
        } else if (requestCode == 1007) {
            if(!bluetoothAdapter.isEnabled()) {
                ToastUtil.showToast(this, "请打开蓝牙");
            } else {
                onBluetoothReady();
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            this.finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void checkBlePermission() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !LocationManager.getInstance().isLocationEnabled(this)) {
            LogUtil.logDebug(TAG, "setting location source");
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1008);
        } else {
            // The coarse permission is only logged; the decision rests on the fine location
            // permission.
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            LogUtil.logDebug(TAG, "permission result=" + permission);
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LogUtil.logDebug(TAG, "has permission");
                requestBluetoothEnable();
            } else {
                ToastUtil.showToast(this, "请允许位置权限");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1006);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.logDebug(TAG, "onRequestPermissionsResult");
        boolean result = true;
        // For 1006, one denied entry is enough to fail; any other request code counts as granted.
        if (requestCode == 1006) {
            result = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                }
            }
        }
        if (!result) {
            LogUtil.logDebug(TAG, "Permission error !!!");
            // A denial closes this screen instead of asking again.
            this.finish();
        } else {
            LogUtil.logDebug(TAG, "enableBLE");
            requestBluetoothEnable();
        }
    }

    private void requestBluetoothEnable() {
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "error_bluetooth_not_supported", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1007);
        } else {
            onBluetoothReady();
        }
    }
}
