/*
 * Pairs of a code and a message for failures found on this side; the shared constants cover
 * success (0) and codes 1001 to 1005, and the constructor builds any other code.
 */
package com.baidu.duer.net.result;

/**
 * Outcome of a request that failed before or without a server answer.
 */
public class ErrorResult {
    /**
     * Code 0 is the only success value among the constants.
     */
    public static final ErrorResult TYPE_RIGHT = new ErrorResult(0, "成功");
    public static final ErrorResult TYPE_PASE_ERROR = new ErrorResult(1001, "数据解析错误");
    public static final ErrorResult TYPE_NET_NOT_CONNECT = new ErrorResult(1002, "网络未连接");
    public static final ErrorResult TYPE_NET_STATUS_NOT_PERMISSION = new ErrorResult(1003, "没有读取网络状态的权限");
    public static final ErrorResult TYPE_URL_INVALID = new ErrorResult(1004, "请求地址不合法");
    public static final ErrorResult TYPE_PARAM_EMPTY = new ErrorResult(1005, "请求参数为空");

    /**
     * Both fields are final, so no caller can change the shared constants.
     */
    private final int code;
    private final String msg;

    public ErrorResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
