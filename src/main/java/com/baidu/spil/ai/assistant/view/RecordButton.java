/*
 * A hold-to-talk voice button: a long press starts recording when audio permission is granted and
 * the network is up, and lifting the finger stops it. While recording, dragging above the button's
 * top edge arms a cancel, dragging back disarms it, and the release then reports a cancel instead
 * of a duration. The recording flag, cancelPending and recordStartTime are shared by the touch
 * handler, the delayed audio start and stopRecord, which reports one outcome per session through
 * OnRecordListener. A 60 second timer stops recording on its own, and the window is kept awake
 * meanwhile.
 */
package com.baidu.spil.ai.assistant.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.AudioRecordUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.Utils;

/**
 * Description：语音录音按钮
 */
public class RecordButton extends AppCompatImageView {

    /**
     * Set true near the end of startRecord and false in stopRecord; the delayed start and the move,
     * cancel and up handling only act while it is true.
     */
    private volatile boolean recording = false;

    /**
     * Set to 0 when recording starts and to the current time only when the delayed audio start
     * runs; stopRecord reads 0 as "the recorder never started".
     */
    private long recordStartTime = 0;

    private OnRecordListener listener;

    private AnimationDrawable animationDrawable;

    /**
     * True while the finger is above the button or after cancelRecord; it decides whether
     * stopRecord reports onRecordCancelled instead of a duration.
     */
    private boolean cancelPending = false;

    /**
     * Holds the 60 second auto-stop callback; clearing it on release, cancel and detach keeps that
     * timer from firing later.
     */
    private Handler handler = new Handler();

    public RecordButton(Context context) {
        super(context);
        initListeners();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    private void initListeners() {

        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Permission is checked on every long press; when it is missing nothing is
                // recorded and the listener is only told about the denial.
                int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);

                if (permission == PackageManager.PERMISSION_GRANTED) {
                    startRecord();
                } else if (null != listener) {
                    // 权限不可用
                    listener.onPermissionDenied();
                }
                // Returning true consumes the long click so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Events go to super unless a recording is active, so the framework's long-press detection
        // still sees the DOWN that leads to startRecord.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.logDebug("RecordButton", "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.logDebug("RecordButton", "ACTION_MOVE");
                if (recording) {
                    event.getX();
                    // A negative y means the finger has moved above the top edge of the button,
                    // which arms the cancel.
                    float y = event.getY();

                    // 取消录音
                    if (y < 0) {
                        // The warning callback and the cancel image are applied only on the change
                        // into the armed state, not on every move event.
                        if (!cancelPending) {
                            if (null != listener) {
                                listener.onRecordCancelWarning();
                            }
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                            }
                            this.setBackgroundResource(R.drawable.leave_msg_recording1);
                            this.setImageDrawable(getResources().getDrawable(R.drawable.leave_msg_cancel_record));
                        }
                        cancelPending = true;

                    } else {
                        if (cancelPending) { // 取消操作被恢复
                            if (null != listener) {
                                listener.onRecordStart();
                            }

                            // The animation is rebuilt from the background resource, because the
                            // armed state replaced the background with a static drawable.
                            this.setBackgroundResource(R.drawable.record_animation);
                            animationDrawable = (AnimationDrawable) this.getBackground();
                            animationDrawable.start();
                            this.setImageDrawable(getResources().getDrawable(R.drawable.leave_msg_recording));
                        }
                        cancelPending = false;
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                LogUtil.logDebug("RecordButton", "ACTION_CANCEL");
                // A gesture cancelled by the system counts as a user cancel, so the listener gets
                // onRecordCancelled rather than a duration.
                if (recording) {
                    cancelRecord();
                    handler.removeCallbacksAndMessages(null);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                LogUtil.logDebug("RecordButton", "ACTION_UP");
                if (recording) {
                    stopRecord();
                    // 去掉仍然在队列中的消息
                    handler.removeCallbacksAndMessages(null);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void startRecord() {
        // Without network a toast is shown and nothing starts; without a listener nothing starts
        // either, so a listener must be set before the first long press.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast(getContext(), getContext().getString(R.string.network_error));
        } else if (null != listener) {
            LogUtil.logDebug("RecordButton", "onStart");
            cancelPending = false;
            listener.onRecordStart();

            // The audio recorder starts 500 ms after the press and only if recording is still true
            // then. Releasing earlier leaves recordStartTime at 0, which stopRecord reports as too
            // short. This Runnable is posted on its own Handler, not the field, so
            // removeCallbacksAndMessages does not drop it and the recording check is what stops
            // it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recording) {
                        recordStartTime = System.currentTimeMillis();
                        AudioRecordUtil.getInstance().startRecording();
                    }
                }
            }, 500);

            this.setImageDrawable(getResources().getDrawable(R.drawable.leave_msg_recording));
            this.setBackgroundResource(R.drawable.record_animation);
            animationDrawable = (AnimationDrawable) this.getBackground();
            animationDrawable.start();
            // Set after the delayed start is posted; the Runnable runs on this thread's looper
            // only after this method returns, so it sees true.
            recording = true;

            recordStartTime = 0;

            Activity activity = Utils.getActivity(this);
            if (null != activity) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // 设置最大录音时间
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fires 60,000 ms after the press; recordStartTime was taken about 500 ms
                    // later, so recordTime is about 59,500 ms and rounds up to 60 seconds.
                    stopRecord();
                }
            }, 1000 * 60);
        }
    }

    /**
     * Arms the cancel before stopping so stopRecord reports onRecordCancelled; with no active
     * recording the listener hears nothing, but the screen-on flag is still cleared.
     */
    public void cancelRecord() {
        cancelPending = true;
        stopRecord();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching mid-recording cancels it, so the recorder is stopped and the listener still
        // gets a final callback.
        if (recording) {
            cancelRecord();
        }

        // 去掉仍然在队列中的消息
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The body of the check runs once per session because recording is set false at its end, while
     * the screen-on flag is cleared on every call.
     */
    private void stopRecord() {
        if (recording) {
            AudioRecordUtil.getInstance().stopRecording();

            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            this.setImageDrawable(getResources().getDrawable(R.drawable.leave_msg_record));
            this.setBackgroundResource(R.drawable.leave_msg_recording1);

            if (!cancelPending) {
                long recordTime = System.currentTimeMillis() - recordStartTime;
                if (null != listener) {
                    // recordStartTime 0 means the delayed audio start never ran; a recording under
                    // 500 ms is also reported as too short.
                    if (recordStartTime == 0 || recordTime < 500) {
                        listener.onRecordTooShort();
                    } else {
                        // Rounds up to whole seconds: 2,300 ms gives 2 + 1 = 3, while 3,000 ms
                        // gives exactly 3.
                        int second = (int) ((recordTime / 1000) + ((recordTime % 1000 == 0) ? 0 : 1));
                        listener.onRecordFinished(second);
                    }
                }
            } else if (null != listener) {
                listener.onRecordCancelled();
            }

            recording = false;
        }

        Activity activity = Utils.getActivity(this);
        if (null != activity) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * onRecordStart is also called again when dragging back below the top edge disarms a pending
     * cancel.
     */
    public interface OnRecordListener {
        void onRecordStart();

        void onRecordFinished(int seconds);

        void onRecordCancelWarning();

        void onRecordCancelled();

        void onRecordTooShort();

        void onPermissionDenied();
    }
}
