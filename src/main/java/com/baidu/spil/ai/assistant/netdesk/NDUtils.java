/*
 * Converts net-disk file beans between the shapes the lists, import and player use, counts files,
 * checks names and paths, formats sizes and builds the delete, move or rename body that
 * ContactOperation.manage sends. Screens call these static helpers directly, and the callers hold
 * no state between calls. The only shared state is the two one-time prompt flags, which live in
 * the "netdesk" preferences of the application context, so they persist across screens and
 * launches.
 */
package com.baidu.spil.ai.assistant.netdesk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;
import com.baidu.spil.ai.assistant.netdesk.bean.HistoryBean;
import com.baidu.spil.ai.assistant.netdesk.bean.NetDiskFileBean;
import com.baidu.spil.ai.assistant.netdesk.net.DeleteBean;
import com.baidu.spil.ai.assistant.netdesk.net.MoveBean;
import com.baidu.spil.ai.assistant.netdesk.net.RenameBean;
import com.baidu.spil.ai.assistant.player.PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the net-disk screens: bean conversions, file counts (a file counts 1, a folder its
 * file count), name checks, the manage request, the player entry and the one-time prompts, whose
 * flags are kept in the "netdesk" preferences.
 */
public class NDUtils {

    /**
     * Preference file and keys shared by the success flag and the play tip; changing them makes
     * both prompts appear again.
     */
    private static final String PREFS = "netdesk";
    private static final String KEY_SUCCESS_SHOWN = "success_shown";
    private static final String KEY_PLAY_TIP_SHOWN = "play_tip_shown";

