package com.baidu.speech.spil.sdk.comm.contact.adapter;

/**
 * Drawable resource ids used as contact head images.
 */
public class AdapterConstants {


    /**
     * Adapters pick an entry with position % 5, so this array must keep at least five entries.
     */
    public static final int[] HEADS = {
            2130837746,
            2130837747,
            2130837748,
            2130837749,
            2130837750

    };

}
