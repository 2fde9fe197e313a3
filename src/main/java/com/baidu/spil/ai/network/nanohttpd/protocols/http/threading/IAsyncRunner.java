/*
 * Contract for running a client handler asynchronously and being told when that handler has
 * closed.
 */
package com.baidu.spil.ai.network.nanohttpd.protocols.http.threading;

import com.baidu.spil.ai.network.nanohttpd.protocols.http.ClientHandler;

public interface IAsyncRunner {

    void closed(ClientHandler clientHandler);

    void exec(ClientHandler code);
}
