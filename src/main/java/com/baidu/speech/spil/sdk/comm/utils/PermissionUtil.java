/*
 * Static checks around Android runtime permissions, which apply from API 23. Below that level
 * hasPermission reports granted, requestPermissions does nothing and getDeniedPermissions returns
 * null. hasPhonePermission checks the fixed RUN_PERMISSIONS set (storage, phone state and audio
 * recording) and records what is missing in the static needRequest list. An instance holds a
 * Context so it can show a dialog whose click opens this app's details page in system settings.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.baidu.spil.ai.assistant.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static final String TAG = PermissionUtil.class.getSimpleName();
    private static final String[] RUN_PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.RECORD_AUDIO"};
    private Context context;
    /**
     * Static and cleared on each hasPhonePermission call, so it holds only the permissions that
     * call found missing.
     */
    private static List<String> needRequest = new ArrayList<>();

    public PermissionUtil(Context context) {
        this.context = context;
    }

    public static boolean hasPermission(Context context, String permission){
        // The version test short-circuits, so checkSelfPermission, added in API 23, is only called
        // from 23 up.
        return Build.VERSION.SDK_INT < 23 || (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermissions(Activity activity, String[]permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permission, requestCode);
        }
    }

    /**
     * Returns null instead of an empty array when nothing is denied, so callers must test for
     * null.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions){
        if (Build.VERSION.SDK_INT >= 23){
            ArrayList<String> permissionsDenied = new ArrayList<>();
            for(String permission: permissions){
                if(context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
                    permissionsDenied.add(permission);
                }
            }
            int i = permissionsDenied.size();
            if(i > 0){
                String[] arrayOfString = permissionsDenied.toArray(new String[i]);
                return arrayOfString;
            }
        }
        return null;
    }

    public static boolean hasPhonePermission(Context context){
        boolean isSuccess = true;

        needRequest.clear();
        for (String permission : RUN_PERMISSIONS) {
            //判断是否缺少权限
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        if (needRequest.size() == 0) {
            //已获取权限
        } else {
            isSuccess = false;
            //没有获取全部权限
        }

        return isSuccess;
    }

    private void showSettingDialog(String string) {
        DialogUtil.showSimpleDialog(context, string, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();
            }
        });
    }

    private void openSetting(){
        // The package: URI points the settings screen at this app.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        context.startActivity(intent);
    }
}
