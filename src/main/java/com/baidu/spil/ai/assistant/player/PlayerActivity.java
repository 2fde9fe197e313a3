/*
 * Shows and controls what a remote player box is playing. It listens to the PlayController
 * singleton for play state, play list, play mode and box connection, mirrors them into the seek
 * bar, time, title, cover and buttons, and sends user actions back through the controller. Clicks
 * and incoming intents first set the UI ahead of the box and open an ignore window. During that
 * window, pushed states are stored but only drawn once the expected song arrives or a five-second
 * handler message closes it. A one-second Timer advances a local offset between states, and a
 * bottom popup pages the track list and asks CacheManager to prefetch the visible tracks.
 */
package com.baidu.spil.ai.assistant.player;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.netdesk.NDUtils;
import com.baidu.spil.ai.assistant.player.state.PlayState;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.bean.PlayListResponseBean.PlayListBean;
import com.baidu.spil.sdk.httplibrary.bean.PlayListResponseBean.PlayListBean.CoverUrlBean;
import com.baidu.spil.sdk.httplibrary.bean.PlayListResponseBean.PlayListBean.TrackBean;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registered as listener for play list, play mode and player state on the controller in initData
 * and removed again in onDestroy, so every callback below can touch views only while the activity
 * is alive.
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener, PlayController
        .PlayListListener, PlayController.PlayModeListener, PlayController.PlayerListener {

    private static final String TAG = PlayerActivity.class.getSimpleName();

    public static final String STORY_INTENT_KEY = "story_intent";
    public static final String NET_DISK_INTENT_KEY = "net_disk_intent";
    public static final String CLICK_PAUSE_KEY = "pause_click";
    public static final String CLICK_RESUME_KEY = "resume_click";
    public static final String CLICK_SWITCH_KEY = "switch_intent";
    /**
     * Read once when the class is loaded, through the application context; it sizes both mode
     * drawable arrays, so the play_mode_pic and play_mode_disabled_pic arrays need at least this
     * many entries.
     */
    private static final int modeCount = ASApplication.getContext().getResources()
            .getStringArray(R.array.play_mode_order).length;

    private SeekBar seekBar;
    private TextView timeView;
    private TextView titleView;
    private TextView artistView;
    private RoundedImageView coverView;
    private ImageView playButton;
    private ImageButton modeButton;
    private ImageButton listButton;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private PlayState playState;

    private String[] modeTexts;
    private Drawable[] modeDrawables;
    private Drawable[] modeDisabledDrawables;
    private TextView modeLabel;
    private ImageView modeFrontView;
    private View playlistView;
    private PopupWindow playlistPopup;

    private PlayController playController;
    /**
     * Local playback position in milliseconds, advanced by the progress timer and replaced by the
     * box offset only when the two drift apart by more than five seconds in updateUI.
     */
    private AtomicLong playOffset = new AtomicLong(0L);
    private PlayListAdapter playListAdapter = new PlayListAdapter(this);
    private Gson gson = new Gson();
    private CacheManager cacheManager = CacheManager.getInstance();

    /**
     * Message 1 ends an ignore window started by onNewIntent; message 2 drives the seek bar thumb
     * animation every 30 ms.
     */
    private Handler handler = new PlayHandler(this);
    /**
     * Replaced with a new Timer whenever progress ticking restarts, because a cancelled
     * java.util.Timer cannot schedule further tasks.
     */
    private Timer timer = new Timer();
    private boolean progressTimerStarted = false;
    /**
     * Set once the server returns at most one track when paging before the first or after the last
     * item; reset each time the popup opens so paging is tried again.
     */
    private boolean atStart = false;
    private boolean atEnd = false;
    /**
     * True while the user drags the seek bar, which stops the progress timer from overwriting the
     * dragged position.
     */
    private volatile boolean seeking = false;
    private volatile boolean networkOk = true;
    private volatile boolean boxOnline = true;
    private Drawable thumbDrawable;
    private volatile boolean thumbRotating = false;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Index into modeDrawables and modeTexts; set from user clicks or from onPlayMode pushes.
     */
    private int modeIndex = 0;
    /**
     * Held from a mode click until setPlayMode reports back; while locked, onPlayMode ignores
     * modes pushed by the box so the clicked mode is not overwritten.
     */
    private ReentrantLock modeLock = new ReentrantLock();

    /**
     * Kind of pending action: 0 none, 1 play a net disk or story item, 2 switch track, 3 pause, 4
     * resume; onState uses it to decide which incoming state ends the ignore window.
     */
    private int intentKind = 0;
    /**
     * While true, onState stores the incoming state without redrawing, unless it matches what the
     * pending intent expects.
     */
    private volatile boolean ignoringIntent = false;
    /**
     * While true, the progress timer does not advance playOffset; the resume path leaves it false
     * so the time keeps moving at once.
     */
    private volatile boolean awaitingState = false;
    /**
     * Kept across intents so onState can recognize the requested net disk song (by uuid) or story
     * (by resToken) when the box reports it.
     */
    private String netDiskUuid;
    private String storyResToken;

    private NetDiskIntentData netDiskData;
    private StoryIntentData storyData;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        LogUtil.logDebug(TAG, "onCreate");
        // Registration lets networkChanged receive ui_network_changed events; it is undone in
        // onDestroy.
        RxBus.get().register(this);
        // Views must exist before initData, because initData runs onNewIntent, which writes to the
        // title, time and seek bar views.
        initViews();
        initData();
    }

    private void initViews() {
        setTitleText("");
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_title);
        artistView = (TextView) findViewById(R.id.tv_artist);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        coverView = (RoundedImageView) findViewById(R.id.iv_image);
        modeButton = (ImageButton) findViewById(R.id.bt_mode);
        // Stays disabled until onState reports a state with a song that is not a Dumi song.
        modeButton.setEnabled(false);
        playButton = (ImageView) findViewById(R.id.bt_play);
        ImageView previousButton = (ImageView) findViewById(R.id.bt_previous);
        ImageView nextButton = (ImageView) findViewById(R.id.bt_next);
        listButton = (ImageButton) findViewById(R.id.bt_list);
        modeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                LogUtil.logDebug(TAG, "onProgressChanged progress = " + i);
                // When the change did not come from the user (b is false), the time shows the box
                // offset; while dragging, it shows the offset that the thumb position stands for.
                if (playState != null && !b) {
                    timeView.setText(formatProgress(playState.getOffset(), playState
                            .getDuration()));
                } else if (playState != null) {
                    long duration = playState.getDuration();
                    // Progress is a percentage and the offset is cut to whole seconds, e.g.
                    // duration 185500 and progress 33 give 61215, then 61000.
                    long offset = (long) (duration * 1.0 * i / 100) / 1000 * 1000;
                    timeView.setText(formatProgress(offset, duration));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.logDebug(TAG, "onStartTrackingTouch");
                // Stops timer ticks from moving the thumb under the user's finger until
                // onStopTrackingTouch.
                seeking = true;
                int progress = seekBar.getProgress();
                if (playState != null) {
                    long duration = playState.getDuration();
                    long offset = (long) ((duration * 1.0 * progress) / 100) / 1000 * 1000;
                    timeView.setText(formatProgress(offset, duration));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.logDebug(TAG, "onStopTrackingTouch");
                int progress = seekBar.getProgress();
                // Cleared before the seek is sent, so timer ticks resume from the new offset set
                // just below.
                seeking = false;
                if (playState != null) {
                    long duration = playState.getDuration();
                    long offset = (long) ((duration * 1.0 * progress) / 100) / 1000 * 1000;
                    LogUtil.logDebug(TAG, "offset = " + offset + ", duration = " + duration);
                    // 点播事件
                    LogUtil.logDebug("点播", String.valueOf(System.currentTimeMillis()));

                    // A synthetic resume intent sets intentKind 4 and the pause icon through
                    // onNewIntent, opening a five-second window in which state pushes are not
                    // drawn.
                    Intent intent = new Intent();
                    intent.putExtra(CLICK_RESUME_KEY, true);
                    PlayerActivity.this.onNewIntent(intent);

                    // Set before playAtOffset so the timer continues from the chosen point instead
                    // of the old position.
                    playOffset.set(offset);
                    timeView.setText(formatProgress(playOffset.get(), duration));
                    // 拖拽seekbar进行点播
                    playController.playAtOffset(offset);
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // The seek bar starts disabled; updateUI enables it once a non-Dumi state with a song
        // arrives, and networkChanged enables it on reconnect.
        seekBar.setEnabled(false);
        seekBar.setEnabled(false);

        // Inflated once and reused by every popup, so mode label and close button listeners are
        // wired here only once.
        playlistView = LayoutInflater.from(this).inflate(R.layout.player_playlist, null, false);
        modeLabel = (TextView) playlistView.findViewById(R.id.tv_mode);
        ImageView closeImg = (ImageView) playlistView.findViewById(R.id.iv_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistPopup != null && playlistPopup.isShowing()) {
                    playlistPopup.dismiss();
                    // Clearing the reference lets showPlaylistPopup build a fresh popup next time.
                    playlistPopup = null;
                }
            }
        });

        // Needs modeCount entries in both typed arrays; a failure is printed and leaves later
        // slots null.
        loadModeDrawables();
        modeTexts = getResources().getStringArray(R.array.play_mode_text);

        modeFrontView = (ImageView) findViewById(R.id.iv_mode_front);
        modeFrontView.setOnClickListener(this);
    }

    private void initData() {
        LogUtil.logDebug(TAG, "initDatas");
        // playController must be set before onNewIntent runs below, since onNewIntent calls it
        // first.
        playController = PlayController.getInstance();
        playController.addPlayerListener(this);
        playController.addPlayListListener(this);
        playController.addPlayModeListener(this);

        // The box status is applied before the intent so that, when offline, the thumb animation
        // and the toast are already in place.
        onBoxConnectedState(playController.isBoxConnected());
        onNewIntent(getIntent());

        // Only the network check at start-up is handled here; later changes arrive through
        // networkChanged.
        if (!NetworkUtils.isNetworkAvailable()) {
            networkOk = false;
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_play));
            ToastUtil.showToast(getString(R.string.phone_or_box_network_error));
        }
    }

    /**
     * Fills the enabled and disabled mode drawables from two resource arrays, one slot per mode.
     */
    private void loadModeDrawables() {
        TypedArray modeTypedArray = getResources().obtainTypedArray(R.array
                .play_mode_pic);
        TypedArray modeDisabledTypedArray = getResources().obtainTypedArray(R.array
                .play_mode_disabled_pic);
        try {
            modeDrawables = new Drawable[modeCount];
            modeDisabledDrawables = new Drawable[modeCount];
            for (int i = 0; i < modeCount; i++) {
                modeDrawables[i] = modeTypedArray.getDrawable(i);
                modeDisabledDrawables[i] = (modeDisabledTypedArray.getDrawable(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            modeTypedArray.recycle();
            modeDisabledTypedArray.recycle();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logDebug(TAG, "onNewIntent");

        // Every call, including the synthetic ones from clicks and seeks, asks the controller to
        // sync with the device first.
        playController.requestDeviceSync();
        netDiskData = intent.getParcelableExtra(NET_DISK_INTENT_KEY);
        storyData = intent.getParcelableExtra(STORY_INTENT_KEY);

        // Net disk item: shows its title and artist at once, starts playback by uuid and waits up
        // to five seconds for the box to report that uuid.
        if (netDiskData != null) { // 点击网盘的音乐
            LogUtil.logDebug(TAG, "netDiskIntentData != null");

            // Kind 1 with awaitingState true: the timer is frozen at zero and onState will redraw
            // only when the reported net disk uuid or story token matches.
            intentKind = 1;
            ignoringIntent = true;
            awaitingState = true;
            // Any earlier timeout is dropped so that only the newest intent's five-second window
            // is active.
            handler.removeMessages(1);
            final Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 5000L);
            titleView.setText(netDiskData.getTitle());

            netDiskUuid = netDiskData.getUuid();
            NDUtils.showPlayTipIfNeeded(getSupportFragmentManager());
            playController.playById(netDiskData.getUuid());

            String artist = netDiskData.getArtist();
            // A lone slash as artist is shown as an empty artist.
            if ("/".equals(artist)) {
                artist = "";
            }
            artistView.setText(artist);
            this.setTitleText(artist);

            playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_pause));
            startThumbRotate();

            playOffset.set(0L);
            timeView.setText(formatProgress(playOffset.get(), 0));
            seekBar.setProgress(0);
        } else if (storyData != null) { // 点击故事的音乐
            LogUtil.logDebug(TAG, "storyIntentData != null");

            intentKind = 1;
            ignoringIntent = true;
            awaitingState = true;
            handler.removeMessages(1);
            final Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 5000L);
            storyResToken = storyData.getResToken();
            PlayController.getInstance().playTokenAt(storyData.getResToken(), 0);
            titleView.setText(storyData.getTitle());
            artistView.setText(storyData.getArtist());
            this.setTitleText(storyData.getArtist());
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_pause));
            startThumbRotate();

            playOffset.set(0L);
            timeView.setText(formatProgress(playOffset.get(), 0));
            seekBar.setProgress(0);
        } else if (intent.getBooleanExtra(CLICK_SWITCH_KEY, false)) {
            LogUtil.logDebug(TAG, "clickSwitch");

            intentKind = 2;
            ignoringIntent = true;
            awaitingState = true;
            handler.removeMessages(1);
            final Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 5000L);

            playOffset.set(0L);
            timeView.setText(formatProgress(playOffset.get(), 0));
            seekBar.setProgress(0);
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_pause));
        } else if (intent.getBooleanExtra(CLICK_PAUSE_KEY, false)) {
            LogUtil.logDebug(TAG, "clickPause");

            intentKind = 3;
            ignoringIntent = true;
            awaitingState = true;
            handler.removeMessages(1);
            final Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 5000L);

            playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_play));
        } else if (intent.getBooleanExtra(CLICK_RESUME_KEY, false)) {
            LogUtil.logDebug(TAG, "clickResume");

            intentKind = 4;
            ignoringIntent = true;
            awaitingState = false;
            handler.removeMessages(1);
            final Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 5000L);

            playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_pause));
        } else {
            intentKind = 0;
            ignoringIntent = false;
            awaitingState = false;
            handler.removeMessages(1);
            playState = playController.getPlayState();

            // Dumi songs do not allow mode changes, so the mode button is swapped for a front view
            // that shows the first disabled mode icon.
            if (playState != null && playState.getDumiSong() != null) {
                modeButton.setEnabled(false);
                modeButton.setVisibility(View.GONE);
                modeFrontView.setVisibility(View.VISIBLE);
                modeFrontView.setImageDrawable(modeDisabledDrawables[0]);
            }
            PlayListBean playList = playController.getPlayList();
            playListAdapter.updatePlayList(playList, playState);
            updateUI();
        }
    }

    @Override
    public void onClick(View v) {
        // Every button is blocked while the phone network is down or the box is offline, with a
        // single shared toast.
        if (!NetworkUtils.isNetworkAvailable() || !boxOnline) {
            ToastUtil.showToast(getString(R.string.phone_or_box_network_error));
            return;
        }
        // Buttons act only when the current state holds a song; otherwise a hint toast is shown.
        if (playState != null && playState.hasSong()) {
            final PlayController.ActionResultListener resultListener = new PlayController
                    .ActionResultListener
                    () {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed(String s) {
                    ToastUtil.showToast(s);
                }
            };
            switch (v.getId()) {
                case R.id.bt_next:
                    // 主动点击上下首切歌事件
                    LogUtil.logDebug("点播", String.valueOf(System.currentTimeMillis()));

                    // The synthetic switch intent resets the progress and waits for a different
                    // song before redrawing.
                    Intent nextIntent = new Intent();
                    nextIntent.putExtra(CLICK_SWITCH_KEY, true);
                    PlayerActivity.this.onNewIntent(nextIntent);

                    // 主动点击下一首
                    playController.playNext(resultListener, false);
                    break;
                // Mode cycles through the drawables and wraps around; the lock stays held until
                // the controller reports success or failure.
                case R.id.bt_mode:
                    modeLock.lock();
                    modeIndex++;
                    // Wraps the index, e.g. with four modes, index 3 plus one becomes 4 and then
                    // 0.
                    while (modeIndex >= modeDrawables.length) {
                        modeIndex -= modeDrawables.length;
                    }
                    modeButton.setBackground(modeDrawables[modeIndex]);
                    // Both callbacks release the lock; an unlock that throws is printed, not
                    // raised.
                    playController.setPlayMode(modeIndex, new PlayController.ActionResultListener
                            () {
                        @Override
                        public void onSuccess() {
                            try {
                                PlayerActivity.this.modeLock.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            try {
                                PlayerActivity.this.modeLock.unlock();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                // The front view only appears for Dumi songs, so clicking it just explains that
                // the mode cannot be changed.
                case R.id.iv_mode_front:
                    ToastUtil.showToast("该资源不支持修改播放模式");
                    break;
                case R.id.bt_previous:
                    // 主动点击上下首切歌事件
                    LogUtil.logDebug("点播", String.valueOf(System.currentTimeMillis()));

                    Intent previousIntent = new Intent();
                    previousIntent.putExtra(CLICK_SWITCH_KEY, true);
                    PlayerActivity.this.onNewIntent(previousIntent);

                    // 主动点击上一首
                    playController.playPrevious(resultListener, false);
                    playOffset.set(0L);
                    seekBar.setProgress(0);
                    timeView.setText(formatProgress(0, 0));
                    break;
                // The play button toggles on the stored state: while playing, it opens a pause
                // window and sends the local offset through seekTo; otherwise it opens a resume
                // window and calls playAtOffset from the local offset.
                case R.id.bt_play:
                    if (playState != null && playState.isPlaying()) {
                        Intent intent = new Intent();
                        intent.putExtra(CLICK_PAUSE_KEY, true);
                        PlayerActivity.this.onNewIntent(intent);

                        // 主动点击暂停
                        playController.seekTo(playOffset.get());
                    } else if (playState != null) {
                        // 主动点击继续事件
                        LogUtil.logDebug("点播", String.valueOf(System.currentTimeMillis()));

                        Intent intent = new Intent();
                        intent.putExtra(CLICK_RESUME_KEY, true);
                        PlayerActivity.this.onNewIntent(intent);

                        // 主动点击继续
                        playController.playAtOffset(playOffset.get(), null);
                    }
                    break;
                // The popup opens only when the list button is enabled (updateUI disables it for
                // Dumi songs) and the adapter holds a list.
                case R.id.bt_list:
                    final PlayListBean playList = playListAdapter.getPlayList();
                    if (listButton.isEnabled() && playList != null) {
                        showPlaylistPopup(playList);
                    }
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.showToast("当前没有正在播放的音乐，你可以对音箱说\"小度小度，我想听音乐\"");
        }
    }

    @Override
    public void onPlayMode(int mode) {
        LogUtil.logDebug(TAG, "onPlayMode = " + mode);
        // Ignored while a mode click is pending, and also unless a song is present or a net disk
        // or story item was just requested.
        if (!modeLock.isLocked() && (playState != null && playState.hasSong() || intentKind == 1)) {
            LogUtil.logDebug(TAG, "onPlayMode update mode " + mode);
            modeIndex = mode;
            modeButton.setBackground(modeDrawables[mode]);
            updateModeLabel(playListAdapter.getPlayList());
        }
    }

    @Override
    public void onState(PlayState state) {
        LogUtil.logDebug(TAG, "onState");
        if (state == null) {
            LogUtil.logError(TAG, "onState playState is null");
            return;
        }

        // Runs before playState is replaced, so it compares the new state with the old one; on a
        // song change it calls playPrevious and playNext with true on the controller.
        if (!PlayState.isSameSong(state, playState)) {
            playController.playPrevious(true);
            playController.playNext(true);
        }

        // Mode controls follow the state: Dumi song shows the disabled front view, no song shows a
        // disabled button, any other song enables the button.
        if (state.getDumiSong() != null) {
            modeButton.setEnabled(false);
            modeButton.setVisibility(View.GONE);
            modeFrontView.setVisibility(View.VISIBLE);
            modeFrontView.setImageDrawable(modeDisabledDrawables[0]);
        } else if (!state.hasSong()) {
            modeButton.setEnabled(false);
            modeButton.setVisibility(View.VISIBLE);
            modeFrontView.setVisibility(View.GONE);
        } else {
            modeButton.setEnabled(true);
            modeButton.setVisibility(View.VISIBLE);
            modeFrontView.setVisibility(View.GONE);
        }

        // Inside an ignore window the state is always stored, but the view is only redrawn when
        // the pending intent's expected state has arrived.
        if (ignoringIntent) {
            LogUtil.logDebug(TAG, "onState isIgnoring");
            boolean needUpdateUI = false;
            switch (intentKind) {
                // Either the requested net disk uuid or the requested story token can match; both
                // fields stay from earlier intents.
                case 1:
                    if (!TextUtils.isEmpty(netDiskUuid) && state.getNetDiskSong() != null
                            && netDiskUuid.equals(state.getNetDiskSong().getUuid())) {
                        needUpdateUI = true;
                    }
                    if (!TextUtils.isEmpty(storyResToken) && state.getStorySong() != null
                            && storyResToken.equals(state.getResToken())) {
                        needUpdateUI = true;
                    }
                    break;
                // Comparison uses the state held before this one, so any song change ends the
                // switch window.
                case 2:
                    if (!PlayState.isSameSong(this.playState, state)) {
                        needUpdateUI = true;
                    }
                    break;
                // Pause and resume never end early; the handler's message 1 ends them after five
                // seconds.
                case 3:
                    break;
                case 4:
                    break;
                default:
                    break;
            }

            // Stored even when not drawn, so the timeout's updateUI and later clicks use the
            // latest state.
            playState = state;
            LogUtil.logDebug(TAG, "needUpdateUI = " + needUpdateUI);
            if (needUpdateUI) {
                handler.removeMessages(1);
                ignoringIntent = false;
                awaitingState = false;
                updateUI();
            }
        } else {
            // Outside a window each state is drawn at once.
            playState = state;
            updateUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops progress ticks, event delivery and controller callbacks before queued handler
        // messages are dropped, so no tick or timeout reaches a finished activity.
        timer.cancel();
        RxBus.get().unregister(this);
        playController.removePlayerListener(this);
        playController.removePlayListListener(this);
        playController.removePlayModeListener(this);

        // 释放handler里的所有消息
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 网络发生变化
     */
    @Subscribe(tags = {
            @Tag("ui_network_changed")
    })
    public void networkChanged(Boolean connected) {
        // Reconnecting enables the seek bar and sets its listener again; losing the network
        // disables it, shows the play icon, and networkOk false stops the timer ticks.
        if (connected) {
            networkOk = true;
            seekBar.setEnabled(true);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        } else {
            networkOk = false;
            seekBar.setEnabled(false);
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_play));
        }
    }

    /**
     * Update music info, album picture and player view.
     */
    public void updateUI() {
        // Any running thumb animation is stopped first, because a drawn state replaces the waiting
        // indicator.
        stopThumbRotate();
        LogUtil.logDebug(TAG, "updateUI");
        final PlayListBean playList = playListAdapter.getPlayList();

        // Track title, album and cover are only updated when the current song is found in the
        // adapter's list and the activity is not destroyed.
        if (playList != null && !isDestroyed()) {
            TrackBean selectedTrack = findCurrentTrack();
            if (selectedTrack != null) {
                this.setTitleText(playList.getAlbum());
                artistView.setText(playList.getAlbum());
                // getCoverUrl falls back to an empty string, which loads the default picture
                // below.
                String imgUrl = getCoverUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    Glide.with(this)
                            .load(imgUrl)
                            .into(coverView);
                } else {
                    Glide.with(this)
                            .load(R.drawable.player_default)
                            .into(coverView);
                    LogUtil.logError(TAG, "image is null");
                }
                titleView.setText(selectedTrack.getTitle());
            }
        } else {
            LogUtil.logError(TAG, "playList is null");
        }

        // For a Dumi song, the list button and seeking are disabled; otherwise seeking depends on
        // whether a song is present.
        if (playState != null) {
            if (playState.getDumiSong() != null) {
                listButton.setEnabled(false);
                seekBar.setEnabled(false);
            } else {
                listButton.setEnabled(true);
                if (playState.hasSong()) {
                    seekBar.setEnabled(true);
                } else {
                    seekBar.setEnabled(false);
                }
            }
            // The timer is started once per playing stretch and cancelled when playback stops, so
            // repeated states do not stack timers.
            if (playState.isPlaying()) {
                if (!progressTimerStarted) {
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(createProgressTask(), 0, 1000);
                    progressTimerStarted = true;
                }
            } else {
                timer.cancel();
                progressTimerStarted = false;
            }

            // Refreshes the adapter with the same list and the new state.
            playListAdapter.updatePlayList(playList, playState);

            long offset = playState.getOffset();
            long duration = playState.getDuration();
            // A zero duration means an unknown length, so the bar is reset instead of dividing by
            // zero.
            if (duration != 0) {
                // Small drift is tolerated so the timer-driven position does not jump, e.g. local
                // 70000 against box 64000 differs by 6000 and resets, while a 3000 difference
                // keeps the local value.
                if (Math.abs(playOffset.get() - offset) > 5000) {
                    playOffset.set(offset);
                }
                // Percentage of the track, e.g. 45000 of 180000 gives 25.
                int progress = (int) (playOffset.get() * 100 / duration);
                LogUtil.logDebug(TAG, "seekBar set progress = " + progress);
                seekBar.setProgress(progress);
                timeView.setText(formatProgress(playOffset.get(), duration));
            } else {
                seekBar.setProgress(0);
            }
            if (playState.isPlaying()) {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_pause));
            } else {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.player_play));
            }
        } else {
            seekBar.setEnabled(false);
        }
    }

    /**
     * Swaps in the rotate thumb and sends message 2 at once; the handler then steps its level
     * every 30 ms until stopThumbRotate removes pending messages.
     */
    private void startThumbRotate() {
        thumbRotating = true;
        handler.removeMessages(2);

        seekBar.setThumb(getResources().getDrawable(R.drawable.player_thumb_rotate));
        thumbDrawable = seekBar.getThumb();
        Message message = handler.obtainMessage(2);
        // thumbDrawable must be set before this message is handled, since the handler reads its
        // level.
        message.sendToTarget();
    }

    /**
     * Pending message 2 is removed before the plain thumb comes back, so the loop cannot restart
     * itself.
     */
    private void stopThumbRotate() {
        thumbRotating = false;
        handler.removeMessages(2);
        seekBar.setThumb(getResources().getDrawable(R.drawable.player_thumb));
    }

    /**
     * Builds a new popup over the shared playlist view; a popup that is already showing is left
     * alone.
     */
    private void showPlaylistPopup(PlayListBean playList) {
        if (playlistPopup != null && playlistPopup.isShowing()) {
            return;
        }
        LogUtil.logDebug(TAG, "new popupwindow");
        final RecyclerView recyclerView = (RecyclerView) playlistView.findViewById(R.id
                .recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(playListAdapter);

        // Clicking an item replays from that track through playTrackAt.
        playListAdapter.setOnItemClickListener(new PlayListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                playTrackAt(position);
            }
        });
        // Runs once after the first layout, when visible positions are known: caches those tracks,
        // scrolls to the playing one and then removes itself.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.logDebug(TAG, "onGlobalLayout");

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int startIndex = layoutManager.findFirstVisibleItemPosition();
                int lastIndex = layoutManager.findLastVisibleItemPosition();
                LogUtil.logDebug(TAG, "startIndex = " + startIndex + ", lastIndex = " + lastIndex);
                cacheTracks(startIndex, lastIndex);

                scrollPlaylistToCurrent(recyclerView);
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        updateModeLabel(playList);

        // The true flag makes the popup focusable, so together with outside touch it can be
        // dismissed by tapping around it.
        playlistPopup = new PopupWindow(playlistView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        playlistPopup.setOutsideTouchable(true);
        playlistPopup.setAnimationStyle(R.style.AnimPopupBottom);

        // Dims the activity window while the popup is open; the dismiss listener restores full
        // opacity.
        setWindowAlpha(0.7f);
        playlistPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        playlistPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        // Paging limits are cleared each time the popup opens, so both ends may be fetched again.
        atStart = false;
        atEnd = false;
        // Clears the scroll listener from an earlier popup on this shared view, so only one paging
        // listener runs.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Work waits until scrolling stops, so paging and caching run once per scroll
                // instead of per frame.
                scrollState = newState;
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                    int startIndex = layoutManager.findFirstVisibleItemPosition();
                    int lastIndex = layoutManager.findLastVisibleItemPosition();
                    LogUtil.logDebug(TAG, "startIndex = " + startIndex + ", lastIndex = " +
                            lastIndex);
                    cacheTracks(startIndex, lastIndex);
                    // At the top, the first track's token is used to request the page before it
                    // (direction -1); at the bottom, the last track's token is used to request the
                    // page after it (direction 1).
                    if (startIndex == 0 && !atStart) {
                        LogUtil.logDebug(TAG, "pull previous");
                        String resToken = "";
                        try {
                            resToken = playListAdapter.getPlayList().getTrack().get(0)
                                    .getResToken();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        LogUtil.logDebug(TAG, "resToken = " + resToken);
                        if (!TextUtils.isEmpty(resToken)) {
                            playController.requestPlayList(-1, resToken, new
                                    PlayController.PlayListListener() {
                                @Override
                                public void onPlayList(PlayListBean playListBean) {
                                    // A reply with no track list or at most one track marks that
                                    // end as reached, so later scrolls stop requesting it.
                                    if (playListBean != null && (playListBean.getTrack() == null
                                            || playListBean.getTrack().size() <= 1)) {
                                        atStart = true;
                                    }
                                    playListAdapter.prependTracks(playListBean);
                                }

                                @Override
                                public void onPlayListError(String s) {
                                    LogUtil.logDebug(TAG, "onError " + s);
                                }
                            });
                        }
                    } else if (lastIndex + 1 == playListAdapter.getItemCount() && !atEnd) {
                        // Any failure reading the last track leaves the token empty, and no
                        // request is sent.
                        String resToken = "";
                        LogUtil.logDebug(TAG, "lastIndex = " + lastIndex);
                        try {
                            int size = playListAdapter.getPlayList().getTrack().size();
                            resToken = playListAdapter.getPlayList().getTrack().get(size - 1)
                                    .getResToken();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(resToken)) {
                            LogUtil.logDebug(TAG, "resToken = " + resToken);
                            playController.requestPlayList(1, resToken, new
                                    PlayController.PlayListListener() {
                                @Override
                                public void onPlayList(PlayListBean playListBean) {
                                    // Same end test as for the top, here setting atEnd before the
                                    // tracks are appended.
                                    if (playListBean != null && (playListBean.getTrack() == null
                                            || playListBean.getTrack().size() <= 1)) {
                                        atEnd = true;
                                    }
                                    playListAdapter.appendTracks(playListBean);
                                }

                                @Override
                                public void onPlayListError(String s) {
                                    LogUtil.logDebug(TAG, "onError " + s);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 更新播放列表标题的模式和列表歌曲数量
     **/
    private void updateModeLabel(PlayListBean playList) {
        // Uses the mode icon and text at modeIndex, so both resource arrays need as many entries
        // as the drawables.
        modeLabel.setCompoundDrawables(modeDrawables[modeIndex], null, null, null);
        String modeInfo;
        // A missing list or track list counts as zero, e.g. a mode text with five tracks becomes
        // the text followed by " (5)".
        int trackCount = (playList == null || playList.getTrack() == null) ? 0 : playList
                .getTrack()
                .size();
        modeInfo = modeTexts[modeIndex] + " (" + trackCount + ")";
        modeLabel.setText(modeInfo);
    }

    /**
     * 将播放列表 scroll 到当前播放的歌曲
     */
    private void scrollPlaylistToCurrent(RecyclerView recyclerView) {
        // Without a state nothing is scrolled; when no track matches, the list scrolls to position
        // 0.
        if (playState == null || recyclerView == null) {
            return;
        }

        int selected = 0;
        final PlayListBean playList = playListAdapter.getPlayList();
        if (playList.getTrack() != null) {
            for (int i = 0; i < playList.getTrack().size(); i++) {
                if (playState.getDumiSong() != null) {
                    final String id = playState.getDumiSong().getId();
                    if (!TextUtils.isEmpty(id) && id.equals(playList.getTrack().get(i).getId())) {
                        selected = i;
                        break;
                    }
                } else {
                    // Non-Dumi songs match by resToken; appending "" turns a null token into the
                    // text "null" before comparing.
                    if ((playState.getResToken() + "").equals(playList.getTrack().get(i)
                            .getResToken())) {
                        selected = i;
                        break;
                    }
                }
            }
        }
        recyclerView.scrollToPosition(selected);
    }

    /**
     * 播放播放列表中的第 @position 首歌
     */
    private void playTrackAt(int position) {
        // Only net disk and story songs can be picked from the list, and only when the state
        // carries a resToken; for any other kind of song nothing is sent.
        if (playState != null) {
            String resToken;
            if (playState.getResToken() != null) {
                // 列表中点播事件
                LogUtil.logDebug("点播", String.valueOf(System.currentTimeMillis()));

                // The position comes from the adapter's click and indexes the adapter's current
                // track list.
                resToken = playListAdapter.getPlayList().getTrack().get(position).getResToken();
                if (playState.getNetDiskSong() != null) {
                    playController.playResToken(resToken);
                } else if (playState.getStorySong() != null) {
                    playController.playTokenAt(resToken, 0L);
                }
            } else {
                LogUtil.logError(TAG, "resToken is null");
            }
        }
    }

    /**
     * 将 startIndex 到 endIndex 的歌曲放入缓存
     */
    private void cacheTracks(int startIndex, int endIndex) {
        // Caches tracks from startIndex up to but not including endIndex; equal or reversed
        // bounds, e.g. a single visible row, cache nothing.
        if (startIndex >= endIndex || playState == null || playState.getResToken() == null) {
            return;
        }
        final List<String> resTokens = new ArrayList<>();
        // Example: start 3 and end 9 collect the tokens of tracks 3 to 8.
        for (int i = startIndex; i < endIndex; i++) {
            LogUtil.logDebug("缓存", String.valueOf(System.currentTimeMillis()));
            final String resToken = playListAdapter.getPlayList().getTrack().get(i).getResToken();
            if (playState.getNetDiskSong() != null) {
                resTokens.add(resToken);
            } else if (playState.getStorySong() != null) {
                resTokens.add(resToken);
            }
        }
        // Net disk tokens go to the uuid prefetch, story tokens to the resToken prefetch; other
        // song kinds add nothing, so nothing is sent.
        if (resTokens.size() > 0) {
            if (playState.getNetDiskSong() != null) {
                cacheManager.prefetchUuids(resTokens);
            } else if (playState.getStorySong() != null) {
                cacheManager.prefetchResTokens(resTokens);
            }
        }
    }

    /**
     * Changes the alpha of the whole activity window; 0.7 dims it behind the popup, and 1.0
     * restores it.
     */
    private void setWindowAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams wlParams = window.getAttributes();
        wlParams.alpha = alpha;
        window.setAttributes(wlParams);
    }

    /**
     * Builds the "elapsed/total" text shown beside the seek bar.
     */
    private String formatProgress(long offset, long duration) {
        return formatTime(offset) + "/" + formatTime(duration);
    }

    private String formatTime(long millis) {
        // Zero and negative values both show as 00:00.
        if (millis <= 0) {
            return "00:00";
        } else {
            // Minutes are not wrapped into hours, e.g. 3725000 ms gives 3725 s, which shows as
            // 62:05.
            millis = millis / 1000;
            int min = (int) (millis / 60);
            int sec = (int) (millis % 60);
            return String.format("%02d:%02d", min, sec);
        }
    }

    /**
     * Each tick runs on the Timer thread and only posts to the handler, so all view and state
     * access happens on the main thread.
     */
    private TimerTask createProgressTask() {
        return new TimerTask() {
            @Override
            public void run() {
                PlayerActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks are skipped while waiting for a state, while the network or box is
                        // down, or while the user drags.
                        if (!awaitingState && networkOk && !seeking && boxOnline) {
                            playOffset.getAndAdd(1000);
                            if (playState != null) {
                                long duration = playState.getDuration();
                                // The offset is clamped to the duration, so the bar stops at the
                                // end until a new state arrives.
                                if (PlayerActivity.this.playOffset.get() > duration) {
                                    PlayerActivity.this.playOffset.set(duration);
                                }
                                if (duration != 0) {
                                    // Only changed values are written, so most one-second ticks
                                    // leave the bar untouched.
                                    int progress = (int) (PlayerActivity.this.playOffset.get() * 100
                                            / duration);
                                    if (progress != seekBar.getProgress()) {
                                        LogUtil.logDebug(TAG, "seekBar set progress = " +
                                                progress);
                                        PlayerActivity.this.seekBar.setProgress(progress);
                                    }
                                }

                                String text = formatProgress(playOffset.get(), duration);
                                // The text is only replaced when the formatted time differs from
                                // what is shown.
                                if (!TextUtils.isEmpty(text) && !text.equals(timeView.getText()
                                        .toString())) {
                                    timeView.setText(formatProgress(playOffset.get(), duration));
                                }
                            } else {
                                LogUtil.logError(TAG, "playState is null");
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * 返回当前歌曲或歌单的封面地址
     */
    private String getCoverUrl() {
        // Dumi songs take the cover of their own track; other songs take the list's cover. In both
        // cases big is tried before middle, then small, and an empty string means there is no
        // picture.
        if (playState != null && playState.getDumiSong() != null) { // 度秘歌曲
            TrackBean selectedTrack = findCurrentTrack();
            if (selectedTrack == null) {
                return "";
            }
            TrackBean.CoverUrlBeanX coverUrl = selectedTrack.getCover_url();
            if (coverUrl == null) {
                LogUtil.logError(TAG, "cover img is null");
                return "";
            }
            if (!TextUtils.isEmpty(coverUrl.getBig())) {
                return coverUrl.getBig();
            } else if (!TextUtils.isEmpty(coverUrl.getMiddle())) {
                return coverUrl.getMiddle();
            } else if (!TextUtils.isEmpty(coverUrl.getSmall())) {
                return coverUrl.getSmall();
            }
            LogUtil.logError(TAG, "cover img is empty");
        } else if (playListAdapter.getPlayList() != null) { // 普通歌曲
            CoverUrlBean coverUrl = playListAdapter.getPlayList().getCoverUrl();
            if (coverUrl == null) {
                LogUtil.logError(TAG, "cover img is null");
                return "";
            }
            if (!TextUtils.isEmpty(coverUrl.getBig())) {
                return coverUrl.getBig();
            } else if (!TextUtils.isEmpty(coverUrl.getMiddle())) {
                return coverUrl.getMiddle();
            } else if (!TextUtils.isEmpty(coverUrl.getSmall())) {
                return coverUrl.getSmall();
            }
            LogUtil.logError(TAG, "cover img is empty");
        }
        return "";
    }

    /**
     * 找到当前正在播放的歌曲在当前播放列表中对应的条目
     */
    private TrackBean findCurrentTrack() {
        // Returns null when there is no state, no list, no key or no match.
        PlayListBean playList = playListAdapter.getPlayList();
        if (playState == null || playList == null) {
            return null;
        }
        TrackBean selectedTrack = null;
        // Dumi songs are found by id.
        if (playState.getDumiSong() != null) { // 度秘歌曲
            LogUtil.logDebug(TAG, "度秘歌曲");

            final String id = playState.getDumiSong().getId();
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            final List<TrackBean> trackList = playList.getTrack();
            if (trackList == null) {
                return null;
            }

            for (TrackBean t : trackList) {
                if (id.equals(t.getId())) {
                    selectedTrack = t;
                    break;
                }
            }
        } else { // 其它媒体可以通过传入的 resToken 来确定播放封面和标题
            // Other songs are found by the state's resToken.
            final String resToken = playState.getResToken();
            if (TextUtils.isEmpty(resToken)) {
                return null;
            }
            final List<TrackBean> trackList = playList.getTrack();
            if (trackList == null) {
                return null;
            }

            for (TrackBean t : trackList) {
                if (resToken.equals(t.getResToken())) {
                    selectedTrack = t;
                    break;
                }
            }
        }
        return selectedTrack;
    }

    @Override
    public void onBoxConnectedState(boolean isConnected) {
        LogUtil.logDebug(TAG, "onBoxConnectedState " + isConnected);
        boxOnline = isConnected;
        if (boxOnline) {
            stopThumbRotate();
        } else {
            ToastUtil.showToast(getString(R.string.phone_or_box_network_error));
            startThumbRotate();
        }
    }

    @Override
    public void onPlayList(PlayListBean playList) {
        LogUtil.logDebug(TAG, "onPlayList");
        if (playList != null) {
            LogUtil.logDebug(TAG, gson.toJson(playList));
        }
        // While the popup is open, the list is not replaced, so paged-in tracks and the scroll
        // position survive.
        if (playlistPopup == null || !playlistPopup.isShowing()) {
            playListAdapter.updatePlayList(playList, playState);
        }

        // Re-runs state handling with the stored state so the title and cover can match the new
        // list; a null state just returns.
        this.onState(playState);
    }

    @Override
    public void onPlayListError(String errorMsg) {
        LogUtil.logError(TAG, "onPlayListError " + errorMsg);
    }

    /**
     * Static with a weak reference, so delayed messages do not keep a finished activity alive;
     * messages for a collected activity are dropped.
     */
    private static class PlayHandler extends Handler {
        private WeakReference<PlayerActivity> activityRef;

        public PlayHandler(PlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Message 1 closes any ignore window and draws the latest stored state.
            if (msg.what == 1) { // intent超时的消息，立即更新UI为底层的播放状态
                activity.ignoringIntent = false;
                activity.awaitingState = false;
                activity.updateUI();
            } else if (msg.what == 2) {
                // Message 2 raises the thumb drawable's level by 100 and schedules itself again 30
                // ms later, so it loops until message 2 is removed.
                int level = activity.thumbDrawable.getLevel();
                activity.thumbDrawable.setLevel(level + 100);

                Message message = activity.handler.obtainMessage(2);
                activity.handler.sendMessageDelayed(message, 30);
            }
        }
    }

    /**
     * Parcelable extra for NET_DISK_INTENT_KEY carrying the uuid to play and the title and artist
     * to show before the box reports back.
     */
    public static class NetDiskIntentData implements Parcelable {

        /**
         * The Creator reads through the Parcel constructor; newArray only allocates the array.
         */
        public static final Creator<NetDiskIntentData> CREATOR = new Creator<NetDiskIntentData>() {
            @Override
            public NetDiskIntentData createFromParcel(Parcel parcel) {
                return parseParcel(parcel);
            }

            @Override
            public NetDiskIntentData[] newArray(int i) {
                return newNetDiskArray(i);
            }

            public NetDiskIntentData parseParcel(Parcel parcel) {
                return new NetDiskIntentData(parcel);
            }

            public NetDiskIntentData[] newNetDiskArray(int i) {
                return new NetDiskIntentData[i];
            }
        };
        String uuid;
        String title;
        String artist;

        public NetDiskIntentData() {
        }

        /**
         * Reads uuid, title and artist in the same order that writeToParcel writes them; changing
         * one order breaks the other.
         */
        protected NetDiskIntentData(Parcel parcel) {
            this.uuid = parcel.readString();
            this.title = parcel.readString();
            this.artist = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(uuid);
            parcel.writeString(title);
            parcel.writeString(artist);
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }
    }

    /**
     * Parcelable extra for STORY_INTENT_KEY carrying the story's resToken to play from offset 0,
     * plus title and artist for immediate display.
     */
    public static class StoryIntentData implements Parcelable {

        public static final Creator<StoryIntentData> CREATOR = new Creator<StoryIntentData>() {
            @Override
            public StoryIntentData createFromParcel(Parcel parcel) {
                return parseParcel(parcel);
            }

            @Override
            public StoryIntentData[] newArray(int i) {
                return newStoryArray(i);
            }

            public StoryIntentData parseParcel(Parcel parcel) {
                return new StoryIntentData(parcel);
            }

            public StoryIntentData[] newStoryArray(int i) {
                return new StoryIntentData[i];
            }
        };
        private String resToken;
        private String title;
        private String artist;

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getResToken() {
            return resToken;
        }

        public void setResToken(String resToken) {
            this.resToken = resToken;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(resToken);
            parcel.writeString(title);
            parcel.writeString(artist);
        }

        public StoryIntentData() {
        }

        /**
         * Reads resToken, title and artist in the same order that writeToParcel writes them.
         */
        protected StoryIntentData(Parcel parcel) {
            this.resToken = parcel.readString();
            this.title = parcel.readString();
            this.artist = parcel.readString();
        }
    }
}