    /**
     * Copies every listed field, fileCount included, so countImportFiles can count folder contents
     * after the conversion; the id is not copied.
     */
    public static ArrayList<FileImportBean> toImportBeans(List<FileDetailBean> files) {
        ArrayList<FileImportBean> beans = new ArrayList<>();
        for (FileDetailBean file : files) {
            FileImportBean bean = new FileImportBean();
            bean.setServerFileName(file.getServerFileName());
            bean.setFsId(file.getFsId());
            bean.setPath(file.getPath());
            bean.setIsDir(file.getIsDir());
            bean.setSize(file.getSize());
            bean.setServerMTime(file.getServerMTime());
            bean.setServerCTime(file.getServerCTime());
            bean.setFileCount(file.getFileCount());
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Each file's fs_id also becomes its id, so manageFiles and startNetDiskPlayer, which read
     * getId, send the fs_id for these files; fileCount is not copied.
     */
    public static ArrayList<FileDetailBean> toFileDetails(ArrayList<NetDiskFileBean> files) {
        ArrayList<FileDetailBean> details = new ArrayList<>();
        for (NetDiskFileBean file : files) {
            FileDetailBean detail = new FileDetailBean();
            detail.setServerFileName(file.getServerFileName());
            detail.setFsId(file.getFsId());
            detail.setId(file.getFsId());
            detail.setPath(file.getPath());
            detail.setIsDir(file.getIsDir());
            detail.setSize(file.getSize());
            detail.setServerMTime(file.getServerMTime());
            detail.setServerCTime(file.getServerCTime());
            details.add(detail);
        }
        return details;
    }

    public static ArrayList<HistoryBean> toHistoryBeans(ArrayList<String> history) {
        ArrayList<HistoryBean> beans = new ArrayList<>();
        for (String content : history) {
            beans.add(new HistoryBean(content));
        }
        return beans;
    }

    /**
     * A folder (isDir 1) adds its fileCount and anything else adds 1: two files and a folder
     * holding 5 give 7; an empty list gives 0.
     */
    public static int countFiles(List<FileDetailBean> files) {
        int count = 0;
        for (FileDetailBean file : files) {
            count += file.getIsDir() == 1 ? (int) file.getFileCount() : 1;
        }
        return count;
    }

    /**
     * Same count as countFiles over import beans, with the long fileCount narrowed to int.
     */
    public static int countImportFiles(ArrayList<FileImportBean> files) {
        int count = 0;
        for (FileImportBean file : files) {
            count += file.getIsDir() == 1 ? (int) file.getFileCount() : 1;
        }
        return count;
    }

    /**
     * True when an imported item has the name of an item already in the destination folder.
     */
    public static boolean hasCommonFileName(ArrayList<FileDetailBean> destFiles, ArrayList<FileImportBean> imports) {
        // Checks each import against the whole destination list, so the cost grows with the
        // product of both sizes; it stops at the first clash.
        for (FileImportBean bean : imports) {
            if (containsFileName(destFiles, bean.getServerFileName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsFileName(ArrayList<FileDetailBean> files, String name) {
        for (FileDetailBean file : files) {
            // Entries without a name never match, and a null name matches nothing.
            if (file.getServerFileName() != null && file.getServerFileName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean listContains(String id, List<String> ids) {
        // A null list counts as not containing the id.
        return ids != null && ids.contains(id);
    }

    /**
     * True when path lies below parent, e.g. "/a/b.mp3" below "/a"; "" stands for the root.
     */
    public static boolean isChildPath(String parent, String path) {
        // Adding the slash keeps "/ab" from counting as below "/a". Parent "" gives prefix "/", so
        // every path longer than "/" is below the root. Deeper paths such as "/a/b/c" also count
        // as below "/a". parent must not be null.
        String prefix = parent.endsWith("/") ? parent : parent + "/";
        // The length check rejects the folder itself written with a trailing slash, e.g. "/a/" for
        // parent "/a".
        return path != null && path.startsWith(prefix) && path.length() > prefix.length();
    }

    /**
     * 1536 gives "1.5KB"; sizes under 1024 are shown in bytes.
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Divides once before the loop because sizes here are at least 1024, so index 0 means KB.
        double value = size / 1024.0;
        int unit = 0;
        // 1048576 bytes gives 1024.0 KB, which passes this test once and becomes 1.0MB. The unit
        // limit keeps the index inside the array, so a size beyond 1024 TB is still shown in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the phone's language.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * action is "delete", "move" (param: destination folder id) or "rename" (param: the new name
     * of the first file).
     */
    public static void manageFiles(String action, String param, List<FileDetailBean> files,
                                   ContactOperation.IDeskResult result) {
        // The ids come from getId, which toFileDetails fills from fs_id.
        ArrayList<String> ids = new ArrayList<>();
        for (FileDetailBean file : files) {
            ids.add(file.getId());
        }
        // An action other than the three known ones sends a null body.
        Object body = null;
        if ("delete".equals(action)) {
            DeleteBean deleteBean = new DeleteBean();
            deleteBean.setIds(ids);
            body = deleteBean;
        } else if ("move".equals(action)) {
            MoveBean moveBean = new MoveBean();
            moveBean.setIds(ids);
            moveBean.setDest(param);
            body = moveBean;
        } else if ("rename".equals(action)) {
            RenameBean renameBean = new RenameBean();
            // Only the first file is renamed; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            renameBean.setId(ids.get(0));
            renameBean.setName(param);
            body = renameBean;
        }
        new ContactOperation().manage(action, body, result);
    }

    public static void startPlayer(Activity activity) {
        activity.startActivity(new Intent(activity, PlayerActivity.class));
    }

    /**
     * Opens the player for a file; the player asks the speaker to play it by its id. The folder
     * holding it is shown as the artist ("/" for the root, which the player shows as empty).
     */
    public static void startNetDiskPlayer(Activity activity, FileDetailBean file, FragmentManager fragmentManager) {
        PlayerActivity.NetDiskIntentData data = new PlayerActivity.NetDiskIntentData();
        data.setUuid(file.getId());
        data.setTitle(file.getServerFileName());
        data.setArtist(file.getParentServerFileName());
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra(PlayerActivity.NET_DISK_INTENT_KEY, data);
        activity.startActivity(intent);
    }

    public static boolean isSuccessShown() {
        return prefs().getBoolean(KEY_SUCCESS_SHOWN, false);
    }

    public static void setSuccessShown(boolean shown) {
        prefs().edit().putBoolean(KEY_SUCCESS_SHOWN, shown).apply();
    }

    /**
     * The first net-disk play tells once that the audio plays on the speaker.
     */
    public static void showPlayTipIfNeeded(FragmentManager fragmentManager) {
        // The flag is written right after the dialog is shown, so the tip appears once even if the
        // user dismisses it without tapping OK.
        if (!prefs().getBoolean(KEY_PLAY_TIP_SHOWN, false)) {
            new PlayTipDialog().show(fragmentManager, "play_tip");
            prefs().edit().putBoolean(KEY_PLAY_TIP_SHOWN, true).apply();
        }
    }

    /**
     * Height of the system navigation bar in px, 0 when the system has none.
     */
    public static int getNavBarHeight(Activity activity) {
        Resources res = activity.getResources();
        // getIdentifier returns 0 when the system defines no such dimension, which selects the 0
        // result.
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Uses the application context, so the flags do not depend on which activity asks.
     */
    private static SharedPreferences prefs() {
        return ASApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * It is public and static so the fragment manager can recreate the dialog after a
     * configuration change.
     */
    public static class PlayTipDialog extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null listener on the button only closes the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.nd_play_tips)
                    .setPositiveButton(R.string.common_ok, null)
                    .create();
        }
    }
}
