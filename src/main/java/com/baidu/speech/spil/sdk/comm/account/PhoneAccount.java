/*
 * Keeps the phone account's state (phone, nickname, net id, bind flag, call-log and splash flags)
 * as one process-wide instance backed by default SharedPreferences, so values survive restarts.
 * Setters write straight to preferences and getters read them back, so a value set anywhere is
 * seen everywhere. judgeIfOpen asks the server whether an account is bound, stores the answer
 * through the same setters, reports it to an optional ICheckBindResult, and posts
 * "update_communicate" so the UI can rebuild. The register-success flag is the one value held only
 * in memory.
 */
package com.baidu.speech.spil.sdk.comm.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactResponse;
import com.baidu.speech.spil.sdk.comm.contact.utils.GsonUtil;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.google.gson.JsonSyntaxException;

/**
 * 账户逻辑实体
 *
 * @ClassName: PhoneAccount
 */

public class PhoneAccount {

    private final static String TAG = PhoneAccount.class.getSimpleName();
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly built object.
     */
    private static volatile PhoneAccount instance;
    private static final String PHONE_NUM = "phone";
    private static final String NICK_NAME = "nickName";
    private static final String NET_ID = "net_id";
    private static final String HAS_CALL_LOG = "call_log";
    private static final String HAS_SHOW_SPLASH = "show_splash";
    private static final String BIND = "bind";

    /**
     * Opened once, when the singleton is built, on the application instance. Every getter below
     * reads from here rather than from the fields.
     */
    SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(ASApplication.getInstance());

    private PhoneAccount() {
        hasCallLog = false;
    }

    /**
     * Setters copy values into these fields, but each matching getter returns the preference value
     * instead.
     */
    private String phone;
    private String nickName;
    private String netId;
    private boolean isBind;
    private boolean hasCallLog = false;
    private boolean hasShowSplash = false;
    /**
     * Unlike the other flags this one is never persisted, so it is false again in each new
     * process.
     */
    private boolean isRegisterSuccess = false;

    /**
     * The unlocked check skips the lock once the instance exists. The second check inside the lock
     * stops two racing threads from each building one.
     */
    public static PhoneAccount getInstance() {
        if (instance == null) {
            synchronized (PhoneAccount.class) {
                if (instance == null) {
                    instance = new PhoneAccount();
                }
            }
        }
        return instance;
    }

    public boolean isRegisterSuccess() {
        return isRegisterSuccess;
    }

    public void setRegisterSuccess(boolean registerSuccess) {
        isRegisterSuccess = registerSuccess;
    }

    public String getNetId() {
        return sharedPreferences.getString(NET_ID, "");
    }

