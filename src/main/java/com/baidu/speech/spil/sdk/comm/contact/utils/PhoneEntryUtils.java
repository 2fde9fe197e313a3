/*
 * Static entry points for the phone feature: navigation to the bind splash, the main page and the
 * contact list, plus checks for notification-listener access, phone format and whether a number is
 * already taken on the server. Only judgePhoneValid is asynchronous; it answers through
 * IPhoneValid from the ContactOperation callback.
 */
package com.baidu.speech.spil.sdk.comm.contact.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.activity.ActiveEntryActivity;
import com.baidu.speech.spil.sdk.comm.contact.activity.ContactListActivity;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.PhoneResponse;
import com.baidu.spil.ai.assistant.splash.PhoneBindActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import retrofit2.Response;

/**
 * 通话功能入口
 */
public class PhoneEntryUtils {

    private static final String TAG = PhoneEntryUtils.class.getSimpleName();

    /**
     * 通话功能引导页（手机号绑定），只展示一次
     */
    public static void toPhoneSplashActivity(Activity activity) {
        // The flag is stored before the activity starts, so the splash counts as shown even if the
        // user leaves it at once.
        PhoneAccount.getInstance().setHasShowSplash(true);
        activity.startActivity(new Intent(activity, PhoneBindActivity.class));
    }

    /**
     * 通话功能主页
     */
    public static void toPhoneMainActivity(Context context) {
        Intent intent = new Intent(context, ActiveEntryActivity.class);
        // A non-Activity context, such as a service or the application, has no task to start into,
        // so NEW_TASK is required; an Activity context keeps its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 联系人列表
     */
    public static void toContactListActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ContactListActivity.class));
    }

    /**
     * True when this app is among the enabled notification listeners.
     */
    public static boolean hasNotificationPermission(Context context) {
        // The check is by package name, so any notification listener service in this package
        // counts as granted.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean checkPhone(String phone) {
        // matches needs the whole string: "13800138000" passes, while "+8613800138000" and
        // "1380013800" fail; TextUtils.isEmpty also covers null.
        return !TextUtils.isEmpty(phone) && phone.matches("1\\d{10}");
    }

    /**
     * Asks the server whether phone already has the phone service open. The answer's data is the
     * contact that holds the number, or null: no contact (or an empty id) means the number is free
     * and isValid(true, "") is called; otherwise isValid(false, that contact's nickName). A failed
     * request is only logged.
     */
    public static void judgePhoneValid(String phone, final IPhoneValid phoneValid) {
        new ContactOperation().judgeTelephoneIfOpen(phone, new ContactOperation.IResultV2() {
            @Override
            public void success(Response<PhoneResponse> response) {
                Contact contact = null;
                try {
                    JsonElement data = response.body().getData();
                    // A JSON null for data gives a null contact, which is treated below as a free
                    // number.
                    contact = GsonUtil.getGson().fromJson(data, Contact.class);
                } catch (JsonSyntaxException e) {
                    // A parse error leaves contact null, so malformed data is also reported as a
                    // free number.
                    e.printStackTrace();
                }
                // For example, data {"id":"","nickName":"A"} counts as free, while
                // {"id":"42","nickName":"A"} calls isValid(false, "A").
                if (contact == null || TextUtils.isEmpty(contact.getId())) {
                    phoneValid.isValid(true, "");
                } else {
                    phoneValid.isValid(false, contact.getNickName());
                }
            }

            @Override
            public void failure(String msg) {
                // On failure phoneValid is not called at all, so the caller receives no answer.
                LogUtil.logError(TAG, "judgeTelephoneIfOpen failure " + msg);
            }
        });
    }

    /**
     * isValid tells whether the number is free; message is empty when it is free, and otherwise
     * holds the holder's nickname, which may be null.
     */
    public interface IPhoneValid {
        void isValid(boolean isValid, String message);
    }
}
