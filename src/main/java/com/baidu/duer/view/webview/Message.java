/*
 * The bridge message as plain fields, with JSON conversion both ways. toJson writes one message,
 * and toMessageList reads a batch that the page returns. A call fills handlerName, data and
 * callbackId; an answer fills responseId and responseData.
 */
package com.baidu.duer.view.webview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One bridge message as JSON: {"handlerName", "data", "callbackId"} for a call, {"responseId",
 * "responseData"} for an answer.
 */
public class Message {
    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String HANDLER_NAME = "handlerName";

    private String callbackId;
    private String responseId;
    private Object responseData;
    private Object data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so only the fields that are set appear. For example,
            // callbackId "cb_1" and handlerName "x" give an object with just those two keys.
            json.putOpt(CALLBACK_ID, callbackId);
            json.putOpt(RESPONSE_ID, responseId);
            json.putOpt(RESPONSE_DATA, responseData);
            json.putOpt(DATA, data);
            json.putOpt(HANDLER_NAME, handlerName);
        } catch (JSONException e) {
            // On a JSONException the stack is printed and the text of the fields added so far is
            // still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * @param json a JSONArray, or its text, of messages
     */
    public static List<Message> toMessageList(Object json) throws JSONException {
        List<Message> list = new ArrayList<Message>();
        // A null input gives an empty list, not an exception.
        if (json == null) {
            return list;
        }
        // Text that is not a valid JSON array throws JSONException to the caller.
        JSONArray array = json instanceof JSONArray ? (JSONArray) json : new JSONArray(json.toString());
        for (int i = 0; i < array.length(); i++) {
            // Every element must be a JSON object; any other element makes getJSONObject throw,
            // and the whole batch is lost.
            JSONObject object = array.getJSONObject(i);
            Message m = new Message();
            m.setHandlerName(object.has(HANDLER_NAME) ? object.getString(HANDLER_NAME) : null);
            m.setCallbackId(object.has(CALLBACK_ID) ? object.getString(CALLBACK_ID) : null);
            // responseData and data keep their JSON types, such as a nested JSONObject, a
            // JSONArray, a number or a string, while the ids and the handler name are read as
            // strings.
            m.setResponseData(object.has(RESPONSE_DATA) ? object.get(RESPONSE_DATA) : null);
            m.setResponseId(object.has(RESPONSE_ID) ? object.getString(RESPONSE_ID) : null);
            m.setData(object.has(DATA) ? object.get(DATA) : null);
            list.add(m);
        }
        return list;
    }
}
