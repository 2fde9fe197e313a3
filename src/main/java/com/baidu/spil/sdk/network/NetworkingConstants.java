/*
 * An empty holder class that declares no constants.
 */
package com.baidu.spil.sdk.network;

public class NetworkingConstants {

}
