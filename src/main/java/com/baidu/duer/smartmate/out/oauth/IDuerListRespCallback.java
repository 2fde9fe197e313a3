package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 获取到的设备列表
 */
@NotProguard
public interface IDuerListRespCallback {

    /**
     * 获取设备成功
     *
     * @param deviceStatus json格式的数据
     */
    public void onSuccess(final String deviceStatus);

    /**
     * 获取设备列表失败
     *
     * @param errorNo   错误码
     * @param errorInfo 提示信息
     */
    public void onError(long errorNo, String errorInfo);
}
