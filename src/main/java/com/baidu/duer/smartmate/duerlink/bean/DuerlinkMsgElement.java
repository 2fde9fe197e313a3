/*
 * Builds and parses single tag-length-value message elements laid out as one tag byte, one length
 * byte, then that many value bytes. The static factories wrap strings, single bytes, raw arrays or
 * integers into an element and set the tag, the length and the value so that they agree. toBytes
 * serializes an element into 2 + length bytes, and fromBytes reverses this for a buffer that holds
 * exactly one element. Integers are written in DuerlinkMsg.DEFAULT_BYTE_ORDER, the byte order the
 * message class also uses.
 */
package com.baidu.duer.smartmate.duerlink.bean;

import com.baidu.duer.libcore.util.ConsoleLogger;

import java.nio.ByteBuffer;

/**
 * Duerlink消息中，tlv中一个元素类型
 */
public class DuerlinkMsgElement {

    // 元素Tag--Type定义；
    //配网协议版本
    public static final byte ELEMENT_TYPE_CONFIG_WIFI_PROTOCOL_VERSION = 0x01;
    //随机数
    public static final byte ELEMENT_TYPE_RANDOM_NUM        = 0x02;
    //设备ID
    public static final byte ELEMENT_TYPE_DEVICE_ID         = 0x03;
    //ssid
    public static final byte ELEMENT_TYPE_SSID              = 0x04;
    //wifi密码
    public static final byte ELEMENT_TYPE_WIFI_PASSWORD     = 0x05;
    //结果码
    public static final byte ELEMENT_TYPE_RESULT            = 0x06;
    //mac地址
    public static final byte ELEMENT_TYPE_MAC		        = 0x07;
    //appId
    public static final byte ELEMENT_TYPE_APPID		        = 0x08;
    //APP配网协议版本
    public static final byte ELEMENT_TYPE_APPLICATION_PROTOCOL_VERSION = 0x09;
    //tcpServer ip
    public static final byte ELEMENT_TYPE_TCP_SERVER_IP		= 0x0A;
    //tcpServer port
    public static final byte ELEMENT_TYPE_TCP_SERVER_PORT	= 0x0B;
    //clientId
    public static final byte ELEMENT_TYPE_CLIENT_ID		    = 0x0C;
    //WiFi安全类型
    public static final byte ELEMENT_TYPE_WIFI_AUTH_MODE	= 0x0D;
    //用户标识
    public static final byte ELEMENT_TYPE_IDENTITY          = 0x0E;
    //UDP Server IP
    public static final byte ELEMENT_TYPE_UDP_SERVER_IP     = 0x0F;
    //UDP Server port
    public static final byte ELEMENT_TYPE_UDP_SERVER_PORT   = 0x10;


    /**
     * Size of the header (one tag byte plus one length byte), and so also the size of the smallest
     * valid encoded element, one whose value is empty.
     */
    public static final byte ELEMENT_MIN_LENGTH = 2;//元素的最小长度

    /**
     * Byte that says what the value means; the factories below always set it to one of the
     * ELEMENT_TYPE constants.
     */
    private byte tag;//元素类型 --tag

    /**
     * Widens the byte to a short by sign extension, so the defined tags 0x01..0x10 come out
     * unchanged, e.g. 0x0A gives 10.
     */
    public short getTag() {
        return (short) tag;
    }

    public void setTag(byte tag) {
        this.tag = tag;
    }


    /**
     * Declared value length; toBytes and getTotalLength rely on this field rather than on
     * value.length, so it must not exceed the length of the value array.
     */
    private byte valueLength;//元素值长度l

    public byte getValueLength() {
        return valueLength;
    }

    public void setValueLength(byte valueLength) {
        this.valueLength = valueLength;
    }


