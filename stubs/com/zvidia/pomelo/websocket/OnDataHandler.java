// Stand-in for the zvidia Pomelo WebSocket client (not published on any registry).
package com.zvidia.pomelo.websocket;

import com.zvidia.pomelo.protocol.PomeloMessage;

public interface OnDataHandler {
    void onData(PomeloMessage.Message message);
}
