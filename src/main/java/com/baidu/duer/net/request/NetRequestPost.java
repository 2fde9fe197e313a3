/*
 * Builds the POST RequestCall. When the builder's ParamType is string, the body is the raw content
 * with its media type; otherwise it is a form post with params and any files that exist on disk.
 */
package com.baidu.duer.net.request;

import com.baidu.duer.net.builder.NetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.config.ParamType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

/**
 *POST请求
 */
public class NetRequestPost extends NetRequest {

    public NetRequestPost(NetBuilder builder) {
        super(builder);
    }

    @Override
    protected RequestCall buildRequestCall() {
        // The builder must be a NetPostBuilder; any other NetBuilder makes this cast throw
        // ClassCastException.
        NetPostBuilder postBuilder =  (NetPostBuilder)builder;
        RequestCall requestCall = null;
        ParamType retParamType = builder.getParamType();
        //post string
        if(ParamType.string.equals(retParamType)){
            // With the constant on the left, a null ParamType falls to the form branch instead of
            // throwing.
            requestCall = OkHttpUtils.postString()
                    .url(postBuilder.getUrl())
                    .tag(postBuilder.getTag())
                    .params(postBuilder.getParams())
                    .headers(postBuilder.getHeaders())
                    .content(postBuilder.getContent())
                    .mediaType(postBuilder.getMediaType())
                    .build()
                    .connTimeOut(builder.getConnTimeout())
                    .readTimeOut(builder.getReadTimeout())
                    .writeTimeOut(builder.getWriteTimeout());
        }else{
            PostFormBuilder postBuilderX = OkHttpUtils.post();
            //添加文件
            if(postBuilder.getFiles()!=null && postBuilder.getFiles().size()>0){
                // A path missing on disk is skipped, and every file goes under the field name
                // "mFile" with its own file name. For example, paths /a/x.jpg and /b/y.png with
                // only x.jpg present give one part, mFile with name x.jpg.
                for(String name:postBuilder.getFiles()){
                    File file = new File(name);
                    if(file.exists()){
                        postBuilderX.addFile("mFile",file.getName(),file);
                    }
                }
            }
            requestCall = postBuilderX.url(postBuilder.getUrl())
                    .tag(postBuilder.getTag())
                    .params(postBuilder.getParams())
                    .headers(postBuilder.getHeaders())
                    .build()
                    .connTimeOut(builder.getConnTimeout())
                    .readTimeOut(builder.getReadTimeout())
                    .writeTimeOut(builder.getWriteTimeout());
        }
        return requestCall;
    }
}
