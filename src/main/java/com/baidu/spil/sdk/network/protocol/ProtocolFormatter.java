package com.baidu.spil.sdk.network.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.Charset;

/**
 * Wire text of a pairing message, used over BLE and over the TCP socket alike:
 * <pre>
 * &lt;byte length of the JSON line&gt;\r\n
 * {"code":"200","msg":"ok","data":"&lt;JSON text&gt;"}\r\n
 * </pre>
 * The JSON sits on the second CRLF-separated line, where TransportImpl.getConnctState also reads
 * the speaker's connection state.
 */
public class ProtocolFormatter {

    private static final String CRLF = "\r\n";

    private static final Charset UTF_8 = Charset.forName("utf-8");

    private static final Gson gson = new Gson();

    public static String encode(PairProtocolBean bean) {
        String json = gson.toJson(bean);
        return json.getBytes(UTF_8).length + CRLF + json + CRLF;
    }

    /**
     * Returns null for a text that is not in this format: no length line, a length that does not
     * match the JSON line, or JSON that does not parse.
     */
    public static PairProtocolBean decode(String message) {
        if (message == null) {
            return null;
        }
        String[] lines = message.split(CRLF);
        if (lines.length < 2) {
            return null;
        }
        try {
            int length = Integer.parseInt(lines[0].trim());
            if (length != lines[1].getBytes(UTF_8).length) {
                return null;
            }
            return gson.fromJson(lines[1], PairProtocolBean.class);
        } catch (NumberFormatException | JsonParseException e) {
            return null;
        }
    }
}
