/*
 * Frames outgoing data into BLE packets and collects incoming ones. A packet is the directive byte
 * (command in the low nibble, flags above), the payload length, a big-endian two-byte offset, the
 * payload, and a checksum byte that is the wrapped sum of all preceding bytes. splitBleByte builds
 * packets. parseData appends device-info and connection-state payloads to static lists, and
 * getDeviceInfoJson and getConnctState join and decode them. The lists are static and shared, so
 * the reset methods must run between exchanges.
 */
package com.baidu.spil.sdk.network.ble;

import android.util.Log;

import com.baidu.spil.sdk.httplibrary.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class TransportImpl {

    private static final String TAG = TransportImpl.class.getSimpleName();

    /**
     * Directive, length and the two offset bytes.
     */
    public static final int DATA_HEADER_SIZE = 4;

    public static final int DATA_MAX_SIZE = 15;
    
    public static final int DATA_CRC_SIZE = 1;

    private static volatile TransportImpl instance = null;

    /**
     * Payload chunks in arrival order. The offset is only logged, so packets must arrive in order
     * and without repeats.
     */
    private static List<byte[]> deviceInfoData = new ArrayList<byte[]>();

    private static int deviceInfoLength = 0;

    private static List<byte[]> connState = new ArrayList<byte[]>();

    private static int connStateLength = 0;

    public static TransportImpl getInstance() {
        if (instance == null) {
            synchronized (TransportImpl.class) {
                if (instance == null) {
                    instance = new TransportImpl();
                }
            }
        }
        return instance;
    }

    /**
     * For example, for {0x01, 0x02, 0x00, 0x00, 0x41, 0x42, c} the sum 0x01+0x02+0x41+0x42 is
     * 0x86, so the check passes only when c is 0x86.
     */
    public static boolean crcCheck(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        byte crc = generateCrc(data);
        LogUtil.debug(TAG, "crcCheck() " + crc + " == " + data[data.length - 1]);
        if (crc == data[data.length - 1]) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The last byte is excluded because it holds the checksum. Byte addition wraps modulo 256.
     */
    public static byte generateCrc(byte[] data) {
        byte crc = (byte) 0x00;
        for (int i = 0; i < data.length - 1; i++) {
            crc += data[i];
        }
        return crc;
    }

    private byte[] generateOffset(int localOffset) {
        return DataTransfer.short2byte((short) localOffset);
    }

    private byte generateLength(int dataLength) {
        return (byte) dataLength;
    }

    private byte generateDirective(byte directive, boolean waitSend) {
        if (!waitSend) {
            directive |= Constants.FLG_DATA_FOLLOW;
        }

        return directive;
    }

    private byte[] generateData(int localOffset, int size, byte[] data) {
        byte[] dt = new byte[size];
        System.arraycopy(data, localOffset, dt, 0, size);
        return dt;
    }

    public static byte getDirective(byte cmd) {
        return (byte) (cmd& 0x0F);
    }

    private byte[] getResponse(byte directive, boolean isSuccess) {
        byte[] rsp = new byte[3];
        rsp[0] = (byte) (directive | Constants.FLG_RESPONSE);
        if (isSuccess) {
            rsp[1] = Constants.END;
        } else {
            rsp[1] = Constants.ERROR;
        }
        rsp[2] = (byte) (rsp[0] + rsp[1]);
        return rsp;
    }

    /**
     * Echoes the received command with FLG_RESPONSE set, then a status byte and a checksum. For
     * example, data[0]=0x23 gives {0x13, 0x00, 0x13} on success, and {0x13, 0xFF, 0x12} on
     * failure, since ERROR is stored as 0xFF and 0x13+0xFF wraps to 0x12.
     */
    public static byte[] getAckData(byte[] data, boolean success) {
        byte[] response = null;
        if (data != null && data.length > 0) {
            response = new byte[3];
            byte directive = getDirective(data[0]);
            response[0] = (byte) (directive | Constants.FLG_RESPONSE);
            if (success) {
                response[1] = Constants.END;
            } else {
                response[1] = Constants.ERROR;
            }
            response[2] = generateCrc(response);
        }
        return response;
    }

    /**
     * 获取FLG_RESPONSE标志位。
     * 
     * @return true为ACK，false为非ACK
     */
    public static boolean getAckFlag(byte cmd) {
        return (byte) (cmd & 0x10) == 0x10;
    }

    /**
     * 获取ACK，对端结果。
     * 
     * @return true为成功，false为失败
     */
    public static boolean getAckRslt(byte cmd) {
        return cmd == 0;
    }

    private static boolean getWaitSendFlag(byte cmd) {
        return (byte) (cmd & 0x20) != 0;
    }

    /**
     * Read unsigned, so lengths run from 0 to 255.
     */
    private static int getDataLength(byte cmd) {
        return DataTransfer.byte2int(cmd);
    }

    private static int getOffset(byte offset1, byte offset2) {
        return DataTransfer.byte2short(new byte[] {
                offset1, offset2
        });
    }

    private byte[] getData(int localOffset, byte[] data) {
        byte[] nData = new byte[localOffset];
        System.arraycopy(data, 4, nData, 0, localOffset);
        return nData;
    }

    /**
     * Cuts data into chunks of at most bleLength bytes. The first byte is 4 when waitSend is set
     * and 1 otherwise, with FLG_DATA_FOLLOW on every packet but the last. For example, 40 bytes
     * with bleLength 15 give 20-byte packets at offsets 0 and 15 and a 15-byte last packet at
     * offset 25. Empty data still yields one 5-byte packet.
     */
    public static List<byte[]> splitBleByte(byte[] data, int bleLength,
                                                              boolean waitSend) {
        if (bleLength > 20) {
            Log.d(TAG, "Be careful: split count beyond 20! Ensure MTU higher than 23!");
        }

        // Null input returns null, not an empty list.
        if (data == null) {
            return null;
        } else {
            LogUtil.debug(TAG, "data.length=" + data.length);
        }
        List<byte[]> list = new LinkedList<byte[]>();
        byte[] newByte = null;
        if (data != null) {
            short index = 0;
            do {
                LogUtil.debug(TAG, "index=" + index);
                byte[] tmpData = new byte[data.length - index];
                System.arraycopy(data, index, tmpData, 0, data.length - index);
                if (tmpData.length <= bleLength) {
                    LogUtil.debug(TAG, "last package");
                    byte[] offset = DataTransfer.short2byte(index);
                    newByte = new byte[tmpData.length + DATA_HEADER_SIZE + DATA_CRC_SIZE];
                    if (waitSend) {
                        newByte[0] = (byte) 4;
                    } else {
                        newByte[0] = (byte) 1;
                    }
                    newByte[1] = (byte) tmpData.length;
                    newByte[2] = offset[0];
                    newByte[3] = offset[1];
                    System.arraycopy(tmpData, 0, newByte, DATA_HEADER_SIZE, tmpData.length);
                    // CRC校验
                    newByte[newByte.length - DATA_CRC_SIZE] = generateCrc(newByte);
                    index += tmpData.length;
                } else {
                    byte[] offset = DataTransfer.short2byte(index);
                    newByte = new byte[bleLength + DATA_HEADER_SIZE + DATA_CRC_SIZE];
                    if (waitSend) {
                        newByte[0] = (byte) (4 | Constants.FLG_DATA_FOLLOW);
                    } else {
                        newByte[0] = (byte) (1 | Constants.FLG_DATA_FOLLOW);
                    }
                    // Equals the payload size of this packet.
                    newByte[1] = (byte) bleLength;
                    newByte[2] = offset[0];
                    newByte[3] = offset[1];

                    System.arraycopy(tmpData, 0, newByte, DATA_HEADER_SIZE, bleLength);
                    // CRC校验
                    newByte[newByte.length - DATA_CRC_SIZE] = generateCrc(newByte);
                    index += bleLength;
                }
                LogUtil.debug(TAG, "newData hex=" + DataTransfer.bytesToHexString(newByte));
                list.add(newByte);

            } while (index < data.length);
            LogUtil.debug(TAG, "end...");
        }
        return list;
    }

    /**
     * Also clears the connection-state buffer, so one call resets both exchanges.
     */
    public static void resetDeviceInfoData() {
        deviceInfoData.clear();
        deviceInfoLength = 0;
        resetConnStateData();
    }

    public static void resetConnStateData() {
        connState.clear();
        connStateLength = 0;
    }

    /**
     * Returns WAIT (1) while FLG_DATA_FOLLOW is set, END (0) on the last packet, and ERROR on a
     * malformed header. The checksum is not checked here; crcCheck is a separate step.
     */
    public static int parseData(byte[] data) {
        if (data == null || data.length < DATA_HEADER_SIZE) {
            LogUtil.error(TAG, "parseData invalid packet");
            return Constants.ERROR;
        }
        byte cmd = getDirective(data[0]);
        int length = getDataLength(data[1]);
        int localOffset = getOffset(data[2], data[3]);

        // Rejects a declared length longer than the bytes present, before the copy could run past
        // the array.
        if (length > data.length - DATA_HEADER_SIZE) {
            LogUtil.error(TAG, "parseData length=" + length + " exceeds packet size=" + data.length);
            return Constants.ERROR;
        }

        byte[] datas = new byte[length];

        LogUtil.debug(TAG, "parseData offset=" + localOffset);
        // Only these two commands store payload; other commands only produce the return value.
        if (Constants.CMD_DEVICE_INFO == cmd) {
            System.arraycopy(data, 4, datas, 0, length);
            deviceInfoData.add(datas);
            deviceInfoLength += length;
        } else if (Constants.CMD_WIFI_CONN_STATE == cmd) {
            System.arraycopy(data, 4, datas, 0, length);
            connState.add(datas);
            connStateLength += length;
        }

        if (getWaitSendFlag(data[0])) {
            LogUtil.debug(TAG, "parseData getWaitSendFlag true");
            return 1;
        }

        LogUtil.debug(TAG, "parseData getWaitSendFlag false");
        return 0;
    }

    public static String getDeviceInfoJson() {
        try {
            // The chunks are joined before decoding, so a UTF-8 character split across two packets
            // decodes correctly. Any failure yields null.
            byte[] RAWData = listToArray(deviceInfoData, deviceInfoLength);
            String str = new String(RAWData, "utf-8");
            LogUtil.debug(TAG, "getDeviceInfoJson" + str);
            return str;
        } catch (Exception e) {
            LogUtil.error(TAG, e.toString());
        }
        return null;
    }

    public static String getConnctState() {
        try {
            LogUtil.debug(TAG, "getConnctState=" + connStateLength);
            byte[] RAWData = listToArray(connState, connStateLength);
            String str = new String(RAWData, "utf-8");
            LogUtil.debug(TAG, "getConnctState=" + str);
            // The text must have at least two CRLF-separated lines, and the second must be a JSON
            // object with a string "code". For example, "head\r\n{\"code\":\"0\"}" returns "0". A
            // missing line, bad JSON or a missing key gives null.
            JSONObject jsonObject = new JSONObject(str.split("\r\n")[1]);
            return jsonObject.getString("code");
        } catch (Exception e) {
            LogUtil.error(TAG, e.toString());
        }
        return null;
    }

    /**
     * length must equal the sum of the section lengths, which the running totals in parseData keep
     * true. A larger value leaves zero bytes at the end, and a smaller one makes arraycopy throw.
     */
    public static byte[] listToArray(List<byte[]> data, int length) {
        byte[] result = new byte[length];
        int size = 0;
        for (byte[] section : data) {
            LogUtil.debug(TAG, "listToArray offset=" + size);
            System.arraycopy(section, 0, result, size, section.length);
            size += section.length;
        }
        return result;
    }

}
