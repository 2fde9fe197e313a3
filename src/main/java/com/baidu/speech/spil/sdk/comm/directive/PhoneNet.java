/*
 * Static helpers for the phone feature's server calls. sendDirective wraps the account's nickname
 * and phone number in a DCS directive inside a push event, posts it asynchronously and only logs
 * the outcome. The other methods pass work to a new ContactOperation. These convert call records
 * to contacts for import, activate with the current nickname, or unbind it.
 */
package com.baidu.speech.spil.sdk.comm.directive;

import android.text.TextUtils;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.adapter.ClassAdapter;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.protocol.PushEventBuilder;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.assistant.R;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.PushEventV2;
import com.baidu.spil.sdk.httplibrary.directive.DCSContent;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.baidu.spil.sdk.httplibrary.directive.phone.Constants;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneNet {
    private static final String TAG = PhoneNet.class.getSimpleName();

    /**
     * The directive's namespace is fixed and its name is the caller's directiveName. The payload
     * reads the name and number from the PhoneAccount singleton at call time.
     */
    public static void sendDirective(final String directiveName) {
        LogUtil.logError(TAG, "sendDirective");
        CoreRetrofitCall coreRetrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", PhoneAccount.getInstance().getNickName());
        jsonObject.addProperty("number", PhoneAccount.getInstance().getPhone());
        LogUtil.logError(TAG," jsonObject" +jsonObject);

        Header header = new Header("ai.e2edueros.device_interface.comm", directiveName);
        Directive directive = new Directive(header, jsonObject);
        DCSContent.DcsBodyBean dcsBodyBean = new DCSContent.DcsBodyBean();
        dcsBodyBean.setDirective(directive);

        DCSContent dcsContent = new DCSContent();
        dcsContent.setDcsContent(dcsBodyBean);
        ArrayList<DCSContent> dcsContentArrayList = new ArrayList<DCSContent>();
        dcsContentArrayList.add(dcsContent);

        // The single DCS content entry built above is the only content of the push event.
        PushEventV2 pushEventV2 = PushEventBuilder.buildPushEvent(6, dcsContentArrayList);

        LogUtil.logError(TAG, "PushEventV2  " + pushEventV2.toString());

        // The call is enqueued, so this method returns before the server answers. Callers get no
        // result; success, HTTP errors and failures are only logged.
        coreRetrofitCall.postPushEvent(pushEventV2).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LogUtil.logError(TAG,"SendDirective onResponse code = " + response.code());
                ResponseBody body = response.body();
                if (response.isSuccessful()) {
                    if (body != null) {
                        try {
                            // Reading string() consumes the response body, so it can be read only
                            // once. A read error is caught and logged.
                            LogUtil.logError(TAG, "response body: " + body.string());
                            // Only the bind and unbind directive names log an extra message; any
                            // other name logs just the body.
                            if (directiveName.equals(Constants.Directives.Bind.NAME)) {//绑定
                                LogUtil.logError(TAG,ASApplication.getContext().getResources().getString(R.string.phone_bind_success));
                            }else if(directiveName.equals(Constants.Directives.Unbind.NAME)){//解绑
                                LogUtil.logError(TAG,ASApplication.getContext().getResources().getString(R.string.phone_unbind_success));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.logError(TAG, "response body string error");
                        }

                    } else {
                        LogUtil.logError(TAG, "response body is null");
                    }
                } else {
                    LogUtil.logError(TAG, "response.isSuccessful() false");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.logError(TAG, "onFailure");
                t.printStackTrace();
            }
        });
    }

    /**
     * Converts the call records to Contact objects through ClassAdapter. The import result is
     * delivered to iResult by ContactOperation.
     */
    public static void addToServer(List<CallRecord> callRecordList, ContactOperation.IResult iResult) {
        List<Contact> importList = ClassAdapter.adapterContactList(callRecordList);
        ContactOperation contactOperation = new ContactOperation();
        contactOperation.contractImport(importList, iResult);

    }

    /**
     * 以当前昵称激活
     * @param activeResult 结果回调
     */
    public static void open(ContactOperation.IActiveResult activeResult) {
        // When the nickname is empty, a toast is shown and activeResult is never called. Callers
        // waiting on it get no callback in that case.
        ContactOperation contactOperation = new ContactOperation();
        String name = PhoneAccount.getInstance().getNickName();
        if (TextUtils.isEmpty(name)) {
            LogUtil.logError(TAG, "name is null ");
            ToastUtil.showToast("角色名为空,请返回上一步重试");
        }else {
            contactOperation.active( name, activeResult);
        }

    }

    /**
     * 解绑
     */
    public static void unbind(ContactOperation.IActiveResult activeResult) {
        ContactOperation contactOperation = new ContactOperation();
        // The nickname is passed as it is, without the emptiness check that open performs.
        contactOperation.unbind(PhoneAccount.getInstance().getNickName(), activeResult);
    }


}
