/*
 * Records microphone audio as 16 kHz mono 16-bit PCM into a fixed file in app-private storage,
 * using a lazily created singleton. startRecording tears down any earlier session, empties the
 * file, creates an AudioRecord and starts a loop on the audio_record_thread pool that appends each
 * buffer it reads. stopRecording clears the recording flag, stops and releases the recorder, then
 * flushes and closes the stream. The file holds raw samples with no header, and getTempFilePath
 * gives its location to readers.
 */
package com.baidu.spil.ai.assistant.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.baidu.spil.ai.assistant.ASApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AudioRecordUtil {

    private static volatile AudioRecordUtil instance;
    private static final String tempFilePath = ASApplication.getContext().getFilesDir().toString() + File.separator + "tempRecordFile";

    /**
     * Volatile so that the record loop on the pool thread sees the false written by
     * stopRecordThread.
     */
    private volatile boolean recording = false;
    private AudioRecord audioRecord;
    private DataOutputStream outputStream;
    /**
     * This is the smallest buffer the platform accepts for this format. The loop reads this many
     * bytes per call, and the recorder itself gets twice this size.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

    public static AudioRecordUtil getInstance() {
        if (instance == null) {
            synchronized (AudioRecordUtil.class) {
                if (instance == null) {
                    instance = new AudioRecordUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Clearing the flag first lets a running loop exit at its next check. After that the pool is
     * cancelled and shut down.
     */
    private void stopRecordThread() {
        recording = false;
        ThreadManagerUtil.getNamedPool("audio_record_thread").cancelAll();
        ThreadManagerUtil.getNamedPool("audio_record_thread").shutdown();
    }

    private void startRecordThread() {
        // Any earlier loop is stopped first. The flag is then set before the task is submitted, so
        // the new loop's first check sees true.
        stopRecordThread();
        recording = true;
        ThreadManagerUtil.getNamedPool("audio_record_thread").execute(createRecordRunnable());
    }

    private Runnable createRecordRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.logDebug("AudioRecordUtil", "record thread begin");
                    // The record thread gets urgent-audio priority so reads keep up with the
                    // microphone.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    int bytesRecord = 0;
                    byte[] tempBuffer = new byte[bufferSize];
                    audioRecord.startRecording();
                    while (recording) {
                        LogUtil.logDebug("AudioRecordUtil", "reading record data");
                        if (null != audioRecord) {
                            bytesRecord = audioRecord.read(tempBuffer, 0, bufferSize);
                            // these read errors are skipped and reading goes on
                            if (bytesRecord == AudioRecord.ERROR_INVALID_OPERATION || bytesRecord == AudioRecord.ERROR_BAD_VALUE) {
                                continue;
                            }
                            // A zero-byte read or AudioRecord.ERROR ends the loop, and the thread
                            // then exits. Positive counts are appended to the file.
                            if (bytesRecord != 0 && bytesRecord != AudioRecord.ERROR) {
                                outputStream.write(tempBuffer, 0, bytesRecord);
                                LogUtil.logDebug("AudioRecordUtil", "write record data size = " + bytesRecord);
                            } else {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.logDebug("AudioRecordUtil", "record thread end");
            }
        };
    }

    private void openOutputFile() throws Exception {
        File audioFile = new File(tempFilePath);
        if (audioFile.exists()) {
            audioFile.delete();
        }
        // The file is recreated empty for each session, and the stream is opened without append,
        // so no audio from an earlier session survives.
        audioFile.createNewFile();
        outputStream = new DataOutputStream(new FileOutputStream(audioFile, false));
    }

    public void startRecording() {
        try {
            // Releasing any earlier recorder and closing its stream before the new file and
            // recorder are created keeps two sessions from sharing the microphone or the file.
            stopRecording();
            openOutputFile();
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize * 2);
            startRecordThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        try {
            stopRecordThread();
            if (null != audioRecord) {
                // stop() is called only on an initialized recorder, because the platform throws
                // IllegalStateException otherwise. release() still runs in both cases.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                }
                if (null != audioRecord) {
                    audioRecord.release();
                }
                audioRecord = null;
            }
            if (null != outputStream) {
                // Flushing before close pushes any buffered samples into the file before readers
                // use getTempFilePath.
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

}
