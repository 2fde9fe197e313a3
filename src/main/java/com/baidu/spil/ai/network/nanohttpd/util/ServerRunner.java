/*
 * Holds only a logger named after the class and declares no other members.
 */
package com.baidu.spil.ai.network.nanohttpd.util;

import java.util.logging.Logger;

public class ServerRunner {

    private static final Logger LOG = Logger.getLogger(ServerRunner.class.getName());

}
