package com.lorvara;

/**
 * @name ConnType
 * @desc con类型
 */
public enum ConnType {
    /**
     * Constant names are lowercase, so valueOf needs exactly these spellings.
     */
    websocket,
    tcpservice,
}
