/*
 * Shows a text-to-speech switch stored on a server and lets the user toggle it. onCreate finds the
 * views, draws the off state, then asks the server for the current value through ContactOperation;
 * the answer sets btnOn and redraws. A tap flips btnOn at once and sends the new value. The images
 * change only when the server confirms, and on failure the flag is put back. btnOn is the state
 * shared by the click handler and both callbacks, which all read and write it.
 */
package com.baidu.spil.ai.assistant.setting.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.setting.net.BaseResponseV2;
import com.baidu.spil.ai.assistant.setting.net.TTSBean;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

public class TTSSwitchActivity extends BaseActivity {

    private ImageView ttsImage;
    private ImageView stateImage;
    /**
     * Local copy of the switch; it stays off until the server reply arrives.
     */
    private boolean btnOn = false;

    /**
     * Key and values sent with the update call and compared with the server reply.
     */
    public static final String TTS_KEY = "Tts";
    public static final String TTS_ON = "on";
    public static final String TTS_OFF = "off";

    public boolean isBtnOn() {
        return btnOn;
    }

    public void setBtnOn(boolean btnOn) {
        this.btnOn = btnOn;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swith_tts);
        setTitleText(R.string.switch_tts);
        initViews();
        loadSwitchState();
    }

    private void initViews() {
        ttsImage = (ImageView) findViewById(R.id.tts_image);
        Glide.with(this)
                .load(R.drawable.switch_tts_1)
                .into(ttsImage);
        stateImage = (ImageView) findViewById(R.id.switch_tts_state);
        // Draws the off images before the server state is known.
        updateImages(btnOn);
        stateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the request is sent; the failure callback in
                // updateSwitchState flips it back.
                btnOn = !btnOn;
                updateSwitchState(btnOn);
            }
        });
    }

    /**
     * Sets the state button and the large picture together so they always agree: on shows
     * switch_tts_state_on with switch_tts, and off shows switch_tts_state_off with switch_tts_1.
     */
    private void updateImages(boolean isOn) {
        // A server answer may arrive after the screen is gone, when Glide refuses to load.
        if (isDestroyed()) {
            return;
        }
        if (isOn) {
            stateImage.setImageDrawable(getResources().getDrawable(R.drawable.switch_tts_state_on));
            Glide.with(this)
                    .load(R.drawable.switch_tts)
                    .into(ttsImage);
        } else {
            stateImage.setImageDrawable(getResources().getDrawable(R.drawable.switch_tts_state_off));
            Glide.with(this)
                    .load(R.drawable.switch_tts_1)
                    .into(ttsImage);
        }
    }

    private void loadSwitchState() {
        final ContactOperation contactOperation = new ContactOperation();
        contactOperation.ladSwitchGetTTS(new ContactOperation.ISettingResult() {
            @Override
            public void success(BaseResponseV2 response) {
                LogUtil.logError("ladSwitchGetTTS" + response.getData());
                // Only code 0 is parsed; any other code leaves the screen as drawn. The data
                // string is read as JSON shaped like {"Tts":{"switch3dTts":"on"}}, which TTSBean
                // maps.
                if (response.code == 0) {
                    Gson gson = new Gson();
                    TTSBean.Tts tts = gson.fromJson(response.getData(), TTSBean.class).getTts();
                    LogUtil.logError("tts.getSwitch3dTts :" + tts.getSwitch3dTts());
                    // Any value other than "on" is shown as off; the next tap flips what is shown.
                    btnOn = tts.getSwitch3dTts().equals(TTS_ON);
                    updateImages(btnOn);
                }
            }

            @Override
            public void failure(String errorDesc) {
                LogUtil.logError("ladSwitchGetTTS " + errorDesc);
                ToastUtil.showToast(errorDesc);
            }
        });
    }

    private void updateSwitchState(final boolean on) {
        // Maps the boolean to the server strings: true sends "on" and false sends "off", both
        // under the key "Tts".
        String value = on ? TTS_ON : TTS_OFF;
        final ContactOperation contactOperation = new ContactOperation();
        contactOperation.ladSwitchUpdate(TTS_KEY,
                value,
                new ContactOperation.ISettingResult() {
                    @Override
                    public void success(BaseResponseV2 response) {
                        LogUtil.logError("ladSwitchUpdate " + response.getData());
                        // Redraws from the captured value rather than the field, so the picture
                        // shows the value the server accepted.
                        updateImages(on);
                    }

                    @Override
                    public void failure(String errorDesc) {
                        // on is the already flipped value, so !on restores the flag from before
                        // the tap; the images were never changed, so they still match it.
                        setBtnOn(!on);
                        LogUtil.logError("errorDesc "+errorDesc);
                        ToastUtil.showToast(ASApplication.getContext().getString(R.string.network_error));
                    }
                });
    }

}
