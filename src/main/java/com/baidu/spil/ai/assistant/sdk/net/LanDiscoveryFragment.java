/*
 * Shows devices found on the local network in a list and opens the function list for the one
 * tapped. onViewCreated builds the discovery manager and an adapter over the shared devices list.
 * onStart empties that list and starts discovery, onStop stops it, and the listener appends each
 * reported device and refreshes the adapter. A tapped device is stored on DemoApp before the next
 * screen opens, and each discovered device is also put through privilegeOauth, whose outcome is
 * only logged.
 */
package com.baidu.spil.ai.assistant.sdk.net;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.duer.libcore.adapter.CommonAdapter;
import com.baidu.duer.libcore.adapter.ViewHolder;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sdk.base.DemoApp;
import com.baidu.spil.ai.assistant.sdk.base.DemoIntent;
import com.baidu.spil.ai.assistant.sdk.base.ListBaseFragment;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备发现页面
 */
public class LanDiscoveryFragment extends ListBaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = LanDiscoveryFragment.class.getSimpleName();
    private DuerlinkDiscoveryManager discoveryManager = null;
    /**
     * Backing list shared by the adapter and the discovery listener; both read and change this
     * same instance, so it is cleared in place rather than replaced.
     */
    private List<DuerDevice> devices = new ArrayList<>();

    private CommonAdapter<DuerDevice> adapter = null;

    @Override
    public void onViewCreated(View view) {
        discoveryManager = new DuerlinkDiscoveryManager(getMActivity());
        // Each row shows only the device id, in R.id.text_view of the sdk_item_function layout.
        adapter = new CommonAdapter<DuerDevice>(
                getMActivity(), R.layout.sdk_item_function, devices) {
            @Override
            protected void convert(ViewHolder holder, DuerDevice device, int position) {
                holder.setText(R.id.text_view, device.getDeviceId());
            }
        };
        setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once this is null, the null checks in onStart and onStop skip starting and stopping
        // discovery.
        discoveryManager = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DuerDevice item = (DuerDevice) parent.getItemAtPosition(position);
        // The chosen device is kept on the app singleton so the function list screen opened next
        // can use it.
        DemoApp.getInstance().setDevice(item);
        LogUtil.log("LanDiscoveryFragment", "device Info " + item);
        DemoIntent.startFunctionList(getMActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first means each start shows only devices found in the new discovery run, and
        // the adapter is told so the list empties at once.
        devices.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (discoveryManager != null) {
            discoveryManager.startLanDiscovery(discoveryListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (discoveryManager != null) {
            discoveryManager.stopLanDiscovery();
        }
    }

    private IDuerlinkLanDiscoveryListener discoveryListener = new IDuerlinkLanDiscoveryListener() {
        @Override
        public void onDiscovery(DuerDevice device) {
            // There is no duplicate check, so a device reported twice is listed twice.
            devices.add(device);
            // Authorization is started once per reported device; success and error are only logged
            // and do not change the list.
            device.privilegeOauth(getActivity(), new IResponseCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.log(TAG, "privilegeOauth onSuccess");
                }

                @Override
                public void onError(long errorCode, String msg) {
                    LogUtil.log(TAG, "privilegeOauth onError " + errorCode + "msg " + msg);
                }
            });
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> devices) {

        }

        @Override
        public void onDiscoveryFail(DuerlinkError error) {

        }
    };
}
