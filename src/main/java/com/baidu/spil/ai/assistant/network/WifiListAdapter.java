/*
 * Shows the saved Wi-Fi networks as plain text rows, one SSID per row, and hands the chosen
 * WifiBean back through getWifiBean. It keeps the list it is given rather than a copy.
 */
package com.baidu.spil.ai.assistant.network;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List of saved Wi-Fi networks for the popup of the Wi-Fi screens; each row shows the SSID.
 */
public class WifiListAdapter extends BaseAdapter {

    private final List<WifiBean> wifiBeans;

    public WifiListAdapter(List<WifiBean> wifiBeans) {
        this.wifiBeans = wifiBeans;
    }

    public WifiBean getWifiBean(int position) {
        return wifiBeans.get(position);
    }

    @Override
    public int getCount() {
        return wifiBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return getWifiBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView, and creates one otherwise.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Padding is 16dp sideways and 8dp vertically; at density 2.0 that is 32 px and 16 px.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setText(getWifiBean(position).getSsid());
        return row;
    }
}
