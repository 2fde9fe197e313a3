package com.baidu.spil.ai.assistant.account;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.user.bean.DumiUserInfo;
import com.baidu.duer.smartmate.user.data.UserApi;

/**
 * Fetches the user info for bduss and posts the outcome to activity.handler. All fields, and
 * activity above all, must be set before run.
 */
class LoginActivity$7 implements Runnable {
    String bduss;
    String oauthCode;
    String oauthsToken;
    String baiduId;
    LoginActivity activity;

    public void run() {
        // Created on first use and kept on the activity, so later runs reuse it.
        if (activity.userApi == null)
            activity.userApi = new UserApi();
        activity.userApi.getUserInfo(activity, this.bduss, new NetResultCallBack() {

            @Override
            public void doSuccess(int tag, boolean isMock, Object response) {
                onUserInfo(tag, isMock, (DumiUserInfo) response);
            }

            public void onUserInfo(int tag, boolean isMock, DumiUserInfo response) {
                DumiUserInfo dumiUserInfo = (DumiUserInfo) response;
                // A null result or an empty user id is reported as a what 1 error.
                if (dumiUserInfo == null || TextUtils.isEmpty(dumiUserInfo.getUserId())) {
                    Message message = activity.handler.obtainMessage(1);
                    message.obj = "can not get dumiUid";
                    message.sendToTarget();
                    return;
                }
                // These Bundle keys must match the ones the handler reads in case 0.
                Message message = activity.handler.obtainMessage(0);
                Bundle bundle = new Bundle();
                bundle.putString("dumiUid", dumiUserInfo.getUserId());
                bundle.putString("oauth_code", oauthCode);
                bundle.putString("bduss", bduss);
                bundle.putString("oauths_token", oauthsToken);
                bundle.putString("baiduid", baiduId);
                bundle.putString("user_name", dumiUserInfo.getUserName());
                bundle.putString("headimage", dumiUserInfo.getHeadImg());
                message.setData(bundle);
                message.sendToTarget();
            }

            @Override
            public void doError(int tag, int errorCode, String errorMsg) {
                Message message = activity.handler.obtainMessage(1);
                message.obj = errorMsg;
                message.sendToTarget();
            }
        });
    }
}
