/*
 * Hosts a CommunicateFragment in the connect_content container and swaps in a fresh one on each
 * "update_communicate" bus event, the tag PhoneAccount.judgeIfOpen posts after a bind check.
 * Fragment transactions are held back while the activity is stopped. The pending fragment is kept
 * and shown when onStart runs again.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.fragment.CommunicateFragment;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.assistant.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

public class ActiveEntryActivity extends BaseActivity {
    private static final String TAG = ActiveEntryActivity.class.getSimpleName();
    /**
     * volatile flag that tells showFragmentSafely whether a transaction may be committed now.
     */
    private volatile boolean stopped = false;
    private Fragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_entry_main);
        // Paired with unregister in onDestroy so the bus drops its reference to this activity.
        RxBus.get().register(this);
        initFragment();
        showFragmentSafely(fragment);
        stopped = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logDebug(TAG, "onStart stopped = " + stopped);
        // Re-shows only a fragment that showFragmentSafely stored while stopped.
        if (stopped) {
            stopped = false;
            if (fragment != null) {
                showFragmentSafely(fragment);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logDebug(TAG, "onStop");
        this.stopped = true;
        // Dropping the reference means onStart shows only a fragment handed over while stopped. If
        // no event came in meanwhile, the fragment already in the container stays.
        fragment = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    private void initFragment() {
        fragment = new CommunicateFragment();
    }

    /**
     * Committing a transaction after state is saved throws IllegalStateException. While stopped,
     * the fragment is parked in this.fragment for onStart instead.
     */
    public void showFragmentSafely(Fragment fragment) {
        if (!stopped) {
            LogUtil.logDebug(TAG, "showFragment stopped = false");
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.connect_content, fragment);
            transaction.commit();
        } else {
            LogUtil.logDebug(TAG, "showFragment stopped = true");
            this.fragment = fragment;
        }
    }

    /**
     * The String payload is not used. Every event builds a brand-new fragment, so its view
     * reflects the current bind state.
     */
    @Subscribe(tags = {@Tag("update_communicate")}, thread = EventThread.MAIN_THREAD)
    public void updateCommunicate(String phone) {
        LogUtil.logError(TAG, "to create updateCommunicate " + " " + PhoneAccount.getInstance().isBind());
        initFragment();
        showFragmentSafely(fragment);
    }
}
