/*
 * Screen for querying and deleting alerts on the current device. When its view is created it
 * registers itself as the alert observer on the device's ControllerManager and wires two buttons.
 * One button requests alert status and the other deletes the alert whose token was typed in.
 * Replies arrive in onDataChanaged, which shows them as pretty-printed JSON. onDestroyView
 * unregisters the observer.
 */
package com.baidu.spil.ai.assistant.sdk.directive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.sdk.base.BaseFragment;
import com.baidu.spil.ai.assistant.sdk.base.DemoApp;
import com.baidu.spil.ai.assistant.sdk.util.DemoUtils;

public class AlertDemo extends BaseFragment implements DCSDataObserver<AlertMessage> {

    ViewHolder viewHolder;

    ControllerManager controllerManager;

    @Override
    public View onCreateContentViewCompat(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert, container, false);
        return view;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        viewHolder = new ViewHolder(contentView);
        // DemoApp must already hold a device, or this throws NullPointerException.
        controllerManager = DemoApp.getInstance().getDevice().getControllerManager();
        controllerManager.registerAlertObserver(this);
        viewHolder.getStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request; the reply arrives later through onDataChanaged.
                controllerManager.getAlertStatus();
            }
        });

        viewHolder.deleteAlertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a token of only spaces counts as empty and shows a prompt instead of
                // calling deleteAlert.
                String token = viewHolder.deleteTokenEditText.getText().toString().trim();
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(getMActivity(), "请输入要删除的alert的token值", Toast.LENGTH_SHORT).show();
                    return;
                }
                controllerManager.deleteAlert(token);
            }
        });
    }


    @Override
    public void onDataChanaged(String key, AlertMessage alertMessage) {
        // A null message shows this placeholder instead of JSON.
        String content = "数据信息为空";
        if (alertMessage != null) {
            content = DemoUtils.toPrettyJson(alertMessage);
        }
        viewHolder.editText.setText(content);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null only if the view is destroyed before onContentViewCreated ran.
        if (controllerManager != null) {
            controllerManager.unregisterAlertObserver(this);
        }
    }

    /**
     * Looks up the alert layout's widgets once, so the listeners and the observer callback reuse
     * them.
     */
    public class ViewHolder {
        public Button getStatusButton;
        public EditText editText;
        public EditText deleteTokenEditText;
        public Button deleteAlertButton;

        public ViewHolder(View view) {
            editText = (EditText) view.findViewById(R.id.edittext);
            getStatusButton = (Button) view.findViewById(R.id.getstatus);
            deleteAlertButton = (Button) view.findViewById(R.id.deleteAlert);
            deleteTokenEditText = (EditText) view.findViewById(R.id.delete_alert_token);
        }
    }

}
