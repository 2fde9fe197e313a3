package com.baidu.spil.ai.assistant.me;

import android.view.View;
import android.widget.ImageView;

/**
 * Unread state of the leave messages played in one list: the red dot of the message about to play
 * is hidden once its playback has started.
 */
public class UnreadManager {
    private ImageView unreadDot;

    /**
     * @param dot the red dot of the message about to play; null for own messages
     */
    public void setUnreadDot(ImageView dot) {
        unreadDot = dot;
    }

    public void markRead(String key) {
        if (unreadDot != null) {
            unreadDot.setVisibility(View.GONE);
            unreadDot = null;
        }
    }
}
