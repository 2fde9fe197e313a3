// Stand-in for the zvidia Pomelo WebSocket client (not published on any registry); the method
// keeps the one-letter name its callers use.
package com.zvidia.pomelo.websocket;

import com.zvidia.pomelo.protocol.PomeloMessage;

public interface OnDataHandler {
    void a(PomeloMessage.Message message);
}
