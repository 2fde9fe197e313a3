package com.baidu.duer.smartmate.duerlink.data;

/**
 * Entry point for a pairing flow; onBindResponse runs through the handler after the bind request
 * succeeds.
 */
public interface ConfigInterface {
    /**
     * 该方法提供给上层使用 调用该方法 开始 配置流程
     * @param deviceId deviceId
     * @param targetId targetId
     * @param extra 附加信息
     */
    void configure(boolean remote, String deviceId, String targetId, String extra);

    /**
     * bind 设备 成功后的回调（内部使用）
     *
     * @param deviceId deviceId
     */
    void onBindResponse(String deviceId);
}
