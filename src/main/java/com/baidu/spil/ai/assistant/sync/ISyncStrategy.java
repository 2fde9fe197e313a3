/*
 * An empty marker interface with no methods; SyncStrategy implements it alongside its visibility
 * listener.
 */
package com.baidu.spil.ai.assistant.sync;

public interface ISyncStrategy {
}
