/*
 * Carries one native request decoded from a page URL: the action name plus its callback name,
 * source URL and parameters. The action is the only field with a getter, and parseUrl uses it to
 * tell whether any route matched.
 */
package com.baidu.duer.view.webview;

import org.json.JSONObject;

public class WebHandlerData {

    private String action;

    private CallBackFunction callback;

    private String callbackName;

    private String tag;

    private String url;

    /**
     * The parser stores a plain URL string, a Uri, or a JSONObject here, depending on the action.
     */
    private Object params;

    private JSONObject jsonParams;

    private int type;

    public void setAction(String action) {
        this.action = action;
    }

    public void setCallback(CallBackFunction callback) {
        this.callback = callback;
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public void setJsonParams(JSONObject jsonParams) {
        this.jsonParams = jsonParams;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }
}
