/*
 * Stores chat info-flow items as greenDAO ChatEntity rows scoped to the current account's uid and
 * device id, and rebuilds items from those rows. insertChatItems converts items on the caller's
 * thread, then inserts them on a pooled thread. It also prunes old rows once the account has more
 * than 1000. updateChatItem also writes on the pool, while loadChatItems queries on the caller's
 * thread. toChatEntity and toChatItem map each item subtype onto shared columns, and on the way
 * back the row's type value picks the item class.
 */
package com.baidu.spil.ai.assistant.dao;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.entity.ChatEntity;
import com.baidu.spil.ai.assistant.infoflow.BaseChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerBaseItem;
import com.baidu.spil.ai.assistant.infoflow.DuerChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerMusicChatItem;
import com.baidu.spil.ai.assistant.infoflow.DuerWeatherItem;
import com.baidu.spil.ai.assistant.infoflow.UserChatItem;
import com.baidu.spil.ai.assistant.util.AudioDiskUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ThreadManagerUtil;
import com.baidu.spil.assistant.greendao.ChatEntityDao;

import java.util.ArrayList;
import java.util.List;

public class ChatDao {

    private static volatile ChatDao instance = null;

    /**
     * Taken from the application's DaoSession; every read and write in this class goes through it.
     */
    private ChatEntityDao chatEntityDao;

    /**
     * Used only to delete the audio belonging to rows removed by pruning.
     */
    private AudioDiskUtil audioDiskUtil;

    /**
     * Supplies the uid and device id that scope every query and are stamped on every stored row.
     */
    private AccountManager accountManager;

    private ChatDao() {
        audioDiskUtil = AudioDiskUtil.getInstance();
        accountManager = AccountManager.getInstance();
        chatEntityDao = ASApplication.getDaoSession().getChatEntityDao();
    }

