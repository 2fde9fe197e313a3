package com.baidu.speech.spil.sdk.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.speech.spil.sdk.tts.publicutility.SpeechError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesizerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What the synthesizer reports; its callbacks come on the main looper. */
    private static class Listener implements SpeechSynthesizerListener {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final List<Integer> errors = new ArrayList<>();
        boolean speechFinished;

        public void onSynthesizeFinish(SpeechSynthesizer s) { }
        public void onStartWorking(SpeechSynthesizer s) { }
        public void onSpeechStart(SpeechSynthesizer s) { }
        public void onSpeechProgressChanged(SpeechSynthesizer s, int currentTime) { }
        public void onSpeechPause(SpeechSynthesizer s) { }
        public void onSpeechResume(SpeechSynthesizer s) { }
        public void onCancel(SpeechSynthesizer s) { }
        public void onSpeechFinish(SpeechSynthesizer s) { speechFinished = true; }
        public void onError(SpeechSynthesizer s, SpeechError error) { errors.add(error.code); }
        public void onBufferProgressChanged(SpeechSynthesizer s, int bufPos) { }
        public void onNewDataArrive(SpeechSynthesizer s, byte[] data, int length) {
            audio.write(data, 0, data.length);
        }
    }

    @Before
    public void setUp() throws Exception {
        SpeakerCloud.start();
        // the phone's audio output: each clip the player prepares plays for 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void tearDown() {
        SpeakerCloud.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // counted in rounds: the clock is the looper's, which each round moves by 50 ms
        for (int round = 0; !done.getAsBoolean(); round++, Thread.sleep(20)) {
            assertTrue("timed out", round < 3000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void speaksASentenceAndReceivesItsAudio() throws Exception {
        Listener listener = new Listener();
        // the README's example
        SpeechSynthesizer tts = SpeechSynthesizer.newInstance(SpeechSynthesizer.SYNTHESIZER_SERVER,
                context, "", listener);
        tts.setApiKey("my-api-key", "my-secret-key");
        tts.setParam(SpeechSynthesizer.PARAM_AUDIO_ENCODE, SpeechSynthesizer.AUDIO_ENCODE_OPUS);
        tts.initEngine();
        int result = tts.speak("今天天气很好，我们一起去公园散步吧。");

        assertEquals(0, result);
        waitFor(() -> listener.speechFinished || !listener.errors.isEmpty());
        assertEquals(Collections.emptyList(), listener.errors);
        // 16 kHz 16-bit PCM: the sentence lasts more than two seconds, and it is not silence
        byte[] pcm = listener.audio.toByteArray();
        assertTrue("audio bytes: " + pcm.length, pcm.length > 2 * 32000);
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.nativeOrder());
        int peak = 0;
        while (samples.remaining() >= 2) {
            peak = Math.max(peak, Math.abs(samples.getShort()));
        }
        assertTrue("peak " + peak, peak > 2000);
        List<String> calls = SpeakerCloud.get().requests();
        assertTrue(calls.toString(), calls.contains("POST /openapi.baidu.com/oauth/2.0/token"));
        assertTrue(calls.toString(), Collections.frequency(calls, "POST /203.0.113.56/text2audio") >= 3);
    }

    @Test
    public void refusesEmptyTextAndReportsTheServersErrorAnswer() throws Exception {
        Listener listener = new Listener();
        SpeechSynthesizer tts = SpeechSynthesizer.newInstance(SpeechSynthesizer.SYNTHESIZER_SERVER,
                context, "", listener);
        // a key of its own: the token manager keeps its token for the process, each test has a new cloud
        tts.setApiKey("other-api-key", "other-secret-key");

        assertEquals(SpeechSynthesizer.SYNTHESIZER_ERROR_EMPTY_TEXT_ERROR, tts.synthesize(""));
        // the default encoding (aue 1) is not one the cloud serves: it answers err_no 501 as JSON
        assertEquals(0, tts.synthesize("你好"));
        waitFor(() -> !listener.errors.isEmpty());
        assertEquals(Collections.singletonList(SpeechSynthesizer.SYNTHESIZER_PARAM_ERROR), listener.errors);
        assertEquals(SpeechSynthesizer.PLAYER_STATE_IDLE, tts.getPlayerStatus());
    }

    @Test
    public void theEmbeddedEngineStopsAtItsLicence() throws Exception {
        Listener listener = new Listener();
        SpeechSynthesizer tts = SpeechSynthesizer.newInstance(SpeechSynthesizer.SYNTHESIZER_AUTO,
                context, "", listener);
        // no licence file: the licence server refuses one
        assertEquals(SpeechSynthesizer.SYNTHESIZER_LICENCE_DOWNLOAD_FAILED, tts.initEngine());
        // without a network the auto synthesizer turns to the embedded engine, which stops there
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals(0, tts.synthesize("你好"));
        waitFor(() -> !listener.errors.isEmpty());
        assertEquals(Collections.singletonList(SpeechSynthesizer.SYNTHESIZER_LICENCE_DOWNLOAD_FAILED),
                listener.errors);
        // a licence file of the caller's own: the checker refuses it
        File licence = new File(context.getFilesDir(), "licence.dat");
        new FileOutputStream(licence).close();
        tts.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, licence.getPath());
        assertEquals(SpeechSynthesizer.SYNTHESIZER_AUTH_FAILED, tts.initEngine());
    }
}
