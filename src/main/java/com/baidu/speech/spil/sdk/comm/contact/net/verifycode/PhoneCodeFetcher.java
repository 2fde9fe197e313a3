/*
 * Sends or checks an SMS verification code through ContactOperation and reports the outcome to an
 * IResult. send and checkout only build the Retrofit call; operation checks the network, enqueues
 * the call and maps the reply. HTTP success with body code 0 goes to success, any other body code
 * goes to failure with the server message, and transport failures go to failure with "net error"
 * plus a toast.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.verifycode;

import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneCodeFetcher {

    private static final String TAG = PhoneCodeFetcher.class.getSimpleName();

    private ContactOperation contractOperation;

    public PhoneCodeFetcher() {
        contractOperation = new ContactOperation();
    }

    public void send(String phoneNumber, final IResult result) {
        Call<PhoneCodeResponseBean> call = contractOperation.send(phoneNumber);
        operation(call, result);
    }

    public void checkout(String phoneNumber, String phoneCode, final IResult result) {
        Call<PhoneCodeResponseBean> call = contractOperation.checkout(phoneNumber, phoneCode);
        operation(call, result);
    }

    private void operation(Call<PhoneCodeResponseBean> call, final IResult result) {
        // With no network, the check shows its own toast and the call is never enqueued, so the
        // IResult gets no callback at all.
        boolean networkAvailableWithToast = NetworkUtils.isNetworkAvailableWithToast(ASApplication.getAppContext());
        if (!networkAvailableWithToast) {
            return;
        }
        call.enqueue(new Callback<PhoneCodeResponseBean>() {
            @Override
            public void onResponse(Call<PhoneCodeResponseBean> call, Response<PhoneCodeResponseBean> response) {
                LogUtil.logError(TAG, "response " + response);
                if (response.isSuccessful()) {
                    PhoneCodeResponseBean responseBody = response.body();
                    if (responseBody != null) {
                        LogUtil.logError(TAG, "bean" + responseBody);
                        // Code 0 is the only value treated as success; the whole Retrofit
                        // Response, not just the body, goes to success.
                        if (responseBody.getCode() == 0) {
                            result.success(response);
                        } else {
                            result.failure(responseBody.getMsg());
                        }
                    }
                } else {
                    // A non-2xx response shows a toast and reports "net error" to failure.
                    result.failure("net error");
                    ToastUtil.showNetworkError();
                    LogUtil.logError(TAG, " response " + response);
                }
            }

            @Override
            public void onFailure(Call<PhoneCodeResponseBean> call, Throwable t) {

                result.failure("net error");
                ToastUtil.showNetworkError();
                LogUtil.logError(TAG, "call " + call + "\n throwable" + t.getLocalizedMessage());
            }
        });

    }

    /**
     * success receives a raw Response, so implementations read body() and cast it themselves.
     */
    public interface IResult {

        void success(Response response);

        void failure(String msg);
    }
}
