package com.baidu.spil.sdk.network.http.server;

import android.util.Log;

import com.baidu.spil.ai.network.nanohttpd.protocols.http.IHTTPSession;
import com.baidu.spil.ai.network.nanohttpd.protocols.http.NanoHTTPD;
import com.baidu.spil.ai.network.nanohttpd.protocols.http.request.Method;
import com.baidu.spil.ai.network.nanohttpd.protocols.http.response.Response;
import com.baidu.spil.sdk.network.http.server.bean.UploadDeviceInfoResponse;
import com.baidu.spil.sdk.network.http.server.callback.HttpServerImplCallback;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpServerImpl extends NanoHTTPD {
    private HttpServerImplCallback callback;

    public HttpServerImpl() {
        super(8080);
    }

    public void setCallback(HttpServerImplCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Response serve(IHTTPSession iHTTPSession) {
        String uri = iHTTPSession.getUri();
        Log.i("HttpServerImpl", "strUri is " + uri);
        if (Method.GET.equals(iHTTPSession.getMethod())) {
            if ("/get/bduss".equals(uri)) {
                return Response.newFixedLengthResponse(this.callback != null ? this.callback.getBduss() : "{}");
            }
            if ("/end".equals(uri)) {
                if (this.callback != null) {
                    this.callback.onEnd();
                }
                return Response.newFixedLengthResponse("{}");
            }
        } else if (Method.POST.equals(iHTTPSession.getMethod()) && "/upload/deviceInfo".equals(uri)) {
            String postData = readPostData(iHTTPSession);
            if (postData == null) {
                return errorResponse();
            }
            if (this.callback != null) {
                this.callback.uploadDeviceInfo(postData);
            }
            return Response.newFixedLengthResponse(this.callback != null ? this.callback.getDeviceInfoReply() : "{}");
        }
        return errorResponse();
    }

    private String readPostData(IHTTPSession iHTTPSession) {
        Map<String, String> hashMap = new HashMap<>();
        try {
            iHTTPSession.parseBody(hashMap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NanoHTTPD.ResponseException e2) {
            e2.printStackTrace();
        }
        String str = hashMap.get("postData");
        System.out.println(hashMap);
        return str;
    }

    private Response errorResponse() {
        UploadDeviceInfoResponse uploadDeviceInfoResponse = new UploadDeviceInfoResponse();
        uploadDeviceInfoResponse.setMsg("Path is error.");
        return Response.newFixedLengthResponse(new Gson().toJson(uploadDeviceInfoResponse));
    }
}
