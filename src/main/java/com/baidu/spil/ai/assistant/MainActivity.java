/*
 * Keeps one page per bottom-bar item in a fixed array whose slot i matches ITEM_IDS[i], and hands
 * that array to a pager that keeps every page alive. The bottom bar moves the pager, and an intent
 * moves the bar by picking an item. RxBus events, delivered on the main thread, reach pages
 * through their fixed slots. onCreate has to build the pages, then the views, then read the
 * intent, in that order.
 */
package com.baidu.spil.ai.assistant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.account.TokenRefresher;
import com.baidu.spil.ai.assistant.infoflow.InfoFlowFragment;
import com.baidu.spil.ai.assistant.infoflow.SkillFragment;
import com.baidu.spil.ai.assistant.me.BaseExitActivity;
import com.baidu.spil.ai.assistant.me.BaseFragment;
import com.baidu.spil.ai.assistant.me.SettingFragment;
import com.baidu.spil.ai.assistant.netdesk.fragment.NetDeskFragment;
import com.baidu.spil.ai.assistant.push.PushSDKHelper;
import com.baidu.spil.ai.assistant.resource.ResourceFragment;
import com.baidu.spil.ai.assistant.splash.FirstMaskController;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.update.UpdateManager;
import com.baidu.spil.ai.assistant.util.BottomNavigationViewHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.view.BottomNavigationView;
import com.baidu.spil.ai.assistant.view.NoScrollViewPager;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

/**
 * The main screen: five tabs (home resources, skills, the info flow in the centre, net disk, me)
 * in a pager that only the bottom bar turns. Tapping a tab twice reloads it. The extra
 * "frg_current" names the tab to show. On start it also starts push, the update check, the token
 * refresh and the speaker state sync, and shows the first-use mask.
 */
public class MainActivity extends BaseExitActivity {

    private static final String TAG = "MainActivity";
    public static final String EXTRA_CURRENT_FRAGMENT = "frg_current";

    /**
     * The menu items of the bottom bar, in the order of the pages.
     */
    private static final int[] ITEM_IDS = {
            R.id.navigation_resource,
            R.id.navigation_skill,
            R.id.navigation_infoflow,
            R.id.navigation_netdesk,
            R.id.navigation_setting
    };

    /**
     * Code below reaches pages by slot: skills at 1, info flow at 2, net disk at 3.
     */
    private final BaseFragment[] fragments = new BaseFragment[ITEM_IDS.length];
    private NoScrollViewPager viewPager;
    private BottomNavigationView navigationView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Pages must exist before the adapter in initViews reads them, and the bar must exist
        // before showTab selects an item.
        initFragments(savedInstanceState);
        initViews();
        showTab(getIntent());
        // Registered only after the pages exist, because the subscribers index into fragments;
        // onDestroy unregisters.
        RxBus.get().register(this);
        startServices();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads; showTab then picks the tab named by
        // the new extras.
        setIntent(intent);
        showTab(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * The net-disk page starts its add screen through this activity (8001) and takes key presses
     * from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8001) {
            fragments[3].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The net-disk page sees every key first; the default handling runs only if it returns
        // false. The cast holds because slot 3 always contains a NetDeskFragment.
        return ((NetDeskFragment) fragments[3]).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private void initFragments(Bundle savedInstanceState) {
        // After a restart the pager's fragments come back from the fragment manager.
        if (savedInstanceState != null) {
            // FragmentPagerAdapter reattaches restored pages without calling getItem, so the array
            // must point at those same instances, or events would reach pages that are not shown.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                int index = indexOf(fragment);
                // Fragments of other classes give -1 and are skipped.
                if (index >= 0 && fragment instanceof BaseFragment) {
                    fragments[index] = (BaseFragment) fragment;
                }
            }
        }
        // Any slot that was not restored gets a new page, so afterwards no slot is null.
        if (fragments[0] == null) {
            fragments[0] = new ResourceFragment();
        }
        if (fragments[1] == null) {
            fragments[1] = new SkillFragment();
        }
        if (fragments[2] == null) {
            fragments[2] = new InfoFlowFragment();
        }
        if (fragments[3] == null) {
            fragments[3] = new NetDeskFragment();
        }
        if (fragments[4] == null) {
            fragments[4] = new SettingFragment();
        }
    }

