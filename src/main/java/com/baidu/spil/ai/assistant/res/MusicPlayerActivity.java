/*
 * Shows a music player screen whose whole state sits in one MusicConfig instance held by the
 * activity; the shown code plays no audio. onCreate binds every view, registers this activity as
 * their click listener, starts a rotation animation on the cover icon and then calls refreshViews
 * to draw the state. Each click goes through onClick, which may change one MusicConfig field and
 * then calls refreshViews, so views are redrawn from the config rather than edited one by one. The
 * animator is created in initViews and cancelled in onDestroy, so it has to exist before the
 * activity is destroyed.
 */
package com.baidu.spil.ai.assistant.res;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;

public class MusicPlayerActivity extends Activity implements View.OnClickListener {

    ImageView mMusicIcon;
    /**
     * Spins the cover icon. It is created and started in initViews, paused or resumed by
     * refreshViews according to isPlaying, and cancelled in onDestroy.
     */
    ObjectAnimator mMusicIconAnim;
    ImageView mBtnLike;
    ImageView mBtnBack;
    ImageView mBtnPlay;
    ImageView mBtnNext;
    ImageView mBtnMore;
    ImageView mBtnSwitch;
    TextView mTvName;
    TextView mTvDesc;
    SeekBar mPlayProgress;
    TextView mTimeInfo;

    private View mTitleBack;
    private TextView mTitleText;


    /**
     * Holds the UI state: onClick changes it and refreshViews reads it.
     */
    MusicConfig mMusicConfig = new MusicConfig();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        initViews();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the animator from updating the icon's rotation after the activity is
        // destroyed.
        mMusicIconAnim.cancel();
        super.onDestroy();
    }

    private void initViews() {
        mTitleBack = findViewById(R.id.title_choose_back);
        mTitleBack.setOnClickListener(this);
        mTitleText = (TextView) findViewById(R.id.title_text_center);

        mMusicIcon = (ImageView) findViewById(R.id.musicIcon);
        mMusicIcon.setOnClickListener(this);
        // One turn from 0 to 360 degrees every 5000 ms at constant speed because of the linear
        // interpolator, repeated 999999 times. It starts spinning right away, and refreshViews
        // pauses it when isPlaying is false.
        mMusicIconAnim = ObjectAnimator.ofFloat(mMusicIcon, "rotation", 0f, 360f);
        mMusicIconAnim.setDuration(5000);
        mMusicIconAnim.setRepeatCount(999999);
        mMusicIconAnim.setInterpolator(new LinearInterpolator());
        mMusicIconAnim.start();

        mBtnLike = (ImageView) findViewById(R.id.btnLike);
        mBtnLike.setOnClickListener(this);
        mTvName = (TextView) findViewById(R.id.tvTitle);
        mTvName.setOnClickListener(this);
        mTvDesc = (TextView) findViewById(R.id.tvDesc);
        mTvDesc.setOnClickListener(this);
        mTimeInfo = (TextView) findViewById(R.id.tvTimeInfo);
        mTimeInfo.setOnClickListener(this);

        mPlayProgress = (SeekBar) findViewById(R.id.sbTimeInfo);
        mPlayProgress.setOnClickListener(this);
        mBtnSwitch = (ImageView) findViewById(R.id.switchMethod);
        mBtnSwitch.setOnClickListener(this);
        mBtnBack = (ImageView) findViewById(R.id.btnMusicBack);
        mBtnBack.setOnClickListener(this);
        mBtnPlay = (ImageView) findViewById(R.id.btnMusicPlay);
        mBtnPlay.setOnClickListener(this);
        mBtnNext = (ImageView) findViewById(R.id.btnMusicNext);
        mBtnNext.setOnClickListener(this);
        mBtnMore = (ImageView) findViewById(R.id.btnMusicMore);
        mBtnMore.setOnClickListener(this);
    }

    private void refreshViews() {
        // With the default config both times are 1, so this shows "1/1".
        mTimeInfo.setText(mMusicConfig.currentTime + "/" + mMusicConfig.totalTime);
        mBtnLike.setImageResource(mMusicConfig.isLiked ? R.drawable.music_ic_fav :
                R.drawable.music_ic_unfav);
        // Each mode has its own icon: Line uses method_3, Cycle uses method_2 and Random uses
        // method_1. A null mode matches no branch and leaves the previous icon.
        if (mMusicConfig.switchMethod == MusicConfig.SwitchMethod.Line) {
            mBtnSwitch.setImageResource(R.drawable.music_ic_method_3);
        } else if (mMusicConfig.switchMethod == MusicConfig.SwitchMethod.Cycle) {
            mBtnSwitch.setImageResource(R.drawable.music_ic_method_2);
        } else if (mMusicConfig.switchMethod == MusicConfig.SwitchMethod.Random) {
            mBtnSwitch.setImageResource(R.drawable.music_ic_method_1);
        }
        mBtnPlay.setImageResource(mMusicConfig.isPlaying ? R.drawable.music_ic_play_small :R.drawable.music_ic_pause);

        // resume() is called only when the animator is paused, so a running animator is left
        // alone. pause() keeps the current angle, so a later resume continues from that angle.
        if (mMusicConfig.isPlaying) {
            mTitleText.setText("正在播放");
            if (mMusicIconAnim.isPaused()) {
                mMusicIconAnim.resume();
            }
        } else {
            mTitleText.setText("已经暂停");
            mMusicIconAnim.pause();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_choose_back:
                finish();
                break;
            case R.id.btnLike:
                // Toggles the like flag; this is the same as negating it.
                mMusicConfig.isLiked = mMusicConfig.isLiked ? false : true;
                break;
            case R.id.btnMusicPlay:
                mMusicConfig.isPlaying = mMusicConfig.isPlaying ? false : true;
                break;
            // Cycles the mode Line → Cycle → Random → Line, so three taps from the default Line
            // return to Line. This order differs from the order in which the enum declares its
            // constants.
            case R.id.switchMethod:
                if (mMusicConfig.switchMethod == MusicConfig.SwitchMethod.Line) {
                    mMusicConfig.switchMethod = MusicConfig.SwitchMethod.Cycle;
                } else if (mMusicConfig.switchMethod == MusicConfig.SwitchMethod.Cycle) {
                    mMusicConfig.switchMethod = MusicConfig.SwitchMethod.Random;
                } else if (mMusicConfig.switchMethod == MusicConfig.SwitchMethod.Random) {
                    mMusicConfig.switchMethod = MusicConfig.SwitchMethod.Line;
                }
                break;
        }
        // Runs after every click, including clicks on views with no case above and the click that
        // calls finish(), so the UI always matches the config.
        refreshViews();
    }

    /**
     * Mutable holder for the player's display state, read by refreshViews. The defaults are
     * playing, not liked, mode Line and times 1/1.
     */
    static class MusicConfig {
        String name = "";
        String desc = "";
        String info = "";
        String extra = "";
        int totalTime = 1;
        int currentTime = 1;
        boolean isLiked = false;
        boolean isPlaying = true;

        enum SwitchMethod {
            Line("isPlay"),
            Random("isPause"),
            Cycle("isCycle");

            SwitchMethod(String value) {
                this.value = value;
            }

            private final String value;
        }

        SwitchMethod switchMethod = SwitchMethod.Line;
    }
}
