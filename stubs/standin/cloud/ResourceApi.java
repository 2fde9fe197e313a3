// Stand-in speaker cloud, home resources and the remote player: the home columns, subjects, ranks,
// topics and albums (column/init, column/getDatas, column/getTopics, album/getDatas) from a story
// catalogue it holds; the play list and play-control endpoints (netdisk/playList,
// netdisk/playReturnDirective, which also gets and sets a speaker's play mode) that answer with the
// directive for a story track or for an audio file of the account's net-disk library (NetDiskApi),
// its folder the play list. Standing in for the speaker itself, it takes what the app pushes to it
// (HttpService/appEvent: an audio-player Play directive plays the stream it names, Stop pauses, a
// player-cache Cache directive keeps the streams it lists) and reports the playback state
// (audioStatus/get, a long poll held up to a second while nothing changes), with its night mode
// while the schedule SettingsApi keeps (nightMode/update) is switched on and covers the time of day.
// The old light screens get their sleep sounds and stories (light/query) and send their settings
// (light/update: the speaker keeps them and plays the sleep music); the SDK gets song and track
// details (music/api/musicdetail for the sleep sounds, unicast/api/track for the stories).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ResourceApi {

    private static final String[] ALBUMS = {"小猪佩奇", "三只小猪", "西游记故事", "安徒生童话", "成语故事",
            "十万个为什么", "恐龙世界", "唐诗三百首", "格林童话", "伊索寓言", "海底两万里", "睡前小故事"};
    private static final String[] KINDS = {"经典故事", "益智科普", "国学启蒙"};
    static final String[] MODES = {"list_loop", "single_loop", "random"};

    public static class Album {
        public final String id;
        public final String title;
        public final String subTitle;
        public final int playtimes;
        public final List<Track> tracks = new ArrayList<>();

        Album(String id, String title, String subTitle, int playtimes) {
            this.id = id;
            this.title = title;
            this.subTitle = subTitle;
            this.playtimes = playtimes;
        }
    }

    public static class Track {
        public final Album album;
        public final String trackId;
        public final String title;
        public final String resToken;
        public final int seconds;

        Track(Album album, int n) {
            this(album, album.id + "-" + n, album.title + " 第" + n + "集", "story-" + album.id + "-" + n, 180 + 7 * n);
        }

        Track(Album album, String trackId, String title, String resToken, int seconds) {
            this.album = album;
            this.trackId = trackId;
            this.title = title;
            this.resToken = resToken;
            this.seconds = seconds;
        }

        /** The stream token the speaker reports: the song JSON in Base64 with the story suffix. */
        public String token() {
            String song = "{\"resToken\":\"" + resToken + "\",\"uuid\":\"" + trackId + "\"}";
            return Base64.getEncoder().encodeToString(song.getBytes(StandardCharsets.UTF_8)) + "_childStory";
        }

        String stream() {
            return "media.speaker.example/story/" + trackId + ".mp3";
        }

        JsonObject cover() {
            return ResourceApi.cover("album/" + album.id);
        }
    }

    /** An audio file of a net-disk library (trackId its library id), its folder the album; no cover. */
    static class DiskTrack extends Track {
        final List<String> ancestors;

        DiskTrack(Album folder, NetDiskApi.Item item, List<String> ancestors) {
            super(folder, item.id, item.name, "disk-" + item.id, (int) (item.size / 16000)); // 128 kbit/s
            this.ancestors = ancestors;
        }

        /** The net-disk song JSON (resToken, uuid, the ids of the folders holding it) in Base64 with its suffix. */
        @Override
        public String token() {
            JsonObject song = new JsonObject();
            song.addProperty("resToken", resToken);
            song.addProperty("uuid", trackId);
            JsonArray folders = new JsonArray();
            ancestors.forEach(folders::add);
            song.add("ancestorIds", folders);
            return Base64.getEncoder().encodeToString(song.toString().getBytes(StandardCharsets.UTF_8)) + "_diskResource";
        }

        @Override
        String stream() {
            return "media.speaker.example/netdisk/" + trackId + ".mp3";
        }

        @Override
        JsonObject cover() {
            return null;
        }
    }

    /** A home column, a subject, a rank list or a topic: a titled list of albums. */
    public static class Column {
        public final long id;
        public final String title;
        public final String subTitle;
        public final int style;
        public final int listStyle;
        public final List<String> supplement;
        public final List<Album> albums = new ArrayList<>();

        Column(long id, String title, String subTitle, int style, int listStyle, String... supplement) {
            this.id = id;
            this.title = title;
            this.subTitle = subTitle;
            this.style = style;
            this.listStyle = listStyle;
            this.supplement = Arrays.asList(supplement);
        }
    }

    /** A speaker's player: the stream it plays, from where and since when, and its play mode. */
    public static class Player {
        public String token;
        public String activity = "IDLE";
        public String mode = MODES[0];
        /** Stream tokens the app had the speaker cache ahead. */
        public final Set<String> cached = new LinkedHashSet<>();
        /** The light settings by mode (0 sleep, 1 lighting), as the app last sent them. */
        public final Map<Integer, JsonObject> lights = new HashMap<>();
        long length;
        long offset;
        long since;
        int version;
        int answered;

        public synchronized long offset() {
            return "PLAYING".equals(activity) ? Math.min(length, offset + System.currentTimeMillis() - since) : offset;
        }

        synchronized void changed() {
            version++;
            notifyAll();
        }
    }

    public static class State {
        public final Map<Long, Column> columns = new LinkedHashMap<>();
        public final List<Column> home = new ArrayList<>();
        public final List<Column> topics = new ArrayList<>();
        public final Map<String, Album> albums = new LinkedHashMap<>();
        /** Story tracks by resToken and by stream token, net-disk tracks played by stream token. */
        public final Map<String, Track> tracks = java.util.Collections.synchronizedMap(new HashMap<>());
        /** Banner links, each the JSON text a banner carries. */
        public final List<String> banners = new ArrayList<>();
        /** Sleep sounds and songs of the light screens by token: {song, token, classes}. */
        public final Map<String, JsonObject> songs = new LinkedHashMap<>();
        final Map<AccountApi.Account, Player> players = new HashMap<>();

        public State() {
            List<Album> all = new ArrayList<>();
            for (int a = 0; a < ALBUMS.length; a++) {
                Album album = new Album(String.valueOf(101 + a), ALBUMS[a], KINDS[a % 3], 1200 * (a + 1) * (a + 1));
                for (int n = 1; n <= (a == 0 ? 12 : 3); n++) {
                    Track t = new Track(album, n);
                    album.tracks.add(t);
                    tracks.put(t.resToken, t);
                    tracks.put(t.token(), t);
                }
                albums.put(album.id, album);
                all.add(album);
            }
            home.add(column(1, "热门推荐", "大家都在听", 1, 2, all));
            home.add(column(2, "儿童排行榜", "最受欢迎的故事", 2, 1, all.subList(3, 8)));
            home.add(column(3, "睡前故事", "伴你入眠", 3, 3, all.subList(8, 11),
                    "每晚一个故事", "温柔的声音", "陪伴孩子入睡", "培养阅读习惯"));
            home.add(column(4, "精选专题", "专题合辑", 4, 2, all.subList(0, 3)));
            topics.add(column(11, "动物王国", "和动物交朋友", 4, 2, Arrays.asList(all.get(0), all.get(6))));
            topics.add(column(12, "经典童话", "永远的童年", 4, 2, Arrays.asList(all.get(3), all.get(8))));
            banners.add("{\"type\":\"FUNCTION\",\"function\":{\"name\":\"ALBUM\",\"params\":{\"source\":\"101\"}}}");
            banners.add("{\"type\":\"LINK\",\"link\":{\"url\":\"%sh5.speaker.example/activity/story\"}}");
            for (String[] kind : new String[][]{{"natural", "雨声", "海浪", "溪流"}, {"music", "摇篮曲", "月光小夜曲"}}) {
                for (int i = 1; i < kind.length; i++) {
                    JsonObject song = new JsonObject();
                    song.addProperty("song", kind[i]);
                    song.addProperty("token", "sleep-" + kind[0] + "-" + i);
                    song.addProperty("classes", kind[0]);
                    songs.put("sleep-" + kind[0] + "-" + i, song);
                }
            }
        }

        private Column column(long id, String title, String subTitle, int style, int listStyle, List<Album> items,
                              String... supplement) {
            Column c = new Column(id, title, subTitle, style, listStyle, supplement);
            c.albums.addAll(items);
            columns.put(id, c);
            return c;
        }

        public synchronized Player player(AccountApi.Account account) {
            Player p = players.get(account);
            if (p == null) {
                p = new Player();
                players.put(account, p);
            }
            return p;
        }
    }

    static void install(final SpeakerCloud cloud) {
        final State state = cloud.state(State.class);
        final AccountApi.State accounts = cloud.state(AccountApi.State.class);
        final NetDiskApi.State disks = cloud.state(NetDiskApi.State.class);

        cloud.on("GET", "/column/init", req -> {
            JsonObject body = AccountApi.code(0, "ok");
            JsonArray banners = new JsonArray();
            for (int i = 0; i < state.banners.size(); i++) {
                JsonObject b = new JsonObject();
                b.addProperty("img", image("banner/" + (i + 1)));
                b.addProperty("link", String.format(state.banners.get(i), SpeakerCloud.get().url()));
                banners.add(b);
            }
            body.add("banners", banners);
            JsonArray datas = new JsonArray();
            for (Column c : state.home) {
                datas.add(column(c, 1, 10));
            }
            body.add("datas", datas);
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("GET", "/column/getDatas", req -> {
            Column c = state.columns.get(Long.parseLong(req.query.get("id")));
            if (c == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "栏目不存在"));
            }
            JsonObject body = AccountApi.code(0, "ok");
            body.add("datas", column(c, Integer.parseInt(req.query.get("page")), Integer.parseInt(req.query.get("size"))));
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("GET", "/column/getTopics", req -> {
            int size = Integer.parseInt(req.query.get("size"));
            int from = (Integer.parseInt(req.query.get("page")) - 1) * size;
            JsonArray datas = new JsonArray();
            for (int i = Math.max(0, from); i < state.topics.size() && i < from + size; i++) {
                Column t = state.topics.get(i);
                JsonObject o = new JsonObject();
                o.addProperty("id", t.id);
                o.addProperty("title", t.title);
                o.addProperty("img", image("topic/" + t.id));
                datas.add(o);
            }
            JsonObject body = AccountApi.code(0, "ok");
            body.add("datas", datas);
            return SpeakerCloud.Resp.json(body);
        });

        // One page of an album's tracks: those after the track whose sourceId is trackId.
        cloud.on("GET", "/album/getDatas", req -> {
            Album album = state.albums.get(req.query.get("id"));
            if (album == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "专辑不存在"));
            }
            JsonObject datas = new JsonObject();
            datas.addProperty("title", album.title);
            datas.addProperty("img", image("album/" + album.id));
            datas.addProperty("playtimes", album.playtimes);
            datas.addProperty("episodes", album.tracks.size());
            JsonArray content = new JsonArray();
            content.add(album.title + "，" + album.subTitle + "，共" + album.tracks.size() + "集。");
            datas.add("content1", content);
            JsonArray list = new JsonArray();
            int from = 0;
            for (int i = 0; i < album.tracks.size(); i++) {
                if (album.tracks.get(i).trackId.equals(req.query.get("trackId"))) {
                    from = i + 1;
                }
            }
            int size = Integer.parseInt(req.query.get("size"));
            for (Track t : album.tracks.subList(from, Math.min(album.tracks.size(), from + size))) {
                JsonObject o = new JsonObject();
                o.addProperty("trackId", t.trackId);
                o.addProperty("track", t.title);
                o.addProperty("duration", t.seconds);
                o.addProperty("sourcePlayCount", album.playtimes / 3);
                o.addProperty("resToken", t.resToken);
                o.addProperty("sourceId", t.trackId);
                list.add(o);
            }
            datas.add("track", list);
            JsonObject body = AccountApi.code(0, "ok");
            body.add("datas", datas);
            return SpeakerCloud.Resp.json(body);
        });

        // A window of the album around a story track (or of the folder around a net-disk file): orient
        // -1 the tracks up to it, 1 from it on, 0 both sides.
        cloud.on("POST", "/netdisk/playList", req -> {
            JsonObject ask = req.json();
            JsonObject param = ask.getAsJsonObject("param");
            AccountApi.Account account = accounts.of(req);
            Track t = param == null || account == null ? null : track(state, disks.disk(account.bduss), text(ask, "type"), param);
            if (t == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "资源不存在"));
            }
            List<Track> all = t.album.tracks;
            int at = all.indexOf(t);
            int orient = param.has("orient") ? param.get("orient").getAsInt() : 0;
            int from = orient > 0 ? at : Math.max(0, at - 10);
            int to = orient < 0 ? at + 1 : Math.min(all.size(), at + 11);
            JsonObject list = new JsonObject();
            list.addProperty("album", t.album.title);
            list.add("coverUrl", t.cover());
            JsonArray track = new JsonArray();
            for (Track s : all.subList(from, to)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s.trackId);
                o.addProperty("title", s.title);
                o.addProperty("resToken", s.resToken);
                o.add("cover_url", t.cover());
                track.add(o);
            }
            list.add("track", track);
            JsonObject data = new JsonObject();
            data.add("list", list);
            JsonObject body = AccountApi.code(0, "ok");
            body.add("data", data);
            return SpeakerCloud.Resp.json(body);
        });

        // Answers a play action with the directive for the track it names; the speaker changes only
        // when the app pushes that directive to it.
        cloud.on("POST", "/netdisk/playReturnDirective", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            Player player = state.player(account);
            JsonObject ask = req.json();
            String type = text(ask, "type");
            JsonObject param = ask.has("param") ? ask.getAsJsonObject("param") : new JsonObject();
            if ("getPlayerMode".equals(type) || "setPlayerMode".equals(type)) {
                String mode = text(param, "mode");
                if ("setPlayerMode".equals(type)) {
                    if (!Arrays.asList(MODES).contains(mode)) {
                        JsonObject body = AccountApi.code(-1, "bad mode");
                        body.addProperty("message", "bad mode");
                        return SpeakerCloud.Resp.json(body);
                    }
                    synchronized (player) {
                        player.mode = mode;
                    }
                    player.changed();
                }
                JsonObject data = new JsonObject();
                data.addProperty("currentMode", player.mode);
                JsonObject body = AccountApi.code(0, "ok");
                body.add("data", data);
                return SpeakerCloud.Resp.json(body);
            }
            Track t = track(state, disks.disk(account.bduss), type, param);
            String action = text(ask, "action");
            if (t == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "资源不存在"));
            }
            long offset = param.has("offset") ? param.get("offset").getAsLong() : 0;
            List<Track> all = t.album.tracks;
            int at = all.indexOf(t);
            if ("next".equals(action) || "previous".equals(action)) {
                offset = 0;
                if ("random".equals(player.mode)) {
                    at = new Random().nextInt(all.size());
                } else if ("next".equals(action)) {
                    if (++at == all.size()) {
                        return SpeakerCloud.Resp.json(AccountApi.code(-101, "已经是最后一个了"));
                    }
                } else if (--at < 0) {
                    return SpeakerCloud.Resp.json(AccountApi.code(-100, "已经是第一个了"));
                }
            } else if (!"play".equals(action) && !"stop".equals(action)) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "bad action"));
            }
            JsonObject directive = new JsonObject();
            JsonObject header = new JsonObject();
            header.addProperty("namespace", "ai.dueros.device_interface.audio_player");
            JsonObject payload = new JsonObject();
            if ("stop".equals(action)) {
                // what the app sends to pause: the speaker stops where it is
                header.addProperty("name", "Stop");
            } else {
                Track play = all.get(at);
                header.addProperty("name", "Play");
                payload.addProperty("playBehavior", "REPLACE_ALL");
                JsonObject stream = new JsonObject();
                stream.addProperty("url", SpeakerCloud.get().url() + play.stream());
                stream.addProperty("token", play.token());
                stream.addProperty("offsetInMilliseconds", offset);
                JsonObject item = new JsonObject();
                item.addProperty("audioItemId", play.trackId);
                item.add("stream", stream);
                payload.add("audioItem", item);
            }
            directive.add("header", header);
            directive.add("payload", payload);
            JsonObject dcs = new JsonObject();
            dcs.add("directive", directive);
            JsonObject content = new JsonObject();
            content.add("dcsContent", dcs);
            JsonArray pushBody = new JsonArray();
            pushBody.add(content);
            JsonObject event = new JsonObject();
            event.addProperty("pid", 8001);
            event.addProperty("msg_type", 6);
            event.addProperty("msg_id", java.util.UUID.randomUUID().toString());
            event.addProperty("dcs_deviceid", account.speakers.isEmpty() ? "" : account.speakers.get(0).get("device_id"));
            event.addProperty("dcs_token", "T-" + account.bduss);
            event.add("app_push_body", pushBody);
            JsonObject body = AccountApi.code(0, "ok");
            body.add("data", event);
            return SpeakerCloud.Resp.json(body);
        });

        // What the app pushes to the speaker; app_push_body is a list of {dcsContent:{directive}}
        // or that list as text.
        cloud.on("POST", "/HttpService/appEvent", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonElement pushBody = req.json().get("app_push_body");
            if (pushBody != null && pushBody.isJsonPrimitive()) {
                pushBody = new JsonParser().parse(pushBody.getAsString());
            }
            Player player = state.player(account);
            for (JsonElement e : pushBody != null && pushBody.isJsonArray() ? pushBody.getAsJsonArray() : new JsonArray()) {
                JsonObject directive = e.getAsJsonObject().getAsJsonObject("dcsContent").getAsJsonObject("directive");
                JsonObject header = directive.getAsJsonObject("header");
                if ("ai.e2edueros.device_interface.player_cache".equals(text(header, "namespace"))) {
                    for (JsonElement task : directive.getAsJsonObject("payload").getAsJsonArray("tasks")) {
                        synchronized (player) {
                            player.cached.add(text(task.getAsJsonObject(), "token"));
                        }
                    }
                }
                if (!"ai.dueros.device_interface.audio_player".equals(text(header, "namespace"))) {
                    continue;
                }
                synchronized (player) {
                    if ("Play".equals(text(header, "name"))) {
                        JsonObject stream = directive.getAsJsonObject("payload").getAsJsonObject("audioItem")
                                .getAsJsonObject("stream");
                        Track t = state.tracks.get(text(stream, "token"));
                        player.token = text(stream, "token");
                        player.length = t == null ? 0 : t.seconds * 1000L;
                        player.offset = stream.has("offsetInMilliseconds") ? stream.get("offsetInMilliseconds").getAsLong() : 0;
                        player.activity = "PLAYING";
                        player.since = System.currentTimeMillis();
                    } else if ("Stop".equals(text(header, "name")) && player.token != null) {
                        player.offset = player.offset();
                        player.activity = "PAUSED";
                    }
                }
                player.changed();
            }
            return SpeakerCloud.Resp.json(AccountApi.code(0, "ok"));
        });

        // The light screens' resources of a class: the sleep sounds, or the bedtime column's stories.
        cloud.on("POST", "/light/query", req -> {
            if (accounts.of(req) == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            String classes = text(req.json(), "classes");
            JsonArray resource = new JsonArray();
            for (JsonObject song : state.songs.values()) {
                if (song.get("classes").getAsString().equals(classes)) {
                    JsonObject o = song.deepCopy();
                    o.addProperty("url", SpeakerCloud.get().url() + "media.speaker.example/light/" + text(song, "token") + ".mp3");
                    resource.add(o);
                }
            }
            for (Album album : "story".equals(classes) ? state.columns.get(3L).albums : new ArrayList<Album>()) {
                for (Track t : album.tracks) {
                    JsonObject o = new JsonObject();
                    o.addProperty("song", t.title);
                    o.addProperty("url", SpeakerCloud.get().url() + "media.speaker.example/story/" + t.trackId + ".mp3");
                    o.addProperty("token", t.token());
                    resource.add(o);
                }
            }
            JsonObject body = AccountApi.code(0, "ok");
            body.add("resource", resource);
            return SpeakerCloud.Resp.json(body);
        });

        // A light screen's settings (mode 0 sleep, 1 lighting) go to the speaker, which keeps them;
        // the sleep music plays while its switch is on.
        cloud.on("POST", "/light/update", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonObject cfg = req.json();
            Player player = state.player(account);
            synchronized (player) {
                player.lights.put(cfg.get("mode").getAsInt(), cfg);
                String token = text(cfg, "musicToken");
                if (cfg.get("mode").getAsInt() == 0 && "1".equals(text(cfg, "musicSwitch")) && token != null && !token.isEmpty()) {
                    Track t = state.tracks.get(token);
                    player.offset = token.equals(player.token) ? player.offset() : 0;
                    player.token = token;
                    player.length = t == null ? 0 : t.seconds * 1000L;
                    player.activity = "PLAYING";
                    player.since = System.currentTimeMillis();
                } else if (cfg.get("mode").getAsInt() == 0 && player.token != null && player.token.equals(token)) {
                    player.offset = player.offset();
                    player.activity = "PAUSED";
                }
            }
            player.changed();
            return SpeakerCloud.Resp.json(AccountApi.code(0, "ok"));
        });

        // The speaker platform's song and track details (the SDK's music and unicast services).
        cloud.on("GET", "/music/api/musicdetail", req -> detail(state.songs.get(req.query.get("song_id"))));
        cloud.on("GET", "/unicast/api/track", req -> {
            Track t = state.tracks.get(req.query.get("trackid"));
            JsonObject track = null;
            if (t != null) {
                track = new JsonObject();
                track.addProperty("trackid", t.trackId);
                track.addProperty("title", t.title);
                JsonArray artist = new JsonArray();
                artist.add(t.album.title);
                track.add("artist", artist);
            }
            return detail(track);
        });

        // The speaker's state as it reports it; held while nothing changed since the last answer.
        cloud.on("POST", "/audioStatus/get", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            Player player = state.player(account);
            JsonArray contexts = new JsonArray();
            synchronized (player) {
                if (player.answered == player.version) {
                    player.wait(1000);
                }
                player.answered = player.version;
                if (player.token != null) {
                    JsonObject header = new JsonObject();
                    header.addProperty("namespace", "ai.dueros.device_interface.audio_player");
                    header.addProperty("name", "PlaybackState");
                    JsonObject payload = new JsonObject();
                    payload.addProperty("token", player.token);
                    payload.addProperty("offsetInMilliseconds", player.offset());
                    payload.addProperty("lengthInMilliseconds", player.length);
                    payload.addProperty("playerActivity", player.activity);
                    JsonObject context = new JsonObject();
                    context.add("header", header);
                    context.add("payload", payload);
                    contexts.add(context);
                }
            }
            SettingsApi.State settings = cloud.state(SettingsApi.State.class);
            synchronized (settings) {
                JsonObject night = settings.of(account).night;
                if (night.has("switch")) {
                    JsonObject header = new JsonObject();
                    header.addProperty("namespace", "ai.e2edueros.device_interface.venus_night");
                    header.addProperty("name", "SetNightMode");
                    JsonObject payload = new JsonObject();
                    payload.addProperty("isNightMode", "on".equals(text(night, "switch")) && within(
                            night.get("startDate").getAsLong(), night.get("endDate").getAsLong()));
                    JsonObject context = new JsonObject();
                    context.add("header", header);
                    context.add("payload", payload);
                    contexts.add(context);
                }
            }
            JsonObject wifi = new JsonObject();
            wifi.addProperty("gw_mac", "a0:b1:c2:d3:e4:f5");
            wifi.addProperty("host", "192.168.31.20");
            wifi.addProperty("port", 8080);
            wifi.addProperty("pull_addr", "http://192.168.31.20:8080/audioStatus/get");
            wifi.addProperty("push_addr", "http://192.168.31.20:8080/appEvent");
            JsonObject data = new JsonObject();
            data.add("wifi", wifi);
            data.add("contexts", contexts);
            JsonObject body = AccountApi.code(0, "ok");
            body.add("data", data);
            return SpeakerCloud.Resp.json(body);
        });
    }

    /**
     * The track a play request of type names: a story track by resToken, or an audio file of the
     * net-disk library by id or by resToken ("disk-" and the id), with its folder's audio files as
     * the album; null when there is none.
     */
    private static Track track(State state, NetDiskApi.Disk disk, String type, JsonObject param) {
        if ("childStoryAppPlayControl".equals(type) || "childStoryPlayList".equals(type)) {
            return state.tracks.get(text(param, "resToken"));
        }
        if (!"netDiskAppPlayControl".equals(type) && !"netDiskPlayList".equals(type)) {
            return null;
        }
        String id = String.valueOf(param.has("id") ? text(param, "id") : text(param, "resToken")).replaceFirst("^disk-", "");
        synchronized (disk) {
            NetDiskApi.Item item = disk.library.find(id);
            if (item == null || item.dir) {
                return null;
            }
            List<String> ancestors = new ArrayList<>();
            for (NetDiskApi.Item f = item.parent; f.parent != null; f = f.parent) {
                ancestors.add(0, f.id);
            }
            Album folder = new Album(item.parent.id, item.parent.parent == null ? "" : item.parent.name, "", 0);
            Track found = null;
            for (NetDiskApi.Item c : item.parent.children) {
                if (!c.dir) {
                    Track t = new DiskTrack(folder, c, ancestors);
                    folder.tracks.add(t);
                    state.tracks.put(t.token(), t);
                    found = c == item ? t : found;
                }
            }
            return found;
        }
    }

    /** A detail in the SDK's envelope, or status 404 with no data. */
    private static SpeakerCloud.Resp detail(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", data == null ? 404 : 0);
        body.addProperty("msg", data == null ? "not found" : "");
        body.add("data", data == null ? com.google.gson.JsonNull.INSTANCE : data);
        return SpeakerCloud.Resp.json(body);
    }

    /** A column with page (from 1) of its albums, size a page. */
    private static JsonObject column(Column c, int page, int size) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("subTitle", c.subTitle);
        o.addProperty("img", image("column/" + c.id));
        o.addProperty("style", c.style);
        o.addProperty("listStyle", c.listStyle);
        JsonArray supplement = new JsonArray();
        for (String s : c.supplement) {
            supplement.add(s);
        }
        o.add("supplement", supplement);
        JsonArray datas = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < c.albums.size() && i < page * size; i++) {
            Album a = c.albums.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", Integer.parseInt(a.id));
            item.addProperty("title", a.title);
            item.addProperty("subTitle", a.subTitle);
            item.addProperty("img", image("album/" + a.id));
            item.add("supplement", new JsonArray());
            item.addProperty("playtimes", a.playtimes);
            item.addProperty("episodes", a.tracks.size());
            datas.add(item);
        }
        o.add("datas", datas);
        return o;
    }

    private static String image(String name) {
        return SpeakerCloud.get().url() + "img.speaker.example/" + name + ".png";
    }

    private static JsonObject cover(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("big", image(name));
        o.addProperty("middle", image(name));
        o.addProperty("small", image(name));
        return o;
    }

    /** Whether the time of day now lies from the time of day of start to that of end (over midnight
     * when end is the earlier one). */
    private static boolean within(long start, long end) {
        int from = minute(start);
        int to = minute(end);
        int now = minute(System.currentTimeMillis());
        return from <= to ? now >= from && now < to : now >= from || now < to;
    }

    private static int minute(long millis) {
        java.time.LocalTime t = java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()).toLocalTime();
        return t.getHour() * 60 + t.getMinute();
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
