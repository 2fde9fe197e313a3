/*
 * Hosts the Wi‑Fi setup flow without a title bar, starting with ChooseWiFiFragment in
 * connect_content. showFragment replaces the current fragment without a back stack entry, and
 * ChooseWiFiFragment calls it to move on to the progress screen.
 */
package com.baidu.spil.ai.assistant.network;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.baidu.spil.ai.assistant.R;

public class ConnectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_activity);
        ChooseWiFiFragment fragment = new ChooseWiFiFragment();

        showFragment(fragment);
    }

    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.connect_content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes only the result code up to this activity's caller; the data intent is dropped.
        setResult(resultCode);
    }
}
