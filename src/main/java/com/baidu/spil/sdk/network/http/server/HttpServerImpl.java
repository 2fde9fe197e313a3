/*
 * Runs an embedded NanoHTTPD server on port 8080 that answers three routes and forwards each to an
 * optional HttpServerImplCallback set through setCallback. GET /get/bduss returns the callback's
 * getBduss text, GET /end calls onEnd, and POST /upload/deviceInfo passes the request body to
 * uploadDeviceInfo and then returns getDeviceInfoReply. With no callback set, these routes reply
 * with an empty JSON object. Any other method or path, or a POST whose body cannot be read, gets
 * the JSON error reply built by errorResponse.
 */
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
    /**
     * Null until setCallback is called; serve checks it before every use, so requests that arrive
     * earlier get the fallback replies instead of failing.
     */
    private HttpServerImplCallback callback;

    public HttpServerImpl() {
        super(8080);
    }

    public void setCallback(HttpServerImplCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Response serve(IHTTPSession session) {
        String uri = session.getUri();
        Log.i("HttpServerImpl", "strUri is " + uri);
        if (Method.GET.equals(session.getMethod())) {
            if ("/get/bduss".equals(uri)) {
                return Response.newFixedLengthResponse(this.callback != null ? this.callback.getBduss() : "{}");
            }
            if ("/end".equals(uri)) {
                if (this.callback != null) {
                    this.callback.onEnd();
                }
                return Response.newFixedLengthResponse("{}");
            }
        } else if (Method.POST.equals(session.getMethod()) && "/upload/deviceInfo".equals(uri)) {
            String postData = readPostData(session);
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

    /**
     * parseBody fills the map, and the raw body is looked up under the postData key. Parse
     * exceptions are only printed, which leaves that entry absent, so this returns null and serve
     * answers with errorResponse.
     */
    private String readPostData(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NanoHTTPD.ResponseException e) {
            e.printStackTrace();
        }
        String postData = files.get("postData");
        System.out.println(files);
        return postData;
    }

    private Response errorResponse() {
        UploadDeviceInfoResponse uploadDeviceInfoResponse = new UploadDeviceInfoResponse();
        uploadDeviceInfoResponse.setMsg("Path is error.");
        return Response.newFixedLengthResponse(new Gson().toJson(uploadDeviceInfoResponse));
    }
}