    /**
     * setValue stores the given array reference and getValue returns it, so later changes by the
     * caller show through in the element.
     */
    private byte[] value;//元素值--v

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }


    /**
     * 获取整个元素的总长
     **/
    public short getTotalLength() {
        // Header plus value, e.g. an SSID element whose value is 6 bytes totals 2 + 6 = 8 bytes.
        return (short) (ELEMENT_MIN_LENGTH + valueLength);
    }


    /**
     * 将元素进行编码成byte 数组，由tag + value 组成
     *
     * @return 元素编码的byte数组
     */
    public byte[] toBytes() {
        // The buffer is sized from valueLength, not from value.length, giving the layout
        // [tag][length][value...].
        byte[] elementByte = new byte[getTotalLength()];
        elementByte[0] = this.tag;
        elementByte[1] = this.valueLength;
        // Copies valueLength bytes of value into the buffer starting at offset 2; a null value or
        // an array shorter than valueLength makes arraycopy throw.
        System.arraycopy(value, 0, elementByte, ELEMENT_MIN_LENGTH, valueLength);

        return elementByte;

    }


    /**
     * 将数据解析为消息的一个元素
     *
     * @param value 待转换的byte数组
     * @return 元素
     */
    public static DuerlinkMsgElement fromBytes(byte[] value) {
        // A buffer shorter than the 2-byte header yields null instead of an exception, so callers
        // must null-check the result.
        if (value.length < ELEMENT_MIN_LENGTH) {
            ConsoleLogger.logDebug(DuerlinkMsg.class, "元素长度不足");
            return null;
        }
        byte tag = value[0];
        byte valueLength = value[1];

        // The buffer must hold exactly one element: the header plus the declared length must equal
        // the buffer size. For example {0x06, 0x01, 0x00} passes because 2 + 1 = 3, but the same
        // bytes followed by one extra byte give null.
        if (ELEMENT_MIN_LENGTH + valueLength != value.length) {
            ConsoleLogger.logDebug(DuerlinkMsg.class, "元素val长度非法");
            return null;
        }
        DuerlinkMsgElement element = new DuerlinkMsgElement();
        element.setTag(tag);
        element.setValueLength(valueLength);
        // The value is copied into a new array, so the element does not share storage with the
        // input buffer.
        byte[] valueTemp = new byte[valueLength];
        System.arraycopy(value, ELEMENT_MIN_LENGTH, valueTemp, 0, valueLength);
        element.setValue(valueTemp);

        return element;
    }

    /******************************************************************************************
     ******************************* 实例化单个元素的一些方法 *************************************
     ******************************************************************************************/

    /**
     * 获取WIFI配置协议版本 -----通用
     *
     * @return WIFI配置协议版本
     */
    public static DuerlinkMsgElement getConfigWifiProtocolVersionElement(byte version) {
        // The single byte is wrapped in a one-element array, giving length 1 and an encoded size
        // of 3.
        byte[] versionValue = new byte[] {version};
        DuerlinkMsgElement versionElement = new DuerlinkMsgElement();
        // 设置tag值
        versionElement.setTag(ELEMENT_TYPE_CONFIG_WIFI_PROTOCOL_VERSION);
        // 设置value长度
        versionElement.setValueLength((byte) versionValue.length);
        // 设置value值
        versionElement.setValue(versionValue);

        return versionElement;
    }

    /**
     * 获取随机数元素 -----通用
     *
     * @return 随机数元素
     */
    public static DuerlinkMsgElement getRandomNumElement(byte[] randomNum) {
        // The caller's array is stored by reference, and its length becomes the declared length.
        DuerlinkMsgElement randomNumElement = new DuerlinkMsgElement();
        // 设置tag值
        randomNumElement.setTag(ELEMENT_TYPE_RANDOM_NUM);
        // 设置value长度
        randomNumElement.setValueLength((byte) randomNum.length);
        // 设置value值
        randomNumElement.setValue(randomNum);

        return randomNumElement;
    }


    /**
     * 获取设备ID元素 -----通用
     *
     * @return 设备ID元素
     */
    public static DuerlinkMsgElement getDeviceIdElement( String deviceId) {
        // String.getBytes() uses the platform default charset (UTF-8 on Android), so the length
        // counts encoded bytes, not characters: "abc" gives 3. Each getBytes call makes a new
        // array with the same content.
        DuerlinkMsgElement deviceIdElement = new DuerlinkMsgElement();
        // 设置tag值
        deviceIdElement.setTag(ELEMENT_TYPE_DEVICE_ID);
        // 设置value长度
        deviceIdElement.setValueLength((byte) deviceId.getBytes().length);
        // 设置value值
        deviceIdElement.setValue(deviceId.getBytes());

        return deviceIdElement;
    }


    /**
     * 获取SSID元素 -----通用
     *
     * @return SSID元素
     */
    public static DuerlinkMsgElement getSsidElement(String ssid) {
        // The SSID is encoded the same way as the device ID, so non-ASCII characters take more
        // than one byte each.
        DuerlinkMsgElement ssidElement = new DuerlinkMsgElement();
        // 设置tag值
        ssidElement.setTag(ELEMENT_TYPE_SSID);
        // 设置value长度
        ssidElement.setValueLength((byte) ssid.getBytes().length);
        // 设置value值
        ssidElement.setValue(ssid.getBytes());

        return ssidElement;
    }

    /**
     * 获取wifi密码元素 -----通用
     *
     * @return wifi密码元素
     */
    public static DuerlinkMsgElement getWifiPasswordElement(String pwd) {
        // The password is encoded with the default charset, like the SSID.
        DuerlinkMsgElement wifiPasswordElement = new DuerlinkMsgElement();
        // 设置tag值
        wifiPasswordElement.setTag(ELEMENT_TYPE_WIFI_PASSWORD);
        // 设置value长度
        wifiPasswordElement.setValueLength((byte) pwd.getBytes().length);
        // 设置value值
        wifiPasswordElement.setValue(pwd.getBytes());

        return wifiPasswordElement;
    }


    /**
     * 获取WIFI安全类型元素 -----通用
     *
     * @return WIFI安全类型元素
     */
    public static DuerlinkMsgElement getWifiAuthModeElement(byte authMode) {
        // Same one-byte layout as the protocol version element, with tag 0x0D.
        byte[] authModeValue = new byte[] {authMode};
        DuerlinkMsgElement versionElement = new DuerlinkMsgElement();
        // 设置tag值
        versionElement.setTag(ELEMENT_TYPE_WIFI_AUTH_MODE);
        // 设置value长度
        versionElement.setValueLength((byte) authModeValue.length);
        // 设置value值
        versionElement.setValue(authModeValue);

        return versionElement;
    }

    /**
     * 获取用户标识元素 -----通用
     *
     * @param identity 用户标识
     * @return 用户标识元素
     */
    public static DuerlinkMsgElement getIdentifyElement(String identity) {
        // Same encoding as the other string elements, with tag 0x0E.
        DuerlinkMsgElement identityElement = new DuerlinkMsgElement();
        identityElement.setTag(ELEMENT_TYPE_IDENTITY);
        identityElement.setValueLength((byte) identity.getBytes().length);
        identityElement.setValue(identity.getBytes());

        return identityElement;
    }

    /**
     * 获取Result元素
     *
     * @return Result元素
     */
    public static DuerlinkMsgElement getResultElement(byte result) {
        // One-byte result value, so the element encodes to 3 bytes.
        byte[] value = new byte[] {result};
        DuerlinkMsgElement resultElement = new DuerlinkMsgElement();
        resultElement.setTag(ELEMENT_TYPE_RESULT);
        resultElement.setValueLength((byte) value.length);
        resultElement.setValue(value);

        return resultElement;
    }


    /**
     * 获取appId元素 -----通用
     *
     * @return appId元素
     */
    public static DuerlinkMsgElement getAppIdElement(String appId) {
        // Same encoding as the other string elements, with tag 0x08.
        DuerlinkMsgElement appIdElement = new DuerlinkMsgElement();
        // 设置tag值
        appIdElement.setTag(ELEMENT_TYPE_APPID);
        // 设置value长度
        appIdElement.setValueLength((byte) appId.getBytes().length);
        // 设置value值
        appIdElement.setValue(appId.getBytes());

        return appIdElement;
    }



    /**
     * 获取应用间配网协议版本元素 -----通用
     *
     * @return 应用间配网协议版本元素
     */
    public static DuerlinkMsgElement getApplicationProtocolVersionElement(byte protocolVersionValue) {
        // One-byte version value, with tag 0x09.
        byte[] version = new byte[] {protocolVersionValue};
        DuerlinkMsgElement versionElement = new DuerlinkMsgElement();
        // 设置tag值
        versionElement.setTag(ELEMENT_TYPE_APPLICATION_PROTOCOL_VERSION);
        // 设置value长度
        versionElement.setValueLength((byte) version.length);
        // 设置value值
        versionElement.setValue(version);

        return versionElement;
    }

    /**
     * 获取mac地址元素 -----通用
     *
     * @return 设备mac地址元素
     */
    public static DuerlinkMsgElement getMacElement(byte[] macValue) {
        // The length comes from whatever array is given; it is not fixed to any particular MAC
        // size, and the array is stored by reference.
        DuerlinkMsgElement macElement = new DuerlinkMsgElement();
        // 设置tag值
        macElement.setTag(ELEMENT_TYPE_MAC);
        // 设置value长度
        macElement.setValueLength((byte) macValue.length);
        // 设置value值
        macElement.setValue(macValue);

        return macElement;
    }

    /**
     * 获取tcp Server ip地址元素 -----通用
     *
     * @return tcp Server地址元素
     */
    public static DuerlinkMsgElement getIpElement(int ipValue) {
        // Writes the int as 4 bytes in the shared byte order, e.g. 0x01020304 gives 01 02 03 04 in
        // big-endian order and 04 03 02 01 in little-endian order.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(DuerlinkMsg.DEFAULT_BYTE_ORDER);
        bb.putInt(ipValue);
        DuerlinkMsgElement ipElement = new DuerlinkMsgElement();
        ipElement.setTag(ELEMENT_TYPE_TCP_SERVER_IP);
        ipElement.setValueLength((byte) (bb.array()).length);
        // bb.array() returns the buffer's backing array, so the value is those same 4 bytes, and
        // the length is always 4.
        ipElement.setValue(bb.array());

        return ipElement;
    }

    /**
     * 获取tcp Server port元素 -----通用
     *
     * @return tcp Server port元素
     */
    public static DuerlinkMsgElement getPortElement(int portValue) {
        // The port is narrowed to its low 16 bits, e.g. 8080 (0x1F90) becomes 1F 90 in big-endian
        // order or 90 1F in little-endian order; the length is always 2.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(DuerlinkMsg.DEFAULT_BYTE_ORDER);
        bb.putShort((short) portValue);
        DuerlinkMsgElement portElement = new DuerlinkMsgElement();
        portElement.setTag(ELEMENT_TYPE_TCP_SERVER_PORT);
        portElement.setValueLength((byte) (bb.array()).length);
        portElement.setValue(bb.array());

        return portElement;
    }




    /**
     * 获取UDP Server ip地址元素 -----通用
     *
     * @return UDP Server地址元素
     */
    public static DuerlinkMsgElement getUdpServerIpElement(int ipValue) {
        // Same 4-byte encoding as getIpElement, but tagged as the UDP server IP (0x0F).
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(DuerlinkMsg.DEFAULT_BYTE_ORDER);
        bb.putInt(ipValue);
        DuerlinkMsgElement udpServerIpElement = new DuerlinkMsgElement();
        udpServerIpElement.setTag(ELEMENT_TYPE_UDP_SERVER_IP);
        udpServerIpElement.setValueLength((byte) (bb.array()).length);
        udpServerIpElement.setValue(bb.array());

        return udpServerIpElement;
    }

    /**
     * 获取UDP Server port元素 -----通用
     *
     * @return UDP Server port元素
     */
    public static DuerlinkMsgElement getUdpServerPortElement(int portValue) {
        // Same 2-byte encoding as getPortElement, but tagged as the UDP server port (0x10).
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(DuerlinkMsg.DEFAULT_BYTE_ORDER);
        bb.putShort((short) portValue);
        DuerlinkMsgElement udpServerPortElement = new DuerlinkMsgElement();
        udpServerPortElement.setTag(ELEMENT_TYPE_UDP_SERVER_PORT);
        udpServerPortElement.setValueLength((byte) (bb.array()).length);
        udpServerPortElement.setValue(bb.array());

        return udpServerPortElement;
    }
}
