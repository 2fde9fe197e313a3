/*
 * Integer codes for three view types: banner, must-play and column.
 */
package com.baidu.spil.ai.assistant.skilltab;

import java.io.Serializable;

public class ViewTypeSpec implements Serializable {

    public static final int TYPE_BANNER = 0;

    public static final int TYPE_MUSTPLAY = 1;

    public static final int TYPE_COLUMN = 2;
}
