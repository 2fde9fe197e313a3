/*
 * Carries an error as a numeric code plus readable text. The one-argument constructor looks the
 * text up through errorDescription, while the two-argument constructor keeps whatever text the
 * caller gives. toString joins both as the description followed by the code in parentheses.
 * errorDescription is static, so it can also be called on its own to translate a bare code without
 * building an object.
 */
package com.baidu.speech.spil.sdk.tts.publicutility;

/**
 * 错误对象
 */
public class SpeechError {

    /**
     * 错误码
     */
    public int code;

    /**
     * 错误描述
     */
    public String description;

    /**
     * 构造函数
     */
    public SpeechError(int code) {
        this.code = code;
        // Every code gets some text here: unlisted codes fall back to one of the two generic
        // messages chosen in the default branch.
        this.description = errorDescription(code);
    }

    /**
     * 构造函数
     */
    public SpeechError(int code, String description) {
        // The text is stored unchecked; if it is null, toString prints "null" followed by the code
        // in parentheses, because string concatenation renders null that way.
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        // For new SpeechError(2002) this yields the table text for 2002 immediately followed by
        // "(2002)".
        return this.description + "(" + this.code + ")";
    }

    /**
     * 获取错误码的描述
     */
    public static String errorDescription(int code) {
        String description;
        // Explicit cases are matched before the default branch's range test. That is why 3500 to
        // 3503 keep their own texts even though they lie inside the 3200 to 3999 range handled
        // below.
        switch (code) {
            case 1001:
                description = "授权文件下载失败";
                break;
            case 1002:
                description = "认证失败";
                break;
            case 1004:
                description = "资源文件不匹配";
                break;
            case 1005:
                description = "参数错误";
                break;
            case 1006:
                description = "引擎内部错误";
                break;
            case 1007:
                description = "引擎正在初始化（不能再次请求初始化）";
                break;
            case 2001:
                description = "初始化参数无效";
                break;
            case 2002:
                description = "合成器尚未初始化";
                break;
            case 2003:
                description = "合成器忙";
                break;
            case 2004:
                description = "传入文本为空";
                break;
            case 2005:
                description = "传入文本过长[>1024B]";
                break;
            case 2006:
                description = "播放器未开始工作，不能执行继续或暂停操作";
                break;
            case 2007:
                description = "播放器未处于播放状态，不能执行暂停操作";
                break;
            case 2008:
                description = "播放器未处于暂停状态，不能执行继续操作";
                break;
            case 2009:
                description = "没有蓝牙权限";
                break;
            case 2010:
                description = "蓝牙音频不可用";
                break;
            case 2011:
                description = "参数key非法";
                break;
            case 2012:
                description = "参数value非法";
                break;
            case 2013:
                description = "文本编码错误";
                break;
            case 2014:
                description = "so库链接错误";
                break;
            case 3001:
                description = "网络连接发生错误";
                break;
            case 3002:
                description = "网络连接建立超时";
                break;
            case 3003:
                description = "连接服务器超时或失败";
                break;
            case 3004:
                description = "网络连接断开";
                break;
            case 3500:
                description = "服务器数据解析错误，请检查LogCat输出的error日志";
                break;
            case 3501:
                description = "参数错误，详细信息参见SDK回传的SpeechError对象";
                break;
            case 3502:
                description = "认证信息有误";
                break;
            case 3503:
                description = "服务器后端错误";
                break;
            case 4001:
                description = "没有音频数据被播放(请检查文本)";
                break;
            case 4002:
                description = "播放服务已阵亡";
                break;
            case 4003:
                description = "播放器初始化失败，请检查音频文件内容";
                break;
            case 4004:
                description = "播放器发生未知错误";
                break;
            case 4005:
                description = "播放器资源已释放，需要重新构造对象";
                break;
            default:
                // Catches the remaining server-side codes. For example, 3250 gets the generic
                // back-end text. The upper bound is exclusive, so 4000 gets the undefined-error
                // text, as do gaps like 1003 or 2015.
                if (code >= 3200 && code < 4000) {
                    description = "服务器后端错误，详细信息参见SDK回传的SpeechError对象";
                }
                else {
                    description = "未定义错误(请查看JavaDoc)";
                }
                break;
        }
        return description;
    }
}
