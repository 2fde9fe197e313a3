/*
 * Batches prefetch requests for a list of resource tokens or song uuids and forwards the collected
 * replies to PlayController as cache events. Both prefetch methods reset the shared pending map
 * through initPending, make one PlayController call per id, and count each first reply or error.
 * When the count reaches the list size, or a 10-second timeout fires after at least one reply,
 * submitCache pushes every non-empty reply and clears the state. A new prefetch discards the
 * previous batch and its timeout.
 */
package com.baidu.spil.ai.assistant.player;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {

    private static volatile CacheManager instance;
    private int responseCount = 0;
    /**
     * Maps each pending id to its reply, and an empty string marks an id still waiting. Ids
     * missing from the map belong to an older batch, so their late callbacks get null and are
     * ignored.
     */
    private HashMap<String, String> resTokenMap = new HashMap<>();
    /**
     * Created without a looper argument, so it posts the timeout on the looper of the thread that
     * first builds the singleton.
     */
    private Handler handler = new Handler();
    private PlayController playController = PlayController.getInstance();

    private CacheManager() {

    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void prefetchResTokens(final List<String> resTokens) {
        if (resTokens == null || resTokens.size() <= 0) {
            return;
        }
        initPending(resTokens);
        for (final String resToken : resTokens) {
            playController.playTokenAt(resToken, 0L, new PlayController.DirectiveListener() {
                @Override
                public void onResponse(String result) {
                    // Only the first reply for an id counts. With three tokens, two replies and
                    // one error bring the count to 3 and submit two events. If the list repeats an
                    // id, the map holds it once, so the count can stay below the list size and
                    // submission waits for the timeout.
                    if ("".equals(resTokenMap.get(resToken))) {
                        responseCount++;
                        resTokenMap.put(resToken, result);
                        if (responseCount >= resTokens.size()) {
                            submitCache();
                        }
                    }
                }

                @Override
                public void onError(String e) {
                    if ("".equals(resTokenMap.get(resToken))) {
                        responseCount++;
                        if (responseCount >= resTokens.size()) {
                            submitCache();
                        }
                    }
                }
            });
        }
    }

    public void prefetchUuids(final List<String> uuids) {
        if (uuids == null || uuids.size() <= 0) {
            return;
        }
        initPending(uuids);
        for (final String uuid : uuids) {
            playController.playSong(null, uuid, 0L, new PlayController.DirectiveListener() {
                @Override
                public void onResponse(String result) {
                    if ("".equals(resTokenMap.get(uuid))) {
                        responseCount++;
                        resTokenMap.put(uuid, result);
                        if (responseCount >= uuids.size()) {
                            submitCache();
                        }
                    }
                }

                @Override
                public void onError(String e) {
                    if ("".equals(resTokenMap.get(uuid))) {
                        responseCount++;
                        if (responseCount >= uuids.size()) {
                            submitCache();
                        }
                    }
                }
            });
        }
    }

    private void initPending(List<String> ids) {
        handler.removeCallbacksAndMessages(null);
        resTokenMap.clear();
        for (String id : ids) {
            resTokenMap.put(id, "");
        }
        responseCount = 0;
        handler.postDelayed(timeoutTask, 10 * 1000);
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // With no reply at all the batch stays pending until the next prefetch resets it.
            if (responseCount > 0) {
                submitCache();
            }
        }
    };

    private void submitCache() {
        if (resTokenMap.size() > 0) {
            List<String> events = new ArrayList<>();
            for (Map.Entry<String, String> entry : resTokenMap.entrySet()) {
                String event = entry.getValue();
                if (!TextUtils.isEmpty(event)) {
                    events.add(event);
                }
            }
            if (events.size() > 0) {
                playController.pushCacheEvents(events);
            }
        }
        resTokenMap.clear();
        responseCount = 0;
        handler.removeCallbacksAndMessages(null);
    }
}
