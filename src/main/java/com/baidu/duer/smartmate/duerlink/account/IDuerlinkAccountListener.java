package com.baidu.duer.smartmate.duerlink.account;

import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.out.DuerDevice;

public interface IDuerlinkAccountListener {

	/**
	 * 配置账号成功
	 * 
	 * @param device 当前配网设备
	 */
	public void onSuccess(DuerDevice device);

	/**
	 * 配置账号失败
	 * 
	 * @param device 当前配网设备
     * @param error 错误码
	 */
	public void onError(DuerDevice device, DuerlinkError error);

}
