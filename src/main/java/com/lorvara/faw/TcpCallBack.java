package com.lorvara.faw;

/**
 * @name TcpCallBack
 * @desc tcp 里面的回调
 */
public interface TcpCallBack {

    /**
     * Callbacks carry only the payload. The implementation supplies the channel.
     */
    void onConnected(String result);


    void onDisconnect(String msg);

    void onMessage(String response);

    void onError(String errResponse);
}
