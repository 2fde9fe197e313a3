/*
 * Shows a voice message thread: the RecyclerView adapter is filled first from the local
 * LeaveMsgDao, then from a remote service reached through CoreRetrofitCall, and every page
 * received from the server is written back to the DAO. Pulling down loads older messages, first
 * from the DAO and then remotely. Pulling up, an "update_leave_msg" bus event or a sent message
 * asks the server for messages after the newest one shown. A finished recording is read from the
 * recorder's temp file on a pool thread, Opus-encoded, Base64-encoded and uploaded; on success it
 * is cached on disk under the returned rowkey, stored and shown. The flags syncPending,
 * networkConnected and fromPush are shared across these paths, and the RxBus registration in
 * onCreate is paired with unregister in onDestroy.
 */
package com.baidu.spil.ai.assistant.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.codec.CommonUtility;
import com.baidu.speech.spil.sdk.codec.OPUSCodec;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.dao.BeanConvertUtil;
import com.baidu.spil.ai.assistant.dao.LeaveMsgDao;
import com.baidu.spil.ai.assistant.entity.LeaveMsgEntity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.AudioDiskUtil;
import com.baidu.spil.ai.assistant.util.AudioFocusManager;
import com.baidu.spil.ai.assistant.util.AudioRecordUtil;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.RecyclerViewUtil;
import com.baidu.spil.ai.assistant.util.ThreadManagerUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.NetworkTipsView;
import com.baidu.spil.ai.assistant.view.RecordButton;
import com.baidu.spil.ai.assistant.view.RecyclerViewDivider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.LeaveMsgReceiveBean;
import com.baidu.spil.sdk.httplibrary.bean.LeaveMsgSendBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * LeaveMsgActivity
 *
 * @Description: 留言界面
 *
 */

