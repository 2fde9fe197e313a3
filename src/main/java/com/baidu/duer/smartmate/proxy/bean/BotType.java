package com.baidu.duer.smartmate.proxy.bean;

/**
 * Kind of content service a playing resource comes from; getVal is its name on the wire.
 */
public enum BotType {
    music("music"),
    unicast("unicast");

    private final String val;

    BotType(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
