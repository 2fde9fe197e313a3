/*
 * Starts each client handler on its own daemon thread and keeps it in a synchronized list until
 * closed removes it. The thread name includes the running request count.
 */
package com.baidu.spil.ai.network.nanohttpd.protocols.http.threading;

import com.baidu.spil.ai.network.nanohttpd.protocols.http.ClientHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultAsyncRunner implements IAsyncRunner {

    /**
     * Counts exec calls; it is used only in thread names, so the first thread is "#1".
     */
    protected long requestCount;

    private final List<ClientHandler> handlers = Collections.synchronizedList(new ArrayList<ClientHandler>());

    @Override
    public void closed(ClientHandler clientHandler) {
        this.handlers.remove(clientHandler);
    }

    @Override
    public void exec(ClientHandler code) {
        ++this.requestCount;
        this.handlers.add(code);
        createThread(code).start();
    }

    protected Thread createThread(ClientHandler code) {
        Thread t = new Thread(code);
        // Daemon threads do not keep the JVM alive after the non-daemon threads finish.
        t.setDaemon(true);
        t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        return t;
    }
}
