package com.baidu.duer.smartmate.protocol.dpp.bean;

/**
 * Header of a directive: its namespace (AudioPlayer, Speaker, ...) and name.
 */
public class Header {
    /**
     * Directive names of the AudioPlayer namespace.
     */
    public enum HeaderEnum {
        play("Play"),
        pause("Pause");

        private final String value;

        HeaderEnum(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    private String namespace;
    private String name;

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }
}
