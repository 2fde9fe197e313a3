// Stand-in speaker cloud, skills part: the skill catalogue the skills tab shows (skills/init: banner,
// must-play strip and columns; skills/getDatas: one column's skills page by page; skills/getSkillDetail:
// one skill). The catalogue is kept in memory; tests and the start harness fill it through State.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SkillApi {

    /** One skill: the fields of the app's SkillItem, plus the id its detail is asked by. */
    public static class Skill {
        public final JsonObject item = new JsonObject();

        Skill(String id, String title, String... contents) {
            item.addProperty("id", id);
            item.addProperty("title", title);
            item.addProperty("subTitle", title + "技能");
            item.addProperty("desc", "对音箱说出示例语句即可使用" + title);
            item.addProperty("img", "http://img.example/skill/" + id + ".png");
            item.addProperty("detailImg", "http://img.example/skill/" + id + "_big.png");
            JsonArray list = new JsonArray();
            for (String c : contents) {
                list.add(c);
            }
            item.add("contents", list);
        }
    }

    public static class Column {
        public final String id;
        public final String title;
        public final List<Skill> skills = new ArrayList<>();

        Column(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public synchronized Skill skill(String title, String... contents) {
            Skill skill = new Skill(id + "-" + (skills.size() + 1), title, contents);
            skills.add(skill);
            return skill;
        }

        synchronized JsonObject json(int from, int count) {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("title", title);
            o.addProperty("img", "http://img.example/column/" + id + ".png");
            JsonArray datas = new JsonArray();
            for (int i = Math.max(0, from); i < Math.min(skills.size(), from + count); i++) {
                datas.add(skills.get(i).item.deepCopy());
            }
            o.add("datas", datas);
            return o;
        }
    }

    public static class State {
        public String recommendTitle = "必玩技能";
        public final List<Column> columns = new ArrayList<>();
        /** Banner and must-play entries: {img, title, link} with link a JSON string. */
        public JsonArray banners = new JsonArray();
        public JsonArray recommend = new JsonArray();

        public synchronized Column column(String id, String title) {
            Column column = new Column(id, title);
            columns.add(column);
            return column;
        }

        synchronized Column find(String id) {
            for (Column c : columns) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
            return null;
        }

        synchronized Skill skill(String id) {
            for (Column c : columns) {
                for (Skill s : c.skills) {
                    if (s.item.get("id").getAsString().equals(id)) {
                        return s;
                    }
                }
            }
            return null;
        }

        /** Adds an entry to the banner or the must-play strip that opens a column's list. */
        public synchronized void ad(JsonArray where, String title, String function, String paramKey, String paramValue) {
            JsonObject params = new JsonObject();
            params.addProperty(paramKey, paramValue);
            JsonObject fn = new JsonObject();
            fn.addProperty("name", function);
            fn.add("params", params);
            JsonObject link = new JsonObject();
            link.addProperty("type", "FUNCTION");
            link.add("function", fn);
            JsonObject ad = new JsonObject();
            ad.addProperty("img", "http://img.example/ad/" + (where.size() + 1) + ".png");
            ad.addProperty("title", title);
            ad.addProperty("link", link.toString());
            where.add(ad);
        }
    }

    /** Images are named under img.example and served (as 404s) by the cloud itself. */
    static SpeakerCloud.Resp answer(SpeakerCloud cloud, JsonObject body) {
        return SpeakerCloud.Resp.json(body.toString().replace("http://img.example/", cloud.url() + "img.example/"));
    }

    /** Columns show this many skills on the skills home. */
    static final int HOME_SKILLS = 2;

    /** A small catalogue, so that the start harness's skills tab shows something. */
    static void seed(State state) {
        Column life = state.column("c1", "生活助手");
        for (String t : Arrays.asList("天气", "闹钟", "提醒", "计算器", "翻译", "百科", "菜谱", "笑话",
                "成语接龙", "诗词", "新闻", "股票", "汇率", "单位换算", "限行", "快递", "日历",
                "时间", "讲故事", "脑筋急转弯", "绕口令", "猜谜语", "十万个为什么", "歇后语", "相声")) {
            life.skill(t, "小度小度，" + t, "打开" + t, t + "怎么用");
        }
        Column music = state.column("c2", "音乐电台");
        music.skill("听音乐", "播放周杰伦的歌", "来点轻音乐", "我想听摇滚");
        music.skill("听电台", "打开经典音乐台", "播放交通广播");
        state.ad(state.banners, "生活助手合集", "SKILL_LIST", "id", "c1");
        state.ad(state.recommend, "听音乐", "SKILL_DETAIL", "id", "c2-1");
        state.ad(state.recommend, "全部生活技能", "SKILL_LIST", "id", "c1");
    }

    static void install(final SpeakerCloud cloud) {
        final State state = cloud.state(State.class);
        seed(state);

        cloud.on("GET", "/skills/init", req -> {
            JsonObject body = AccountApi.code(0, "ok");
            JsonArray skills = new JsonArray();
            synchronized (state) {
                body.addProperty("recommendTitle", state.recommendTitle);
                body.add("banners", state.banners.deepCopy());
                body.add("recommend", state.recommend.deepCopy());
                for (Column c : state.columns) {
                    skills.add(c.json(0, HOME_SKILLS));
                }
            }
            body.add("skills", skills);
            return answer(cloud, body);
        });

        cloud.on("GET", "/skills/getDatas", req -> {
            Column column = state.find(req.query.get("id"));
            if (column == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "no such column"));
            }
            int page = (int) Double.parseDouble(req.query.getOrDefault("page", "1"));
            int size = (int) Double.parseDouble(req.query.getOrDefault("size", "20"));
            JsonObject body = AccountApi.code(0, "ok");
            body.add("skills", column.json((page - 1) * size, size));
            return answer(cloud, body);
        });

        cloud.on("GET", "/skills/getSkillDetail", req -> {
            Skill skill = state.skill(String.valueOf(req.query.get("id")));
            if (skill == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "no such skill"));
            }
            JsonObject body = AccountApi.code(0, "ok");
            body.add("detail", skill.item.deepCopy());
            return answer(cloud, body);
        });
    }
}
