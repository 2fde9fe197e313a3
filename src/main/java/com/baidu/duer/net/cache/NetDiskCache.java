/*
 * Caches Serializable objects on disk with Java serialization, one file per key, named by the
 * key's hex MD5. put writes or overwrites that file and get reads it back. Both are synchronized
 * on the instance, so one cache object never reads a file while writing it. Nothing is stored or
 * read until setCacheDir has given a directory.
 */
package com.baidu.duer.net.cache;

import android.content.Context;

import com.baidu.duer.net.utils.CloseUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

/**
 * Response cache on disk: one serialized object per key, in a file named after the key's MD5.
 */
class NetDiskCache {
    private File cacheDir;

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
        // If mkdirs fails, later writes throw inside put and are caught there.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public synchronized void put(Serializable data, String key) {
        // A null directory, key or data makes put do nothing.
        if (cacheDir == null || key == null || data == null) {
            return;
        }
        ObjectOutputStream out = null;
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(new File(cacheDir, fileName(key)));
            out = new ObjectOutputStream(fileOut);
            out.writeObject(data);
        } catch (Exception e) {
            // A partly written file is deleted, so a later get finds no file rather than a
            // truncated object.
            new File(cacheDir, fileName(key)).delete();
        } finally {
            // The object stream is closed first so its buffered bytes reach the file stream before
            // that one closes.
            CloseUtil.closeQuietly(out);
            CloseUtil.closeQuietly(fileOut);
        }
    }

    /**
     * @return the cached object, or null when there is none or it cannot be read
     */
    public synchronized Serializable get(Context context, String key) {
        // Returns null when there is no directory or key.
        if (cacheDir == null || key == null) {
            return null;
        }
        File file = new File(cacheDir, fileName(key));
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            // The object comes back as whatever class was written; the caller casts it.
            return (Serializable) in.readObject();
        } catch (Exception e) {
            // Corrupt, unreadable or incompatible files read as a miss, and the file is left in
            // place.
            return null;
        } finally {
            CloseUtil.closeQuietly(in);
            CloseUtil.closeQuietly(fileIn);
        }
    }

    private static String fileName(String key) {
        try {
            // The hex MD5 gives a fixed 32-character name whatever characters the key holds, e.g.
            // a full URL.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Falls back to the key's hashCode if MD5 or UTF-8 is unavailable; e.g. key "a" gives
            // "97".
            return String.valueOf(key.hashCode());
        }
    }
}