    public void setNetId(String netId) {
        this.netId = netId;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NET_ID, netId);
        // commit writes synchronously, so the value is on disk before the setter returns. Each
        // setter below follows the same pattern.
        editor.commit();
    }

    public boolean isHasCallLog() {
        return sharedPreferences.getBoolean(HAS_CALL_LOG, false);
    }

    public void setHasCallLog(boolean hasCallLog) {
        this.hasCallLog = hasCallLog;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HAS_CALL_LOG, hasCallLog);
        editor.commit();
    }

    public boolean isHasShowSplash() {
        return sharedPreferences.getBoolean(HAS_SHOW_SPLASH, false);
    }

    public void setHasShowSplash(boolean hasShowSplash) {
        this.hasShowSplash = hasShowSplash;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(HAS_SHOW_SPLASH, hasShowSplash);
        editor.commit();
    }

    public boolean isBind() {
        return sharedPreferences.getBoolean(BIND, false);
    }

    public void setBind(boolean bind) {
        isBind = bind;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(BIND, bind);
        editor.commit();
    }

    public String getNickName() {
        // The default applies only while the key is absent. After resetPhoneAccountInfo stores "",
        // this returns "", not the default.
        return sharedPreferences.getString(NICK_NAME, "My Box ");
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NICK_NAME, nickName);
        editor.commit();
        LogUtil.logError(TAG, "setNickName " + nickName + " " + PhoneAccount.getInstance().toString());
    }

    public String getPhone() {
        // As with the nickname, the fixed default number is returned only when no phone was ever
        // stored. Once reset, the result is "".
        return sharedPreferences.getString(PHONE_NUM, "13588889999");
    }

    public void setPhone(String phone) {
        this.phone = phone;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PHONE_NUM, phone);
        editor.commit();
    }

    /**
     * A null record changes nothing. The bind flag is left as it was, whatever the record holds.
     */
    public void setPhoneAccountInfo(CallRecord callRecord) {
        if (callRecord != null) {
            PhoneAccount.getInstance().setNickName(callRecord.getName());
            PhoneAccount.getInstance().setPhone(callRecord.getPhone());
            PhoneAccount.getInstance().setNetId(callRecord.getNetId());
        }
    }

    /**
     * Writes empty strings instead of removing keys, so getPhone and getNickName then return ""
     * rather than their defaults.
     */
    public void resetPhoneAccountInfo() {
        PhoneAccount.getInstance().setNickName("");
        PhoneAccount.getInstance().setPhone("");
        PhoneAccount.getInstance().setNetId("");
        PhoneAccount.getInstance().setBind(false);
    }

    /**
     * Runs asynchronously. Every outcome except a null success response calls the callback once,
     * so callers must not rely on it for a null response.
     */
    public void judgeIfOpen(final ICheckBindResult iCheckBindResult) {
        new ContactOperation().judgeIfOpen(new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse response) {
                if (response != null) {
                    LogUtil.logError(TAG, "responseBase " + response.toString());
                    // Only code 0 is read as data. Any other code is treated as "not bound".
                    if (response.code == 0) {
                        String dataString = response.data.toString();
                        if (dataString != null) {
                            try {
                                Contact contact = GsonUtil.getGson().fromJson(dataString, Contact.class);
                                LogUtil.logError(TAG, "contact " + contact.toString());
                                LogUtil.logError(TAG, "judgeIfOpen isBind " + !TextUtils.isEmpty(contact.getId()));
                                // An empty or null contact id means the server has no bound
                                // account. The stored phone, nickname and net id are left
                                // untouched in this case.
                                if (TextUtils.isEmpty(contact.getId())) {
                                    if (iCheckBindResult != null) {
                                        iCheckBindResult.isBind(false);
                                    }
                                    PhoneAccount.getInstance().setBind(false);
                                } else {
                                    // All four values are stored before the callback fires, so a
                                    // listener reading the getters sees the new account. The phone
                                    // service is started only after the bind flag is true.
                                    PhoneAccount.getInstance().setBind(true);
                                    PhoneAccount.getInstance().setNickName(contact.getNickName());
                                    PhoneAccount.getInstance().setPhone(contact.getTelephone());
                                    PhoneAccount.getInstance().setNetId(contact.getId());
                                    ASApplication.getInstance().startPhoneServiceIfBound();
                                    if (iCheckBindResult != null) {
                                        iCheckBindResult.isBind(true);
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                PhoneAccount.getInstance().setBind(false);
                                if (iCheckBindResult != null) {
                                    iCheckBindResult.isBind(false);
                                }
                            }
                        } else {
                            PhoneAccount.getInstance().setBind(false);
                            if (iCheckBindResult != null) {
                                iCheckBindResult.isBind(false);
                            }
                        }
                    } else {
                        PhoneAccount.getInstance().setBind(false);
                        if (iCheckBindResult != null) {
                            iCheckBindResult.isBind(false);
                        }
                    }
                    // Posted for every non-null response, bound or not. ActiveEntryActivity
                    // subscribes to this tag and rebuilds its fragment.
                    UIUtil.post("update_communicate", "bind ");
                }
            }

            @Override
            public void failure(String s) {
                ToastUtil.show(s);
                LogUtil.logDebug(TAG, "PhoneAccount judgeIfOpen failure" + s);
                PhoneAccount.getInstance().setBind(false);
                if (iCheckBindResult != null) {
                    iCheckBindResult.isBind(false);
                }
                LogUtil.logError(TAG, "msg" + s);
            }
        });
    }

    @Override
    public String toString() {
        // Goes through the getters, so it shows stored preference values rather than the fields.
        return "PhoneAccount{" +
                "phone='" + getPhone() + '\'' +
                ", nickName='" + getNickName() + '\'' +
                ", netId='" + getNetId() + '\'' +
                ", isBind=" + isBind() +
                ", hasCallLog=" + isHasCallLog() +
                ", isRegisterSuccess=" + isRegisterSuccess() +
                '}';
    }

    /**
     * The result of judgeIfOpen. It is called on the thread that ContactOperation delivers its
     * result on.
     */
    public interface ICheckBindResult {
        void isBind(boolean isBind);
    }
}
