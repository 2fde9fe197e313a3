package com.baidu.duer.smartmate.duerlink.account;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.out.DuerDevice;

@NotProguard
public interface IDuerlinkAccountManager {

	/**
	 * 配置设备账号
	 * @param device 配网设备
	 *
	 * @param baiduId baiduid
	 * @param bduss bduss
	 * @param listener 监听器
	 */
	void startConfig(DuerDevice device, String baiduId, String bduss, IDuerlinkAccountListener listener);

	/**
	 * 配置设备账号
	 *
	 * @param device 配网设备
	 * @param data 透传数据
	 * @param listener 监听器
	 */
	void startConfig(DuerDevice device, byte[] data, IDuerlinkAccountListener listener);

	/**
	 * 停止配置
	 */
	void stopConfig();
}
