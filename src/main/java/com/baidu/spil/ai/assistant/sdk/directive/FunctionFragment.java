/*
 * Main demo list for the selected device. It builds a three-row list, registers for authentication
 * messages, sets the reconnect limit to 10 and connects with itself as the connection listener.
 * Tapping the alert or device-info row opens that demo in BaseActivity through DemoIntent. Once
 * connected it asks the controller manager to verify the user if that has not succeeded yet.
 * Authentication replies either record success on the device or show an error and disconnect.
 * onDestroyView disconnects and drops both registrations.
 */
package com.baidu.spil.ai.assistant.sdk.directive;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.duer.libcore.adapter.CommonAdapter;
import com.baidu.duer.libcore.adapter.ViewHolder;
import com.baidu.duer.libcore.util.ClickUtil;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sdk.base.DemoApp;
import com.baidu.spil.ai.assistant.sdk.base.DemoIntent;
import com.baidu.spil.ai.assistant.sdk.base.ListBaseFragment;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FunctionFragment extends ListBaseFragment
        implements AdapterView.OnItemClickListener, IConnectionListener,
        AuthenticationObserver {
    private static final String TAG = FunctionFragment.class.getSimpleName();

    CommonAdapter<ItemInfo> adapter = null;

    /**
     * The same list object backs the adapter, so refreshData changes it in place and then notifies
     * the adapter.
     */
    private List<ItemInfo> items = new ArrayList<>();

    @Override
    public void onViewCreated(View listView) {
        adapter = new CommonAdapter<ItemInfo>(getActivity(), R.layout.sdk_item_function, items) {
            @Override
            protected void convert(ViewHolder holder, ItemInfo itemInfo, int position) {
                holder.setText(R.id.text_view, itemInfo.getTitle());
            }
        };
        setAdapter(adapter);
        // Must follow the adapter's creation, because refreshData calls
        // adapter.notifyDataSetChanged.
        refreshData();

        DuerDevice device = DemoApp.getInstance().getDevice();
        device.getControllerManager().registerAuthenticationObserver(this);
        // Set before connect so the limit covers this connection's retries.
        device.setMaxReconnectTimes(10);
        // Passing this makes onConnected and the other connection callbacks arrive here.
        device.connect(getContext(), this);
    }

    public void refreshData() {
        items.clear();
        // 类型0：仅展示设备id；1：闹钟提醒；2：设备信息
        items.add(new ItemInfo(0, "设备id：："
                + DemoApp.getInstance().getDevice().getDeviceId()));
        items.add(new ItemInfo(1, "闹钟提醒"));
        items.add(new ItemInfo(2, "设备信息"));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores fast repeat taps, so one double tap cannot open the same screen twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        ItemInfo itemInfo = (ItemInfo) parent.getItemAtPosition(position);
        // Type 0, the device-id row, falls through to default and does nothing.
        switch (itemInfo.getType()) {
            case 1: {
                DemoIntent.startAlertDemo(getActivity(), itemInfo.getTitle());
            }
            break;
            case 2: {
                DemoIntent.startDeviceInfoDemo(getActivity(), itemInfo.getTitle());
            }
            break;
            default: {
                break;
            }
        }
    }

    @Override
    public void onConnected() {
        Toast.makeText(ASApplication.getAppContext(), "onConnected", Toast.LENGTH_SHORT).show();
        ConsoleLogger.logDebug(FunctionFragment.class, "onConnected");
        // Verification runs only when the controller manager has no successful verification
        // recorded. It uses the pass code id held by DuerApp.
        if (!DemoApp.getInstance().getDevice().getControllerManager().isVerifySucc()) {
            // 如果没verify过，在连接成功后进行verify
            LogUtil.log(TAG, " 如果没verify过，在连接成功后进行verify");
            String codeId = DuerApp.getInstance().getPassCodeId();
            DemoApp.getInstance().getDevice().getControllerManager().verifyUser(codeId);
        }
    }

    @Override
    public void onLocalConnected() {
        LogUtil.log(TAG, "onLocalConnected");
    }

    @Override
    public void onConnectionFailed() {
        ConsoleLogger.logDebug(FunctionFragment.class, "onConnectionFailed");
        Toast.makeText(ASApplication.getAppContext(), "onConnectionFailed", Toast.LENGTH_SHORT).show();
        LogUtil.log(TAG, "onConnectionFailed");
    }

    @Override
    public void onDisconnected() {
        ConsoleLogger.logDebug(FunctionFragment.class, "onDisconnected");
        Toast.makeText(ASApplication.getAppContext(), "onDisconnected", Toast.LENGTH_SHORT).show();
        LogUtil.log(TAG, "onDisconnected");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disconnects first, then removes the authentication observer and the connection listener
        // that onViewCreated registered.
        DemoApp.getInstance().getDevice().disconnect();
        DemoApp.getInstance().getDevice().getControllerManager().unregisterAuthenticationObserver(this);
        DemoApp.getInstance().getDevice().unregisterConnectionListener(this);
    }

    @Override
    public void onDataChanaged(String key, AuthenticationMessage authenticationMessage) {
        LogUtil.log(TAG, "onDataChanged event" + key + " message " + authenticationMessage);
        // 如果key="VerifyUserReturn"，那么authenticationMessage.isVerifySucc 表示是否校验成功
        if ("VerifyUserReturn".equals(key)) {
            if (authenticationMessage != null && authenticationMessage.isVerifySucc()) {
                DemoApp.getInstance().getDevice().setVerifySucc();
                Toast.makeText(ASApplication.getAppContext(), "VerifyUserReturn success", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getMActivity(), "鉴权失败，设备已被其他人使用", Toast.LENGTH_SHORT).show();
                DemoApp.getInstance().getDevice().disconnect();
            }
        } else if ("Status".equals(key)) {
            if (authenticationMessage != null && authenticationMessage.isVerifySucc()) {
                LogUtil.log(TAG, "status");
            } else {
                Toast.makeText(getMActivity(), "鉴权失败，设备已被其他人使用", Toast.LENGTH_SHORT).show();
                DemoApp.getInstance().getDevice().disconnect();
            }
        }
    }

    @Override
    public void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload) {
        LogUtil.log(TAG, "onDeviceCodePairReturn " + payload.toString());
    }
}
