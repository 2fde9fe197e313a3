/*
 * Settings home page. It shows the speaker's name and Wi-Fi name, the user's portrait nickname,
 * and entries that open activities or web pages. The name and Wi-Fi text come from explicit values
 * when given, else from AccountManager's device info, and the same methods act as RxBus
 * subscribers so other screens can push updates. updateIcon runs two independent requests: one
 * stores fresh user info and then redraws the name and Wi-Fi text, the other fetches the portrait
 * nickname and caches it in default SharedPreferences, which onResume reads back. The box name is
 * edited on a separate screen whose result returns with request code 1002.
 */
package com.baidu.spil.ai.assistant.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.utils.PhoneEntryUtils;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.alarm.AlarmClockActivity;
import com.baidu.spil.ai.assistant.alarm.ReminderActivity;
import com.baidu.spil.ai.assistant.h5update.H5Update;
import com.baidu.spil.ai.assistant.light.LightWebActivity;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.ai.assistant.view.SetItemView;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.UserRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.DumiUserInfo;
import com.baidu.spil.sdk.httplibrary.bean.UserInfoBean;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设置Fragment
 */

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = SettingFragment.class.getSimpleName();
    private TextView nameText;
    private TextView wifiStatusText;
    private ImageView headIcon;
    /**
     * Current speaker name shown in nameText. It is passed to the box settings, account settings
     * and name editor screens, so they start with the same value.
     */
    private String boxName;
    private UserRetrofitCall userRetrofitCall = new UserRetrofitCall();
    private CoreRetrofitCall coreRetrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private LinearLayout wifiInfoLayout;
    private LinearLayout boxNameLayout;
    private ImageView editBoxNameIcon;
    private SetItemView userPortraitItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching it, so the container's layout params
        // apply to the root.
        View view = inflater.inflate(R.layout.fragment_setting2, container, false);
        initViews(view);
        // Each id here routes to onClick. The findViewById results are used directly, so each id
        // must exist in fragment_setting2.
        int[] clickIds = new int[]{R.id.btn_setting, R.id.edit_box_name_img, R.id.wifi_change_tv, R.id.knowledge_du_cloud, R.id.user_portait,
                R.id.set_feedback, R.id.set_box_device, R.id.set_common_problem, R.id.btn_alarm, R.id.btn_call, R.id.btn_message, R.id.btn_alert,
                R.id.btn_ai, R.id.btn_story, R.id.btn_night, R.id.btn_light, R.id.top_part};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Subscriptions stay active from here until onDestroyView unregisters them.
        RxBus.get().register(this);
        // updateIcon does not read its argument; this call starts both user info requests.
        updateIcon("");
        // Runs after initViews, so nameText and wifiStatusText are already bound.
        refreshAccountInfo();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    private void refreshAccountInfo() {
        AccountManager.getInstance().getUserInfo();
        // Passing null makes both methods fall back to the device info held by AccountManager.
        updateName(null);
        updateWifiName(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used when opening BoxSetNameActivity below. A missing result
        // intent is ignored and the name stays as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            if (data == null) {
                return;
            }
            boxName = data.getStringExtra(SettingAccountActivity.BOX_NAME_KEY);
            LogUtil.e(TAG, "boxName " + boxName);
            updateName(boxName);
        }
    }


    private void initViews(View view) {
        nameText = view.findViewById(R.id.display_name);
        wifiStatusText = view.findViewById(R.id.wifi_status);
        headIcon = view.findViewById(R.id.head_icon);
        boxNameLayout = view.findViewById(R.id.box_name_parent_ll);
        editBoxNameIcon = view.findViewById(R.id.edit_box_name_img);
        userPortraitItem = view.findViewById(R.id.user_portait);
        final ImageView wifiIcon = view.findViewById(R.id.wifi_icon);

        final TextView wifiText = view.findViewById(R.id.wifi_change_tv);
        // Width of the "切换网络" label plus its start and end padding, measured with the view's own
        // paint before layout.
        final float textLength = wifiText.getPaint().measureText("切换网络") +
                wifiText.getPaddingStart() + wifiText.getPaddingEnd();
        wifiInfoLayout = view.findViewById(R.id.setting_wifi_info_ll);
        // 布局完成后限制wifi名称的最大宽度
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after the first layout pass, when measured widths are known. The
                        // Wi-Fi name gets the row width minus the icon, the label and 23dp. For
                        // example, a 1000px row, a 60px icon, a 150px label and 23dp at 3x density
                        // (69px) leave 721px.
                        int infoLayoutWidth = wifiInfoLayout.getMeasuredWidth();
                        int wifiIconWidth = wifiIcon.getMeasuredWidth();
                        LogUtil.d(TAG, infoLayoutWidth + " " + wifiIconWidth + " " + textLength);
                        wifiStatusText.setMaxWidth(infoLayoutWidth - wifiIconWidth
                                - (int) textLength - Utils.dp2px(getActivity(), 23));
                        // Removing the listener limits this to one run; later layouts keep the
                        // first max width.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_part:
                // Box settings receive the current name under the shared BOX_NAME_KEY extra.
                Intent intent2 = new Intent(getContext(), BoxSettingActivity.class);
                intent2.putExtra(SettingAccountActivity.BOX_NAME_KEY, boxName);
                startActivity(intent2);
                break;
            case R.id.btn_setting:
                Intent intent1 = new Intent(getContext(), SettingAccountActivity.class);
                intent1.putExtra(SettingAccountActivity.BOX_NAME_KEY, boxName);
                startActivity(intent1);
                break;
            case R.id.btn_call:
                // The splash opens only when it has never been shown and the phone account is not
                // bound; if either one holds, the main phone screen opens instead.
                if (!PhoneAccount.getInstance().isHasShowSplash() && !PhoneAccount.getInstance().isBind()) {
                    PhoneEntryUtils.toPhoneSplashActivity(getActivity());
                } else {
                    PhoneEntryUtils.toPhoneMainActivity(getContext());
                }
                break;
            case R.id.btn_message:
                openActivity(LeaveMsgActivity.class);
                break;
            case R.id.btn_alarm:
                openActivity(AlarmClockActivity.class);
                break;
            case R.id.btn_alert:
                openActivity(ReminderActivity.class);
                break;
            case R.id.btn_ai:
                openActivity(CommandActivity.class);
                break;
            case R.id.btn_night:
                startActivity(new Intent(getContext(), NightActivity.class));
                break;
            case R.id.btn_light:
                boolean isLightAvailable = true;
                try {
                    File enableLight = new File("/sdcard/.venus/conf/enable-light2");
                    isLightAvailable = enableLight.exists();
                } catch (Exception e) {
                }
                // Opens LightWebActivity with a fixed title and the page URL that H5Update
                // resolves for "sleep".
                Intent lightIntent = new Intent(getContext(), LightWebActivity.class);
                lightIntent.putExtra("title", "助眠模式");
                lightIntent.putExtra("url", H5Update.getInstance(getContext()).getPageUrl("sleep"));
                startActivity(lightIntent);
                break;
            case R.id.btn_story:
                ActivityUtil.openWebPage(getActivity(), "innovationLaboratory");
                break;
            case R.id.user_portait:
                ActivityUtil.openWebPage(getActivity(), "userPortrait");
                break;
            case R.id.knowledge_du_cloud:
                ActivityUtil.openWebPage(getActivity(), "knowVenus");
                break;
            case R.id.set_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.set_common_problem:
                ActivityUtil.openWebPage(getActivity(), "problem");
                break;

            case R.id.edit_box_name_img:
                Intent intent = new Intent(getActivity(), BoxSetNameActivity.class);
                intent.putExtra("name", boxName);
                // The edited name returns through onActivityResult under the matching request code
                // 1002.
                startActivityForResult(intent, 1002);
                break;

            case R.id.wifi_change_tv:
                startActivity(new Intent(getActivity(), NetworkProxyActivity.class));
                break;
            case R.id.set_box_device:
                startActivity(new Intent(getActivity(), DeviceInfoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getContext is null while the fragment is detached; in that case the nickname label is
        // left unchanged.
        Context context = getContext();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    context.getApplicationContext());
            // Cached nickname written by updateIcon's second request; "设置" shows until one has
            // been saved.
            String nickName = prefs.getString(
                    "light2_userPortait_nickName", "设置");
            userPortraitItem.setDescription(nickName);
        }
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (visible) {
            StatService.onPageStart(getContext(), "SettingFragment");
        } else {
            StatService.onPageEnd(getContext(), "SettingFragment");
        }
    }

    /**
     * 打开Activity
     */
    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        getActivity().startActivity(intent);
    }

    /**
     * RxBus subscriber for ui_refresh_name, also called directly with null to reload from device
     * info.
     */
    @Subscribe(tags = {@Tag("ui_refresh_name")})
    public void updateName(String nickname) {
        // A non-empty argument wins; otherwise the device nickname is used, else "我的音箱". For
        // example, null with a device nickname "Kitchen" shows "Kitchen", and null with no device
        // info shows "我的音箱".
        if (!TextUtils.isEmpty(nickname)) {
            boxName = nickname;
        } else {
            SpeakerResult result = AccountManager.getInstance().getDeviceInfo();
            boxName = "我的音箱";
            if (result != null) {
                String nick = result.getNickName();
                if (!TextUtils.isEmpty(nick)) {
                    boxName = nick;
                }
            }
        }
        nameText.setText(boxName);
    }

    @Subscribe(tags = {@Tag("ui_refresh_wifi_name")})
    public void updateWifiName(String wifiSSID) {
        // An empty argument reads the SSID from device info, or shows "none" when there is no
        // device info at all.
        if (TextUtils.isEmpty(wifiSSID)) {
            SpeakerResult result = AccountManager.getInstance().getDeviceInfo();
            if (result != null) {
                wifiStatusText.setText(result.getSsid());
            } else {
                wifiStatusText.setText("none");
            }
        } else {
            wifiStatusText.setText(wifiSSID);
        }
    }

    /**
     * RxBus subscriber for ui_refresh_icon_head; the event string is not used.
     */
    @Subscribe(tags = {@Tag("ui_refresh_icon_head")})
    public void updateIcon(String event) {
        // Sends the account's BDUSS with a fixed client version string. The reply body is parsed
        // by hand as JSON instead of through a bean.
        userRetrofitCall.getUserInfo(AccountManager.getInstance().getBduss(), "1.3.7")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                try {
                                    JSONObject object = new JSONObject(body.string());
                                    // Status 0 means success. The "data" value, read as text, is
                                    // then parsed by Gson into DumiUserInfo.
                                    if (object.getInt("status") == 0) {
                                        Gson gson = new Gson();
                                        final String jsonUserStr = object.getString("data");
                                        if (!TextUtils.isEmpty(jsonUserStr)) {
                                            DumiUserInfo userInfo = gson.fromJson(jsonUserStr, DumiUserInfo.class);
                                            AccountManager.getInstance().setUserInfo(userInfo);
                                            // After storing the new user info, redraws the name
                                            // and Wi-Fi labels from AccountManager.
                                            refreshAccountInfo();
                                        } else {
                                            LogUtil.e(TAG, "get user info error");
                                        }
                                    } else {
                                        LogUtil.e(TAG, "status = " + object.getInt("status"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LogUtil.e(TAG, "body is null");
                            }
                        } else {
                            LogUtil.e(TAG, "response code = " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        LogUtil.e(TAG, "get user info error");
                    }
                });

        // Second request, independent of the first and with no order between their callbacks. It
        // is built with type "get", and its reply is expected to hold data.nickName.
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.setType("get");
        coreRetrofitCall.updateUserInfo(userInfoBean).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            String string = body.string();
                            JSONObject root = new JSONObject(string);
                            JSONObject dataObject = root.getJSONObject("data");
                            String nickName = dataObject.getString("nickName");
                            if (!TextUtils.isEmpty(nickName)) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                                        getContext().getApplicationContext());
                                // commit writes synchronously before the label updates, so a later
                                // onResume reads the new nickname.
                                prefs.edit().putString("light2_userPortait_nickName",
                                        nickName).commit();
                                userPortraitItem.setDescription(nickName);
                            } else {
                                LogUtil.e(TAG, "nickName is empty");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtil.e(TAG, "body is null");
                    }
                } else {
                    LogUtil.e(TAG, "response code = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

}
