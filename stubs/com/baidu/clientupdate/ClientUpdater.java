// Stand-in for the Baidu client-update SDK (not served by any registry). It asks an update server
// whether a newer version of the app is offered, downloads the package with progress and state
// broadcasts, and hands the file to the system installer. The server address is wrapped with
// EnvUtil.resolveUrl, so a test run points it at the stand-in cloud.
//   GET <server>/clientupdate/check?package=&versioncode=&versionname=&osname=&typeid=&from=
//   -> {"status":"1","vername":"1.4.0","changelog":"...","isforceupdate":"0","downurl":"...","sign":"<md5>"}
package com.baidu.clientupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs the update check and every download one after another on a single-thread executor and posts
 * no notification of its own. startDownload ignores ruleInfo and notify, whereas the update SDK
 * can show a download notification when notify is set. onCompleted always receives a null
 * RuleInfo.
 */
public class ClientUpdater {
    private static final String CHECK_URL = "https://update.speaker.example/clientupdate/check";
    private static final String ACTION_PROGRESS = "com.baidu.clientupdate.download.PROGRESS_CHANGE";
    private static final String ACTION_STATUS = "com.baidu.clientupdate.download.STATUS_CHANGE";
    private static final String ACTION_RSA_FAIL = "com.baidu.clientupdate.RSA.STATUS_FAIL";

    private static ClientUpdater instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private boolean useRSA;
    private boolean useCFG;
    private String osName = "";
    private String typeId = "";
    private String fileProvider;
    private String from = "";

    private static class Task {
        final Download download;
        final String url;
        final String sign;
        volatile boolean paused;
        volatile boolean cancelled;

        Task(Download download, String url, String sign) {
            this.download = download;
            this.url = url;
            this.sign = sign;
        }
    }

    private ClientUpdater(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ClientUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new ClientUpdater(context);
        }
        return instance;
    }

    /** When on, a downloaded package whose MD5 differs from the offered sign is deleted. */
    public void setUseRSA(boolean useRSA) {
        this.useRSA = useRSA;
    }

    /** Asks the server for its configuration as well; the stand-in server has none. */
    public void setUseCFG(boolean useCFG) {
        this.useCFG = useCFG;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /** Authority of the app's FileProvider, through which the installer reads the package. */
    public void setFileProvider(String fileProvider) {
        this.fileProvider = fileProvider;
    }

    /** The channel the app was published in. */
    public void setFrom(String from) {
        this.from = from;
    }

    public void checkUpdate(final IClientUpdaterCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
                    String url = EnvUtil.resolveUrl(CHECK_URL)
                            + "?package=" + encode(context.getPackageName())
                            + "&versioncode=" + packageInfo.versionCode
                            + "&versionname=" + encode(packageInfo.versionName)
                            + "&osname=" + encode(osName) + "&typeid=" + encode(typeId)
                            + "&from=" + encode(from) + "&cfg=" + (useCFG ? 1 : 0);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onError(new JSONObject().put("code", code).put("msg", "http error"));
                        return;
                    }
                    JSONObject answer = new JSONObject(readAll(connection.getInputStream()));
                    callback.onFetched(answer);
                    ClientUpdateInfo info = new ClientUpdateInfo();
                    info.mStatus = answer.optString("status", "0");
                    info.mVername = answer.optString("vername", null);
                    info.mChangelog = answer.optString("changelog", null);
                    info.mIsForceUpdate = answer.optString("isforceupdate", "0");
                    info.mDownurl = answer.optString("downurl", null);
                    info.mSign = answer.optString("sign", null);
                    callback.onCompleted(info, null);
                } catch (Exception e) {
                    try {
                        callback.onException(new JSONObject().put("msg", String.valueOf(e.getMessage())));
                    } catch (JSONException ignored) {
                        // put with a string never fails
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public void startDownload(ClientUpdateInfo info, RuleInfo ruleInfo, boolean notify) {
        Download download = new Download();
        download.mSourceKey = context.getPackageName() + "_" + info.mVername;
        File dir = context.getExternalFilesDir("update");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "update");
        }
        dir.mkdirs();
        download.mSavedPath = dir.getAbsolutePath();
        download.mFileName = context.getPackageName() + "_" + info.mVername + ".apk";
        download.mId = nextId.getAndIncrement();
        new File(download.getDownloadFileName()).delete();
        Task task = new Task(download, info.mDownurl, info.mSign);
        tasks.put(download.getId(), task);
        setState(task, DownloadState.WAITING);
        run(task);
    }

    public void pauseDownload(long id) {
        Task task = tasks.get(id);
        if (task != null && task.download.getState() == DownloadState.DOWNLOADING) {
            task.paused = true;
        }
    }

    public void resumeDownload(long id) {
        Task task = tasks.get(id);
        if (task != null && task.download.getState() == DownloadState.PAUSE) {
            task.paused = false;
            setState(task, DownloadState.WAITING);
            run(task);
        }
    }

    public void cancelDownload(long id) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.cancelled = true;
            if (task.download.getState() != DownloadState.DOWNLOADING) {
                new File(task.download.getDownloadFileName()).delete();
                setState(task, DownloadState.CANCEL);
            }
        }
    }

    public void launchSystemInstalller(String path, Download download) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !TextUtils.isEmpty(fileProvider)) {
            uri = FileProvider.getUriForFile(context, fileProvider, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** Downloads from where the file ends, so a resumed download goes on where it paused. */
    private void run(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (task.cancelled) {
                    return;
                }
                File file = new File(task.download.getDownloadFileName());
                HttpURLConnection connection = null;
                try {
                    long done = file.length();
                    connection = (HttpURLConnection) new URL(EnvUtil.resolveUrl(task.url)).openConnection();
                    if (done > 0) {
                        connection.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        throw new IOException("http " + code);
                    }
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    if (!append) {
                        done = 0;
                    }
                    long total = done + connection.getContentLength();
                    setState(task, DownloadState.DOWNLOADING);
                    int lastProgress = -1;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while (!task.paused && !task.cancelled && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                Intent intent = new Intent(ACTION_PROGRESS);
                                intent.putExtra("progress", progress);
                                send(intent, task.download);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (task.cancelled) {
                        file.delete();
                        setState(task, DownloadState.CANCEL);
                    } else if (task.paused) {
                        setState(task, DownloadState.PAUSE);
                    } else if (useRSA && !TextUtils.isEmpty(task.sign) && !task.sign.equalsIgnoreCase(md5(file))) {
                        file.delete();
                        setStateQuietly(task, DownloadState.FAILED);
                        send(new Intent(ACTION_RSA_FAIL), task.download);
                    } else {
                        setState(task, DownloadState.FINISH);
                    }
                } catch (Exception e) {
                    setState(task, DownloadState.FAILED);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void setState(Task task, DownloadState state) {
        setStateQuietly(task, state);
        send(new Intent(ACTION_STATUS), task.download);
    }

    private void setStateQuietly(Task task, DownloadState state) {
        task.download.mState = state;
    }

    private void send(Intent intent, Download download) {
        intent.setPackage(context.getPackageName());
        intent.putExtra("download", download);
        context.sendBroadcast(intent);
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
