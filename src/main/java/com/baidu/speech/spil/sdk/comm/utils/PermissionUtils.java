package com.baidu.speech.spil.sdk.comm.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.assistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static state holds one pending request at a time. A new request replaces the listener and
 * request code of an earlier one.
 */
public class PermissionUtils {
    private static final String TAG = PermissionUtils.class.getSimpleName();
    /**
     * -1 means no request is pending, and results are ignored while it holds.
     */
    private static int mRequestCode = -1;
    private static OnPermissionListener mOnPermissionListener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }


    /**
     * These overloads only start a request. The outcome reaches the listener immediately or
     * through onRequestPermissionsResult.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, OnPermissionListener onPermissionListener) {
        PermissionUtils.requestPermissions(activity, requestCode, permissions, onPermissionListener);
    }

    public static void requestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, OnPermissionListener onPermissionListener) {
        PermissionUtils.requestPermissions(fragment, requestCode, permissions, onPermissionListener);
    }

    public static void requestPermissionsResult(android.support.v4.app.Fragment fragment, int requestCode, String[] permissions, OnPermissionListener onPermissionListener) {
        PermissionUtils.requestPermissions(fragment, requestCode, permissions, onPermissionListener);
    }

    /**
     * Requests the denied permissions from the given Activity or Fragment.
     * Callers must implement onRequestPermissionsResult in their Activity or Fragment
     * and then call through to {@link #onRequestPermissionsResult(int, String[], int[])}.
     *
     * @param object   The target Activity or Fragment to receive permissions results.
     * @param requestCode   A requestCode to be returned to
     *  Activity/Fragment.onRequestPermissionsResult identifying your request.
     * @param permissions  A set of permissions to be requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissions(Object object, int requestCode, String[] permissions, OnPermissionListener onPermissionListener) {
        try {
            checkCallingObjectSuitability(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is stored before the check so onRequestPermissionsResult can reach it
        // later.
        mOnPermissionListener = onPermissionListener;
        // If every permission is already granted, the listener hears success at once.
        if (checkPermissions(getContext(object), permissions)) {
            // Already granted. Notify callback immediately.
            if (mOnPermissionListener != null) {
                mOnPermissionListener.onPermissionGranted();
            }
        } else {
            List<String> deniedPermissions = getDeniedPermissions(getContext(object), permissions);
            // With an empty list, no request is made and neither listener method is called.
            if(deniedPermissions.size() > 0){
                // The code is set before the request so a later result can match it. It is reset
                // to -1 when object is not an Activity or Fragment.
                mRequestCode = requestCode;
                if (object instanceof Activity) {
                    ((Activity) object).requestPermissions(
                            deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else if (object instanceof Fragment) {
                    ((Fragment) object).requestPermissions(
                            deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else if (object instanceof android.support.v4.app.Fragment) {
                    ((android.support.v4.app.Fragment) object).requestPermissions(
                            deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
                } else {
                    mRequestCode = -1;
                }
            }
        }
    }

    private static Context getContext(Object mObject) {
        // A Fragment resolves to its host Activity, which is null when detached. Any other object
        // is cast to Activity, which throws ClassCastException for other types.
        return (mObject instanceof Fragment) ? ((Fragment) mObject).getActivity() : (mObject instanceof android.support.v4.app.Fragment) ? ((android.support.v4.app.Fragment) mObject).getActivity() : (Activity) mObject;
    }

    /**
     * Call this method from onRequestPermissionsResult() to detect if all the permissions requested are granted or not.
     * @param requestCode RequestCode.
     * @param permissions Set of permissions that were requested.
     * @param grantResults Result set of the requested permissions.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another code, or arriving when no request is pending, are dropped.
        if (mRequestCode != -1) {
            if (requestCode == mRequestCode) {
                // An empty grantResults counts as denied.
                if (verifyPermissions(grantResults)) {
                    if (mOnPermissionListener != null) {
                        mOnPermissionListener.onPermissionGranted();
                    }
                } else {
                    if (mOnPermissionListener != null) {
                        mOnPermissionListener.onPermissionDenied();
                    }
                }
            }
        }
    }

    /**
     * Show tips for granting permissions.
     *
     * @param context Context.
     */
    public static void showTipsDialog(final Context context) {
        // The positive button opens the app's settings page. The negative button has no listener.
        DialogUtil.showButtonsDialog(context,
                context.getString(R.string.dialog_content_permission),
                context.getResources().getString(
                        R.string.contract_common_btn_ok),
                context.getResources().getString(
                        R.string.contract_common_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAppSettings(context);
                    }
                }, null);
    }

    /**
     * Startup application settings interface.
     *
     * @param context Context
     */
    private static void startAppSettings(Context context) {
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so context must be an Activity.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Check permission is granted.
     *
     * @param grantResults Permission result.
     */
    private static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Get denied permissions.
     * @param context Context.
     * @param permissions Permissions.
     * @return Denied permissions.
     */
    private static List<String> getDeniedPermissions(Context context,String... permissions) {
        List<String> deniedPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    /**
     * Method checkCallingObjectSuitability.ensures that the Object is non null & is a valid type
     * @param object Activity or Fragment which requests the runtime permissions.
     */
    private static void checkCallingObjectSuitability(Object object) {
        if (object == null) {
            try {
                throw new NullPointerException("Activity or Fragment should not be null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check that Object is Activity or Fragment
        boolean isActivity = object instanceof Activity;
        boolean isSupportFragment = object instanceof android.support.v4.app.Fragment;
        boolean isFragment = object instanceof Fragment;

        if (!isActivity && !isSupportFragment && !isFragment) {
            try {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check all permissions are granted.
     * @param context Context.
     * @param permissions Permissions.
     * @return Is Granted.
     */
    private static boolean checkPermissions(Context context, String... permissions) {
        // An empty array counts as granted.
        for (String permission : permissions) {
            if (!selfPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines if the current OS is Marshmallow or later.
     * @return true if the SDK version is at least Marshmallow.
     */
    private static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean selfPermissionGranted(Context context, String permission) {
        boolean result = true;
        // 19 is kept if package info can't be read, which sends API 23+ devices to the else
        // branch.
        int targetSdkVersion = 19;
        try{
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.logError(TAG, " Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
        LogUtil.logError(TAG, " targetSdkVersion " + targetSdkVersion);
        // checkSelfPermission is used only when both the device and the app's target are API 23 or
        // newer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(targetSdkVersion >= Build.VERSION_CODES.M){
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else{
                result = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            result = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
        return result;
    }

    public static void picContactsPermission() {
    }

    public static void locationPermission() {
    }

    public static void cellPhonePermission() {
    }
}
