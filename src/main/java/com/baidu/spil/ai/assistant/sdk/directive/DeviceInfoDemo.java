/*
 * Screen for device information on the current device. It registers as the device-info observer on
 * the ControllerManager and wires four buttons: request info status, read the device name, set a
 * fixed name, and unbind. Status replies come back through onDataChanaged as pretty-printed JSON.
 * The name and unbind actions report their outcome as text in the same info box. onDestroyView
 * unregisters the observer.
 */
package com.baidu.spil.ai.assistant.sdk.directive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.duer.smartmate.out.oauth.IResponseCallback;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.proxy.IUnbindListener;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sdk.base.BaseFragment;
import com.baidu.spil.ai.assistant.sdk.base.DemoApp;
import com.baidu.spil.ai.assistant.sdk.util.DemoUtils;

public class DeviceInfoDemo extends BaseFragment
        implements DCSDataObserver<DeviceInfoPayLoad> {

    public static final String TAG = "DeviceInfoDemo";

    ViewHolder viewHolder;

    ControllerManager controllerManager;

    @Override
    public View onCreateContentViewCompat(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_info, container, false);
        return view;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        viewHolder = new ViewHolder(contentView);
        // DemoApp must already hold a device, or this throws NullPointerException.
        controllerManager = DemoApp.getInstance().getDevice().getControllerManager();
        controllerManager.registerDeviceInfoObserver(this);

        viewHolder.getStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request; the result is delivered to onDataChanaged.
                controllerManager.getDeviceInfoStatus();
            }
        });

        viewHolder.getNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read on a new thread, and the result is posted back with
                // runOnUiThread because Android views may only be changed on the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String deviceName = DemoApp.getInstance().getDevice().syncGetDeviceName(getMActivity());
                        getMActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                viewHolder.infoEditText.setText("音箱名称：" + deviceName);
                            }
                        });
                    }
                }).start();
            }
        });

        viewHolder.setNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always sets the same fixed name; the callbacks only report success or failure,
                // not the name.
                DemoApp.getInstance()
                        .getDevice()
                        .asyncSetDeviceName(getMActivity(), "小度之家测试", new IResponseCallback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.infoEditText.setText("设置名字成功！！！！");
                            }

                            @Override
                            public void onError(long code, String msg) {
                                viewHolder.infoEditText.setText("设置名字失败！！！！");
                            }
                        });
            }
        });

        viewHolder.unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinds the device held in DemoApp; the result is shown as text in the info box.
                DemoApp.getInstance().getDevice().unbind(new IUnbindListener() {
                    @Override
                    public void onSuccess() {
                        viewHolder.infoEditText.setText("解绑成功");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        viewHolder.infoEditText.setText("解绑失败");
                    }
                });
            }
        });
    }

    @Override
    public void onDataChanaged(String key, DeviceInfoPayLoad deviceInfoPayLoad) {
        // A null payload shows this placeholder instead of JSON.
        String content = "数据为空";
        if (deviceInfoPayLoad != null) {
            content = DemoUtils.toPrettyJson(deviceInfoPayLoad);
        }
        viewHolder.infoEditText.setText(content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controllerManager != null) {
            // Null only if the view is destroyed before onContentViewCreated ran.
            controllerManager.unregisterDeviceInfoObserver(this);
        }
    }

    /**
     * Keeps the root view and the widgets found in it, so the listeners reuse one lookup.
     */
    public class ViewHolder {
        public EditText infoEditText;
        public Button getStatusButton;
        public Button getNameButton;
        public Button setNameButton;
        public Button unbindButton;
        public View rootView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            infoEditText = (EditText) rootView.findViewById(R.id.edittext);
            getStatusButton = (Button) rootView.findViewById(R.id.getstatus);
            unbindButton = (Button) rootView.findViewById(R.id.unbind_button);
            getNameButton = (Button) rootView.findViewById(R.id.getname);
            setNameButton = (Button) rootView.findViewById(R.id.setname);
        }
    }
}
