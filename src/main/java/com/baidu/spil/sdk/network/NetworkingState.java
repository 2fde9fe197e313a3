/*
 * Names the pairing stages sent as the networking_state extra of state-change broadcasts.
 */
package com.baidu.spil.sdk.network;

public enum NetworkingState {

    SMART_CONFIG_BROADCAST_START,

    //开始连接客户端
    ACCEPT_SOCKET_CLIENT,

    //读取到盒子发来的信息
    READ_DEVICE_INFO,

    //开始注册设备
    REGISTER_DEVICE_START,

    //注册设备成功
    REGISTER_DEVICE_SUCC,

    SEND_USER_INFO;   //发送用户信息

}
