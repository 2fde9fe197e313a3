/*
 * Shows the speaker settings menu: name, Wi-Fi and device-info rows plus a change-device link.
 * Each onResume refreshes the row texts. The name comes from the launching intent until one is
 * known, and afterwards from the value BoxSetNameActivity returned; the SSID comes from
 * AccountManager's cached device info. Tapping the name row starts BoxSetNameActivity for result
 * with request code 1002. Android runs onActivityResult before onResume, so a stored new name
 * shows on the very next refresh.
 */
package com.baidu.spil.ai.assistant.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.view.SetItemView;
import com.baidu.spil.sdk.network.bean.SpeakerResult;

public class BoxSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = BoxSettingActivity.class.getSimpleName();
    public static final String BOX_NAME_KEY = "box_name";
    private SetItemView deviceItem;
    private SetItemView nameItem;
    private SetItemView wifiItem;
    private String boxName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_box);
        setTitleText(R.string.set_box);
        initViews();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.common_title_line).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateDescriptions();
    }

    private void initViews() {
        deviceItem = (SetItemView) findViewById(R.id.set_box_device);
        deviceItem.setOnClickListener(this);
        nameItem = (SetItemView) findViewById(R.id.set_box_name);
        nameItem.setOnClickListener(this);
        wifiItem = (SetItemView) findViewById(R.id.set_box_wifi);
        wifiItem.setOnClickListener(this);
        TextView changeDevice = (TextView) findViewById(R.id.change_device);
        changeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoxSettingActivity.this, NetworkProxyActivity.class);
                startActivity(intent);
            }
        });
    }

    private void updateDescriptions() {
        // The intent extra is used only while boxName is empty, so a name returned by
        // BoxSetNameActivity is not overwritten by the launch value.
        if(TextUtils.isEmpty(boxName)) {
            boxName = getIntent().getStringExtra(BOX_NAME_KEY);
        }
        String shownName = boxName;
        String suffix = getString(R.string.box_name_suffix);
        // 名称中已有后缀则直接显示，否则加上后缀
        if(shownName != null && !shownName.contains(suffix)) {
            // Example: with suffix "X", "Kitchen" is shown as "KitchenX" while "KitchenX" is shown
            // unchanged; a null name is passed through as null.
            shownName = shownName+suffix;
        }
        nameItem.setDescription(shownName);
        SpeakerResult spResult = AccountManager.getInstance().getDeviceInfo();
        // With no cached device info the Wi-Fi row keeps whatever text it had.
        if (null != spResult) {
            wifiItem.setDescription(spResult.getSsid());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_box_name: {
                Intent nameIntent = new Intent(this, BoxSetNameActivity.class);
                nameIntent.putExtra(BoxSetNameActivity.INTENT_NAME_KEY, boxName);
                // Request code 1002 must match the check in onActivityResult.
                startActivityForResult(nameIntent, 1002);
                break;
            }
            case R.id.set_box_wifi:
                // The Wi-Fi row and the change-device link both open NetworkProxyActivity.
                startActivity(new Intent(this, NetworkProxyActivity.class));
                break;
            case R.id.set_box_device:
                startActivity(new Intent(this, DeviceInfoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves boxName unchanged. A result without the extra sets it to null,
        // and the next onResume then falls back to the intent extra.
        if (RESULT_OK == resultCode && 1002 == requestCode)
        {
            if(null != data)
            {
                boxName = data.getStringExtra(BOX_NAME_KEY);
                LogUtil.logError(logTag, "boxName "+boxName);
            }
        }
        }
}
