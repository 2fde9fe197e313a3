// Stand-in for the zvidia Pomelo WebSocket client (not published on any registry).
package com.zvidia.pomelo.websocket;

public interface OnKickHandler {
    void onKick(String reason);
}
