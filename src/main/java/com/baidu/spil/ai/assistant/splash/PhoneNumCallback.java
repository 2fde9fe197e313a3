/*
 * Handles the account's mobile-number response for PhoneBindActivity. An empty number sends the
 * activity to typed-number entry; otherwise the number is decrypted with the device id, stored as
 * accountPhone and shown masked.
 */
package com.baidu.spil.ai.assistant.splash;

import android.text.TextUtils;

import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.verifycode.PhoneNumResponseBean;
import com.baidu.speech.spil.sdk.comm.contact.utils.NumUtils;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.util.LogUtil;

import retrofit2.Response;

class PhoneNumCallback implements ContactOperation.IResultNum {
    /**
     * Must be set before a response arrives, since success dereferences it.
     */
    PhoneBindActivity activity;

    @Override
    public void success(Response<PhoneNumResponseBean> response) {


        LogUtil.logError(PhoneBindActivity.TAG, " responseBase getPhoneNum " + response.body());
        String base64Num = response.body().getMobileNbr();

        if(TextUtils.isEmpty(base64Num)) {
            LogUtil.logError(PhoneBindActivity.TAG, " get mobile null ");
            activity.showPhoneInput();
            return;
        }

        String phoneNum = NumUtils.decrypt(base64Num, AccountManager.getInstance().getDeviceId());

        activity.accountPhone = phoneNum;
        LogUtil.logError(PhoneBindActivity.TAG, " responseBase getPhoneNum " + phoneNum);


        // Masks only numbers longer than 8 characters, for example "12345678901" becomes
        // "123****8901"; shorter ones are stored but not shown.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() > 8) {
            String finalPhone =
                    phoneNum.substring(0, 3) + "****" + phoneNum.substring(7, phoneNum.length());
            activity.bindNumText.setText(finalPhone);
        }
    }

    @Override
    public void failure(String msg) {
        LogUtil.logError(PhoneBindActivity.TAG, " responseBase getPhoneNum" + msg);
    }



}
