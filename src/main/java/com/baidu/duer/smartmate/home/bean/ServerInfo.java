/*
 * Read-only holder of a list of host and port pairs; neither class has setters or a constructor
 * that fills its fields.
 */
package com.baidu.duer.smartmate.home.bean;

import java.util.List;

/**
 * The servers a device may connect to (device/token).
 */
public class ServerInfo {
    private List<HostPort> server;

    public List<HostPort> getServer() {
        return server;
    }

    public static class HostPort {
        private String host;
        private int port;

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }
}