    private int indexOf(Fragment fragment) {
        Class<?>[] classes = {ResourceFragment.class, SkillFragment.class, InfoFlowFragment.class,
                NetDeskFragment.class, SettingFragment.class};
        for (int i = 0; i < classes.length; i++) {
            // The classes are compared exactly, so a subclass of one of these pages gives -1.
            if (classes[i] == fragment.getClass()) {
                return i;
            }
        }
        return -1;
    }

    private void initViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // With a limit of 4, all five pages stay in memory, so switching tabs does not destroy the
        // views of the other pages.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });

        navigationView = (BottomNavigationView) findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(navigationView);
        navigationView.setItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int index = indexOfItem(item.getItemId());
                if (index < 0) {
                    // An id that is not in ITEM_IDS is not handled.
                    return false;
                }
                // Passing false turns off the scroll animation, so the switch is immediate.
                viewPager.setCurrentItem(index, false);
                return true;
            }

            @Override
            public void onDoubleClick(MenuItem item) {
                int index = indexOfItem(item.getItemId());
                if (index >= 0) {
                    // A second tap on the current item reloads that page instead of switching.
                    reload(fragments[index]);
                }
            }
        });
    }

    private int indexOfItem(int itemId) {
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (ITEM_IDS[i] == itemId) {
                return i;
            }
        }
        return -1;
    }

    private void showTab(Intent intent) {
        // A null intent or a missing extra gives -1. For example, extra 2 selects
        // navigation_infoflow, while 7 is out of range and is ignored.
        int index = intent == null ? -1 : intent.getIntExtra(EXTRA_CURRENT_FRAGMENT, -1);
        if (index >= 0 && index < ITEM_IDS.length) {
            // The tab is chosen through the bar item rather than by setting the pager directly.
            navigationView.setSelectedItemId(ITEM_IDS[index]);
        }
    }

    /**
     * Reloads a page that can reload once its views exist.
     */
    private void reload(Fragment fragment) {
        // Pages that do not implement FragmentReloadListener, or whose view is not created yet,
        // are left alone.
        if (fragment instanceof FragmentReloadListener && fragment.getView() != null) {
            ((FragmentReloadListener) fragment).reload();
        }
    }

    private void startServices() {
        PushSDKHelper.startPush(getApplicationContext(), true);
        UpdateManager.getInstance().checkUpdate(this);
        if (AccountManager.getInstance().getAccessTokenBean() != null) {
            // The refresh starts only when an access token is already stored.
            TokenRefresher.getInstance().start(AccountManager.getInstance().getAccessTokenBean());
        }
        DeviceSynchronizer.getInstance().startAll();
        // Takes this activity, so the mask belongs to the main screen.
        FirstMaskController.getInstance().showMaskIfFirstLaunch(this);
    }

    /**
     * A speaker answer pushed to the phone: the info flow fetches the newest items.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("ui_info_append")})
    public void onInfoAppend(String content) {
        InfoFlowFragment infoFlowFragment = (InfoFlowFragment) fragments[2];
        // A message that arrives before the info-flow page has a view is not kept.
        if (infoFlowFragment.getView() != null) {
            infoFlowFragment.updateChat(content);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("update_skill")})
    public void onUpdateSkill(String update) {
        // Skills sit in slot 1; as with any reload, the page is skipped while it has no view.
        reload(fragments[1]);
    }

    /**
     * Sent when another account signed in or another speaker was set up: the pages load anew.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("ui_logout")})
    public void onAccountChanged(String reason) {
        LogUtil.logDebug(TAG, "onAccountChanged " + reason);
        // Each page that can reload and has a view reloads; the others stay as they are.
        for (BaseFragment fragment : fragments) {
            reload(fragment);
        }
    }
}
