/*
 * Keeps string values in a disk LRU cache under the app's cache directory, storing each entry
 * beside a timestamp entry so that values older than one hour read as missing. The singleton opens
 * the cache once, in its constructor, and only when more than 10 MB is usable. If it could not
 * open, every public method does nothing or returns null or false. Keys are hashed to MD5 hex
 * names; putValue writes the value and then its "_time" companion, and getValue reads the
 * companion first to decide whether to read the value.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.baidu.spil.ai.assistant.ASApplication;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OkhttpCacheUtils {
    private static final String TAG = OkhttpCacheUtils.class.getSimpleName();
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile OkhttpCacheUtils instance;
    private DiskLruCache diskLruCache;

    public static OkhttpCacheUtils getInstance() {
        if (instance == null) {
            synchronized (OkhttpCacheUtils.class) {
                if (instance == null) {
                    instance = new OkhttpCacheUtils();
                }
            }
        }
        return instance;
    }

    private OkhttpCacheUtils() {
        File diskCacheDir = getCacheFile(ASApplication.getContext(), "responses");
        if (!diskCacheDir.exists()) {
            boolean made = diskCacheDir.mkdirs();
            LogUtil.logDebug(TAG, "!diskCacheDir.exists() --- diskCacheDir.mkdirs()=" + made);
        }
        long availCount = diskCacheDir.getUsableSpace();
        // The same 10 MB is also the cache's maximum size; with less usable space, diskLruCache
        // stays null and caching is off for the life of the singleton.
        if (availCount > 10 * 1024 * 1024) {
            try {
                // The app version code is the cache version, so after an update DiskLruCache
                // discards entries written by the previous version; each entry holds one value.
                diskLruCache = DiskLruCache.open(diskCacheDir, getVersionCode(ASApplication.getContext()), 1, 10 * 1024 * 1024);
                LogUtil.logDebug(TAG, "mDiskLruCache created");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void putValue(String key, String value) {
        if (diskLruCache != null) {
            String filename = md5Key(key);
            writeValue(filename, value);
            // The timestamp is written after the value; if that write fails, the value is still
            // readable, because getValue treats a missing timestamp as not expired.
            String timeKey = filename + "_time";
            writeValue(timeKey, String.valueOf(System.currentTimeMillis()));
        }

    }

    public void putValueAsync(final String key, final String value) {
        // Runs on the shared single-thread default pool, so async writes run one at a time in
        // submission order.
        ThreadManagerUtil.getDefaultPool().execute(new Runnable() {
            @Override
            public void run() {
                putValue(key, value);
            }
        });
    }
    public String getValue(String key) {
        String value = null;
        if (diskLruCache != null) {
            String fileName = md5Key(key);
            String cacheTimeStr = readValue(fileName + "_time");
            if (!TextUtils.isEmpty(cacheTimeStr)) {
                try {
                    long cacheTime = Long.parseLong(cacheTimeStr);
                    LogUtil.logDebug(TAG, "cacheTime = " + cacheTime);
                    // For a timestamp t, the entry is stale once now minus t exceeds 3,600,000 ms;
                    // a zero, negative or unparsable timestamp skips this check and the value is
                    // returned.
                    if (cacheTime > 0 && (System.currentTimeMillis() - cacheTime) > DateUtils.HOUR_IN_MILLIS) {
                        LogUtil.logDebug(TAG, "cache time expired");
                        hasCache(fileName);
                        // The value is still null here, so an expired entry reads as a miss.
                        return value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.logDebug(TAG, "cache time is empty");
            }
            value = readValue(fileName);
        }
        return value;
    }

    private String readValue(String fileName) {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        String result;
        LogUtil.logDebug(TAG, "getValue key = " + fileName);
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(fileName);
            if (snapshot != null) {
                 // Index 0 is the single value slot configured when the cache was opened.
                 fis = (FileInputStream) snapshot.getInputStream(0);
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, length);
                }
                byte[] datas = baos.toByteArray();
                result = new String(datas, "utf-8");
            } else {
                LogUtil.logDebug(TAG, "getValue snapshot is null");
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    private void writeValue(String key, String value) {
        LogUtil.logDebug(TAG, "putValue key = " + key + ", value = " + value);

        OutputStream fos = null;
        try {
            // DiskLruCache returns no editor while another edit of the same key is open; in that
            // case the write is skipped.
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor == null) {
                LogUtil.logDebug(TAG, "putValue editor is null");
                return;
            }
            fos = editor.newOutputStream(0);
            fos.write(value.getBytes());
            fos.flush();
            // Commit publishes the entry, and the flush then writes the cache journal so the entry
            // is recorded on disk.
            editor.commit();
            diskLruCache.flush();
        } catch (IOException e) {
            LogUtil.logDebug(TAG, "putValue error " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hashes its argument, so it expects the caller's raw key; returns true only when both the
     * value entry and its "_time" entry exist, whatever their age.
     */
    public boolean hasCache(String key) {
        if (diskLruCache != null) {
            String filename = null;
            try {
                filename = md5Key(key);
                DiskLruCache.Snapshot snapshot = diskLruCache.get(filename);
                if (snapshot != null) {
                    snapshot.close();
                    DiskLruCache.Snapshot timeSnapshot = diskLruCache.get(filename + "_time");
                    if (timeSnapshot != null) {
                        timeSnapshot.close();
                        return true;
                    }
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private File getCacheFile(Context context, String uniqueName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }


    /**
     * 对key加密以生成合法的文件名
     *
     * @param key 缓存key
     * @return 加密后的key
     */
    public static String md5Key(String key) {
        // Each of MD5's 16 digest bytes becomes two hex characters, with a leading zero below 0x10
        // (byte 0x0a → "0a"), giving a 32-character name; if MD5 or UTF-8 is unavailable, the raw
        // key is used.
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = mDigest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i ++) {
                if ((bytes[i] & 0xFF) < 0x10)
                    sb.append("0");
                sb.append(Integer.toHexString(bytes[i] & 0xFF));
            }
            cacheKey = sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            cacheKey = key;
            e.printStackTrace();
        }
        return cacheKey;
    }
    private int getVersionCode(Context ctx) {
        // Falls back to 0 if the package lookup fails, and 0 then becomes the cache version.
        int versionCode = 0;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi != null ? pi.versionCode : 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
