// Stand-in for the zvidia Pomelo WebSocket client (not published on any registry): Pomelo's
// package and message framing (package: type byte + 3-byte big-endian length + body; message:
// flag byte, base-128 id for requests/responses, length-prefixed route, JSON body).
package com.zvidia.pomelo.protocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class PomeloMessage {
    public static final int PKG_HANDSHAKE = 1;
    public static final int PKG_HANDSHAKE_ACK = 2;
    public static final int PKG_HEARTBEAT = 3;
    public static final int PKG_DATA = 4;
    public static final int PKG_KICK = 5;

    public static final int TYPE_REQUEST = 0;
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_RESPONSE = 2;
    public static final int TYPE_PUSH = 3;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encodePackage(int type, byte[] body) {
        int length = body == null ? 0 : body.length;
        byte[] out = new byte[4 + length];
        out[0] = (byte) type;
        out[1] = (byte) (length >> 16);
        out[2] = (byte) (length >> 8);
        out[3] = (byte) length;
        if (length > 0) {
            System.arraycopy(body, 0, out, 4, length);
        }
        return out;
    }

    public static byte[] encodeMessage(int id, int type, String route, String body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type << 1);
        if (type == TYPE_REQUEST || type == TYPE_RESPONSE) {
            int value = id;
            do {
                int b = value & 0x7f;
                value >>>= 7;
                out.write(value != 0 ? (b | 0x80) : b);
            } while (value != 0);
        }
        if (type != TYPE_RESPONSE) {
            byte[] r = route.getBytes(UTF8);
            out.write(r.length);
            out.write(r, 0, r.length);
        }
        byte[] b = (body == null ? "" : body).getBytes(UTF8);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** Decodes the body of a data package; route stays null for a response until the caller sets it. */
    public static Message decodeMessage(byte[] data) throws JSONException {
        int offset = 0;
        int flag = data[offset++] & 0xff;
        int type = (flag >> 1) & 0x07;
        boolean compressedRoute = (flag & 0x01) == 1;
        int id = 0;
        if (type == TYPE_REQUEST || type == TYPE_RESPONSE) {
            int shift = 0;
            int b;
            do {
                b = data[offset++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
        }
        String route = null;
        if (type != TYPE_RESPONSE) {
            if (compressedRoute) {
                // A compressed route comes back as its two-byte code written in decimal: bytes
                // 0x01 0x02 give "258". This stub never looks the code up in the handshake's route
                // dictionary, unlike Pomelo clients, which map it back to the route name. A push
                // with a compressed route therefore reaches only a handler registered with on()
                // under that number.
                route = String.valueOf(((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
                offset += 2;
            } else {
                int len = data[offset++] & 0xff;
                route = new String(data, offset, len, UTF8);
                offset += len;
            }
        }
        String body = new String(data, offset, data.length - offset, UTF8);
        return new Message(id, type, route, body.isEmpty() ? new JSONObject() : new JSONObject(body));
    }

    public static class Message {
        private final int id;
        private final int type;
        private String route;
        private final JSONObject bodyJson;

        public Message(int id, int type, String route, JSONObject bodyJson) {
            this.id = id;
            this.type = type;
            this.route = route;
            this.bodyJson = bodyJson;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public JSONObject getBodyJson() {
            return bodyJson;
        }
    }
}
