/*
 * Binds each MineDeviceInfo in a list to a row view through CommonAdapter. Each row shows the
 * device name and an image chosen from the device status.
 */
package com.baidu.spil.ai.assistant.adapter;

import android.content.Context;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.module.MineDeviceInfo;
import com.baidu.spil.ai.assistant.view.ViewHolder;

import java.util.List;

public class MineDevicesAdapter extends CommonAdapter<MineDeviceInfo> {

    public MineDevicesAdapter(Context context, List<MineDeviceInfo> devices, int layoutId) {
        super(context, devices, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, MineDeviceInfo device) {
        holder.setText(R.id.tv_device_name, device.getName());
        // A status of 1 gets the box image; any other status, including 0, gets the add image.
        holder.setImageResource(R.id.btn_device_img,
                (device.getStatus() == 1) ?
                            R.drawable.img_box :
                            R.drawable.img_add_normal);
    }
}
