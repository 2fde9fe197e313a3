/*
 * Collects a feedback form and posts it through the retrofit call helper. The form has a required
 * free-text description, an optional contact and at least one checked problem category. Tapping
 * the submit view runs fillFeedbackForm, which either builds a fresh FeedBackBean into the
 * feedBack field or shows a toast and stops. Only a filled bean is posted. The asynchronous
 * response is parsed as JSON, and its integer "code" picks one of three outcomes: a success toast
 * and closing the screen, a separate failure toast for -99, or a generic failure toast.
 */
package com.baidu.spil.ai.assistant.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.ai.assistant.view.CheckboxItemView;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.FeedBackBean;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once per activity with the header interceptor instance, so every feedback post from
     * this screen goes through the same call helper.
     */
    private CoreRetrofitCall apiCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private EditText descriptionInput;
    private EditText contactInput;
    private CheckboxItemView wakeItem;
    private CheckboxItemView wakeErrItem;
    private CheckboxItemView vadItem;
    private CheckboxItemView volumeItem;
    private CheckboxItemView connectItem;
    private CheckboxItemView netItem;
    private CheckboxItemView othersItem;
    /**
     * Replaced on each submit attempt by fillFeedbackForm; onClick posts whatever bean that call
     * left here, so validation must run before the post.
     */
    private FeedBackBean feedBack;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_feed);
        // The layout must be set before initViews, because the view lookups there read children of
        // that layout.
        initViews();
    }

    private void initViews() {
        setTitleText(R.string.set_feedback_title);
        // The commit view is the only view given this listener, so onClick never checks which view
        // was tapped.
        TextView mFeedback = findViewById(R.id.set_feedback_commit);
        mFeedback.setOnClickListener(this);
        descriptionInput = findViewById(R.id.set_feedback_bug_description);
        contactInput = findViewById(R.id.set_feedback_connect);
        wakeItem = findViewById(R.id.set_feedback_bug_wake);
        wakeErrItem = findViewById(R.id.set_feedback_bug_wake_err);
        vadItem = findViewById(R.id.set_feedback_bug_vad);
        volumeItem = findViewById(R.id.set_feedback_bug_volume);
        connectItem = findViewById(R.id.set_feedback_bug_connect);
        netItem = findViewById(R.id.set_feedback_bug_net);
        othersItem = findViewById(R.id.set_feedback_bug_others);
    }

    @Override
    public void onClick(View v) {
        // The request is sent only when validation passes; otherwise fillFeedbackForm has already
        // shown the reason as a toast.
        if (fillFeedbackForm()) {
            apiCall.postFeedback(feedBack).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            try {
                                // string() reads the whole body and can throw IOException, which
                                // ends in the same generic failure toast as a bad code.
                                String body1 = body.string();
                                JSONObject jsonObject = new JSONObject(body1);
                                // getInt throws JSONException when "code" is missing or not
                                // numeric, which also leads to the generic failure toast.
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    ToastUtil.showToast(FeedbackActivity.this,
                                            getString(R.string.submit_success));
                                    // The screen closes only on code 0, so after any failure the
                                    // typed text stays on screen and the user can submit again.
                                    FeedbackActivity.this.finish();
                                } else if (code == -99) {
                                    ToastUtil.showToast(FeedbackActivity.this,
                                            getString(R.string.submit_failed_exceed));
                                } else {
                                    ToastUtil.showToast(FeedbackActivity.this,
                                            getString(R.string.submit_failed));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.showToast(FeedbackActivity.this,
                                        getString(R.string.submit_failed));
                            } catch (IOException e) {
                                ToastUtil.showToast(FeedbackActivity.this,
                                        getString(R.string.submit_failed));
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToast(FeedbackActivity.this,
                                    getString(R.string.submit_failed));
                        }
                    } else {
                        ToastUtil.showToast(FeedbackActivity.this,
                                getString(R.string.submit_failed));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures such as no connection or a timeout show the network error
                    // toast instead of the submit-failed message.
                    t.printStackTrace();
                    ToastUtil.showNetworkError();
                }
            });
        }
    }

    private boolean fillFeedbackForm() {
        // A new bean on each attempt keeps categories added by addType in an earlier attempt from
        // piling up.
        feedBack = new FeedBackBean();
        // Trimming means a description of only spaces counts as empty and blocks submission.
        String description = descriptionInput.getText().toString().trim();
        if (!TextUtils.isEmpty(description)) {
            feedBack.setContent(description);
        } else {
            ToastUtil.showToast(this, getString(R.string.description_is_empty));
            return false;
        }
        // Contact is optional; when it is blank, setContact is skipped and the bean keeps its own
        // default.
        String contact = contactInput.getText().toString().trim();
        if (!TextUtils.isEmpty(contact)) {
            feedBack.setContact(contact);
        }
        CheckboxItemView[] array = new CheckboxItemView[] { wakeItem, wakeErrItem, vadItem, volumeItem,
                connectItem, netItem, othersItem };
        int selectedCount = 0;
        boolean selected = false;
        // The loop stops at the first checked item, so selectedCount ends as 0 or 1 and only
        // records whether any category is checked. For example, with vad and net checked, the loop
        // stops at the third item and selectedCount becomes 1.
        for (CheckboxItemView item : array) {
            if (item.isItemChecked()) {
                selected = true;
                break;
            }
        }
        selectedCount = selected ? selectedCount + 1 : selectedCount;
        if (selectedCount > 0) {
            // Each checked box adds its own label string in the on-screen order, so two checked
            // boxes give two types.
            if (wakeItem.isItemChecked()) {
                feedBack.addType(getString(R.string.set_feedback_bug_wake));
            }
            if (wakeErrItem.isItemChecked()) {
                feedBack.addType(getString(R.string.set_feedback_bug_wake_err));
            }
            if (vadItem.isItemChecked()) {
                feedBack.addType(getString(R.string.set_feedback_bug_vad));
            }
            if (volumeItem.isItemChecked()) {
                feedBack.addType(getString(R.string.set_feedback_bug_volume));
            }
            if (connectItem.isItemChecked()) {
                feedBack.addType(getString(R.string.set_feedback_bug_connect));
            }
            if (netItem.isItemChecked()) {
                feedBack.addType(getString(R.string.set_feedback_bug_net));
            }
            if (othersItem.isItemChecked()) {
                feedBack.addType(getString(R.string.set_feedback_bug_other));
            }
            return true;
        } else {
            // Unlike the other toasts in this class, this one goes through Utils.showToast, which
            // takes no context argument.
            Utils.showToast(getString(R.string.select_the_category));
            return false;
        }
    }
}
