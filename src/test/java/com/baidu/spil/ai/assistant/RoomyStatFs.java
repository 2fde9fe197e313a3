package com.baidu.spil.ai.assistant;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

/** The test device's storage: 4 GiB free everywhere (Robolectric's default reports none). */
@Implements(StatFs.class)
public class RoomyStatFs extends ShadowStatFs {

    @Implementation
    protected long getAvailableBlocksLong() {
        return 1L << 20;
    }

    @Implementation
    protected long getBlockSizeLong() {
        return 4096;
    }
}