public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * checkPushIntent compares the launching Intent's action with this value; a match marks the
     * screen as opened from a push, so leaving it also starts MainActivity.
     */
    public static final String PUSH_ACTION = "com.baidu.spil.ai.assistant.me.leaveMsgActivity";
    private static final String TAG = "LeaveMsgActivity";

    private RecyclerView recyclerView;
    private TextView tipsText;
    private SwipyRefreshLayout refreshLayout;

    private LeaveMsgAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * One client, built with the shared HeaderInterceptor instance, serves all three requests
     * here: messages before a time, messages after a time, and sending a message.
     */
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    /**
     * Initialised once in onCreate and then used from a pool thread in sendVoiceMsg, so it must
     * exist before the first recording finishes.
     */
    private OPUSCodec opusCodec;
    private Gson gson = new Gson();
    private RecordButton recordButton;
    /**
     * Disk store for sent audio; sendVoiceMsg writes the encoded bytes under the server's rowkey.
     */
    private AudioDiskUtil audioDiskUtil = AudioDiskUtil.getInstance();
    /**
     * Bound to the main looper so that recorder callbacks and pool-thread work can post UI changes
     * and audio focus requests back to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field because the initial sync listener passes itself to pullUpLeaveMsgs again
     * from onInserted, fetching one page after another.
     */
    private PullListener pullListener;
    private NetworkTipsView networkTipsView;
    private boolean fromPush = false;
    /**
     * True only while the initial chained sync runs. Every manual refresh, updateLeaveMsg, a sync
     * error and onDestroy clear it, which ends the chain once the page already in flight arrives.
     */
    private boolean syncPending = false;
    /**
     * Starts as true and is then replaced by initNetworkTips and by the bus handler
     * networkChanged. While it is false, fetchLeaveMsgs and pullUpLeaveMsgs only stop the refresh
     * spinner and return without calling their listener.
     */
    private boolean networkConnected = true;
    private LeaveMsgDao leaveMsgDao = LeaveMsgDao.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_message);

        opusCodec = new OPUSCodec();
        // The arguments are passed to the codec as given; the encode call in sendVoiceMsg depends
        // on this setup.
        opusCodec.init(16000, 1);
        // Views and the adapter are built before RxBus registration, because both bus handlers
        // touch networkTipsView or the adapter as soon as an event arrives.
        initViews();
        RxBus.get().register(this);
        checkPushIntent();
    }

    /**
     * 判断是不是从推送打开
     */
    private void checkPushIntent() {
        Intent intent = getIntent();
        // Calling equals on the constant keeps this check working when the Intent has no action.
        if (intent != null && PUSH_ACTION.equals(intent.getAction())) {
            fromPush = true;
        }
    }

    private void initViews() {
        // Runs first so that networkConnected holds the real state before the initial load below
        // decides whether to make a request.
        initNetworkTips();
        recordButton = (RecordButton) findViewById(R.id.bt_record);
        recordButton.setOnRecordListener(new RecordButton.OnRecordListener() {
            @Override
            public void onRecordStart() {
                tipsText.setText(getString(R.string.recording_tips));
                // Stops any message that is playing and blocks new playback until one of the end
                // callbacks (cancelled, too short, finished) turns it back on.
                adapter.stopPlaying();
                adapter.setPlayEnabled(false);
                //在主线程中请求音频焦点
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AudioFocusManager.getInstance().requestFocus();
                    }
                });
            }

            @Override
            public void onRecordCancelWarning() {
                // Only the hint changes here; audio focus and the playback block stay in place
                // until the recording is cancelled or finished.
                tipsText.setText(getString(R.string.recording_cancel_tips));
            }

            @Override
            public void onRecordCancelled() {
                // The cancelled, too-short and finished callbacks each reset the hint, give up
                // audio focus and re-enable playback, undoing what onRecordStart set up.
                tipsText.setText(R.string.record_tips);
                AudioFocusManager.getInstance().abandonFocus();
                adapter.setPlayEnabled(true);

            }

            @Override
            public void onRecordTooShort() {
                tipsText.setText(R.string.record_too_short);
                AudioFocusManager.getInstance().abandonFocus();
                adapter.setPlayEnabled(true);
            }

            @Override
            public void onRecordFinished(int recordTime) {
                tipsText.setText(R.string.record_tips);
                // sendVoiceMsg only queues work on the pool and returns at once; the temp file is
                // read later on that thread.
                sendVoiceMsg(recordTime);
                AudioFocusManager.getInstance().abandonFocus();
                adapter.setPlayEnabled(true);
            }

            @Override
            public void onPermissionDenied() {
                // Request code 100 is the one handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(LeaveMsgActivity.this,
                        new String[]{"android.permission.RECORD_AUDIO"}, 100);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_leave_message);

        // addLeaveMsgs also reads this manager to tell whether the last item is visible before it
        // appends.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Adds a gap between items, using the dimension leave_msg_item_interval and the colour
        // listview_background.
        recyclerView.addItemDecoration(new RecyclerViewDivider(this, 0,
                getResources().getDimensionPixelSize(R.dimen.leave_msg_item_interval),
                getResources().getColor(R.color.listview_background)));


        // The adapter receives the RecyclerView as well as the context.
        adapter = new LeaveMsgAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);

        // Found after the record listener is attached; this works because the listener only reads
        // tipsText when a recording event fires, after onCreate has finished.
        tipsText = (TextView) findViewById(R.id.tv_tips);
        ((TextView) findViewById(R.id.title_text_center)).setText(getString(R.string.leave_msg_title));

        ((ImageView) findViewById(R.id.title_choose_back)).setOnClickListener(this);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipelayout);
        // bottom = 上拉，刷新得到更新结果，top = 下拉，刷新得到历史记录
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        // One listener serves both directions, which setDirection(BOTH) above enables. TOP loads
        // earlier history and BOTTOM loads newer messages.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // A manual pull in either direction ends the initial sync chain, so the chain
                    // and the refresh cannot both append the same pages.
                    syncPending = false;

                    // Time of the earliest message shown. A value of 0 or less means nothing is
                    // shown yet, so there is nothing to page back from.
                    final long firstItemTime = adapter.getFirstMsgTime();
                    if (firstItemTime > 0) {
                        // Asks the DAO for a page of at most 10 earlier rows, measured from that
                        // time.
                        final List<LeaveMsgEntity> list = leaveMsgDao.loadLeaveMsgs(firstItemTime, 10);
                        // With no local rows the request goes remote; in that case the spinner is
                        // stopped by fetchLeaveMsgs' callbacks, not by this branch.
                        if (list == null || list.size() == 0) {

                            // 本地数据库没有更早的记录，从远程获取
                            fetchLeaveMsgs(firstItemTime, new PullListener() {
                                @Override
                                public void onSuccess(List<LeaveMsgEntity> list) {
                                    // Only what adapter.removeExistingMsgs returns is shown and
                                    // stored. A null result, or an empty one, means the start of
                                    // the list has been reached.
                                    List<LeaveMsgEntity> filterList = adapter.removeExistingMsgs(list);
                                    if (filterList != null && filterList.size() > 0) {
                                        // The messages are added above the current items, the view
                                        // is scrolled a step, and then the same filtered list is
                                        // saved locally.
                                        adapter.prependMsgs(filterList);
                                        RecyclerViewUtil.scrollByStep(recyclerView, false);
                                        leaveMsgDao.insertLeaveMsgs(filterList, null);
                                    } else {
                                        ToastUtil.showToast(LeaveMsgActivity.this,
                                                getString(R.string.list_start));
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    LogUtil.e(TAG, msg);
                                }

                                @Override
                                public void onNetworkError() {
                                    LogUtil.e(TAG, "networkError");
                                }
                            });
                        } else {
                            // Local rows need no request, so the spinner is stopped here directly.
                            adapter.prependMsgs(list);
                            refreshLayout.setRefreshing(false);
                            RecyclerViewUtil.scrollByStep(recyclerView, false);
                        }
                    } else {
                        // With an empty list there is no time to anchor an older query, so the
                        // user only sees the start-of-list toast.
                        ToastUtil.showToast(LeaveMsgActivity.this, getString(R.string.list_start));
                        refreshLayout.setRefreshing(false);
                    }
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    syncPending = false;

                    // Time of the newest message shown, used as the lower bound for the server
                    // query.
                    final long lastItemTime = adapter.getLastMsgTime();
                    // 最后一条记录的时间存在，可以上拉获取新纪录，
                    // 否则使用当前时间，从远程获取记录
                    if (lastItemTime > 0) {
                        pullUpLeaveMsgs(lastItemTime, new PullListener() {
                            @Override
                            public void onSuccess(List<LeaveMsgEntity> list) {
                                List<LeaveMsgEntity> filterList = adapter.removeExistingMsgs(list);
                                if (filterList != null && filterList.size() > 0) {
                                    // Goes through addLeaveMsgs, which jumps to the bottom only
                                    // when the user was already there; scrollByStep below then
                                    // moves the view by its own step.
                                    addLeaveMsgs(filterList);
                                    leaveMsgDao.insertLeaveMsgs(filterList, null);
                                    RecyclerViewUtil.scrollByStep(recyclerView, true);

                                } else {
                                    ToastUtil.showToast(LeaveMsgActivity.this, getString(R.string.list_end));
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                LogUtil.e(TAG, msg);
                            }

                            @Override
                            public void onNetworkError() {
                                LogUtil.e(TAG, "networkError");
                            }
                        });
                    } else {
                        // When nothing is shown, there is no time to pull after, so the current
                        // time is used to fetch the newest remote page instead.
                        fetchLeaveMsgs(System.currentTimeMillis(), new PullListener() {
                            @Override
                            public void onSuccess(List<LeaveMsgEntity> list) {
                                List<LeaveMsgEntity> filterList = adapter.removeExistingMsgs(list);
                                if (filterList != null && filterList.size() > 0) {
                                    adapter.appendMsgs(filterList);
                                    RecyclerViewUtil.scrollByStep(recyclerView, true);
                                    leaveMsgDao.insertLeaveMsgs(filterList, null);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                LogUtil.e(TAG, msg);
                            }

                            @Override
                            public void onNetworkError() {
                                LogUtil.e(TAG, "networkError");
                            }
                        });
                    }
                }
            }
        });

        // Initial fill: up to 10 local rows, measured from the current time.
        List<LeaveMsgEntity> loadedEntities = leaveMsgDao.loadLeaveMsgs(System.currentTimeMillis(), 10);

        if (loadedEntities != null && loadedEntities.size() > 0) {
            LogUtil.d(TAG, "first load local entities size = " + loadedEntities.size());
            adapter.appendMsgs(loadedEntities);
            scrollToLatest();
            //本地数据库拉取成功，同步远程数据
            syncPending = true;
            // Anchors the first sync request at the newest local message.
            long lastItemTime = adapter.getLastMsgTime();

            pullListener = new PullListener() {
                @Override
                public void onSuccess(List<LeaveMsgEntity> list) {
                    LogUtil.d(TAG, "");
                    if (list != null && list.size() > 0) {
                        // The page is appended even when syncPending has been cleared meanwhile;
                        // only its insertion and the next request depend on the flag.
                        adapter.appendMsgs(list);
                        if (syncPending) {
                            leaveMsgDao.insertLeaveMsgs(list, new LeaveMsgDao.InsertListener() {
                                @Override
                                public void onInserted() {
                                    // Read again once the DAO reports the insert, so the next
                                    // request starts after the page just appended. For example, a
                                    // newest time of T1 becomes T2 if the page's last entry
                                    // carries T2.
                                    long lastMsgTime = adapter.getLastMsgTime();

                                    // A zero time cannot anchor a query, so the chain stops here.
                                    if (lastMsgTime != 0) {
                                        pullUpLeaveMsgs(lastMsgTime, pullListener);
                                    } else {
                                        LogUtil.e(TAG, "time = 0");
                                        syncPending = false;
                                    }

                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    LogUtil.e(TAG, msg);
                    // Both failure callbacks end the chain, so a failing server is not polled in a
                    // loop.
                    syncPending = false;
                }

                @Override
                public void onNetworkError() {
                    LogUtil.e(TAG, "networkError");
                    syncPending = false;
                }
            };

            // Starts the chain; each successful, non-empty page triggers the next request from
            // onInserted.
            pullUpLeaveMsgs(lastItemTime, pullListener);
        } else {
            LogUtil.d(TAG, "local has not data");
            //无数据，直接请求远程数据库
            PullListener listener = new PullListener() {
                @Override
                public void onSuccess(final List<LeaveMsgEntity> list) {
                    if (list != null && list.size() > 0) {
                        adapter.appendMsgs(list);
                        // On this path the insert is moved onto the default pool; the other paths
                        // call insertLeaveMsgs directly from the callback.
                        ThreadManagerUtil.getDefaultPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                leaveMsgDao.insertLeaveMsgs(list, null);
                            }
                        });
                    }
                }

                @Override
                public void onError(String msg) {
                    LogUtil.e(TAG, msg);
                }

                @Override
                public void onNetworkError() {
                    LogUtil.e(TAG, "networkError");
                }
            };
            fetchLeaveMsgs(System.currentTimeMillis(), listener);
        }
    }

    /**
     * 初始化网络提示
     */
    private void initNetworkTips() {
        networkTipsView = (NetworkTipsView) findViewById(R.id.network_tips_view);
        // networkChanged is called directly rather than through the bus, so the initial flag and
        // banner visibility follow the same rules as later changes.
        networkConnected = NetworkUtils.isNetworkAvailable();
        networkChanged(networkConnected);
    }

    @Override
    public void onClick(View view) {
        // Only the title back arrow is handled here; any other view id falls through.
        switch (view.getId()) {
            case R.id.title_choose_back:
                // Called before finish so that a screen opened from a push starts MainActivity
                // before it closes.
                returnToMain();
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
        // Leaving the screen stops playback, drops any recording in progress and releases audio
        // focus. This covers a recording cut short without onRecordFinished.
        adapter.stopPlaying();
        // Discards any recording in progress when the screen stops.
        recordButton.cancelRecord();
        AudioFocusManager.getInstance().abandonFocus();
    }

    @Override
    public void onBackPressed() {
        // Same order as the back arrow: MainActivity is started for push launches, then the
        // default back handling closes this screen.
        returnToMain();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the adapter's player. Clearing syncPending means a DAO onInserted that arrives
        // late will not start another request.
        adapter.releasePlayer();
        syncPending = false;
        // Pairs with the register call in onCreate so the bus stops calling updateLeaveMsg and
        // networkChanged on a destroyed screen.
        RxBus.get().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code sent from onPermissionDenied.
            case 100:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // Reached only when the microphone was denied and no rationale should be
                    // shown, which after a denial means the system prompt will not appear again.
                    // The dialog therefore offers the app settings page instead.
                    DialogUtil.showTitledDialog(LeaveMsgActivity.this, "无法录音", getString(R.string.permission_mic_tips), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = new Intent();
                            // Opens this app's own details page in system settings, built from
                            // getPackageName().
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            final Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                        //cancel 不作启动应用详情设置
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
        }
    }

    private void returnToMain() {
        // Screens opened normally return without starting anything. For push launches,
        // MainActivity is started in a new task with the extra frg_current set to 0.
        if (fromPush) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("frg_current", 0);
            startActivity(intent);
        }

    }

    /**
     * Requests the messages before fetchTime. Each completed request clears the spinner and then
     * calls exactly one listener method: onSuccess with a list, or with null when the server
     * returns nothing; onError for a non-200 code, a missing body or a parse failure; or
     * onNetworkError for a transport failure.
     */
    private void fetchLeaveMsgs(long fetchTime, final PullListener listener) {
        // Offline: no request is made and no listener method runs, so callers that wait for a
        // callback get none.
        if (!networkConnected) {
            refreshLayout.setRefreshing(false);
            return;
        }
        retrofitCall.getLeaveMsgsBefore(fetchTime).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                refreshLayout.setRefreshing(false);
                if (response.code() == 200) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            // The body is read into a string once and then parsed as a JSON array,
                            // using a TypeToken because the target type is a generic List.
                            String jsonStr = responseBody.string();
                            List<LeaveMsgReceiveBean> receiveBeans = gson.fromJson(jsonStr,
                                    new TypeToken<List<LeaveMsgReceiveBean>>() {
                                    }.getType());
                            if (listener != null) {
                                if (receiveBeans != null && receiveBeans.size() > 0) {
                                    // Server beans are converted to DAO entities before listeners
                                    // see them, so every caller works with LeaveMsgEntity only.
                                    List<LeaveMsgEntity> beanList = BeanConvertUtil.toEntityList(receiveBeans);
                                    listener.onSuccess(beanList);
                                } else {
                                    // An empty or null array still counts as success, so every
                                    // onSuccess must handle a null list.
                                    listener.onSuccess(null);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(e.getMessage());
                        }
                    } else {
                        LogUtil.e(TAG, "responseBody is null");
                        if (listener != null) {
                            listener.onError("responseBody is null");
                        }
                    }
                } else {
                    LogUtil.e(TAG, "ResponseCode = " + response.code());
                    listener.onError("resonpse code = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                // Transport failures stop the spinner, show the shared network-error toast and
                // then notify the listener.
                refreshLayout.setRefreshing(false);
                ToastUtil.showNetworkError();
                if (listener != null) {
                    listener.onNetworkError();
                }

            }
        });
    }

    /**
     * Mirrors fetchLeaveMsgs for the messages after lastItemTime, with the same listener outcomes
     * and the same silent return when offline. It also null-checks the listener on every path.
     */
    public void pullUpLeaveMsgs(long lastItemTime, final PullListener listener) {
        if (!networkConnected) {
            refreshLayout.setRefreshing(false);
            return;
        }
        retrofitCall.getLeaveMsgsAfter((lastItemTime)).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                refreshLayout.setRefreshing(false);
                if (response.code() != 200) {
                    LogUtil.e(TAG, "ResponseCode = " + response.code());
                    if (listener != null) {
                        listener.onError("responseCode = " + response.code());
                    }
                } else {
                    ResponseBody responseBody = response.body();
                    if (responseBody == null) {
                        LogUtil.e(TAG, "body is null");
                        if (listener != null) {
                            // A 200 reply with no body is reported through onError, with the
                            // response code in the message.
                            listener.onError("responseCode = " + response.code());
                        }
                    } else {
                        try {
                            String jsonStr = responseBody.string();
                            List<LeaveMsgReceiveBean> receiveBeans = gson.fromJson(jsonStr,
                                    new TypeToken<List<LeaveMsgReceiveBean>>() {
                                    }.getType());
                            // A null or empty array reaches onSuccess as null, as in
                            // fetchLeaveMsgs.
                            if (receiveBeans == null || receiveBeans.size() <= 0) {
                                if (listener != null) {
                                    listener.onSuccess(null);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onSuccess(BeanConvertUtil.toEntityList(receiveBeans));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError(e.getMessage());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                refreshLayout.setRefreshing(false);
                ToastUtil.showNetworkError();
                if (listener != null) {
                    listener.onNetworkError();
                }
            }
        });
    }

    /**
     * Result callback for both fetch methods. A completed request triggers exactly one of the
     * three methods; an offline call triggers none.
     */
    interface PullListener {
        void onSuccess(List<LeaveMsgEntity> list);

        void onError(String msg);

        void onNetworkError();
    }

    /**
     * 发送语音信息
     *
     * @param recordsec 录音时长
     */
    private void sendVoiceMsg(final int recordsec) {
        // File reading and encoding run on the default pool, not the UI thread; the upload result
        // arrives in Retrofit callbacks.
        ThreadManagerUtil.getDefaultPool().execute(new Runnable() {
            @Override
            public void run() {
                //读取录音文件并且转码
                String rawFilePath = AudioRecordUtil.getInstance().getTempFilePath();
                File rawFile = new File(rawFilePath);
                BufferedSource source = null;

                try {
                    // The whole recording is read into memory in one call.
                    source = Okio.buffer(Okio.source(rawFile));
                    byte[] rawPCMData = source.readByteArray();
                    // An empty recording shows the write-error toast on the main thread and
                    // returns; the finally block still closes the source.
                    if (rawPCMData == null || rawPCMData.length == 0) {
                        LogUtil.e(TAG, "read file error");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(LeaveMsgActivity.this,
                                        getString(R.string.leave_msg_write_error));
                            }
                        });
                        return;
                    }
                    Log.d(TAG, String.valueOf(rawPCMData.length));
                    // The output buffer is as large as the raw PCM input, and the encoder reports
                    // how many bytes it wrote through outDataLen[0], a one-element array used as
                    // an out parameter.
                    byte[] outBuf = new byte[rawPCMData.length];
                    short[] shortSamples = CommonUtility.byteToShortArray(rawPCMData);
                    int[] outDataLen = new int[1];
                    opusCodec.encode(shortSamples, shortSamples.length, outBuf, outDataLen);

                    // Only the bytes actually written are kept; if the encoder reports 1200,
                    // realOpuseEnc holds the first 1200 bytes of outBuf.
                    byte[] realOpuseEnc = new byte[outDataLen[0]];
                    System.arraycopy(outBuf, 0, realOpuseEnc, 0, outDataLen[0]);

                    // Android's Base64.DEFAULT flag adds line breaks to the encoded text.
                    String encodeText = Base64.encodeToString(realOpuseEnc, Base64.DEFAULT);


                    final LeaveMsgSendBean sendBean = new LeaveMsgSendBean();
                    // Captured once, so the request and the local entity built after success carry
                    // the same client timestamp.
                    final long sendTime = System.currentTimeMillis();

                    sendBean.setCtimestamp(sendTime);
                    sendBean.setMsg(encodeText);
                    sendBean.setSeconds(recordsec);
                    retrofitCall.sendLeaveMsg(sendBean).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            LogUtil.d(TAG, "responseCode = " + response.code());

                            try {
                                // Any non-200 reply only shows the send-error toast; nothing is
                                // stored locally.
                                if (response.code() != 200) {
                                    ToastUtil.showToast(LeaveMsgActivity.this,
                                            getString(R.string.leave_msg_send_error));
                                } else {
                                    ResponseBody body = response.body();
                                    if (body == null) {
                                        LogUtil.e(TAG, "responseBody is empty");
                                        ToastUtil.showToast(LeaveMsgActivity.this,
                                                getString(R.string.leave_msg_send_error));
                                    } else {
                                        // The reply is a JSON object; the fields code, rowkey,
                                        // stimestamp and msg are read from it.
                                        JSONObject result = new JSONObject(body.string());
                                        if (result.getInt("code") == 0) {

                                            String rowKey = result.getString("rowkey");
                                            // An empty rowkey is only logged: no toast is shown
                                            // and nothing is cached or stored.
                                            if (!TextUtils.isEmpty(rowKey)) {
                                                // Newer server messages are requested before this
                                                // message is added locally, so the request uses the
                                                // newest time from before the send.
                                                long lastItemTime = adapter.getLastMsgTime();
                                                if (lastItemTime > 0) {
                                                    //同步远程服务器
                                                    pullUpLeaveMsgs(lastItemTime, new PullListener() {
                                                        @Override
                                                        public void onSuccess(List<LeaveMsgEntity> list) {
                                                            if (list != null && list.size() > 0) {
                                                                // These results are appended and stored without
                                                                // removeExistingMsgs, unlike the pull-up refresh
                                                                // path.
                                                                adapter.appendMsgs(list);
                                                                leaveMsgDao.insertLeaveMsgs(list, null);
                                                            }

                                                        }

                                                        @Override
                                                        public void onError(String msg) {
                                                            LogUtil.e(TAG, msg);
                                                        }

                                                        @Override
                                                        public void onNetworkError() {
                                                            LogUtil.e(TAG, "networkError");
                                                        }
                                                    });
                                                } else {
                                                    LogUtil.e(TAG, "lastItemTime = 0");
                                                }
                                                // Caches the first outDataLen[0] bytes of outBuf,
                                                // the same bytes that were sent, under the rowkey
                                                // the server returned.
                                                audioDiskUtil.writeAudio(rowKey, outBuf, outDataLen[0]);
                                                LeaveMsgReceiveBean receiveBean =
                                                        new LeaveMsgReceiveBean();
                                                receiveBean.setRowKey(rowKey);
                                                receiveBean.setSource(0);
                                                receiveBean.setSeconds(recordsec);
                                                // The local entity combines the client send time
                                                // captured above with the server's stimestamp from
                                                // this reply.
                                                long sTime = result.getLong("stimestamp");
                                                receiveBean.setcTimestamp(sendTime);
                                                receiveBean.setsTimestamp(sTime);
                                                LeaveMsgEntity entity =
                                                        BeanConvertUtil.toEntity(receiveBean);
                                                // The audio key is the rowkey, so the entity refers
                                                // to the file just written by audioDiskUtil.
                                                entity.setAudioKey(rowKey);

                                                List<LeaveMsgEntity> list = new ArrayList<>();
                                                list.add(entity);
                                                // The entity is stored and then shown, and the view
                                                // is scrolled to the bottom so the new message is
                                                // visible.
                                                leaveMsgDao.insertLeaveMsgs(list, null);
                                                adapter.appendMsgs(list);
                                                scrollToLatest();
                                            } else {
                                                LogUtil.e(TAG, "rowKey is empty");
                                            }
                                        } else {
                                            LogUtil.e(TAG, "upload leave msg error : "
                                                    + result.getString("msg"));
                                            ToastUtil.showToast(LeaveMsgActivity.this,
                                                    getString(R.string.leave_msg_send_error));

                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(LeaveMsgActivity.this,
                                        getString(R.string.leave_msg_send_error));
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A transport failure shows only the network toast; the message is
                            // neither retried nor kept.
                            t.printStackTrace();
                            ToastUtil.showNetworkError();
                        }
                    });
                    // Logged right after the upload is queued, before any response arrives.
                    LogUtil.d(TAG, "encoded outDataLen = " + String.valueOf(outDataLen[0]));

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(LeaveMsgActivity.this,
                            getString(R.string.leave_msg_write_error));
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(LeaveMsgActivity.this,
                            getString(R.string.leave_msg_send_error));
                } finally {
                    // Closes the file source on every path, including the early return for an
                    // empty recording.
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }
        });
    }

    /**
     * Bus handler for "update_leave_msg"; its string payload is not used. It ends the initial sync
     * chain, then pulls messages after the newest one shown, or fetches the newest page when the
     * list is empty. Results go through addLeaveMsgs, so the view jumps only if the user was
     * already at the bottom, and then into the DAO.
     */
    @Subscribe(tags = {
            @Tag("update_leave_msg")
    })
    public void updateLeaveMsg(String string) {
        syncPending = false;
        long lastItemTime = adapter.getLastMsgTime();
        if (lastItemTime > 0) {
            pullUpLeaveMsgs(lastItemTime, new PullListener() {
                @Override
                public void onSuccess(List<LeaveMsgEntity> list) {
                    if (list != null && list.size() > 0) {
                        addLeaveMsgs(list);
                        leaveMsgDao.insertLeaveMsgs(list, null);
                    }
                }

                @Override
                public void onError(String msg) {
                    LogUtil.e(TAG, msg);
                }

                @Override
                public void onNetworkError() {
                    LogUtil.e(TAG, "networkError");
                }
            });
        } else {
            fetchLeaveMsgs(System.currentTimeMillis(), new PullListener() {
                @Override
                public void onSuccess(List<LeaveMsgEntity> list) {
                    if (list != null && list.size() > 0) {
                        addLeaveMsgs(list);
                        leaveMsgDao.insertLeaveMsgs(list, null);
                    }
                }

                @Override
                public void onError(String msg) {
                    LogUtil.e(TAG, msg);
                }

                @Override
                public void onNetworkError() {
                    LogUtil.e(TAG, "networkError");
                }
            });
        }
    }

    /**
     * Bus handler for "ui_network_changed", also called directly by initNetworkTips. It updates
     * the flag that gates every request and shows the banner only while offline.
     */
    @Subscribe(
            tags = {
                    @Tag("ui_network_changed")
            }
    )
    public void networkChanged(Boolean ok) {
        networkConnected = ok;
        if (ok) {
            networkTipsView.setVisibility(View.GONE);
        } else {
            networkTipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a non-empty list and jumps to the bottom only if the last item was visible before
     * the append. For example, with 20 items and position 19 visible, appending 3 scrolls to
     * position 22; with position 12 visible, the view stays where it is.
     */
    private void addLeaveMsgs(List<LeaveMsgEntity> msgEntityList) {
        if (msgEntityList != null && msgEntityList.size() > 0) {
            // Must be computed before appendMsgs, because appending raises getItemCount and the
            // test would then always fail.
            boolean needScroll = (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1);
            adapter.appendMsgs(msgEntityList);
            if (needScroll) {
                scrollToLatest();
            }
        }
    }

    private void scrollToLatest() {
        // Scrolls to the last adapter position, getItemCount minus 1.
        int size = adapter.getItemCount();
        recyclerView.scrollToPosition(size - 1);
    }
}
