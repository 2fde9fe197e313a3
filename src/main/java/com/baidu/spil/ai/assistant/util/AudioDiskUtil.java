/*
 * Stores audio byte arrays in a DiskLruCache under the app's external cache directory, or under
 * the internal one when no external directory is available, through a lazily created singleton.
 * Callers pass raw keys, and every operation maps them through Utils.toHashKey, so read, write and
 * remove must be given the same key. Reads run synchronously on the caller's thread, while writes
 * and removals are queued on the default thread pool. If the cache failed to open, each operation
 * logs an error and does nothing.
 */
package com.baidu.spil.ai.assistant.util;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.ASApplication;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * 存储声音
 */

public class AudioDiskUtil {

    private static volatile AudioDiskUtil instance;
    private DiskLruCache cache;
    /**
     * This is resolved once when the class loads, so the application context must already exist by
     * then. It is null when no external cache directory is available, and the constructor falls
     * back in that case.
     */
    private static File cacheDir = ASApplication.getContext().getExternalCacheDir();

    private AudioDiskUtil() {
        if (cacheDir == null) {
            cacheDir = ASApplication.getContext().getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        LogUtil.logDebug("AudioDiskUtil", "dir = " + cacheDir.toString());
        try {
            // The version code serves as the DiskLruCache app version, so a new version code
            // discards older entries when the cache opens. Each entry holds one value, and the
            // size limit is Integer.MAX_VALUE bytes. An IOException leaves cache null, which
            // disables every operation.
            cache = DiskLruCache.open(cacheDir, PackageUtil.getVersionCode(ASApplication.getInstance()), 1, Integer.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static AudioDiskUtil getInstance() {
        if (instance == null) {
            synchronized (AudioDiskUtil.class) {
                if (instance == null) {
                    instance = new AudioDiskUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the stored bytes for key. It returns null on a miss, when the cache is not open, or
     * when any exception occurs.
     */
    public byte[] readAudio(final String key) {
        byte[] audioData = null;
        if (isCacheOpen()) {
            try {
                String hashKey = Utils.toHashKey(key);
                DiskLruCache.Snapshot snapshot = cache.get(hashKey);

                // 命中
                if (snapshot != null) {
                    try {
                        // Index 0 is used because the cache was opened with one value per entry.
                        final BufferedSource bufferedSource = Okio.buffer(Okio.source(snapshot.getInputStream(0)));
                        audioData = bufferedSource.readByteArray();
                    } finally {
                        // Closing the snapshot in finally releases its file stream even when the
                        // read throws.
                        snapshot.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return audioData;
    }

    /**
     * Returns true as soon as the write is queued, not once it is on disk, so an immediate
     * readAudio for the same key may still miss. The method writes length bytes from offset 0, so
     * length must not exceed audioData.length.
     */
    public boolean writeAudio(final String key, final byte[] audioData, final int length) {
        boolean success = false;
        if (isCacheOpen()) {
            if (audioData != null && audioData.length > 0) {
                ThreadManagerUtil.getDefaultPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        String hashKey = Utils.toHashKey(key);

                        DiskLruCache.Editor editor = null;
                        OutputStream os = null;
                        try {
                            // DiskLruCache returns a null editor while another edit of the same
                            // entry is open, and in that case nothing is written.
                            editor = cache.edit(hashKey);
                            if (editor != null) {
                                os = editor.newOutputStream(0);
                                os.write(audioData, 0, length);
                                os.flush();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (editor != null) {
                                try {
                                    // Committing publishes the entry to readers, and flush then
                                    // writes the cache journal to disk.
                                    editor.commit();
                                    cache.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                success = true;
            } else {
                LogUtil.logError("AudioDiskUtil", "audioData is empty");
            }
        }
        return success;
    }

    /**
     * The name another version of this class used; the info flow still calls it.
     */
    public byte[] getAudio(String key) { return readAudio(key); }

    /**
     * Empty keys are ignored. The removal is queued, so it may still be pending when a read of the
     * same key runs.
     */
    public void removeAudio(final String key) {
        if (isCacheOpen()) {
            if (!TextUtils.isEmpty(key)) {
                ThreadManagerUtil.getDefaultPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        String hashKey = Utils.toHashKey(key);

                        try {
                            cache.remove(hashKey);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Every public operation goes through this check, so a failed open shows up in the log on each
     * call rather than as an exception.
     */
    private boolean isCacheOpen() {
        if (cache == null) {
            LogUtil.logError("AudioDiskUtil", "open diskLruCache failed");
        }
        return cache != null;
    }
}
