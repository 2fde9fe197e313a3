/*
 * Lets the user create a custom voice command: a phrase the user says, paired with a spoken reply,
 * a light emotion picked from nine radio buttons, or both. The query field is capped and checked
 * as the user types, and pressing the right-hand title text validates again, URL-encodes the
 * fields into a SetDefinition payload and posts it through CoreRetrofitCall. A body code of 200
 * returns the first group of parsed command beans to the caller under COMMAND_DATA and finishes;
 * other replies show a toast or a short failure overlay. Leaving with any input entered asks for
 * confirmation first.
 */
package com.baidu.spil.ai.assistant.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.bean.CustomizationCommandBean;
import com.baidu.spil.ai.assistant.protocol.CustomizationEventBuilder;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.CommandBeanUtil;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.TextUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.SetDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.customization.Constants;
import com.baidu.spil.sdk.httplibrary.customization.CustomizationEvent;
import com.baidu.spil.sdk.httplibrary.customization.SetDefinitionPayload;
import com.baidu.spil.sdk.httplibrary.directive.Event;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AddCommandActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "AddCommandActivity";
    /**
     * Intent extra key under which the created commands are returned with RESULT_OK.
     */
    public static final String COMMAND_DATA = "command_data";

    /**
     * Index-aligned with labels: the button at position i stands for labels[i], so both arrays
     * must keep the same order and the same length of nine.
     */
    private int[] radioButtonIds = new int[]{R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4, R.id.rb_5,
            R.id.rb_6, R.id.rb_7, R.id.rb_8, R.id.rb_9};
    private List<RadioButton> radioButtons;
    public static String[] labels = new String[]{
            "happy", "neutral",
            "actcute", "sarcasm",
            "sadness", "joy",
            "goofy", "excitement",
            "hesitation"};

    /**
     * Loaded once, when the class is initialised, from the application context, so ASApplication's
     * context must already be available before this class is first used.
     */
    public static String[] desc = ASApplication.getContext().getResources()
            .getStringArray(R.array.command_light_desc);
    private TextView invalidHintView;
    /**
     * Each request made through this object goes through HeaderInterceptor's shared instance.
     */
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private EditText queryEdit;
    private EditText answerEdit;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_command);
        initViews();
    }


    @Override
    public void onBackPressed() {
        // When input exists, hasUnsavedInput has already shown the confirm dialog and returns
        // true, so the back press is swallowed and only the dialog's confirm button finishes the
        // screen.
        if (!hasUnsavedInput()) {
            super.onBackPressed();
        }
    }

    private void initViews() {
        // setTitleText must run before setRightText, because it runs BaseActivity.initTitle, which
        // looks up the right-hand view; until then setRightText does nothing and getRightTextView
        // returns null.
        setTitleText(getString(R.string.new_command));
        setRightText("完成");
        // Replaces the default finish-on-back listener that initTitle attached, so this call has
        // to come after setTitleText.
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasUnsavedInput()) {
                    finish();
                }
            }
        });
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedLabel = getSelectedLabel();
                String query = queryEdit.getText().toString().trim();
                // Checks run in this order and stop at the first failure: empty query, invalid
                // characters in the query, neither reply nor emotion given, then a reply that
                // passes none of the three text checks.
                if (TextUtils.isEmpty(query)) {
                    LogUtil.logDebug(TAG, "query is empty");
                    ToastUtil.showToast(AddCommandActivity.this,
                            getString(R.string.add_command_empty_user_say));
                    return;
                }
                // No toast here, since the text watcher already shows the invalid hint under the
                // field while the query is invalid.
                if (!TextUtil.isValidUserSay(query)) {
                    LogUtil.logDebug(TAG, "has invalid char");
                    return;
                }
                String content = answerEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content) && TextUtils.isEmpty(selectedLabel)) {
                    LogUtil.logError(TAG, "content is empty");
                    ToastUtil.showToast(AddCommandActivity.this,
                            getString(R.string.add_command_empty_feedback));
                    return;
                }
                // An empty reply passes because an emotion alone is enough; a non-empty reply
                // needs to pass only one of the three checks.
                if (!(TextUtils.isEmpty(content) || TextUtil.isValidDuerSay(content)
                        || TextUtil.isAllowedDuerSay(content) || TextUtil.isAcceptedDuerSay(content))) {
                    ToastUtil.showToast(AddCommandActivity.this,
                            getString(R.string.duer_say_invalided));
                    return;
                }

                Header header = new Header("ai.e2edueros.device_interface.customization",
                        Constants.Events.SetDefinition.NAME);
                SetDefinitionPayload payload = new SetDefinitionPayload();
                // UTF-8 is a charset every Java platform must support, so the key becomes the
                // percent-encoded query; URLEncoder turns a space into "+", so "hi there" becomes
                // "hi+there".
                try {
                    query = URLEncoder.encode(query, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                payload.setKey(query);

                // The payload carries one or two value objects: ttsContent when a reply was typed
                // and lightEmotion when a button is checked; the checks above guarantee at least
                // one.
                if (!TextUtils.isEmpty(content)) {
                    JsonObject object = new JsonObject();
                    try {
                        content = URLEncoder.encode(content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    object.addProperty("ttsContent", content);
                    payload.addValue(object);
                }
                if (!TextUtils.isEmpty(selectedLabel)) {
                    JsonObject object = new JsonObject();
                    // The emotion label is sent as it is, without URL-encoding, unlike the query
                    // and the reply.
                    object.addProperty("lightEmotion", selectedLabel);
                    payload.addValue(object);
                }
                StatService.onEvent(AddCommandActivity.this,
                        "Click_Com_Create_Done_CR", "添加口令", 1);
                // Commands created here are marked as not recommended, with recommend id 0.
                payload.setRecommend(0);
                payload.setRecommendId(0L);
                CustomizationEvent event = CustomizationEventBuilder.buildEvent(
                        new Event(header, payload));
                Call<SetDefinitionResponseBean> call =
                        retrofitCall.postCustomization(event, 0L);
                call.enqueue(new retrofit2.Callback<SetDefinitionResponseBean>() {
                    @Override
                    public void onResponse(Call<SetDefinitionResponseBean> call,
                                           Response<SetDefinitionResponseBean> response) {
                        if (response.isSuccessful()) {
                            try {
                                SetDefinitionResponseBean bean = response.body();
                                if (bean != null) {
                                    // The outcome is read from the body code, not the HTTP status:
                                    // 200 returns the result, 405 shows the already-exists toast,
                                    // and any other code shows the failure overlay.
                                    if (bean.getCode() == 200) {
                                        List<List<CustomizationCommandBean>> groups =
                                                CommandBeanUtil.toDirectiveCommandBeans(
                                                        bean.getDirectives());
                                        // Only the first group is returned and a null conversion
                                        // result gives a null extra; an exception while
                                        // converting, such as get(0) on an empty list, lands in
                                        // the catch below and shows the failure overlay.
                                        List<CustomizationCommandBean> data = groups == null ? null : groups.get(0);
                                        Intent intent = new Intent();
                                        // The cast needs the converter to return an ArrayList; any
                                        // other List type throws ClassCastException, which the
                                        // catch turns into the failure overlay.
                                        intent.putParcelableArrayListExtra(COMMAND_DATA,
                                                (ArrayList<CustomizationCommandBean>) data);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else if (bean.getCode() == 405) {
                                        ToastUtil.showToast(AddCommandActivity.this,
                                                getString(R.string.add_command_failed_exist));
                                    } else {
                                        // The failure overlay is shown non-cancellable and hidden
                                        // one second later by a runnable posted on the decor view;
                                        // the same pattern handles a null body, an exception and a
                                        // non-2xx HTTP status.
                                        LoadingHelper.showLoading(AddCommandActivity.this,
                                                R.drawable.alarm_fail_icon,
                                                getString(R.string.add_command_failed), false);
                                        getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingHelper.hideLoading(AddCommandActivity.this);
                                            }
                                        }, 1000L);
                                    }
                                } else {
                                    LoadingHelper.showLoading(AddCommandActivity.this,
                                            R.drawable.alarm_fail_icon,
                                            getString(R.string.add_command_failed), false);
                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingHelper.hideLoading(AddCommandActivity.this);
                                        }
                                    }, 1000L);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                LoadingHelper.showLoading(AddCommandActivity.this,
                                        R.drawable.alarm_fail_icon,
                                        getString(R.string.add_command_failed), false);
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingHelper.hideLoading(AddCommandActivity.this);
                                    }
                                }, 1000L);
                            }

                        } else {
                            // Non-2xx HTTP status: the status code is logged before the same
                            // failure overlay is shown.
                            LogUtil.logError(TAG, "response code = " + response.code());
                            LoadingHelper.showLoading(AddCommandActivity.this,
                                    R.drawable.alarm_fail_icon,
                                    getString(R.string.add_command_failed), false);
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingHelper.hideLoading(AddCommandActivity.this);
                                }
                            }, 1000L);
                        }
                    }

                    @Override
                    public void onFailure(Call<SetDefinitionResponseBean> call, Throwable t) {
                        // Transport failures such as a lost connection show the generic
                        // request-failed toast instead of the overlay.
                        t.printStackTrace();
                        ToastUtil.showRequestFailed();
                    }
                });
            }
        });

        // Buttons are collected in radioButtonIds order so getSelectedLabel can map a list
        // position to labels.
        radioButtons = new ArrayList<>();
        for (int id : radioButtonIds) {
            RadioButton rb = (RadioButton) findViewById(id);
            rb.setOnCheckedChangeListener(this);
            radioButtons.add(rb);
        }
        queryEdit = (EditText) findViewById(R.id.et_query);
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                // Text over 20 characters is cut to its first 20, so pasting 25 keeps the first
                // 20; setText runs this watcher again with the shortened text, which then takes
                // the validity branches, and the cursor is moved to the end.
                if (query.length() > 20) {
                    // 用户说超过最大字数，不允许继续输入
                    query = query.substring(0, 20);
                    queryEdit.setText(query);
                    queryEdit.setSelection(query.length());
                    ToastUtil.showToast(AddCommandActivity.this,
                            getString(R.string.user_say_invalided_max));
                } else if (!TextUtil.isValidUserSay(s.toString())) {
                    // 用户说含有无效字符时的提示
                    invalidHintView.setVisibility(View.VISIBLE);
                    // Greys out the right-hand text while the query is invalid; the view stays
                    // clickable, which is why the click handler checks validity again.
                    getRightTextView().setTextColor(getResources().getColor(R.color.common_disable_text));
                } else {
                    invalidHintView.setVisibility(View.GONE);
                    getRightTextView().setTextColor(getResources().getColor(R.color.common_content_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        answerEdit = (EditText) findViewById(R.id.et_answer);
        // Assigned after the watcher is registered; the watcher only reads it on later text
        // changes.
        invalidHintView = (TextView) findViewById(R.id.tv_invalid_hint);
        answerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Consumes Enter key events so the reply field does not act on Enter; other editor
                // actions, and IME actions that come without a key event, return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    private boolean hasUnsavedInput() {
        // The query is trimmed but the reply is not, so a reply of only spaces still counts as
        // unsaved input and brings up the dialog.
        if (!TextUtils.isEmpty(queryEdit.getText().toString().trim())
                || !TextUtils.isEmpty(getSelectedLabel())
                || !TextUtils.isEmpty(answerEdit.getText().toString())) {
            DialogUtil.showSimpleDialog(this, getString(R.string.confirm_back_add_command), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // True means the confirm dialog was shown and the caller must not leave now; its
            // confirm button calls finish.
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
    }

    // 返回选中的情绪名称
    private String getSelectedLabel() {
        // Returns the label of the first checked button in list order, or an empty string when
        // none is checked, which callers test with TextUtils.isEmpty.
        String label = "";
        for (int i = 0; i < radioButtons.size(); i++) {
            if (radioButtons.get(i).isChecked()) {
                label = labels[i];
                break;
            }
        }
        return label;
    }
}
