/*
 * Shows a setup hint screen whose button opens NetworkBaseActivity for a result and whose exit
 * text closes the host activity. While resumed, it listens for Wi‑Fi state change broadcasts
 * through WifiReceiver. The receiver is registered in onResume and unregistered in onPause, so
 * each registration is matched by one removal.
 */
package com.baidu.spil.ai.assistant.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class NetworkHint2Fragment extends Fragment {

    /**
     * Created on the first resume and reused on later ones.
     */
    private WifiReceiver wifiReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_hint2_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();//检查wifi状态
        checkWifiState();
        registerWifiReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterWifiReceiver();
    }

    private void checkWifiState() {
        WifiManager wifiManager = (WifiManager) getActivity()
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    private void initViews(View contentView) {
        View connectButton = contentView.findViewById(R.id.start_connect);
        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始连接wifi
                Intent intent = new Intent(getContext(), NetworkBaseActivity.class);
                // Started from the activity rather than the fragment, so the result for request
                // code 1001 goes to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1001);
            }
        });

        TextView exitText = (TextView) contentView.findViewById(R.id.exit_config_network);
        exitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Closes the whole host activity, not just this screen.
               getActivity().finish();
            }
        });
    }

    private void registerWifiReceiver() {
        if (wifiReceiver == null) {
            wifiReceiver = new WifiReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            // The null check covers the case where nothing was registered; otherwise this removes
            // the instance that onResume registered.
            getContext().unregisterReceiver(wifiReceiver);
        }
    }

    private class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the single action registered above is handled; a missing EXTRA_WIFI_STATE is
            // read as WIFI_STATE_DISABLED.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
            }
        }
    }
}
