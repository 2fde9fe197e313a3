/*
 * Hosts the titled Wi‑Fi setup flow. ChooseWiFiFragment is added on create, and replaceFragment
 * pushes later screens onto the back stack, which the back button pops before exiting. A stopped
 * flag is set in onStop and cleared in onStart. While it is set, showFragmentSafely holds one
 * fragment and commits it on the next start. Destroying the activity stops NetworkingService.
 */
package com.baidu.spil.ai.assistant.network;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.network.NetworkingService;

public class NetworkBaseActivity extends BaseActivity {

    private TextView titleText;

    /**
     * Set in onStop and cleared in onStart and initViews; while it is true, showFragmentSafely
     * parks its fragment instead of committing.
     */
    private volatile boolean stopped = false;
    /**
     * Holds only the latest deferred fragment; a second deferred call overwrites the first.
     */
    private Fragment pendingFragment;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_network_base);
        initViews();
    }

    private void onBackClicked() {
        // Pops the back stack first, e.g. the progress screen added by replaceFragment. At the
        // root it exits, asking first when Constants.debugEnabled is set.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            if (Constants.debugEnabled) {
                showGiveUpDialog();
            } else {
                finish();
            }
        }
    }

    private void initViews() {
        // addFragment
        ChooseWiFiFragment fragment = new ChooseWiFiFragment();
        // Added without a back stack entry, so this screen is the root that the back button exits
        // from.
        showFragment(fragment);

        stopped = false;

        ImageView backView = (ImageView) findViewById(R.id.title_choose_back);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        titleText = (TextView) findViewById(R.id.title_text_center);
        titleText.setText(getString(R.string.config_hint_title));

    }

    private void showGiveUpDialog() {
        DialogUtil.showConfirmDialog(this, getString(R.string.give_up_config_network), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming logs the user out before closing; the second listener is empty, so
                // cancel runs no action.
                AccountManager.getInstance().logout(AccountManager.LogoutType.USER_LOGOUT);
                finish();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void showFragmentSafely(Fragment fragment) {
        // Committing a fragment transaction after state is saved throws IllegalStateException, so
        // while stopped the replace waits in pendingFragment.
        if (!stopped) {
            LogUtil.info("NetworkBaseActivity", "showFragment stopped = false");
            getSupportFragmentManager().beginTransaction().replace(R.id.connect_content, fragment).commit();
        } else {
            LogUtil.info("NetworkBaseActivity", "showFragment stopped = true");
            pendingFragment = fragment;
        }
    }

    public void showFragment(Fragment fragment) {
        LogUtil.info("NetworkBaseActivity", "showFragment stopped = false");
        getSupportFragmentManager().beginTransaction().add(R.id.connect_content, fragment).commit();
    }

    public void replaceFragment(Fragment fragment) {
        LogUtil.info("NetworkBaseActivity", "showFragment stopped = false");
        // The back stack entry lets onBackClicked pop back to the choose screen instead of
        // finishing.
        getSupportFragmentManager().beginTransaction().replace(R.id.connect_content, fragment).addToBackStack((String) null).commit();
    }

    public void updateTitle(String title) {
        setTitleText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards both the result code and the data to this activity's caller.
        setResult(resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        if (pendingFragment != null) {
            // Cleared before the replay, so showFragmentSafely, now with stopped false, commits it
            // rather than parking it again.
            Fragment fragment = pendingFragment;
            pendingFragment = null;
            showFragmentSafely(fragment);
        }
        LogUtil.info("NetworkBaseActivity", "onStart");
        LogUtil.info("NetworkBaseActivity", "stopped = " + stopped);
    }

    @Override
    protected void onStop() {
        // Set before super.onStop, so any showFragmentSafely call from this point on is deferred.
        stopped = true;
        super.onStop();
        LogUtil.info("NetworkBaseActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setup ends with this activity, so the networking service is stopped here.
        NetworkingService.stop(this);
    }
}
