/*
 * Holds a response payload in one data field typed as GetDeskListResponse.Result, which is read
 * and written through its getter and setter.
 */
package com.baidu.spil.ai.assistant.netdesk.net;

public class GetFileNumResponse {

    private GetDeskListResponse.Result data;

    public GetDeskListResponse.Result getData() {
        return data;
    }

    public void setData(GetDeskListResponse.Result data) {
        this.data = data;
    }

    public class Result {
        public int num;
    }


}
