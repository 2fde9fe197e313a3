/*
 * An OkHttp callback that only writes log lines under RemoteDlpClient's tag: the exception message
 * when a call fails, or the response's string form when it succeeds.
 */
package com.baidu.duer.smartmate.protocol.dlp.RemoteDlp;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SendToServerLogCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        ConsoleLogger.logDebug(RemoteDlpClient.class, "sendToServer: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ConsoleLogger.logDebug(RemoteDlpClient.class, "sendToServer: " + response.toString());
    }
}
