// Stand-in for the zvidia Pomelo WebSocket client (not published on any registry).
package com.zvidia.pomelo.websocket;

import org.json.JSONObject;

public interface OnHandshakeSuccessHandler {
    void onSuccess(PomeloClient client, JSONObject handshake);
}