    public static ChatDao getInstance() {
        if (instance == null) {
            synchronized (ChatDao.class) {
                if (instance == null) {
                    instance = new ChatDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without calling the listener when items are null or empty, or when none of them
     * convert. Otherwise the listener runs once, after inserts and pruning finish.
     */
    public void insertChatItems(List<BaseChatItem> items, final InsertListener listener) {
        if (items == null || items.size() <= 0) {
            LogUtil.logError("ChatDao", "insert chatItems is empty");
            return;
        }
        // Conversion happens before the task is queued, so item values are read at call time, not
        // when the pool gets to the task.
        final List<ChatEntity> entities = toChatEntities(items);
        if (entities == null || entities.size() <= 0) {
            return;
        }
        ThreadManagerUtil.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                for (ChatEntity entity : entities) {
                    LogUtil.logDebug("ChatDao", "entity insert " + entity.getTimestamp());
                    // Each insert has its own try, so a row that fails (for example on a key
                    // clash) is logged and the remaining rows are still inserted.
                    try {
                        chatEntityDao.insert(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Pruning runs only when both ids are set; otherwise it is skipped, but the
                // listener is still called.
                if (accountManager.getDeviceId() != null
                        && accountManager.getUid() != null) {
                    long total = chatEntityDao
                            .queryBuilder()
                            .where(ChatEntityDao.Properties.Uid.eq(accountManager.getUid()),
                                    ChatEntityDao.Properties.DeviceId.eq(accountManager.getDeviceId())).count();
                    // 记录超过1000条时，清理7天前的记录及其音频
                    if (total > 1000) {
                        // The cutoff is now minus 7*24*60*60*1000 = 604,800,000 ms, which fits in
                        // an int. Rows newer than the cutoff stay, so the count can remain above
                        // 1000 after pruning.
                        long currentTime = System.currentTimeMillis();
                        List<ChatEntity> entityList = chatEntityDao.queryBuilder()
                                .where(ChatEntityDao.Properties.Timestamp.lt(currentTime - 7 * 24 * 60 * 60 * 1000),
                                        ChatEntityDao.Properties.DeviceId.eq(accountManager.getDeviceId()),
                                        ChatEntityDao.Properties.Uid.eq(accountManager.getUid())).list();
                        if (entityList != null && entityList.size() > 0) {
                            for (ChatEntity entity : entityList) {
                                // Removes the audio stored under each row's sender value, then
                                // deletes all those rows in one transaction.
                                audioDiskUtil.removeAudio(entity.getSender());
                            }
                            chatEntityDao.deleteInTx(entityList);
                        }
                    }
                }
                // Called on the pool thread, so a listener that touches the UI must switch threads
                // itself.
                if (listener != null) {
                    listener.onInserted();
                }
            }
        });
    }

    /**
     * Returns up to limit rows older than endTime, newest first. For example, endTime set to the
     * oldest shown item's timestamp with a limit of 20 pages back 20 rows. Returns null when the
     * account ids are unset or no rows match. Rows with an unmapped type are dropped, so the list
     * can be shorter than limit.
     */
    public List<BaseChatItem> loadChatItems(long endTime, int limit) {
        List<BaseChatItem> chatChatItems = null;
        if (accountManager.getDeviceId() != null
                && accountManager.getUid() != null) {
            List<ChatEntity> entities = chatEntityDao.queryBuilder().where(
                    ChatEntityDao.Properties.Timestamp.lt(endTime),
                    ChatEntityDao.Properties.Uid.eq(accountManager.getUid()),
                    ChatEntityDao.Properties.DeviceId.eq(accountManager.getDeviceId()))
                    .orderDesc(ChatEntityDao.Properties.Timestamp)
                    .limit(limit)
                    .list();
            chatChatItems = toChatItems(entities);
        }
        return chatChatItems;
    }

    /**
     * Builds a fresh entity from the item and calls update on a pooled thread; no callback reports
     * when it finishes.
     */
    public void updateChatItem(final BaseChatItem item) {
        if (item == null) {
            return;
        }
        ThreadManagerUtil.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                ChatEntity entity = toChatEntity(item);
                if (entity != null) {
                    chatEntityDao.update(entity);
                }
            }
        });
    }

    /**
     * The name another version of this class used; the info flow still calls it.
     */
    public void update(BaseChatItem item) {
        updateChatItem(item);
    }

    /**
     * Returns null for null or empty input, and skips null items.
     */
    private List<ChatEntity> toChatEntities(List<BaseChatItem> items) {
        if (items == null || items.size() <= 0) {
            return null;
        }
        List<ChatEntity> entities = new ArrayList<>();
        for (BaseChatItem item : items) {
            ChatEntity entity = toChatEntity(item);
            if (entity != null) {
                entities.add(entity);
            }
        }
        return entities;
    }

    private ChatEntity toChatEntity(BaseChatItem item) {
        if (item == null) {
            return null;
        }
        ChatEntity entity = new ChatEntity();
        // User items store their raw text as content rather than getContent.
        if (item instanceof UserChatItem) {
            entity.setContent(((UserChatItem) item).getRawText());
        } else {
            entity.setContent(item.getContent());
        }
        entity.setTimestamp(item.getTimestamp());
        entity.setType(item.getType());

        // Account ids are read at conversion time, so rows carry whichever account is current when
        // the caller converts them.
        AccountManager accountManager = AccountManager.getInstance();
        entity.setDeviceId(accountManager.getDeviceId());
        entity.setUid(accountManager.getUid());
        // The first matching instanceof branch wins. Items of any other class keep only content,
        // timestamp, type and the account columns.
        if (item instanceof UserChatItem) {
            entity.setDetail(((UserChatItem) item).getContent2());
            entity.setSubType(((UserChatItem) item).getType2());
        } else if (item instanceof DuerWeatherItem) {
            entity.setCity(((DuerWeatherItem) item).getCity());
            entity.setDate(((DuerWeatherItem) item).getDate());
            entity.setTemperature(((DuerWeatherItem) item).getTemperature());
            entity.setHumidity(((DuerWeatherItem) item).getHumidity());
            entity.setForecast(((DuerWeatherItem) item).getForecast());
            entity.setExtra(((DuerWeatherItem) item).getAirQuality());
            entity.setDetail(((DuerWeatherItem) item).getWind());
            entity.setSubtitle(((DuerWeatherItem) item).getSubtitle());
        } else if (item instanceof DuerMusicChatItem) {
            entity.setTitle(((DuerMusicChatItem) item).getTitle());
            entity.setSource(((DuerMusicChatItem) item).getSource());
            entity.setDescription(((DuerMusicChatItem) item).getSubtitle());
            entity.setExtra(((DuerMusicChatItem) item).getLink());
            entity.setSubtitle(((DuerMusicChatItem) item).getName());
            entity.setAlbum(((DuerMusicChatItem) item).getAlbum());
            entity.setArtist(((DuerMusicChatItem) item).getArtist());
            entity.setLyric(((DuerMusicChatItem) item).getLyric());
            entity.setCover(((DuerMusicChatItem) item).getCover());
            entity.setPlayUrl(((DuerMusicChatItem) item).getPlayUrl());
        } else if (item instanceof DuerChatItem) {
            entity.setDetail(((DuerChatItem) item).getAnswer());
            entity.setSubtitle(((DuerChatItem) item).getSubtitle());
        }
        return entity;
    }

    /**
     * Returns null for null or empty input; rows whose type has no case are left out.
     */
    private List<BaseChatItem> toChatItems(List<ChatEntity> entities) {
        if (entities == null || entities.size() <= 0) {
            return null;
        }
        List<BaseChatItem> items = new ArrayList<>();
        for (ChatEntity entity : entities) {
            BaseChatItem item = toChatItem(entity);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private BaseChatItem toChatItem(ChatEntity entity) {
        if (entity == null) {
            return null;
        }
        BaseChatItem item = null;
        // Type codes map as 0 user, 1 and 1000 chat, 2 weather, 3 music and 1001 base item; any
        // other value leaves item null.
        switch (entity.getType()) {
            case 0:
                UserChatItem userChatItem = new UserChatItem();
                userChatItem.setSender(entity.getSender());
                userChatItem.setTimestamp(entity.getTimestamp());
                userChatItem.setDetail(entity.getDetail());
                userChatItem.setSubType(entity.getSubType());
                userChatItem.setType(entity.getType());
                item = userChatItem;
                break;
            case 1:
            case 1000:
                DuerChatItem duerChatItem = new DuerChatItem();
                duerChatItem.setSender(entity.getSender());
                duerChatItem.setSubtitle(entity.getSubtitle());
                duerChatItem.setTimestamp(entity.getTimestamp());
                duerChatItem.setType(entity.getType());
                duerChatItem.setDetail(entity.getDetail());
                item = duerChatItem;
                break;
            case 2:
                DuerWeatherItem weatherItem = new DuerWeatherItem();
                weatherItem.setSender(entity.getSender());
                weatherItem.setTimestamp(entity.getTimestamp());
                weatherItem.setSubtitle(entity.getSubtitle());
                // The reverse of toChatEntity: detail goes back to wind and extra back to air
                // quality.
                weatherItem.setWind(entity.getDetail());
                weatherItem.setCity(entity.getCity());
                weatherItem.setDate(entity.getDate());
                weatherItem.setTemperature(entity.getTemperature());
                weatherItem.setHumidity(entity.getHumidity());
                weatherItem.setForecast(entity.getForecast());
                weatherItem.setAirQuality(entity.getExtra());
                weatherItem.setType(entity.getType());
                item = weatherItem;
                break;
            case 3:
                DuerMusicChatItem musicChatItem = new DuerMusicChatItem();
                musicChatItem.setSender(entity.getSender());
                // The subtitle column, which toChatEntity fills from getName, goes to setSubtitle.
                // The description column goes to setDescription and extra to the link.
                musicChatItem.setSubtitle(entity.getSubtitle());
                musicChatItem.setTitle(entity.getTitle());
                musicChatItem.setLink(entity.getExtra());
                musicChatItem.setTimestamp(entity.getTimestamp());
                musicChatItem.setSource(entity.getSource());
                musicChatItem.setDescription(entity.getDescription());
                musicChatItem.setType(entity.getType());
                musicChatItem.setArtist(entity.getArtist());
                musicChatItem.setLyric(entity.getLyric());
                musicChatItem.setCover(entity.getCover());
                musicChatItem.setPlayUrl(entity.getPlayUrl());
                musicChatItem.setAlbum(entity.getAlbum());
                item = musicChatItem;
                break;
            case 1001:
                // A base item gets back only its timestamp, sender and type.
                DuerBaseItem duerBaseItem = new DuerBaseItem();
                duerBaseItem.setTimestamp(entity.getTimestamp());
                duerBaseItem.setSender(entity.getSender());
                duerBaseItem.setType(entity.getType());
                item = duerBaseItem;
                break;
        }
        return item;
    }

    /**
     * Called once per insert batch, after pruning, on the pool thread.
     */
    public interface InsertListener {
        void onInserted();
    }
}
