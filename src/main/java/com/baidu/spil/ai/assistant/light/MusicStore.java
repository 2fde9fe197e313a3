/*
 * Holds the playable tracks as one list per category, plus the selected track, as a process-wide
 * singleton. Selection moves by token lookup (selectByToken) or along each item's next/previous
 * links. getCurrentItem falls back to the first track of the current category whenever nothing is
 * selected.
 */
package com.baidu.spil.ai.assistant.light;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicStore {
    private final static MusicStore instance = new MusicStore();
    private MusicItem currentItem;

    public static MusicStore getInstance() {
        return instance;
    }

    /**
     * Every category starts at -1 and holds the selected index once a track in it is chosen by
     * token.
     */
    HashMap<String, Integer> categoryIndexes = new HashMap<>();
    private HashMap<String, ArrayList<MusicItem>> musicLists = new HashMap<>();
    String currentCategory = "natural";

    private MusicStore() {
        categoryIndexes.put("natural", -1);
        categoryIndexes.put("music", -1);
        categoryIndexes.put("story", -1);
    }

    public List<MusicItem> getMusicList(String category) {
        ArrayList<MusicItem> musicItems = musicLists.get(category);
        // An unknown category gets a new empty list, which is not stored in the map.
        return musicItems == null ? new ArrayList<MusicItem>() : musicItems;
    }

    public MusicItem selectByToken(String token) {
        for (Map.Entry<String, ArrayList<MusicItem>> entry : musicLists.entrySet()) {
            // On a match the track, its index and its category become current.
            for (int i = 0; i < entry.getValue().size(); i++) {
                MusicItem item = entry.getValue().get(i);
                if (item.token.equals(token)) {
                    currentItem = item;
                    categoryIndexes.put(entry.getKey(), i);
                    currentCategory = entry.getKey();
                    break;
                }
            }
        }
        return getCurrentItem();
    }

    public MusicItem getCurrentItem() {
        // Picks the first track of the current category, but only when nothing is selected and
        // that category's list is non-empty; otherwise the result stays null.
        if (currentItem == null && !musicLists.isEmpty()) {
            ArrayList<MusicItem> list = musicLists.get(currentCategory);
            if (list != null && !list.isEmpty())
                currentItem = musicLists.get(currentCategory).get(0);
        }
        return currentItem;
    }

    public MusicItem next() {
        if (currentItem != null) {
            // If the link is null, getCurrentItem below falls back to the first track of the
            // current category.
            currentItem = currentItem.next;
        }

        return getCurrentItem();
    }

    public MusicItem previous() {
        if (currentItem != null) {
            currentItem = currentItem.previous;
        }

        return getCurrentItem();
    }

    public String getNameByToken(String token) {
        for (Map.Entry<String, ArrayList<MusicItem>> entry : musicLists.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                MusicItem item = entry.getValue().get(i);
                if (item.token.equals(token)) {
                    return item.name;
                }
            }
        }
        // Placeholder text returned when no track in any category has this token.
        return "资源就绪中";
    }

    public boolean isEmpty(){
        int count = 0;
        // Counts tracks across all categories, so a store whose categories all have empty lists
        // still counts as empty.
        for (Map.Entry<String, ArrayList<MusicItem>> entry : musicLists.entrySet()) {
            count += entry.getValue().size();
        }
        return count == 0;
    }

    public void setMusicList(String category, ArrayList<MusicItem> items) {
        musicLists.put(category, items);
    }

}
