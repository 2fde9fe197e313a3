// Stand-in speaker cloud, calling through the speaker (comm/*, sms/*): SMS verify codes (send keeps a
// random six-digit code per number, which the user reads off the phone: codeFor), opening calling
// for an account with its verified number and a nickname, unbinding, which numbers are taken, the
// account's address book (import, add, update, delete) and its call records. Kept in memory per
// account; comm/list and judgeIfOpen show the account's own entry. Answers that succeed carry code 0
// and errorCode "200"; a number already in the address book (or the account's own) is refused.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactApi {

    /** One account's calling: its own entry once opened, its address book, its call records. */
    public static class Book {
        public JsonObject self;
        public String verifiedPhone;
        public final List<JsonObject> contacts = new ArrayList<>();
        /** Newest first. */
        public final List<JsonObject> records = new ArrayList<>();
    }

    public static class State {
        public final Map<AccountApi.Account, Book> books = new HashMap<>();
        /** The last code sent to each number. */
        public final Map<String, String> codes = new HashMap<>();
        final SecureRandom random = new SecureRandom();
        int ids;

        public synchronized Book of(AccountApi.Account account) {
            Book b = books.get(account);
            if (b == null) {
                b = new Book();
                books.put(account, b);
            }
            return b;
        }

        /** The book whose own entry holds telephone, or null. */
        Book owner(String telephone) {
            for (Book b : books.values()) {
                if (b.self != null && telephone.equals(str(b.self, "telephone"))) {
                    return b;
                }
            }
            return null;
        }

        String id() {
            return String.valueOf(++ids);
        }
    }

    /** The code last sent to telephone, as the user reads it in the SMS; null when none was sent. */
    public static String codeFor(SpeakerCloud cloud, String telephone) {
        State state = cloud.state(State.class);
        synchronized (state) {
            return state.codes.get(telephone);
        }
    }

    /** What the cloud keeps for the account of bduss. */
    public static Book of(SpeakerCloud cloud, String bduss) {
        return cloud.state(State.class).of(cloud.state(AccountApi.State.class).account(bduss));
    }

    /**
     * Opens calling for the account of bduss with phone and nickName, as a finished activation
     * does, with the address book namesAndPhones (name, phone, name, phone, ...).
     */
    public static Book open(SpeakerCloud cloud, String bduss, String phone, String nickName,
                            String... namesAndPhones) {
        State state = cloud.state(State.class);
        Book book = of(cloud, bduss);
        synchronized (state) {
            book.verifiedPhone = phone;
            book.self = contact(state.id(), nickName, phone);
            for (int i = 0; i + 1 < namesAndPhones.length; i += 2) {
                book.contacts.add(contact(state.id(), namesAndPhones[i], namesAndPhones[i + 1]));
            }
        }
        return book;
    }

    interface Op {
        JsonObject run(Book book, JsonObject ask);
    }

    private static void route(SpeakerCloud cloud, String method, String path, Op op) {
        final AccountApi.State accounts = cloud.state(AccountApi.State.class);
        final State state = cloud.state(State.class);
        cloud.on(method, path, req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            synchronized (state) {
                return SpeakerCloud.Resp.json(op.run(state.of(account), req.json()));
            }
        });
    }

    static void install(final SpeakerCloud cloud) {
        final State state = cloud.state(State.class);

        route(cloud, "POST", "/sms/send", (book, ask) -> {
            String phone = str(ask, "telephone");
            if (phone.isEmpty()) {
                return AccountApi.code(-1, "no number");
            }
            state.codes.put(phone, String.format("%06d", state.random.nextInt(1000000)));
            return AccountApi.code(0, "ok");
        });

        route(cloud, "POST", "/sms/checkout", (book, ask) -> {
            String phone = str(ask, "telephone");
            String sent = state.codes.get(phone);
            if (sent == null || !sent.equals(str(ask, "code"))) {
                return AccountApi.code(-1, "验证码错误");
            }
            book.verifiedPhone = phone;
            return AccountApi.code(0, "ok");
        });

        // opens calling with the verified number, or renames the account's own entry
        route(cloud, "POST", "/comm/open", (book, ask) -> {
            String name = str(ask, "nickName");
            if (name.isEmpty()) {
                return AccountApi.code(-1, "no nickname");
            }
            if (book.self == null) {
                if (book.verifiedPhone == null) {
                    return AccountApi.code(-1, "number not verified");
                }
                if (state.owner(book.verifiedPhone) != null) {
                    return AccountApi.code(-1, "number taken");
                }
                book.self = contact(state.id(), name, book.verifiedPhone);
            }
            book.self.addProperty("nickName", name);
            JsonObject data = new JsonObject();
            data.addProperty("id", str(book.self, "id"));
            return data(data);
        });

        route(cloud, "POST", "/comm/unbind", (book, ask) -> {
            JsonObject data = new JsonObject();
            data.addProperty("success", String.valueOf(book.self != null));
            book.self = null;
            book.verifiedPhone = null;
            return data(data);
        });

        route(cloud, "GET", "/comm/judgeIfOpen", (book, ask) ->
                data(book.self == null ? new JsonObject() : book.self.deepCopy()));

        route(cloud, "POST", "/comm/judgeTelephoneIfOpen", (book, ask) -> {
            Book owner = state.owner(str(ask, "telephone"));
            return data(owner == null ? JsonNull.INSTANCE : owner.self.deepCopy());
        });

        // frees a number from the account holding it, with the code sent to that number
        route(cloud, "POST", "/comm/deleteByTelephoneFromApp", (book, ask) -> {
            String phone = str(ask, "telephone");
            String sent = state.codes.get(phone);
            if (sent == null) {
                return AccountApi.code(-3, "no code sent");
            }
            if (!sent.equals(str(ask, "verificationCode"))) {
                return AccountApi.code(-2, "验证码错误");
            }
            Book owner = state.owner(phone);
            if (owner == null) {
                return AccountApi.code(-1, "number not bound");
            }
            owner.self = null;
            owner.verifiedPhone = null;
            return AccountApi.code(0, "ok");
        });

        route(cloud, "GET", "/comm/list", (book, ask) -> {
            if (book.self == null) {
                return AccountApi.code(-1, "not opened");
            }
            JsonArray list = new JsonArray();
            list.add(book.self.deepCopy());
            for (JsonObject c : book.contacts) {
                JsonObject o = c.deepCopy();
                o.addProperty("status", state.owner(str(c, "telephone")) != null ? 1 : 0);
                list.add(o);
            }
            return data(list);
        });

        route(cloud, "POST", "/comm/import", (book, ask) -> add(state, book, ask));

        route(cloud, "POST", "/comm/update", (book, ask) -> {
            String action = str(ask, "action");
            if ("add".equals(action)) {
                return add(state, book, ask);
            }
            for (JsonElement e : ask.getAsJsonArray("addressBook")) {
                JsonObject c = find(book, str(e.getAsJsonObject(), "id"));
                if (c == null) {
                    return AccountApi.code(-1, "no such contact");
                }
                if ("delete".equals(action)) {
                    book.contacts.remove(c);
                } else if ("update".equals(action)) {
                    c.addProperty("nickName", str(e.getAsJsonObject(), "nickName"));
                    c.addProperty("telephone", str(e.getAsJsonObject(), "telephone"));
                } else {
                    return AccountApi.code(-1, "unknown action");
                }
            }
            return AccountApi.code(0, "ok");
        });

        route(cloud, "POST", "/comm/addCallRecords", (book, ask) -> {
            for (JsonElement e : ask.getAsJsonArray("records")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("id", state.id());
                book.records.add(0, r);
            }
            return AccountApi.code(0, "ok");
        });

        route(cloud, "GET", "/comm/getCallRecords", (book, ask) -> {
            JsonArray list = new JsonArray();
            for (JsonObject r : book.records) {
                list.add(r.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("records", list);
            return data(data);
        });

        route(cloud, "POST", "/comm/deleteCallRecords", (book, ask) -> {
            for (JsonElement id : ask.getAsJsonArray("id")) {
                book.records.removeIf(r -> str(r, "id").equals(id.getAsString()));
            }
            return AccountApi.code(0, "ok");
        });
    }

    /**
     * Adds the address book's numbers; refuses them all (errorCode "409") when one is the account's
     * own or already there.
     */
    private static JsonObject add(State state, Book book, JsonObject ask) {
        if (book.self == null) {
            return AccountApi.code(-1, "not opened");
        }
        for (JsonElement e : ask.getAsJsonArray("addressBook")) {
            String phone = str(e.getAsJsonObject(), "telephone");
            boolean known = phone.equals(str(book.self, "telephone"));
            for (JsonObject c : book.contacts) {
                known |= phone.equals(str(c, "telephone"));
            }
            if (known) {
                JsonObject refused = AccountApi.code(-1, "号码已存在：" + phone);
                refused.addProperty("errorCode", "409");
                return refused;
            }
        }
        for (JsonElement e : ask.getAsJsonArray("addressBook")) {
            String name = str(e.getAsJsonObject(), "nickName");
            String phone = str(e.getAsJsonObject(), "telephone");
            if (!phone.isEmpty() && !name.isEmpty()) {
                book.contacts.add(contact(state.id(), name, phone));
            }
        }
        return AccountApi.code(0, "ok");
    }

    private static JsonObject find(Book book, String id) {
        for (JsonObject c : book.contacts) {
            if (str(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject contact(String id, String name, String phone) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("nickName", name);
        c.addProperty("telephone", phone);
        c.addProperty("status", 1);
        return c;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = AccountApi.code(0, "ok");
        o.addProperty("errorCode", "200");
        o.add("data", data);
        return o;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
