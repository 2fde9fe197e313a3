// Stand-in speaker cloud, net disk: the user's cloud drive (a tree of folders and audio files that
// seed() fills) and the speaker's library of audio imported from it (a tree of folders by id, "-1"
// the root), kept in memory per account. It answers the net-disk service of ContactOperation: drive
// listing, search (remembering the keywords), file counts, the user's drive audio, the library
// listing, import, manage (delete, move, rename) and registration, so that what import and manage
// change shows in the next listing. An import beyond the library's limit of audio files answers -4;
// the library of an account that is not registered answers -5.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class NetDiskApi {

    private static final AtomicLong ids = new AtomicLong(1000);

    /** A folder or audio file of the drive or of the library (library items also have an id). */
    public static class Item {
        public final String id;
        public final String fsId;
        public String name;
        public final boolean dir;
        public final long size;
        public final long mtime = System.currentTimeMillis() / 1000;
        public Item parent;
        public final List<Item> children = new ArrayList<>();

        Item(String id, String fsId, String name, boolean dir, long size) {
            this.id = id;
            this.fsId = fsId;
            this.name = name;
            this.dir = dir;
            this.size = size;
        }

        public String path() {
            if (parent == null) {
                return "/";
            }
            String p = parent.path();
            return (p.equals("/") ? "" : p) + "/" + name;
        }

        public int audioCount() {
            int n = dir ? 0 : 1;
            for (Item c : children) {
                n += c.audioCount();
            }
            return n;
        }

        public Item child(String name) {
            for (Item c : children) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            return null;
        }

        void add(Item item) {
            Item same = child(item.name);
            if (same != null) {
                children.remove(same);
            }
            item.parent = this;
            children.add(item);
        }

        Item find(String id) {
            if (id.equals(this.id)) {
                return this;
            }
            for (Item c : children) {
                Item found = c.find(id);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        Item at(String path) {
            Item item = this;
            for (String name : path.split("/")) {
                if (!name.isEmpty() && item != null) {
                    item = item.child(name);
                }
            }
            return item;
        }

        void walk(List<Item> out) {
            for (Item c : children) {
                out.add(c);
                c.walk(out);
            }
        }
    }

    /** One account's drive, library and search keywords (newest first). */
    public static class Disk {
        public boolean registered = true;
        /** Most audio files the library holds. */
        public int limit = 1000;
        public final Item drive = new Item("", "0", "", true, 0);
        public final Item library = new Item("-1", "-1", "", true, 0);
        public final LinkedList<String> history = new LinkedList<>();

        boolean imported(String fsId) {
            List<Item> all = new ArrayList<>();
            library.walk(all);
            for (Item i : all) {
                if (i.fsId.equals(fsId)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class State {
        final Map<String, Disk> disks = new LinkedHashMap<>();

        synchronized Disk disk(String bduss) {
            Disk disk = disks.get(bduss);
            if (disk == null) {
                disk = new Disk();
                disks.put(bduss, disk);
            }
            return disk;
        }
    }

    /** The net disk of the account of bduss. */
    public static Disk disk(SpeakerCloud cloud, String bduss) {
        return cloud.state(State.class).disk(bduss);
    }

    /** Puts audio files (and the folders on their paths) on the drive; a path ending in "/" is a folder. */
    public static void seed(SpeakerCloud cloud, String bduss, String... paths) {
        put(disk(cloud, bduss), false, paths);
    }

    /** Puts audio files and folders into the speaker's library, as seed() does on the drive. */
    public static void seedLibrary(SpeakerCloud cloud, String bduss, String... paths) {
        put(disk(cloud, bduss), true, paths);
    }

    private static void put(Disk disk, boolean library, String... paths) {
        synchronized (disk) {
            for (String path : paths) {
                Item folder = library ? disk.library : disk.drive;
                String[] names = path.split("/");
                for (int i = 0; i < names.length; i++) {
                    if (names[i].isEmpty()) {
                        continue;
                    }
                    boolean last = i == names.length - 1 && !path.endsWith("/");
                    Item next = folder.child(names[i]);
                    if (next == null) {
                        next = new Item(library ? String.valueOf(ids.incrementAndGet()) : "",
                                String.valueOf(ids.incrementAndGet()), names[i], !last,
                                last ? 1024L * (1000 + path.length()) : 0);
                        folder.add(next);
                    }
                    folder = next;
                }
            }
        }
    }

    static void install(final SpeakerCloud cloud) {
        final State state = cloud.state(State.class);
        final AccountApi.State accounts = cloud.state(AccountApi.State.class);

        cloud.on("GET", "/speaker/registerToNetdisk", req -> {
            Disk disk = diskOf(state, accounts, req);
            if (disk == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            disk.registered = true;
            return SpeakerCloud.Resp.json(AccountApi.code(0, "ok"));
        });

        cloud.on("GET", "/netdisk/list", req -> answer(state, accounts, req, disk -> {
            Item folder = disk.drive.at(req.query.getOrDefault("dir", "/"));
            if (folder == null || !folder.dir) {
                return error(-1, "no such folder");
            }
            return page(disk, folder.children, false, Integer.parseInt(req.query.get("start")),
                    Integer.parseInt(req.query.get("limit")));
        }));

        cloud.on("GET", "/netdisk/search", req -> answer(state, accounts, req, disk -> {
            String key = req.query.getOrDefault("key", "").trim();
            disk.history.remove(key);
            disk.history.addFirst(key);
            List<Item> all = new ArrayList<>();
            disk.drive.walk(all);
            List<Item> found = new ArrayList<>();
            for (Item i : all) {
                if (i.name.toLowerCase().contains(key.toLowerCase())) {
                    found.add(i);
                }
            }
            int num = Integer.parseInt(req.query.get("num"));
            return page(disk, found, false, (Integer.parseInt(req.query.get("page")) - 1) * num, num);
        }));

        cloud.on("GET", "/netdisk/getSearchHistory", req -> answer(state, accounts, req, disk -> {
            JsonArray history = new JsonArray();
            for (String key : disk.history) {
                history.add(key);
            }
            JsonObject data = new JsonObject();
            data.add("history", history);
            return data;
        }));

        cloud.on("POST", "/netdisk/getNum", req -> answer(state, accounts, req, disk -> {
            Item item = disk.drive.at(req.json().get("path").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("num", item == null ? 0 : item.audioCount());
            return data;
        }));

        cloud.on("GET", "/netdisk/netdiskAudioList", req -> answer(state, accounts, req, disk -> {
            List<Item> all = new ArrayList<>();
            disk.drive.walk(all);
            List<Item> audio = new ArrayList<>();
            for (Item i : all) {
                if (!i.dir) {
                    audio.add(i);
                }
            }
            JsonObject page = page(disk, audio, false, Integer.parseInt(req.query.get("start")),
                    Integer.parseInt(req.query.get("limit")));
            JsonObject data = new JsonObject();
            data.addProperty("has_more", page.get("more").getAsBoolean() ? 1 : 0);
            data.add("list", page.get("files"));
            return data;
        }));

        cloud.on("GET", "/netdisk/myAudioWithList", req -> answer(state, accounts, req, disk -> {
            if (!disk.registered) {
                return error(-5, "net disk not registered");
            }
            Item folder = disk.library.find(req.query.getOrDefault("id", "-1"));
            if (folder == null || !folder.dir) {
                return error(-1, "no such folder");
            }
            int size = Integer.parseInt(req.query.get("size"));
            return page(disk, folder.children, true, (Integer.parseInt(req.query.get("page")) - 1) * size, size);
        }));

        cloud.on("POST", "/netdisk/importAudio", req -> answer(state, accounts, req, disk -> {
            JsonObject ask = req.json();
            String toPath = text(ask, "to_path").replaceAll("/+", "/");
            Item dest = disk.library.at(toPath);
            // a destination that is not there yet is a new folder, named to_server_filename, in the
            // folder above to_path
            Item parent = null;
            if (dest == null) {
                parent = disk.library.at(toPath.substring(0, Math.max(toPath.lastIndexOf('/'), 0)));
                if (parent == null || !parent.dir || text(ask, "to_server_filename").isEmpty()) {
                    return error(-1, "no such folder");
                }
            } else if (!dest.dir) {
                return error(-1, "not a folder");
            }
            List<Item> copies = new ArrayList<>();
            int count = 0;
            for (JsonElement e : ask.getAsJsonArray("from")) {
                Item source = disk.drive.at(text(e.getAsJsonObject(), "path"));
                if (source != null && source.audioCount() > 0) {
                    Item copy = copy(source);
                    copies.add(copy);
                    count += copy.audioCount();
                }
            }
            if (disk.library.audioCount() + count > disk.limit) {
                return error(-4, "library full");
            }
            if (dest == null) {
                dest = new Item(String.valueOf(ids.incrementAndGet()), text(ask, "to_fs_id"),
                        text(ask, "to_server_filename"), true, 0);
                parent.add(dest);
            }
            for (Item copy : copies) {
                dest.add(copy);
            }
            return new JsonObject();
        }));

        cloud.on("POST", "/netdisk/manage", req -> answer(state, accounts, req, disk -> {
            JsonObject ask = req.json();
            String type = text(ask, "type");
            JsonObject param = ask.getAsJsonObject("param");
            List<Item> items = new ArrayList<>();
            if (param.has("ids")) {
                for (JsonElement id : param.getAsJsonArray("ids")) {
                    items.add(disk.library.find(id.getAsString()));
                }
            } else {
                items.add(disk.library.find(text(param, "id")));
            }
            if (items.isEmpty() || items.contains(null) || items.contains(disk.library)) {
                return error(-1, "no such file");
            }
            if ("delete".equals(type)) {
                for (Item i : items) {
                    i.parent.children.remove(i);
                }
            } else if ("move".equals(type)) {
                Item dest = disk.library.find(text(param, "dest"));
                for (Item d = dest; d != null; d = d.parent) {
                    if (items.contains(d)) {
                        return error(-1, "cannot move a folder into itself");
                    }
                }
                if (dest == null || !dest.dir) {
                    return error(-1, "no such folder");
                }
                for (Item i : items) {
                    i.parent.children.remove(i);
                    dest.add(i);
                }
            } else if ("rename".equals(type) && !text(param, "name").isEmpty()) {
                Item item = items.get(0);
                Item parent = item.parent;
                parent.children.remove(item);
                item.name = text(param, "name");
                parent.add(item);
            } else {
                return error(-1, "bad request");
            }
            return new JsonObject();
        }));
    }

    private interface Action {
        JsonObject run(Disk disk) throws Exception;
    }

    private static Disk diskOf(State state, AccountApi.State accounts, SpeakerCloud.Req req) {
        AccountApi.Account account = accounts.of(req);
        return account == null ? null : state.disk(account.bduss);
    }

    /** Runs action on the request's net disk: {code:0,msg,data} with what it returns, or its error. */
    private static SpeakerCloud.Resp answer(State state, AccountApi.State accounts, SpeakerCloud.Req req,
                                            Action action) throws Exception {
        Disk disk = diskOf(state, accounts, req);
        if (disk == null) {
            return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
        }
        JsonObject data;
        synchronized (disk) {
            data = action.run(disk);
        }
        if (data.has("code")) {
            return SpeakerCloud.Resp.json(data);
        }
        JsonObject body = AccountApi.code(0, "ok");
        body.add("data", data);
        return SpeakerCloud.Resp.json(body);
    }

    private static JsonObject error(int code, String msg) {
        return AccountApi.code(code, msg);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Item copy(Item source) {
        Item copy = new Item(String.valueOf(ids.incrementAndGet()), source.fsId, source.name, source.dir,
                source.size);
        for (Item c : source.children) {
            if (c.audioCount() > 0) {
                copy.add(copy(c));
            }
        }
        return copy;
    }

    /** {files:[...], more} of items[from, from + count), folders first. */
    private static JsonObject page(Disk disk, List<Item> items, boolean library, int from, int count) {
        List<Item> sorted = new ArrayList<>();
        for (Item i : items) {
            if (i.dir) {
                sorted.add(i);
            }
        }
        for (Item i : items) {
            if (!i.dir) {
                sorted.add(i);
            }
        }
        JsonArray files = new JsonArray();
        for (int n = Math.max(from, 0); n < sorted.size() && n < from + count; n++) {
            Item i = sorted.get(n);
            JsonObject o = new JsonObject();
            o.addProperty("server_filename", i.name);
            o.addProperty("fs_id", i.fsId);
            o.addProperty("path", i.path());
            o.addProperty("isdir", i.dir ? 1 : 0);
            o.addProperty("size", i.size);
            o.addProperty("server_mtime", i.mtime);
            o.addProperty("server_ctime", i.mtime);
            if (i.dir) {
                o.addProperty("file_count", i.audioCount());
            }
            if (library) {
                o.addProperty("id", i.id);
                o.addProperty("parent_server_filename", i.parent.parent == null ? "/" : i.parent.name);
            } else {
                o.addProperty("imported", disk.imported(i.fsId) ? 1 : 0);
            }
            files.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("files", files);
        data.addProperty("more", from + count < sorted.size());
        return data;
    }
}
