// Stands in for the app's backend (content API /api/v3 and /api/v2, dictionary
// /class/action.php, mall /wx, glyph and image file hosts): a small local HTTP server that
// answers from server/data.json on the class path and keeps users, tokens and favourites in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The replacement backend. {@link #start(int)} binds 127.0.0.1 at the port (0 = a free one).
 * Bases to give the app: SHOW_BASE_URL, ApiConfig base, ApiConfig.gendocUrl and the mall base
 * all = {@link #baseUrl()}.
 */
public final class Server {
    /**
     * Pattern shared by now(), User.vipTime and User.isVip, so every timestamp the handlers write
     * can be parsed back by isVip. Each use builds its own SimpleDateFormat in the JVM's default
     * time zone.
     */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Token lifetime and refresh window, in minutes (the client refreshes within 5 days of expiry). */
    static final int EXPIRES_MIN = 14 * 24 * 60;
    /**
     * The window for /auth/refreshToken, counted from issue time like EXPIRES_MIN: 43200 minutes,
     * or 30 days. A token past expiresAt but before refreshUntil can no longer read anything
     * (optUser rejects it), yet it can still be exchanged for a new one.
     */
    static final int REFRESH_TTL_MIN = 30 * 24 * 60;
    /** Free saves per day and per action type for non-VIP users (/news/addAction). */
    static final int FREE_ACTIONS_PER_DAY = 10;
    /** Pages of a tie's character list readable without VIP (/news/wordListByPageV2). */
    static final int FREE_WORD_PAGES = 2;
    /**
     * Style names indexed by fontId 0 to 4. styleIndex maps an article's font_type to that index,
     * and queryDict and legacyQuery build exactly five columns, one per index.
     */
    static final String[] STYLE_NAMES = {"篆书", "隶书", "楷书", "行书", "草书"};
    /** The app's own site (ExternalWebActivity.DOMAIN), as in the agreement strings: its pages open in the app. */
    static final String SITE = "https://webhost.example";

    /**
     * Bound in the constructor but started only by start(), so the port and base URL are known
     * before any request arrives.
     */
    private final HttpServer http;
    private final ExecutorService pool;
    /**
     * Prefix written into the data.json text, user avatars, upload URLs and pay codes. It uses the
     * port actually bound, so with port 0 it carries the free port the system picked.
     */
    private final String base;
    /**
     * HTML escaping is off, so Chinese text and the characters <, > and & go out as they are.
     * Nulls are serialized, so fields set to JsonNull still appear in replies.
     */
    private final Gson gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();

    // Data from data.json.
    private final JsonObject data;
    /**
     * Glyph rows come first and tie characters after. itemById indexes both by srcId, so when both
     * share a srcId, the tie character is the one found by id.
     */
    private final List<JsonObject> items = new ArrayList<>();          // dictionary glyphs + tie characters
    private final Map<Integer, JsonObject> itemById = new HashMap<>();
    /**
     * LinkedHashMaps keep data.json order, and the poem and poet listings and their cursors walk
     * that order.
     */
    private final Map<Integer, JsonObject> articles = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> poems = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> poets = new LinkedHashMap<>();

    // Mutable state.
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Maps a token value to its Token. Issued tokens are removed only by destroyUser, so a refresh
     * leaves the earlier tokens valid until they expire.
     */
    private final Map<String, Token> tokens = new HashMap<>();
    /**
     * Maps the phone value as sent (Base64) to its last code. A new /verifycodes/getCode replaces
     * the old code, and a successful login or bind removes it.
     */
    private final Map<String, String> verifyCodes = new HashMap<>();
    /**
     * Uploads by id, with uploadByMd5 as a second index by content hash. saveUpload keeps the two
     * in step, so identical bytes get one id.
     */
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final Map<String, Integer> uploadByMd5 = new HashMap<>();
    /**
     * Starts with data.json's framedNews. addNews inserts new posts at index 0, so the cursor in
     * framedNewsList walks newest first.
     */
    private final List<JsonObject> framedNews = new ArrayList<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    /**
     * Generated image bytes per request path, never evicted, so repeated requests for a path get
     * identical bytes.
     */
    private final Map<String, byte[]> imageCache = new HashMap<>();
    /**
     * One counter for uploads, collected layouts, models, seals, posts, orders and poem collection
     * ids, so these ids never clash with each other. The first id handed out is 100001.
     */
    private int nextId = 100000;
    /** The agreement version that /bootstrappers names ("" = none). */
    public String protocolVersion = "";

    /**
     * The steps run in this order: bind (which fixes the port and so base), load data.json with
     * base filled in, build the indexes, then attach the executor and the catch-all context.
     */
    private Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        data = loadData(base);
        // Each glyph row is a positional array: srcId, src, fontId, cnChar, author, source, url.
        // newsId, picId and orderId are set to 0, and the tie lookups compare those fields, so a
        // glyph only shows up there for id 0.
        for (JsonElement e : data.getAsJsonArray("glyphs")) {
            JsonArray a = e.getAsJsonArray();
            JsonObject g = new JsonObject();
            g.addProperty("srcId", a.get(0).getAsInt());
            g.addProperty("src", a.get(1).getAsInt());
            g.addProperty("fontId", a.get(2).getAsInt());
            g.addProperty("cnChar", a.get(3).getAsString());
            g.addProperty("author", a.get(4).getAsString());
            g.addProperty("source", a.get(5).getAsString());
            g.addProperty("url", a.get(6).getAsString());
            g.addProperty("newsId", 0);
            g.addProperty("picId", 0);
            g.addProperty("orderId", 0);
            items.add(g);
        }
        for (JsonElement e : data.getAsJsonArray("words")) {
            JsonObject w = e.getAsJsonObject();
            // Tie characters get an empty url. files() serves an SVG only for an item whose url
            // equals the file stem and whose src is 1.
            w.addProperty("url", "");
            items.add(w);
        }
        // A later item with the same srcId overwrites an earlier one here.
        for (JsonObject g : items) {
            itemById.put(g.get("srcId").getAsInt(), g);
        }
        for (JsonElement e : data.getAsJsonArray("articles")) {
            articles.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("poems")) {
            poems.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("poets")) {
            poets.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("framedNews")) {
            framedNews.add(e.getAsJsonObject());
        }
        // Four daemon threads serve exchanges. The handlers still run one at a time, because
        // exchange() holds the server's lock around route().
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // A single context for every path; route() does all the dispatching.
        http.createContext("/", this::exchange);
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free port). */
    public static Server start(int port) throws IOException {
        // The constructor only binds; the server accepts requests once http.start() has run.
        Server s = new Server(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the base for every app URL setting. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        // stop(0) closes at once without waiting for open exchanges, then shutdownNow interrupts
        // the handler threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code sent by /verifycodes/getCode for that (opaque) phone value; the stand-in for the SMS. */
    public synchronized String lastVerifyCode(String phone) {
        // Synchronized on the server, the same monitor that guards every handler, so a caller sees
        // the map as the last finished request left it.
        return verifyCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        // With no argument the server binds port 8080. A non-numeric argument throws
        // NumberFormatException before anything is bound.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server s = start(port);
        System.out.println("stub server listening on " + s.baseUrl());
    }

    private static JsonObject loadData(String base) throws IOException {
        // The resource is read as UTF-8 text, and every {base} in it is replaced with the bound
        // base URL before parsing, so URLs inside the data point at this server.
        try (InputStream in = Server.class.getResourceAsStream("/server/data.json")) {
            if (in == null) {
                throw new IOException("/server/data.json not on the class path");
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            return JsonParser.parseString(text).getAsJsonObject();
        }
    }

    // ------------------------------------------------------------------ transport

    static final class Req {
        /**
         * method comes from the request line and path is percent-decoded. params merges the query
         * string with a form, multipart or JSON body; files holds multipart parts that carry a
         * filename.
         */
        String method;
        String path;
        Headers headers;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        User user;

        /**
         * A parameter sent as the text null is treated like one that was not sent at all.
         */
        String p(String k) {
            String v = params.get(k);
            return v == null || v.equals("null") ? null : v;
        }

        /**
         * Unlike p(k), an empty string here also falls back to def.
         */
        String p(String k, String def) {
            String v = p(k);
            return v == null || v.isEmpty() ? def : v;
        }

        /**
         * Parses through double and truncates, so "3", "3.0" and "3.9" all give 3. A missing,
         * empty, "null" or non-numeric value gives def.
         */
        int i(String k, int def) {
            String v = p(k);
            if (v == null || v.isEmpty()) {
                return def;
            }
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /**
     * A null type sends no Content-Type header. A null body, or status 204, sends no body at all
     * (see exchange).
     */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Thrown from any handler to end the request. exchange turns it into a JSON reply with this
     * status and a body holding message and code.
     */
    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * type records the label given at the first save. v2 serves the bytes with contentType of the
     * bytes instead.
     */
    static final class Upload {
        int id;
        String md5;
        String type;
        byte[] bytes;
    }

    /**
     * Parsing happens outside the lock. Only route() runs under synchronized(this), so handlers
     * read and change the in-memory state one request at a time.
     */
    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = parse(ex);
            synchronized (this) {
                resp = route(req);
            }
        } catch (HttpError e) {
            // NoRoute is an HttpError too, so a path no handler claims arrives here as a 404.
            resp = json(e.status, obj("message", e.getMessage(), "code", e.status));
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception becomes a 500 carrying the exception text, and the stack trace
            // goes to stderr. Examples are bad Base64 in a parameter or malformed JSON in a body.
            resp = json(500, obj("message", "服务器错误: " + e));
        }
        Headers h = ex.getResponseHeaders();
        if (resp.type != null) {
            h.set("Content-Type", resp.type);
        }
        // A length of -1 tells HttpServer there is no body. HEAD requests still go through
        // route(); only their body is dropped.
        boolean noBody = resp.status == 204 || resp.body == null || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.body);
            }
        }
        ex.close();
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        // The raw path is decoded by hand. Each "+" first becomes %2B because URLDecoder reads "+"
        // as a space, so /a+b stays /a+b while %20 still becomes a space.
        r.path = ex.getRequestURI().getRawPath();
        r.path = URLDecoder.decode(r.path.replace("+", "%2B"), StandardCharsets.UTF_8);
        r.headers = ex.getRequestHeaders();
        // Query parameters go in first, so body parameters with the same name overwrite them.
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = r.headers.getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        if (body.length > 0) {
            if (ct.startsWith("multipart/")) {
                // The boundary is taken from the header in its original case; only the type test
                // above uses the lowercased copy. A quoted boundary loses its quotes, and a
                // multipart body without a boundary is ignored.
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.headers.getFirst("Content-Type"));
                if (m.find()) {
                    parseMultipart(body, m.group(1), r);
                }
            } else if (ct.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            } else {
                // Any other body is read as JSON only when it starts with {. Strings and numbers
                // become their text, arrays and objects their JSON text, and null members are
                // skipped. Text that starts with { but does not parse ends as a 500.
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        if (v.isJsonNull()) {
                            continue;
                        }
                        r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
            }
        }
        return r;
    }

    /**
     * Splits on &, then on the first = only; a pair with no = gets an empty value. Keys and values
     * are URL-decoded here, so "+" becomes a space, and a repeated key keeps its last value.
     */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * The lookbehind stops "filename=" from matching. Group 1 is therefore the field name even
     * when the filename comes first in the part header.
     */
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");

    /**
     * Walks the body one delimiter at a time. A "--" right after "--boundary" marks the closing
     * delimiter; otherwise the line break is skipped, the part headers run to the blank line, and
     * the data runs up to the CRLF before the next delimiter. For "--B\r\nH\r\n\r\nxy\r\n--B--"
     * the data is "xy". A truncated body stops the loop.
     */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // Assumes the delimiter line ends in CRLF, as multipart bodies do.
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            // next - 2 drops the CRLF that belongs to the following delimiter. max keeps an empty
            // part from giving a negative range.
            int dataEnd = Math.max(dataStart, next - 2);
            byte[] content = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            Matcher m = PART_NAME.matcher(head);
            if (m.find()) {
                String name = m.group(1);
                // A filename marks a file part, which goes to files as raw bytes. Other parts are
                // decoded as UTF-8 text into params, where they overwrite query values. Parts
                // without a name were skipped above.
                if (head.toLowerCase().contains("filename=")) {
                    r.files.put(name, content);
                } else {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /**
     * A plain byte-by-byte search. It returns -1 when the needle cannot fit after from, which
     * includes an empty haystack.
     */
    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ responses

    Resp json(JsonElement body) {
        return json(200, body);
    }

    Resp json(int status, JsonElement body) {
        return new Resp(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** {code:0, message, data} */
    Resp ok(JsonElement dataValue) {
        // The envelope used by most /api/v3 handlers. A null data goes out as an explicit JSON
        // null, because the Gson instance serializes nulls.
        JsonObject o = obj("code", 0, "message", "success");
        o.add("data", dataValue == null ? JsonNull.INSTANCE : dataValue);
        return json(o);
    }

    Resp fail(int code, String message) {
        // The same envelope without data. code is the business error code, while the HTTP status
        // stays 200.
        return json(obj("code", code, "message", message));
    }

    /** {retCode:0, retMessage, data} for /class/action.php. */
    Resp ret(JsonElement dataValue) {
        // Same shape with retCode and retMessage. It is used by action.php and by a few /news
        // calls such as wordListByPic and getNewsPicListV2.
        JsonObject o = obj("retCode", 0, "retMessage", "success");
        o.add("data", dataValue == null ? JsonNull.INSTANCE : dataValue);
        return json(o);
    }

    /** {errno:0, errmsg, data} for the mall. */
    Resp mall(JsonElement dataValue) {
        // The mall envelope, with errno 0 meaning success.
        JsonObject o = obj("errno", 0, "errmsg", "成功");
        o.add("data", dataValue == null ? JsonNull.INSTANCE : dataValue);
        return json(o);
    }

    /**
     * Takes alternating keys and values; keys must be Strings, and a trailing key without a value
     * is ignored. Values pass through toJson, so obj("a", 1, "b", null) gives {"a":1,"b":null}.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], toJson(kv[i + 1]));
        }
        return o;
    }

    /**
     * Anything that is not null, a JSON element, a number or a boolean is sent as its toString
     * text.
     */
    static JsonElement toJson(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static String now() {
        // Server local time in TIME_FORMAT, with a fresh formatter on each call.
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    /**
     * Missing and null both give "", and a number gives its text. An object or array value makes
     * getAsString throw.
     */
    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Missing or null gives 0. A numeric string such as "12" also parses, while other text throws.
     */
    static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** A flag of the data; one that is missing is false. */
    static boolean flag(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** Items after the one whose key equals {@code after} (0 = from the start), at most limit. */
    static <T> List<T> afterCursor(List<T> list, int after, int limit, java.util.function.ToIntFunction<T> key) {
        // Example: keys [5, 9, 3] with after 9 and limit 2 gives [3]. after 0, or a key that is
        // not in the list, starts at the first item, so a stale cursor restarts the listing
        // instead of failing.
        int start = 0;
        if (after > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (key.applyAsInt(list.get(i)) == after) {
                    start = i + 1;
                    break;
                }
            }
        }
        return page(list, start, limit);
    }

    /**
     * Returns a new list, so callers can keep it while the source changes. A start past the end,
     * or a limit of 0 or less, gives an empty list. Handlers compute start as (page - 1) * size,
     * with page at least 1.
     */
    static <T> List<T> page(List<T> list, int start, int limit) {
        if (start >= list.size() || limit <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + limit)));
    }

    // ------------------------------------------------------------------ users and tokens

    static final class User {
        int id;
        String uuid;
        /**
         * account holds the phone value exactly as sent (Base64) and is used to find the user at
         * phone login. phone holds the decoded form for display.
         */
        String account;
        /**
         * The code from the last WeChat login or bind. A later wechat login with the same code
         * finds this user.
         */
        String wxCode;
        String name;
        String nickName;
        String phone = "";
        int bindWechat;
        /**
         * A past date by default, so a new user is not VIP; isVip compares it with the current
         * time.
         */
        String vipTime = "2020-01-01 00:00:00";
        String createdAt;
        String updatedAt;
        String headImage;
        /**
         * Stored by /user/getUserInfo when the request carries smartPush.
         */
        int smartPush;
        /** starred dictionary items (srcId), in the user's order. */
        final List<Integer> stars = new ArrayList<>();
        /**
         * Star time in ms per srcId, read only by userCollectCount and removed again on unstar.
         * articleTimes and poemTimes do the same for articles and for poem collection ids.
         */
        final Map<Integer, Long> starTimes = new HashMap<>();
        /** collected articles, newest first; pinned ones are listed first. */
        final List<Integer> articleCollections = new ArrayList<>();
        /**
         * A subset of articleCollections, most recent pin first; /news/collections lists these
         * first.
         */
        final List<Integer> pinned = new ArrayList<>();
        final Map<Integer, Long> articleTimes = new HashMap<>();
        /** collected poems: collection id -> poem id, newest first. */
        final LinkedHashMap<Integer, Integer> poemCollections = new LinkedHashMap<>();
        final Map<Integer, Long> poemTimes = new HashMap<>();
        /**
         * Saved layouts, most recently saved first. seals and models likewise add new entries at
         * index 0.
         */
        final List<JsonObject> collectDicts = new ArrayList<>();
        final List<JsonObject> seals = new ArrayList<>();
        final List<JsonObject> models = new ArrayList<>();
        /**
         * Reading progress per article id. /news/addHistory fills it and articleJson merges it
         * into replies.
         */
        final Map<Integer, JsonObject> history = new HashMap<>();
        /**
         * Saves counted per action_type for the day named in actionsDay (yyyyMMdd). addAction
         * clears the map when the day changes.
         */
        final Map<String, Integer> actionsToday = new HashMap<>();
        String actionsDay = "";

        /**
         * A vipTime that does not parse counts as not VIP.
         */
        boolean isVip() {
            try {
                return new SimpleDateFormat(TIME_FORMAT).parse(vipTime).after(new Date());
            } catch (Exception e) {
                return false;
            }
        }
    }

    static final class Token {
        String value;
        /**
         * expiresAt and refreshUntil are epoch milliseconds, set by issueToken.
         */
        int userId;
        long expiresAt;
        long refreshUntil;
    }

    /** The last user id given out: ids are never reused, not even a deleted user's. */
    private int lastUserId = 10000;

    /** A nickname or phone as the app sends it (Base64 of StringCodec.encode), in the form a user reads. */
    private static String readable(String sent) {
        // Strict Base64: input that is not Base64 throws IllegalArgumentException, which exchange
        // reports as a 500.
        return new String(java.util.Base64.getDecoder().decode(sent), StandardCharsets.UTF_8);
    }

    /**
     * Registers the user at once. name, nickname and avatar all derive from the id: id 10001 gives
     * cb10001 and /img/avatar/u10001.png, which image() draws as a 120x120 placeholder.
     */
    private User newUser() {
        User u = new User();
        u.id = ++lastUserId;
        u.name = "cb" + u.id;
        u.nickName = "书友" + u.id;
        u.createdAt = now();
        u.updatedAt = u.createdAt;
        u.headImage = base + "/img/avatar/u" + u.id + ".png";
        users.put(u.id, u);
        return u;
    }

    /**
     * Accepts "Bearer <t>" or the bare token. An empty value or the text null means no token.
     */
    private String bearer(Req r) {
        String h = r.headers.getFirst("Authorization");
        if (h == null) {
            return null;
        }
        String t = h.startsWith("Bearer ") ? h.substring(7).trim() : h.trim();
        return t.isEmpty() || t.equals("null") ? null : t;
    }

    /** The caller for public reads: null (anonymous) when no token, "null", or an unknown/expired one is sent. */
    private User optUser(Req r) {
        // The tokenId fallback applies only when the Authorization header gives no token.
        String t = bearer(r);
        if (t == null) {
            t = r.p("tokenId"); // the old action.php client passes the token as a parameter
        }
        Token tok = t == null ? null : tokens.get(t);
        // An expired token makes the caller anonymous. A token whose user was deleted gives null
        // from users.get.
        if (tok == null || tok.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return users.get(tok.userId);
    }

    /** The caller where a user is required: 401 when the Bearer token is missing, unknown or expired. */
    private User needUser(Req r) {
        User u = optUser(r);
        if (u == null) {
            // The message tells a missing Authorization token apart from one that was sent but
            // failed. A token passed only as tokenId counts as missing here.
            throw new HttpError(401, bearer(r) == null ? "请先登录" : "登录已失效，请重新登录");
        }
        return u;
    }

    /**
     * Builds the token from 24 random bytes as 48 hex characters. The user's older tokens stay
     * valid; each call adds one more.
     */
    private JsonObject issueToken(User u) {
        Token t = new Token();
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        t.value = sb.toString();
        t.userId = u.id;
        long nowMs = System.currentTimeMillis();
        t.expiresAt = nowMs + EXPIRES_MIN * 60000L;
        t.refreshUntil = nowMs + REFRESH_TTL_MIN * 60000L;
        tokens.put(t.value, t);
        // The client gets minutes here, not milliseconds.
        return obj("access_token", t.value, "token_type", "bearer", "expires_in", EXPIRES_MIN, "refresh_ttl", REFRESH_TTL_MIN);
    }

    /**
     * Most fields are fixed. vip follows isVip, vip_time is the stored date, and avatar repeats
     * head_image.
     */
    private JsonObject userInfo(User u) {
        return obj("id", u.id, "head_image", u.headImage, "name", u.name, "nick_name", u.nickName,
                "sex", 0, "bg", "", "verified", 0, "vip", u.isVip() ? 1 : 0, "role_id", 0,
                "created_at", u.createdAt, "updated_at", u.updatedAt, "user_sync", 0, "white_status1", 0,
                "phone", u.phone, "wx_head_image", "", "wx_nick_name", "", "avatar", u.headImage,
                "location", "", "bio", "", "email", "", "extra", "", "vip_time", u.vipTime,
                "bindWechat", u.bindWechat);
    }

    // ------------------------------------------------------------------ routing

    private static final Pattern NEWS_ID = Pattern.compile("^/news/(\\d+)(/collections|/top-collections|/correlations)?$");

    /**
     * Paths are checked in this order: /api/v3, /api/v2, the dictionary script, the mall. Next,
     * paths with no extension outside /img/ are tried as /api/v3 paths without the prefix.
     * Anything left is a static file or a generated image.
     */
    private Resp route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/api/v3/")) {
            return v3(r, p.substring("/api/v3".length()));
        }
        if (p.startsWith("/api/v2/")) {
            return v2(r, p.substring("/api/v2".length()));
        }
        if (p.equals("/class/action.php")) {
            return dict(r);
        }
        if (p.startsWith("/wx/")) {
            return mall(r, p);
        }
        if (!p.contains(".") && !p.startsWith("/img/")) {
            // withUrl paths (ApiConfig base, no /api/v3: /users/questionList, /users/feedback,
            // /paramV2/wallList) and ShufaApi's /news/{id}: the same handlers as under /api/v3.
            try {
                // Only NoRoute falls through to files(). Any other HttpError from a matched
                // handler is the answer, such as a 404 for an unknown article.
                return v3(r, p);
            } catch (NoRoute e) {
                // not an API path: a file
            }
        }
        return files(r, p);
    }

    private Resp v3(Req r, String p) throws IOException {
        // /news/{id} and its sub-paths are matched before the switch, which only handles fixed
        // paths.
        Matcher m = NEWS_ID.matcher(p);
        if (m.matches()) {
            return newsById(r, Integer.parseInt(m.group(1)), m.group(2));
        }
        switch (p) {
            // session
            case "/bootstrappers": return bootstrap(r);
            case "/auth/getToken3": return getToken(r);
            case "/auth/refreshToken": return refreshToken(r);
            case "/auth/destoryUser": return destroyUser(r);
            case "/user/getUserInfo": return getUserInfo(r);
            case "/user/getUserInfoCollect": return userCollectCount(r);
            case "/verifycodes/getCode": return sendCode(r);
            case "/users/userBindPhone": return bindPhone(r, false);
            case "/users/userChangePhone": return bindPhone(r, true);
            case "/users/userBind": return bindName(r);
            case "/users/userBindWeixin": return bindWeixin(r);
            case "/users/questionList": return questionList();
            case "/users/questionDetail": return questionDetail(r);
            case "/users/feedback": return addFeedback(r);
            case "/protocol/getShufaProtocol": return json(obj("code", 0, "message", "", "data", obj("content", str(data, "protocol"))));
            case "/param/vipIntroList": return ok(data.get("vipIntro"));
            case "/news/addAction": return addAction(r);
            // The caller is read, but the answer is the same for everyone.
            case "/news/inAppMessage": optUser(r); return ok(null);
            // articles
            case "/news/categories/pinneds2": return pinnedArticles(r);
            case "/news/list2": return articleList(r);
            case "/news/collections": return articleCollections(r);
            case "/news/getAuthorList": return newsAuthors(r);
            case "/news/addHistory": return addHistory(r);
            case "/news/fineListV2": return fineListV2(r);
            case "/news/fineList2": case "/news/queryFineList": return fineList2(r);
            case "/news/queryGrpAuthor": return newsGroupAuthors(r);
            case "/news/wordListByPageV2": return wordListByPage(r);
            case "/news/getJpgCollections": return jpgCollections(r);
            case "/news/search2": case "/news/search": return tieSearch(r);
            case "/news/wordList": return wordList(r);
            case "/news/getNewsPicList": return newsPicList(r, false);
            case "/news/getNewsPicListV2": return newsPicList(r, true);
            case "/news/wordListByPic": return wordListByPic(r);
            // Here the item id arrives as id, while action.php's star uses srcId; both end in
            // starItem.
            case "/news/collectJpg": return starItem(needUser(r), r.i("id", 0), true) ? ok(null) : fail(1, "单字不存在");
            case "/news/cancelCollectJpg": return starItem(needUser(r), r.i("id", 0), false) ? ok(null) : fail(1, "单字不存在");
            case "/news/collectDict": return collectDict(r);
            case "/news/collectDictDetail": return collectDictDetail(r);
            case "/news/getCollectDict": return collectDictList(r);
            case "/news/deleteDict": return deleteDict(r);
            case "/news/framedNewsList": return framedNewsList(r);
            case "/news/addNews": return addNews(r);
            // poetry
            case "/poetry/listWithCollections": return poemsWithCollections(r);
            case "/poetry/getPoetryList": return poemList(r);
            case "/poetry/getPoetryDetail": return poemDetail(r);
            case "/poetry/getAuthorDetail": return poetDetail(r);
            // Lists every poet at once, without paging.
            case "/poetry/getAuthorList": return json(obj("list", arr(new ArrayList<>(poets.values()))));
            case "/poetry/getTagsList": return poemTags(r);
            case "/poetry/getAllAuthor": return allPoets();
            case "/poetry/searchHotwords": return hotwords(r);
            case "/poetry/searchMatchwords": return matchwords(r);
            case "/poetry/search": return poemSearch(r);
            case "/poetry/collect": return collectPoem(r, true);
            case "/poetry/cancelCollect": return collectPoem(r, false);
            case "/poetry/getCollections": return poemCollectionsOnly(r);
            // camera
            case "/param/filterList": return json(data.get("filters"));
            case "/param/fgList": return json(data.get("fgList"));
            case "/param/bgList": return json(data.get("bgList"));
            // The v1 inset list is the tabbed data flattened to its leaf items, while
            // /paramV2/insetList sends the tabs as they are.
            case "/param/insetList": return json(flatten(data.getAsJsonArray("insets")));
            case "/param/sealList": return json(data.get("sealGallery"));
            case "/param/fontList": return json(data.get("fonts"));
            case "/paramV2/frameList": return ok(data.get("frames"));
            case "/paramV2/insetList": return ok(data.get("insets"));
            case "/paramV2/wallList": return ok(data.get("walls"));
            case "/paramV2/modelList": return modelList(r);
            case "/param/getModel": return getModel(r);
            case "/param/deleteModel": return deleteModel(r);
            case "/param/addModel": return addModel(r);
            case "/user/userSealList": return ok(arr(needUser(r).seals));
            case "/user/addUserSeal": return addSeal(r);
            case "/user/deleteUserSeal": return deleteSeal(r);
            default:
                // Extension-less /files paths reached without the /api/v2 prefix are served by the
                // v2 file handler.
                if (p.startsWith("/files")) {
                    return v2(r, p);
                }
                // Unlike a plain HttpError, NoRoute lets route() fall back to files().
                throw new NoRoute();
        }
    }

    /** No handler for the path. */
    static final class NoRoute extends HttpError {
        private static final long serialVersionUID = 1L;
        NoRoute() {
            super(404, "404 Not Found");
        }
    }

    // ------------------------------------------------------------------ session

    private Resp bootstrap(Req r) {
        // Mostly fixed values. protocolVersion is the public field a host can set.
        // WordSaveTimesForNormal reports FREE_ACTIONS_PER_DAY, the same limit addAction enforces.
        JsonObject o = obj("timeStamp", System.currentTimeMillis(), "protocolVersion", protocolVersion, "needInitialPermission", 0,
                "sslKey", "", "authorVersion", 1, "useVideo", 0, "adType", 0,
                "url", "", "adFileName", "", "clickUrl", "", "gdtAppId", "", "gdtPosV", "", "gdtAdTips", "",
                "gdtPosVType", 1, "dictQryTimesForPermisson", -1, "pushRequestInterval", -1, "dictQryTimesForRate", -1,
                "dictQryTimesForInAppMessage", -1, "WordSaveTimesForNormal", FREE_ACTIONS_PER_DAY,
                "shufaActivityUrl", base + "/html/activity.html",
                "activityImage", base + "/img/banner/activity.jpg", "activityUrl", base + "/html/activity.html",
                "dictVipButtonText", "开通会员", "dictVipButtonIntervalHour", 24, "dictQryTimes", "",
                "hotStartPosInterval", -1, "hotStartPosId", "", "hotStartPosIdType", 0,
                "dictInterstitialPosId", "", "dictInterstitialPosTimes", "",
                "dictHomePosIdType", 1, "dictHomePosId", "", "dictHomePosDur", 0,
                "tieziPosIdType", 1, "tieziPosId", "", "dictResultPosIdType", 1, "dictResultPosId", "", "dictResultPosNum", 0,
                "showSavePosId", "", "showSavePosIdType", 1, "dictResultInsertPosId", "", "dictResultInsertPosRow", "");
        return json(o);
    }

    private Resp getToken(Req r) {
        // type defaults to uuid. Each branch finds an existing user by one key (account, WeChat
        // code or device uuid), or creates one, and then issues a fresh token. If several users
        // match, the last one in users wins.
        String type = r.p("type", "uuid");
        User u = null;
        switch (type) {
            case "phone": {
                String account = r.p("account");
                String code = r.p("verifiable_code");
                // The code must equal the last one sent for this exact account string. It is
                // removed on success, so each code logs in once.
                if (account == null || code == null || !code.equals(verifyCodes.get(account))) {
                    return fail(1, "验证码错误");
                }
                verifyCodes.remove(account);
                for (User x : users.values()) {
                    if (account.equals(x.account)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = newUser();
                    u.account = account;
                    // account keeps the sent form for later lookups, and phone keeps the decoded
                    // one for display.
                    u.phone = readable(account);
                }
                break;
            }
            case "wechat":
            case "wxweb": {
                String code = r.p("code");
                if (code == null || code.isEmpty()) {
                    return fail(1, "微信授权失败");
                }
                for (User x : users.values()) {
                    if (code.equals(x.wxCode)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = newUser();
                    u.wxCode = code;
                    u.bindWechat = 1;
                }
                break;
            }
            case "uuid": {
                String uuid = r.p("uuid");
                if (uuid == null || uuid.isEmpty()) {
                    return fail(1, "缺少设备标识");
                }
                for (User x : users.values()) {
                    if (uuid.equals(x.uuid)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = newUser();
                    u.uuid = uuid;
                }
                break;
            }
            default:
                return fail(1, "不支持的登录方式: " + type);
        }
        return json(obj("code", 0, "message", "登录成功", "data", issueToken(u)));
    }

    private Resp refreshToken(Req r) {
        // Reads only the Authorization header, not tokenId, and checks refreshUntil rather than
        // expiresAt. A token up to 30 days old can therefore be refreshed even though it no longer
        // reads. The old token stays in the map.
        String t = bearer(r);
        Token tok = t == null ? null : tokens.get(t);
        if (tok == null || tok.refreshUntil < System.currentTimeMillis() || !users.containsKey(tok.userId)) {
            throw new HttpError(401, "登录已失效，请重新登录");
        }
        return json(obj("code", 0, "message", "刷新成功", "data", issueToken(users.get(tok.userId))));
    }

    /**
     * Removes the user, every token of that user, and the mall orders whose openId equals the
     * user's name. The id is not handed out again because lastUserId only grows.
     */
    private Resp destroyUser(Req r) {
        User u = needUser(r);
        users.remove(u.id);
        tokens.values().removeIf(t -> t.userId == u.id);
        orders.values().removeIf(o -> str(o, "openId").equals(u.name));
        return json(obj("code", 0, "message", "账号已注销"));
    }

    private Resp getUserInfo(Req r) {
        User u = needUser(r);
        // When smartPush is present, it is stored before the info is returned.
        if (r.p("smartPush") != null) {
            u.smartPush = r.i("smartPush", 0);
        }
        return ok(userInfo(u));
    }

    private Resp userCollectCount(Req r) {
        User u = needUser(r);
        // Counts stars, article collections and poem collections whose stored time falls within
        // the last day days (default 7). For day 7 the cutoff is now minus 604,800,000 ms.
        long since = System.currentTimeMillis() - r.i("day", 7) * 86400000L;
        int count = 0;
        for (Map<Integer, Long> m : List.of(u.starTimes, u.articleTimes, u.poemTimes)) {
            for (long t : m.values()) {
                if (t >= since) {
                    count++;
                }
            }
        }
        return ok(obj("count", count));
    }

    private Resp sendCode(Req r) {
        String phone = r.p("phone");
        if (phone == null || phone.isEmpty()) {
            return fail(1, "请输入手机号");
        }
        // Six digits with leading zeros, 000000 to 999999. The code is only printed to stdout and
        // kept for lastVerifyCode.
        String code = String.format("%06d", random.nextInt(1000000));
        // Keyed by the phone string as sent, so login and bind must send the same encoded value.
        verifyCodes.put(phone, code);
        System.out.println("[stub server] verify code for " + phone + ": " + code);
        return json(obj("code", 0, "message", "验证码已发送"));
    }

    private Resp bindPhone(Req r, boolean change) {
        User u = needUser(r);
        String phone = r.p("phone");
        String code = r.p("verifiable_code");
        // The checks run before the code is removed, so a failed bind leaves the code usable for
        // another try.
        if (phone == null || code == null || !code.equals(verifyCodes.get(phone))) {
            return fail(1, "验证码错误");
        }
        for (User x : users.values()) {
            // A phone already used as another user's account blocks the bind; the caller's own
            // account does not.
            if (x != u && phone.equals(x.account)) {
                return fail(1, "该手机号已绑定其他账号");
            }
        }
        // Binding (change false) refuses a user who already has a phone, while changing (true)
        // replaces it.
        if (!change && !u.phone.isEmpty()) {
            return fail(1, "已绑定手机号");
        }
        verifyCodes.remove(phone);
        u.phone = readable(phone);
        u.account = phone;
        u.updatedAt = now();
        return json(obj("code", 0, "message", change ? "更换成功" : "绑定成功"));
    }

    private Resp bindName(Req r) {
        User u = needUser(r);
        String name = r.p("name");
        if (name == null || name.isEmpty()) {
            return fail(1, "昵称不能为空");
        }
        // The name arrives Base64-encoded like phone values and is stored decoded.
        u.nickName = readable(name);
        u.updatedAt = now();
        return json(obj("code", 0, "message", "修改成功"));
    }

    private Resp bindWeixin(Req r) {
        User u = needUser(r);
        String code = r.p("code");
        if (code == null || code.isEmpty()) {
            return fail(1, "微信授权失败");
        }
        u.wxCode = code;
        u.bindWechat = 1;
        u.updatedAt = now();
        return json(obj("code", 0, "message", "绑定成功"));
    }

    private Resp questionList() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            // Each entry links to SITE's help page. html() also answers /help/{id}.html on this
            // server with the same question and answer.
            out.add(obj("id", num(q, "id"), "question", str(q, "question"), "url", SITE + "/help/" + num(q, "id") + ".html"));
        }
        return json(out);
    }

    private JsonObject question(int id) {
        for (JsonElement e : data.getAsJsonArray("questions")) {
            if (num(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private Resp questionDetail(Req r) {
        JsonObject q = question(r.i("id", 0));
        if (q == null) {
            throw new HttpError(404, "问题不存在");
        }
        return json(obj("id", num(q, "id"), "question", str(q, "question"), "answer", str(q, "answer")));
    }

    private Resp addFeedback(Req r) {
        // Login is optional, and an anonymous record gets user_id 0. Attached files are stored as
        // uploads (identical bytes share one), but the record keeps only their count.
        User u = optUser(r);
        String content = r.p("content", "");
        if (content.isEmpty()) {
            return fail(1, "请填写反馈内容");
        }
        JsonObject f = obj("user_id", u == null ? 0 : u.id, "content", content, "contact_way", r.p("contact_way", ""),
                "files", r.files.size(), "created_at", now());
        for (byte[] b : r.files.values()) {
            saveUpload(b, "image/jpeg");
        }
        feedback.add(f);
        return json(obj("code", 0, "message", "感谢您的反馈"));
    }

    /**
     * VIP users always get times 9999, and nothing is counted for them. For others, times is the
     * count left before this save: the first save of a type today gets 10 and records 1, the tenth
     * gets 1, and the eleventh gets code 1001 and times 0 without being counted.
     */
    private Resp addAction(Req r) {
        User u = needUser(r);
        String type = r.p("action_type", "1");
        if (u.isVip()) {
            return json(obj("code", 0, "message", "", "times", 9999));
        }
        // The day follows the server's local date, so counts reset on the first call after local
        // midnight.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (!today.equals(u.actionsDay)) {
            u.actionsDay = today;
            u.actionsToday.clear();
        }
        int used = u.actionsToday.getOrDefault(type, 0);
        int left = FREE_ACTIONS_PER_DAY - used;
        if (left <= 0) {
            return json(obj("code", 1001, "message", "今日免费保存次数已用完，开通会员可无限保存", "times", 0));
        }
        u.actionsToday.put(type, used + 1);
        return json(obj("code", 0, "message", "", "times", left));
    }

    // ------------------------------------------------------------------ dictionary (/class/action.php)

    private Resp dict(Req r) {
        // The newer client names the call in api and the old one in action. An api value wins when
        // both are sent.
        String api = r.p("api");
        if (api == null) {
            api = r.p("action", "");
        }
        switch (api) {
            case "queryDict": return queryDict(r);
            case "queryDictMulti": return queryDictMulti(r);
            case "queryDictGrpAuthor": return groupItems(r, "author");
            case "queryDictGrpSource": return groupItems(r, "source");
            case "myDictStar": return myStars(r);
            case "star": case "unstar": {
                User u = needUser(r);
                // An unknown srcId gets retCode 1. Starring twice, or unstarring an item that is
                // not starred, still succeeds.
                if (!starItem(u, r.i("srcId", 0), api.equals("star"))) {
                    return json(obj("retCode", 1, "retMessage", "单字不存在"));
                }
                return ret(null);
            }
            case "orderMyStar": return orderStar(r);
            // the old client (action=...)
            case "getToken": {
                // Runs an internal uuid login with the device uuid, or "legacy" when none is sent.
                // It then reads the token back out of that reply's JSON and returns it as tokenId.
                // The internal Req has no headers, which getToken never reads.
                Req q = new Req();
                q.params.put("type", "uuid");
                q.params.put("uuid", r.p("uuid", "legacy"));
                JsonObject t = JsonParser.parseString(new String(getToken(q).body, StandardCharsets.UTF_8)).getAsJsonObject();
                return ret(obj("tokenId", t.getAsJsonObject("data").get("access_token")));
            }
            case "getUserInfoByToken": {
                User u = needUser(r);
                JsonObject info = userInfo(u);
                // src tells the old client whether the account came from a phone bind or a device
                // login.
                info.addProperty("src", u.phone.isEmpty() ? "uuid" : "phone");
                return ret(obj("userInfo", info));
            }
            // Jpg calls search image glyphs (src 2); Png and Svg calls search vector glyphs (src
            // 1).
            case "queryShufaJpg": return legacyQuery(r, 2, false);
            case "queryShufaPng": case "queryShufaSvg": return legacyQuery(r, 1, false);
            case "queryShufaJpgMulti": return legacyQuery(r, 2, true);
            case "queryShufaSvgMulti": return legacyQuery(r, 1, true);
            case "myStar": {
                // A copy carries the headers and params, so myStars finds the same user. The data
                // array of its reply is then given svgUrl in place for the old client.
                Req q = new Req();
                q.headers = r.headers;
                q.params.putAll(r.params);
                JsonObject res = JsonParser.parseString(new String(myStars(q).body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : res.getAsJsonArray("data")) {
                    legacyItem(e.getAsJsonObject());
                }
                return json(res);
            }
            case "queryNewVersionMethod":
                // A fixed version answer. Its downloadUrl has an extension, so files() hands it to
                // image() like any other unknown path, which returns a generated PNG.
                return ret(obj("versionCode", 365, "versionName", "2.5.8", "fileName", "cloudbrush-2.5.8.apk",
                        "downloadUrl", base + "/download/cloudbrush-2.5.8.apk"));
            case "queryStartupAdMethod": case "queryStartupAdMethodV2":
                return ret(obj("adType", 0, "url", "", "adFileName", "", "clickUrl", "", "gdtAppId", "", "gdtPos", ""));
            default:
                // Unknown calls get HTTP 404, with both envelope styles in the body.
                return json(404, obj("retCode", 404, "retMessage", "unknown api " + api, "message", "404 Not Found"));
        }
    }

    /** Filter from the common dictionary parameters (author/source comma lists, src 0/1/2, fontId). */
    private Predicate<JsonObject> itemFilter(Req r, boolean useFont) {
        // An empty author or source list, src 0 and fontId -1 each mean no restriction on that
        // field. queryDict passes useFont false because it splits results by font into columns
        // itself.
        Set<String> authors = csv(r.p("author"));
        Set<String> sources = csv(r.p("source"));
        int src = r.i("src", 0);
        int font = useFont ? r.i("fontId", -1) : -1;
        return g -> (authors.isEmpty() || authors.contains(str(g, "author")))
                && (sources.isEmpty() || sources.contains(str(g, "source")))
                && (src == 0 || num(g, "src") == src)
                && (font < 0 || num(g, "fontId") == font);
    }

    /**
     * Splits on ASCII and full-width commas, trims, and drops blanks and duplicates while keeping
     * first-seen order: "a，b, a," gives [a, b]. null gives an empty set.
     */
    static Set<String> csv(String s) {
        Set<String> out = new LinkedHashSet<>();
        if (s != null) {
            for (String x : s.split("[,，]")) {
                if (!x.trim().isEmpty()) {
                    out.add(x.trim());
                }
            }
        }
        return out;
    }

    /**
     * Works on a deep copy, so the per-user flags never change the shared item. isStar and
     * has_collect carry the same 1 or 0.
     */
    private JsonObject itemJson(JsonObject g, User u) {
        JsonObject o = g.deepCopy();
        int starred = u != null && u.stars.contains(num(g, "srcId")) ? 1 : 0;
        o.addProperty("isStar", starred);
        o.addProperty("has_collect", starred);
        return o;
    }

    /**
     * Exact match on cnChar, so a multi-character string matches nothing here; callers split their
     * input by code point first.
     */
    private List<JsonObject> itemsOfChar(String ch, Predicate<JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : items) {
            if (str(g, "cnChar").equals(ch) && f.test(g)) {
                out.add(g);
            }
        }
        return out;
    }

    private Resp queryDict(Req r) {
        User u = optUser(r);
        String cn = r.p("cnChar", "");
        if (cn.isEmpty()) {
            return json(obj("retCode", 1, "retMessage", "请输入汉字"));
        }
        // Only the first code point is searched. charCount keeps a character outside the BMP,
        // which takes two chars, whole.
        String ch = cn.substring(0, Character.charCount(cn.codePointAt(0)));
        int font = r.i("fontId", -1);
        int page = Math.max(1, r.i("page", 1));
        int limit = r.i("limit", 24);
        List<JsonObject> all = itemsOfChar(ch, itemFilter(r, false));
        JsonArray out = new JsonArray();
        // There are always five columns, fontId 0 to 4, each paged on its own with the same page
        // and limit. For example, page 2 with limit 24 shows items 25 to 48 of every style. With
        // fontId set, the other columns are sent as empty arrays.
        for (int k = 0; k < 5; k++) {
            JsonArray col = new JsonArray();
            if (font < 0 || font == k) {
                List<JsonObject> style = new ArrayList<>();
                for (JsonObject g : all) {
                    if (num(g, "fontId") == k) {
                        style.add(g);
                    }
                }
                for (JsonObject g : page(style, (page - 1) * limit, limit)) {
                    col.add(itemJson(g, u));
                }
            }
            out.add(col);
        }
        return ret(out);
    }

    private Resp queryDictMulti(Req r) {
        User u = optUser(r);
        String cn = r.p("cnChar", "");
        Predicate<JsonObject> f = itemFilter(r, true);
        JsonArray out = new JsonArray();
        // One entry per code point of cnChar, in order: the first matching item, or JSON null when
        // nothing matches, so the array lines up with the input text.
        cn.codePoints().forEach(cp -> {
            List<JsonObject> found = itemsOfChar(new String(Character.toChars(cp)), f);
            out.add(found.isEmpty() ? JsonNull.INSTANCE : itemJson(found.get(0), u));
        });
        return ret(out);
    }

    private Resp groupItems(Req r, String key) {
        String cn = r.p("cnChar", "");
        Predicate<JsonObject> f = itemFilter(r, true);
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject g : items) {
            // An item counts when its character occurs anywhere in cnChar, or when cnChar is
            // empty. The TreeMap orders the names, and the stable sort by count keeps that order
            // among equal counts.
            if ((cn.isEmpty() || cn.contains(str(g, "cnChar"))) && f.test(g)) {
                counts.merge(str(g, key), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        int page = Math.max(1, r.i("page", 1));
        int limit = r.i("limit", 42);
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : page(list, (page - 1) * limit, limit)) {
            out.add(obj("title", e.getKey(), "count", e.getValue()));
        }
        return ret(out);
    }

    private Resp myStars(Req r) {
        User u = optUser(r);
        // Without a valid token, the uuid parameter can name the user instead, as the old client
        // does.
        if (u == null && r.p("uuid") != null) {
            for (User x : users.values()) {
                if (r.p("uuid").equals(x.uuid)) {
                    u = x;
                }
            }
        }
        JsonArray out = new JsonArray();
        if (u != null) {
            // start is an item offset, not a page number. Each call returns at most 30 stars,
            // newest star first.
            for (int id : page(u.stars, Math.max(0, r.i("start", 0)), 30)) {
                JsonObject g = itemById.get(id);
                if (g != null) {
                    out.add(itemJson(g, u));
                }
            }
        }
        return ret(out);
    }

    /** Old-client search: per style arrays (or one entry per character) of vector (1) or image (2) glyphs. */
    private Resp legacyQuery(Req r, int src, boolean multi) {
        User u = optUser(r);
        String cn = r.p("cnChar", "");
        JsonArray out = new JsonArray();
        if (multi) {
            cn.codePoints().forEach(cp -> {
                List<JsonObject> found = itemsOfChar(new String(Character.toChars(cp)), g -> num(g, "src") == src);
                out.add(found.isEmpty() ? JsonNull.INSTANCE : legacyItem(itemJson(found.get(0), u)));
            });
            return ret(out);
        }
        // Without multi, every matching glyph of the first character is returned in five fontId
        // columns, with no paging.
        List<JsonObject> all = cn.isEmpty() ? new ArrayList<>()
                : itemsOfChar(cn.substring(0, Character.charCount(cn.codePointAt(0))), g -> num(g, "src") == src);
        for (int k = 0; k < 5; k++) {
            JsonArray col = new JsonArray();
            for (JsonObject g : all) {
                if (num(g, "fontId") == k) {
                    col.add(legacyItem(itemJson(g, u)));
                }
            }
            out.add(col);
        }
        return ret(out);
    }

    /**
     * Changes and returns the same object. Callers pass copies from itemJson or from parsed
     * replies.
     */
    private static JsonObject legacyItem(JsonObject o) {
        o.addProperty("svgUrl", str(o, "url"));
        return o;
    }

    /**
     * Starring puts the id at the front and stamps the time only the first time. Repeating it
     * keeps the old position and time.
     */
    private boolean starItem(User u, int srcId, boolean on) {
        if (!itemById.containsKey(srcId)) {
            return false;
        }
        // Boxed so that List.remove removes the value rather than the element at that index.
        Integer key = srcId;
        if (on && !u.stars.contains(key)) {
            u.stars.add(0, key);
            u.starTimes.put(key, System.currentTimeMillis());
        } else if (!on) {
            u.stars.remove(key);
            u.starTimes.remove(key);
        }
        return true;
    }

    /**
     * Moves srcId to just after beforeSrcId, or to the front when beforeSrcId is 0 or not starred
     * (indexOf -1 + 1 = 0). Example: stars [7, 3, 9] with srcId 9 and before 7: removing gives [7,
     * 3], at is 1, and the result is [7, 9, 3].
     */
    private Resp orderStar(Req r) {
        User u = needUser(r);
        // Integer, so that remove(Object) is called; an int would remove by index.
        Integer id = r.i("srcId", 0);
        int before = r.i("beforeSrcId", 0);
        if (!u.stars.remove(id)) {
            return json(obj("retCode", 1, "retMessage", "未收藏该字"));
        }
        int at = before == 0 ? 0 : u.stars.indexOf(before) + 1;
        u.stars.add(Math.max(0, at), id);
        return ret(null);
    }

    // ------------------------------------------------------------------ collected layouts (集字)

    private Resp collectDict(Req r) {
        // With id > 0 the existing record is updated and moved to the front; otherwise a new
        // record takes the next id. data must be a JSON array, and each element is kept as a
        // string, with objects and arrays stored as their JSON text.
        User u = needUser(r);
        String cn = r.p("cn_char", "");
        JsonArray items = new JsonArray();
        String dataText = r.p("data");
        if (dataText != null && !dataText.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(dataText).getAsJsonArray()) {
                items.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
            }
        }
        int id = r.i("id", 0);
        JsonObject rec = null;
        if (id > 0) {
            for (JsonObject x : u.collectDicts) {
                if (num(x, "id") == id) {
                    rec = x;
                }
            }
            if (rec == null) {
                return fail(1, "集字不存在");
            }
            u.collectDicts.remove(rec);
        } else {
            rec = obj("id", ++nextId, "created_at", now());
        }
        rec.addProperty("cn_char", cn);
        rec.add("data", items);
        // layout and cn_layout are stored as the raw strings sent, or JSON null when absent.
        // collectDictDetail parses layout back.
        rec.add("layout", toJson(r.p("layout")));
        rec.add("cn_layout", toJson(r.p("cn_layout")));
        rec.addProperty("updated_at", now());
        u.collectDicts.add(0, rec);
        return ok(obj("id", num(rec, "id")));
    }

    private JsonObject findCollect(User u, int id) {
        for (JsonObject x : u.collectDicts) {
            if (num(x, "id") == id) {
                return x;
            }
        }
        // Thrown rather than returned, so both detail and delete answer HTTP 404 for an id the
        // caller does not own.
        throw new HttpError(404, "集字不存在");
    }

    private Resp collectDictDetail(Req r) {
        JsonObject rec = findCollect(needUser(r), r.i("id", 0));
        String layout = str(rec, "layout");
        // A layout that is not valid JSON comes back as a string, and an empty one as null.
        // cnLayout appears only when a non-empty cn_layout was saved.
        JsonObject o = obj("id", num(rec, "id"), "cn_char", str(rec, "cn_char"), "data", rec.get("data"),
                "updated_at", str(rec, "updated_at"),
                "layout", layout.isEmpty() ? JsonNull.INSTANCE : parsed(layout));
        if (!str(rec, "cn_layout").isEmpty()) {
            o.addProperty("cnLayout", str(rec, "cn_layout"));
        }
        return ok(o);
    }

    private Resp collectDictList(Req r) {
        User u = needUser(r);
        int page = Math.max(1, r.i("page", 1));
        int size = r.i("pageSize", 20);
        JsonArray out = new JsonArray();
        // page and pageSize default to 1 and 20, and the list runs most recently saved first.
        for (JsonObject x : page(u.collectDicts, (page - 1) * size, size)) {
            out.add(obj("id", num(x, "id"), "cn_char", str(x, "cn_char"), "updated_at", str(x, "updated_at"), "data", x.get("data")));
        }
        return ok(out);
    }

    private Resp deleteDict(Req r) {
        User u = needUser(r);
        JsonObject rec = findCollect(u, r.i("id", 0));
        u.collectDicts.remove(rec);
        return json(obj("code", 0, "message", "删除成功"));
    }

    // ------------------------------------------------------------------ articles and ties

    private JsonObject articleJson(JsonObject a, User u) {
        // Copies the stored article, hides its pinned flag, and sends show_content as the JSON
        // text of its value, so true becomes "true". Reading progress comes from the caller's
        // history and defaults to 0. Anonymous callers get has_collect false.
        JsonObject o = a.deepCopy();
        int id = num(a, "id");
        o.remove("pinned");
        o.addProperty("show_content", a.get("show_content").toString());
        o.addProperty("has_collect", u != null && u.articleCollections.contains(id));
        JsonObject h = u == null ? null : u.history.get(id);
        for (String k : new String[]{"pic_read_page", "pic_read_percent", "word_read_page", "word_read_percent"}) {
            o.add(k, h != null && h.has(k) ? h.get(k) : new JsonPrimitive(0));
        }
        return o;
    }

    private JsonObject article(int id) {
        JsonObject a = articles.get(id);
        if (a == null) {
            throw new HttpError(404, "文章不存在");
        }
        return a;
    }

    /**
     * Compares created_at as strings, largest first; an article without a date sorts last.
     */
    private List<JsonObject> articlesNewestFirst() {
        List<JsonObject> list = new ArrayList<>(articles.values());
        list.sort(Comparator.comparing((JsonObject a) -> str(a, "created_at")).reversed());
        return list;
    }

    private JsonArray articleArray(List<JsonObject> list, User u) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list) {
            out.add(articleJson(a, u));
        }
        return out;
    }

    static boolean matches(JsonObject a, String key, String... fields) {
        for (String f : fields) {
            if (str(a, f).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the articles flagged pinned in the data, the same for every user. A user's own pins
     * only affect /news/collections.
     */
    private Resp pinnedArticles(Req r) {
        User u = optUser(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articlesNewestFirst()) {
            if (flag(a, "pinned")) {
                list.add(a);
            }
        }
        return json(articleArray(list, u));
    }

    private Resp articleList(Req r) {
        User u = optUser(r);
        int cate = r.i("cate", 0);
        String author = r.p("author");
        String key = r.p("key");
        List<JsonObject> list = new ArrayList<>();
        // The unfiltered list leaves the pinned articles out: the page asks for them separately (pinneds2).
        boolean plain = (author == null || author.isEmpty()) && (key == null || key.isEmpty());
        for (JsonObject a : articlesNewestFirst()) {
            // cate 0 or less means every category. key matches by substring in title, headline,
            // subject or author.
            if ((cate <= 0 || num(a.getAsJsonObject("category"), "id") == cate)
                    && !(plain && flag(a, "pinned"))
                    && (author == null || author.isEmpty() || str(a, "author").equals(author))
                    && (key == null || key.isEmpty() || matches(a, key, "title", "headline", "subject", "author"))) {
                list.add(a);
            }
        }
        // Cursor paging by article id over the filtered newest-first list, 20 per page by default.
        return json(articleArray(afterCursor(list, r.i("after", 0), r.i("limit", 20), a -> num(a, "id")), u));
    }

    private Resp articleCollections(Req r) {
        User u = needUser(r);
        List<JsonObject> list = new ArrayList<>();
        // Pinned collections come first, newest pin first, then the remaining collections, newest
        // first.
        for (int id : u.pinned) {
            list.add(articles.get(id));
        }
        for (int id : u.articleCollections) {
            if (!u.pinned.contains(id)) {
                list.add(articles.get(id));
            }
        }
        return json(articleArray(afterCursor(list, r.i("after", 0), r.i("limit", 20), a -> num(a, "id")), u));
    }

    /**
     * GET /news/{id} gives the article, and /correlations lists related ones. /top-collections
     * collects and pins; DELETE on /collections uncollects with 204; any other method on
     * /collections collects with 201. An unknown id is a 404 before the sub-path is looked at.
     */
    private Resp newsById(Req r, int id, String sub) {
        JsonObject a = article(id);
        if (sub == null) {
            return json(articleJson(a, optUser(r)));
        }
        if (sub.equals("/correlations")) {
            User u = optUser(r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : articlesNewestFirst()) {
                // Related means the same author or the same font_type, excluding the article
                // itself. They are listed newest first, at most limit (default 6).
                if (num(x, "id") != id && (str(x, "author").equals(str(a, "author")) || str(x, "font_type").equals(str(a, "font_type")))) {
                    list.add(x);
                }
            }
            return json(articleArray(page(list, 0, r.i("limit", 6)), u));
        }
        User u = needUser(r);
        Integer key = id;
        // Pinning collects first when needed, then moves the id to the front of pinned, so pinning
        // twice leaves one entry.
        if (sub.equals("/top-collections")) {
            if (!u.articleCollections.contains(key)) {
                u.articleCollections.add(0, key);
                u.articleTimes.put(key, System.currentTimeMillis());
            }
            u.pinned.remove(key);
            u.pinned.add(0, key);
            return json(obj("code", 0, "message", "已置顶"));
        }
        // DELETE on /top-collections was handled above. This branch also removes the pin and the
        // collect time.
        if (r.method.equals("DELETE")) {
            u.articleCollections.remove(key);
            u.pinned.remove(key);
            u.articleTimes.remove(key);
            return new Resp(204, null, null);
        }
        if (!u.articleCollections.contains(key)) {
            u.articleCollections.add(0, key);
            u.articleTimes.put(key, System.currentTimeMillis());
        }
        return json(201, obj("code", 0, "message", "收藏成功"));
    }

    /**
     * Article authors come first, then glyph and tie-character authors, without duplicates. An
     * empty name filter keeps them all; 36 per page by default.
     */
    private Resp newsAuthors(Req r) {
        String name = r.p("name", "");
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject a : articlesNewestFirst()) {
            names.add(str(a, "author"));
        }
        for (JsonObject g : items) {
            names.add(str(g, "author"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (String n : names) {
            if (n.contains(name)) {
                list.add(obj("name", n));
            }
        }
        int page = Math.max(1, r.i("page", 1));
        int limit = r.i("limit", 36);
        return json(obj("list", arr(page(list, (page - 1) * limit, limit))));
    }

    private Resp addHistory(Req r) {
        User u = needUser(r);
        int id = r.i("news_id", 0);
        // Only checks that the article exists; an unknown id ends in 404.
        article(id);
        int pageNo = r.i("page", 0);
        int total = Math.max(1, r.i("total", 1));
        JsonObject h = u.history.computeIfAbsent(id, k -> new JsonObject());
        String kind = r.i("type", 1) == 2 ? "word" : "pic";
        h.addProperty(kind + "_read_page", pageNo);
        // The percent has one decimal and is capped at 100: page 3 of 7 gives 3000 / 7 = 428.57,
        // rounded to 429, so 42.9. total is at least 1. Type 2 records word progress; any other
        // type records picture progress.
        h.addProperty(kind + "_read_percent", Math.min(100f, Math.round(pageNo * 1000f / total) / 10f));
        return json(obj("code", 0, "message", ""));
    }

    /**
     * Returns -1 for a font_type that is not in STYLE_NAMES, and a font filter then never matches
     * that article.
     */
    private static int styleIndex(String fontType) {
        for (int i = 0; i < STYLE_NAMES.length; i++) {
            if (STYLE_NAMES[i].equals(fontType)) {
                return i;
            }
        }
        return -1;
    }

    private List<JsonObject> fineArticles(Req r) {
        String key = r.p("key");
        // The font may arrive as fontId, font_id, font or font_type. The first one present wins,
        // and -1 means any.
        int font = r.i("fontId", r.i("font_id", r.i("font", r.i("font_type", -1))));
        Set<String> authorKeys = csv(key);
        Set<String> allAuthors = new LinkedHashSet<>();
        articles.values().forEach(a -> allAuthors.add(str(a, "author")));
        // When every comma-separated key is a known article author, the key selects those authors
        // exactly. Otherwise the whole key is a substring search over title, headline, subject and
        // author. Example: "A,B", with both known authors, keeps articles by A or by B.
        boolean byAuthor = key != null && !authorKeys.isEmpty() && allAuthors.containsAll(authorKeys);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articlesNewestFirst()) {
            // Only articles flagged is_fine take part.
            if (!flag(a, "is_fine")) {
                continue;
            }
            if (font >= 0 && styleIndex(str(a, "font_type")) != font) {
                continue;
            }
            if (key != null && !key.isEmpty() && !(byAuthor ? authorKeys.contains(str(a, "author"))
                    : matches(a, key, "title", "headline", "subject", "author"))) {
                continue;
            }
            list.add(a);
        }
        return list;
    }

    private Resp fineListV2(Req r) {
        User u = optUser(r);
        List<JsonObject> list = fineArticles(r);
        if ("hits".equals(r.p("order_by"))) {
            // The sort is stable, so articles with equal hits stay newest first.
            list.sort((a, b) -> num(b, "hits") - num(a, "hits"));
        }
        int page = Math.max(1, r.i("page", 1));
        int size = r.i("pageSize", 20);
        return json(articleArray(page(list, (page - 1) * size, size), u));
    }

    /**
     * Here key chooses the sort, not a search: it is removed before filtering, and "hits" sorts by
     * hits, most first. Paging uses the article id cursor.
     */
    private Resp fineList2(Req r) {
        User u = optUser(r);
        Req copy = new Req();
        copy.params.putAll(r.params);
        copy.params.remove("key");
        List<JsonObject> list = fineArticles(copy);
        if ("hits".equals(r.p("key"))) {
            list.sort((a, b) -> num(b, "hits") - num(a, "hits"));
        }
        return json(articleArray(afterCursor(list, r.i("after", 0), r.i("limit", 20), a -> num(a, "id")), u));
    }

    private Resp newsGroupAuthors(Req r) {
        // The font comes from fontId, font_id, font or type. Sections come from data.json's
        // authorInitials, with "#" for authors it does not list. Sections and authors are sorted
        // by name, num counts an author's items, and paging counts sections, not authors.
        int font = r.i("fontId", r.i("font_id", r.i("font", r.i("type", -1))));
        Map<String, Map<String, Integer>> sections = new TreeMap<>();
        JsonObject initials = data.getAsJsonObject("authorInitials");
        for (JsonObject g : items) {
            if (font >= 0 && num(g, "fontId") != font) {
                continue;
            }
            String a = str(g, "author");
            String sec = initials != null && initials.has(a) ? initials.get(a).getAsString() : "#";
            sections.computeIfAbsent(sec, k -> new TreeMap<>()).merge(a, 1, Integer::sum);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Integer>> e : sections.entrySet()) {
            JsonArray authors = new JsonArray();
            e.getValue().forEach((n, c) -> authors.add(obj("name", n, "num", c)));
            list.add(obj("sectionName", e.getKey(), "authorList", authors));
        }
        int page = Math.max(1, r.i("page", 1));
        int limit = r.i("limit", 42);
        return json(arr(page(list, (page - 1) * limit, limit)));
    }

    /**
     * Returns the items of one tie in orderId order. Dictionary glyphs carry newsId 0, so id 0
     * selects them.
     */
    private List<JsonObject> wordsOf(int newsId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : items) {
            if (num(g, "newsId") == newsId) {
                out.add(g);
            }
        }
        out.sort(Comparator.comparingInt(g -> num(g, "orderId")));
        return out;
    }

    private JsonArray itemArray(List<JsonObject> list, User u) {
        JsonArray out = new JsonArray();
        list.forEach(g -> out.add(itemJson(g, u)));
        return out;
    }

    private Resp wordListByPage(Req r) {
        User u = optUser(r);
        int newsId = r.i("news_id", 0);
        article(newsId);
        List<JsonObject> words = wordsOf(newsId);
        int size = Math.max(1, r.i("pageSize", 36));
        // The page count is rounded up and is at least 1, and the requested page is clamped to
        // 1..last.
        int last = Math.max(1, (words.size() + size - 1) / size);
        int page = Math.min(Math.max(1, r.i("page", 1)), last);
        int code = 0;
        String message = "success";
        // Non-VIP callers asking past page 2 get page 2 instead, with retCode 1001. Example: 100
        // words and pageSize 36 give lastPage 3; page 3 turns into page 2, words 37 to 72.
        if (page > FREE_WORD_PAGES && (u == null || !u.isVip())) {
            page = FREE_WORD_PAGES;
            code = 1001;
            message = "开通会员可查看全部单字";
        }
        JsonObject d = obj("currentPage", page, "lastPage", last, "newsJpgList", itemArray(page(words, (page - 1) * size, size), u));
        return json(obj("retCode", code, "retMessage", message, "data", d));
    }

    private Resp jpgCollections(Req r) {
        User u = optUser(r);
        List<JsonObject> out = new ArrayList<>();
        if (u != null) {
            // Returns the tie's characters the caller has starred, in tie order. Anonymous callers
            // get an empty list.
            for (JsonObject g : wordsOf(r.i("news_id", 0))) {
                if (u.stars.contains(num(g, "srcId"))) {
                    out.add(g);
                }
            }
        }
        return json(itemArray(out, u));
    }

    private Resp tieSearch(Req r) {
        User u = optUser(r);
        String key = r.p("keyword", r.p("key", ""));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : wordsOf(r.i("news_id", 0))) {
            // The keyword is read character by character: a tie character matches when it occurs
            // anywhere in the keyword, so "ab" finds both a and b.
            if (!key.isEmpty() && key.contains(str(g, "cnChar"))) {
                out.add(g);
            }
        }
        return json(itemArray(out, u));
    }

    private Resp wordList(Req r) {
        User u = optUser(r);
        List<JsonObject> words = wordsOf(r.i("news_id", 0));
        // The cursor here is orderId, not srcId.
        return json(itemArray(afterCursor(words, r.i("after", 0), r.i("limit", 36), g -> num(g, "orderId")), u));
    }

    private JsonArray pagesOf(int newsId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("pages")) {
            if (num(e.getAsJsonObject(), "news_id") == newsId) {
                out.add(e);
            }
        }
        return out;
    }

    private Resp newsPicList(Req r, boolean v2) {
        User u = optUser(r);
        int newsId = r.i("news_id", 0);
        // The article must exist (404 otherwise), and it comes with the caller's flags and
        // progress.
        JsonObject news = articleJson(article(newsId), u);
        JsonObject body = obj("news", news, "newsPicList", pagesOf(newsId));
        if (!v2) {
            return json(body);
        }
        // newsJpg is filled only when srcId belongs to this tie. The version 2 reply is then
        // wrapped in the retCode envelope instead of the plain object of version 1.
        JsonObject g = itemById.get(r.i("srcId", 0));
        if (g != null && num(g, "newsId") == newsId) {
            body.add("newsJpg", obj("cnChar", str(g, "cnChar"), "picId", num(g, "picId"), "point", g.get("point"), "position", g.get("position")));
        } else {
            body.add("newsJpg", JsonNull.INSTANCE);
        }
        return ret(body);
    }

    private Resp wordListByPic(Req r) {
        User u = optUser(r);
        int picId = r.i("picId", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : items) {
            if (num(g, "picId") == picId) {
                out.add(g);
            }
        }
        return ret(itemArray(out, u));
    }

    // ------------------------------------------------------------------ camera

    private Resp framedNewsList(Req r) {
        optUser(r);
        // Cursor paging by post id over framedNews, newest post first.
        return ok(arr(afterCursor(framedNews, r.i("after", 0), r.i("limit", 20), o -> num(o, "id"))));
    }

    private Resp addNews(Req r) {
        User u = needUser(r);
        int storage = r.i("storage", 0);
        // storage must be an upload id from POST /api/v2/files. The post links to that file and
        // takes its height-to-width ratio.
        if (!uploads.containsKey(storage)) {
            return fail(1, "图片不存在，请重新上传");
        }
        JsonObject n = obj("id", ++nextId, "authorName", r.p("author", u.nickName), "avatarUrl", u.headImage,
                "pictureUrl", base + "/api/v2/files/" + storage, "ratio", ratio(uploads.get(storage).bytes), "title", r.p("title", ""),
                "content", r.p("content", ""), "user_id", u.id);
        framedNews.add(0, n);
        return ok(obj("id", num(n, "id")));
    }

    /** Height / width of an uploaded picture (1 when it is not an image). */
    private static float ratio(byte[] b) {
        // Rounded to two decimals: a 600x900 upload gives 900 * 100 / 600 = 150, so 1.5.
        int[] size = imageSize(b);
        return size[0] == 0 ? 1f : Math.round(size[1] * 100f / size[0]) / 100f;
    }

    /**
     * Tabs hold groups and groups hold items. This returns every item of every group in order,
     * dropping both outer levels.
     */
    static JsonArray flatten(JsonArray tabs) {
        JsonArray out = new JsonArray();
        for (JsonElement t : tabs) {
            for (JsonElement sub : t.getAsJsonObject().getAsJsonArray("list")) {
                out.addAll(sub.getAsJsonObject().getAsJsonArray("list"));
            }
        }
        return out;
    }

    private Resp modelList(Req r) {
        User u = optUser(r);
        JsonArray tabs = new JsonArray();
        // A user with saved models gets an extra first tab holding one group with them. Everyone
        // gets the data.json tabs after it.
        if (u != null && !u.models.isEmpty()) {
            JsonArray mine = new JsonArray();
            u.models.forEach(mine::add);
            tabs.add(obj("title", "我的", "category", 0, "list", arrOf(obj("title", "我的模板", "category", 1, "list", mine))));
        }
        tabs.addAll(data.getAsJsonArray("models"));
        return ok(tabs);
    }

    static JsonArray arrOf(JsonElement... es) {
        JsonArray a = new JsonArray();
        for (JsonElement e : es) {
            a.add(e);
        }
        return a;
    }

    private JsonObject findById(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (num(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Built-in models are searched first, then the caller's own; an anonymous caller sees only the
     * built-ins.
     */
    private Resp getModel(Req r) {
        User u = optUser(r);
        int id = r.i("id", 0);
        JsonObject m = findById(flatten(data.getAsJsonArray("models")), id);
        if (m == null && u != null) {
            m = findById(arr(u.models), id);
        }
        if (m == null) {
            return fail(1, "模板不存在");
        }
        return ok(m);
    }

    private Resp deleteModel(Req r) {
        User u = needUser(r);
        JsonObject m = findById(arr(u.models), r.i("id", 0));
        if (m == null) {
            return fail(1, "模板不存在");
        }
        u.models.removeIf(x -> num(x, "id") == num(m, "id"));
        return json(obj("code", 0, "message", "删除成功"));
    }

    /**
     * Empty text gives {}, and text that does not parse is kept as a string primitive, so callers
     * check isJsonObject before use.
     */
    private JsonElement parsed(String s) {
        if (s == null || s.isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(s);
        } catch (Exception e) {
            return new JsonPrimitive(s);
        }
    }

    /**
     * Each chosen part is looked up by id: frame, inset and wall from flattened tabs, filter and
     * background from flat lists. An id that matches nothing leaves that part out. A non-VIP
     * caller is refused with 1001 if any found part has a non-zero vip.
     */
    private Resp addModel(Req r) {
        User u = needUser(r);
        JsonObject frame = findById(flatten(data.getAsJsonArray("frames")), r.i("frame_id", 0));
        JsonObject inset = findById(flatten(data.getAsJsonArray("insets")), r.i("inset_id", 0));
        JsonObject filter = findById(data.getAsJsonArray("filters"), r.i("filter_id", 0));
        JsonObject wall = findById(flatten(data.getAsJsonArray("walls")), r.i("wall_id", 0));
        JsonObject bg = findById(data.getAsJsonArray("bgList"), r.i("bg_id", 0));
        if (!u.isVip()) {
            for (JsonObject part : new JsonObject[]{frame, inset, filter, wall, bg}) {
                if (part != null && num(part, "vip") != 0) {
                    return fail(1001, "该模板使用了会员素材，开通会员后可保存");
                }
            }
        }
        // The poster is the part named poster, or else the first uploaded file. It is stored as an
        // upload and referenced by URL.
        byte[] poster = r.files.get("poster");
        if (poster == null && !r.files.isEmpty()) {
            poster = r.files.values().iterator().next();
        }
        JsonObject m = obj("id", ++nextId, "name", r.p("name", "上传"), "type", 1, "vip", 0,
                "poster", poster == null ? "" : base + "/api/v2/files/" + saveUpload(poster, "image/png").id);
        if (frame != null) {
            // frame_params, when it is a JSON object, becomes the wrapper and gains the part under
            // config; otherwise the wrapper is empty. inset, wall and background follow the same
            // pattern.
            JsonObject c = parsed(r.p("frame_params")).isJsonObject() ? parsed(r.p("frame_params")).getAsJsonObject() : new JsonObject();
            c.add("config", frame);
            m.add("borderConfig", c);
        }
        if (inset != null) {
            JsonObject c = parsed(r.p("inset_params")).isJsonObject() ? parsed(r.p("inset_params")).getAsJsonObject() : new JsonObject();
            c.add("config", inset);
            m.add("insetConfig", c);
        }
        if (filter != null) {
            // The filter always gets strength 100; no request parameter sets it.
            m.add("filterConfig", obj("config", filter, "strength", 100));
        }
        if (wall != null) {
            JsonObject c = parsed(r.p("wall_params")).isJsonObject() ? parsed(r.p("wall_params")).getAsJsonObject() : new JsonObject();
            c.add("config", wall);
            m.add("wallConfig", c);
        }
        if (bg != null) {
            JsonObject c = parsed(r.p("bg_params")).isJsonObject() ? parsed(r.p("bg_params")).getAsJsonObject() : new JsonObject();
            c.add("bgColor", bg);
            m.add("fgBgConfig", c);
        }
        // New models go to the front of the caller's list, which modelList shows in its first tab.
        u.models.add(0, m);
        return ok(m);
    }

    private Resp addSeal(Req r) {
        User u = needUser(r);
        byte[] file = r.files.get("file");
        if (file == null) {
            return fail(1, "请上传印章图片");
        }
        Upload up = saveUpload(file, "image/png");
        // Width and height come from decoding the file; a file ImageIO cannot read gives 0 x 0.
        int[] size = imageSize(file);
        JsonObject s = obj("id", ++nextId, "user_id", u.id, "width", size[0], "height", size[1],
                "url", base + "/api/v2/files/" + up.id, "created_at", now(), "updated_at", now());
        u.seals.add(0, s);
        return ok(s);
    }

    /**
     * ImageIO.read gives null for a format it has no reader for. That case and a read error both
     * give {0, 0}.
     */
    private static int[] imageSize(byte[] b) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(b));
            if (img != null) {
                return new int[]{img.getWidth(), img.getHeight()};
            }
        } catch (IOException ignored) {
            // not an image: size unknown
        }
        return new int[]{0, 0};
    }

    private Resp deleteSeal(Req r) {
        User u = needUser(r);
        int id = r.i("id", 0);
        // removeIf's result tells whether any seal had that id.
        if (!u.seals.removeIf(s -> num(s, "id") == id)) {
            return fail(1, "印章不存在");
        }
        return json(obj("code", 0, "message", "删除成功"));
    }

    // ------------------------------------------------------------------ poetry

    private JsonObject poemJson(JsonObject p, User u, int collectionId) {
        // The copy drops authorId and tags and embeds the poet object as author ({} if unknown).
        // type is 1 with a collection id and 2 without. has_collect is 1 when the poem is in any
        // of the caller's collections.
        JsonObject o = p.deepCopy();
        o.remove("authorId");
        o.remove("tags");
        JsonObject poet = poets.get(num(p, "authorId"));
        o.add("author", poet == null ? new JsonObject() : poet);
        int id = num(p, "id");
        o.addProperty("has_collect", u != null && u.poemCollections.containsValue(id) ? 1 : 0);
        o.addProperty("type", collectionId > 0 ? 1 : 2);
        o.addProperty("collection_id", collectionId);
        return o;
    }

    private JsonObject poem(int id) {
        JsonObject p = poems.get(id);
        if (p == null) {
            throw new HttpError(404, "诗词不存在");
        }
        return p;
    }

    private Resp poemsWithCollections(Req r) {
        User u = optUser(r);
        int limit = r.i("limit", 20);
        int after = r.i("after", 0);
        // The main poetry list: the user's collected poems first (type 1, cursor = collection id),
        // then the other poems (type 2, cursor = poem id); a short type-1 page is filled with type 2.
        JsonArray out = new JsonArray();
        // type defaults to 2, the plain list; type 1 starts with the caller's collections.
        boolean collected = r.i("type", 2) == 1;
        if (collected && u != null) {
            List<Integer> cids = new ArrayList<>(u.poemCollections.keySet());
            // poemCollections keeps insertion order, oldest first, so reversed it lists newest
            // first. The cursor in this part is a collection id.
            Collections.reverse(cids);
            for (int cid : afterCursor(cids, after, limit, x -> x)) {
                out.add(poemJson(poems.get(u.poemCollections.get(cid)), u, cid));
            }
        }
        // only=1 stops the fill. Example: limit 20 and 3 collections give 3 type-1 entries
        // followed by 17 other poems.
        if (out.size() < limit && !(r.i("only", 0) == 1)) {
            List<JsonObject> rest = new ArrayList<>();
            for (JsonObject p : poems.values()) {
                if (u == null || !u.poemCollections.containsValue(num(p, "id"))) {
                    rest.add(p);
                }
            }
            // When the page began with collections, the cursor belongs to them, so the other poems
            // start from the first one.
            for (JsonObject p : afterCursor(rest, collected ? 0 : after, limit - out.size(), x -> num(x, "id"))) {
                out.add(poemJson(p, u, 0));
            }
        }
        return json(obj("list", out));
    }

    /**
     * Forces type 1 and only 1 on a copy, so the reply holds collections alone. Headers are copied
     * so the caller is still known.
     */
    private Resp poemCollectionsOnly(Req r) {
        Req copy = new Req();
        copy.headers = r.headers;
        copy.params.putAll(r.params);
        copy.params.put("type", "1");
        copy.params.put("only", "1");
        return poemsWithCollections(copy);
    }

    private Resp poemList(Req r) {
        User u = optUser(r);
        int authorId = r.i("authorId", 0);
        String author = r.p("author", "");
        String dynasty = r.p("dynasty", "");
        String tags = r.p("tags", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : poems.values()) {
            JsonObject poet = poets.get(num(p, "authorId"));
            // authorId compares the poem's field, author the poet's name exactly, dynasty exactly,
            // and tags go through hasTag. An empty value or 0 means no filter.
            if (authorId > 0 && num(p, "authorId") != authorId) {
                continue;
            }
            if (!author.isEmpty() && (poet == null || !str(poet, "name").equals(author))) {
                continue;
            }
            if (!dynasty.isEmpty() && !str(p, "dynasty").equals(dynasty)) {
                continue;
            }
            if (!tags.isEmpty() && !hasTag(p, tags)) {
                continue;
            }
            list.add(p);
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : afterCursor(list, r.i("after", 0), r.i("limit", 20), x -> num(x, "id"))) {
            out.add(poemJson(p, u, 0));
        }
        return json(obj("list", out));
    }

    /**
     * tags is a comma list. Each entry matches a poem tag id written as text, or the name of that
     * tag in data.json's tags; one match is enough.
     */
    private boolean hasTag(JsonObject p, String tags) {
        for (String t : csv(tags)) {
            for (JsonElement e : p.getAsJsonArray("tags")) {
                JsonObject tag = findById(data.getAsJsonArray("tags"), e.getAsInt());
                if (t.equals(e.getAsString()) || (tag != null && str(tag, "name").equals(t))) {
                    return true;
                }
            }
        }
        return false;
    }

    private Resp poemDetail(Req r) {
        User u = optUser(r);
        JsonObject p = poem(r.i("id", 0));
        int cid = 0;
        if (u != null) {
            for (Map.Entry<Integer, Integer> e : u.poemCollections.entrySet()) {
                if (e.getValue() == num(p, "id")) {
                    cid = e.getKey();
                }
            }
        }
        JsonObject o = poemJson(p, u, cid);
        // type is set to 2 even for a collected poem, while collection_id still carries the
        // collection.
        o.addProperty("type", 2);
        return json(o);
    }

    private Resp poetDetail(Req r) {
        int id = r.i("id", 0);
        for (JsonObject poet : poets.values()) {
            // Poets are looked up by their poetId field, not by the id that keys the poets map.
            if (num(poet, "poetId") == id) {
                return json(obj("author", poet));
            }
        }
        throw new HttpError(404, "诗人不存在");
    }

    private Resp poemTags(Req r) {
        int type = r.i("type", 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tags")) {
            // A tag of another type (6, a poet) names the tab that lists it in "list".
            if (num(e.getAsJsonObject(), e.getAsJsonObject().has("list") ? "list" : "type") == type) {
                list.add(e.getAsJsonObject());
            }
        }
        return json(obj("list", arr(afterCursor(list, r.i("after", 0), r.i("limit", 20), x -> num(x, "id")))));
    }

    private Resp allPoets() {
        // Groups poets by their initials field. Groups come in sorted order, and poets within a
        // group in data order.
        Map<String, JsonArray> groups = new TreeMap<>();
        for (JsonObject poet : poets.values()) {
            groups.computeIfAbsent(str(poet, "initials"), k -> new JsonArray()).add(poet);
        }
        JsonArray out = new JsonArray();
        groups.forEach((k, v) -> out.add(obj("name", k, "list", v)));
        return json(obj("list", out));
    }

    private Resp hotwords(Req r) {
        JsonArray out = new JsonArray();
        // Returns the first limit hot words from data.json, 15 by default.
        int limit = r.i("limit", 15);
        for (JsonElement e : data.getAsJsonArray("hotwords")) {
            if (out.size() < limit) {
                out.add(obj("keyword", e.getAsString()));
            }
        }
        return json(obj("list", out));
    }

    private Resp matchwords(Req r) {
        String key = r.p("keyword", "");
        int limit = r.i("limit", 20);
        // Candidates are poem titles, poet names and hot words, in that order and without
        // duplicates. An empty keyword returns none.
        Set<String> words = new LinkedHashSet<>();
        for (JsonObject p : poems.values()) {
            words.add(str(p, "name"));
        }
        for (JsonObject poet : poets.values()) {
            words.add(str(poet, "name"));
        }
        for (JsonElement e : data.getAsJsonArray("hotwords")) {
            words.add(e.getAsString());
        }
        JsonArray out = new JsonArray();
        for (String w : words) {
            if (!key.isEmpty() && w.contains(key) && out.size() < limit) {
                out.add(obj("keyword", w));
            }
        }
        return json(obj("list", out));
    }

    private Resp poemSearch(Req r) {
        User u = optUser(r);
        String key = r.p("keyword", "");
        int type = r.i("type", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : poems.values()) {
            JsonObject poet = poets.get(num(p, "authorId"));
            String author = poet == null ? "" : str(poet, "name");
            // type 0 all, 1 title, 2 author, 3 text (PoetrySearchActivity's tabs).
            boolean hit = !key.isEmpty() && ((type == 0 || type == 1) && str(p, "name").contains(key)
                    || (type == 0 || type == 3) && (str(p, "content").contains(key) || str(p, "fanti_content").contains(key))
                    || (type == 0 || type == 2) && author.contains(key));
            if (hit) {
                found.add(p);
            }
        }
        // Paging uses currPage and pageSize, and total counts every hit, not just this page.
        // Matching poets are listed only for types 0 and 2, and an empty keyword finds nothing.
        int page = Math.max(1, r.i("currPage", 1));
        int size = r.i("pageSize", 20);
        JsonArray list = new JsonArray();
        for (JsonObject p : page(found, (page - 1) * size, size)) {
            list.add(poemJson(p, u, 0));
        }
        JsonArray authors = new JsonArray();
        for (JsonObject poet : poets.values()) {
            if (!key.isEmpty() && (type == 0 || type == 2) && str(poet, "name").contains(key)) {
                authors.add(poet);
            }
        }
        return json(obj("poetryList", obj("list", list, "total", found.size()), "authorList", authors));
    }

    private Resp collectPoem(Req r, boolean on) {
        User u = needUser(r);
        // Resolves the poem first, so an unknown id is a 404. Collecting an already collected
        // poem, or removing one that is not collected, changes nothing and still reports success.
        int id = num(poem(r.i("id", 0)), "id");
        Integer cid = null;
        for (Map.Entry<Integer, Integer> e : u.poemCollections.entrySet()) {
            if (e.getValue() == id) {
                cid = e.getKey();
            }
        }
        if (on && cid == null) {
            // Collection ids come from the shared nextId counter.
            int newId = ++nextId;
            u.poemCollections.put(newId, id);
            u.poemTimes.put(newId, System.currentTimeMillis());
        } else if (!on && cid != null) {
            u.poemCollections.remove(cid);
            u.poemTimes.remove(cid);
        }
        return json(obj("code", 0, "message", on ? "收藏成功" : "已取消收藏"));
    }

    // ------------------------------------------------------------------ /api/v2 files

    private Upload saveUpload(byte[] bytes, String type) {
        // Identical bytes return the first Upload, with its id and type, whatever type this call
        // names.
        String md5 = md5(bytes);
        Integer existing = uploadByMd5.get(md5);
        if (existing != null) {
            return uploads.get(existing);
        }
        Upload up = new Upload();
        up.id = ++nextId;
        up.md5 = md5;
        up.type = type;
        up.bytes = bytes;
        uploads.put(up.id, up);
        uploadByMd5.put(md5, up.id);
        return up;
    }

    /**
     * Lowercase hex of the MD5 digest, 32 characters. The UPLOADED lookup lowercases its input to
     * match.
     */
    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern UPLOADED = Pattern.compile("^/files/uploaded/([0-9a-fA-F]+)$");
    private static final Pattern FILE_ID = Pattern.compile("^/files/(\\d+)(\\.\\w+)?$");

    /**
     * /files/uploaded/<md5> answers the id of an upload with that content, or 404. POST /files
     * stores the file part and returns its id. /files/<id> returns the stored bytes.
     */
    private Resp v2(Req r, String p) throws IOException {
        Matcher m = UPLOADED.matcher(p);
        if (m.matches()) {
            Integer id = uploadByMd5.get(m.group(1).toLowerCase());
            if (id == null) {
                throw new HttpError(404, "404 Not Found");
            }
            return json(obj("id", id));
        }
        // Login is read but not required for uploading.
        if (p.equals("/files") && r.method.equals("POST")) {
            optUser(r);
            byte[] file = r.files.get("file");
            if (file == null) {
                return json(422, obj("message", "缺少文件"));
            }
            return json(obj("id", saveUpload(file, "image/jpeg").id));
        }
        m = FILE_ID.matcher(p);
        if (m.matches()) {
            Upload up = uploads.get(Integer.parseInt(m.group(1)));
            if (up != null) {
                return new Resp(200, contentType(up.bytes), up.bytes);
            }
            // An id that was never uploaded gets a generated placeholder JPEG for /files/<id>.jpg,
            // cached under that path.
            return image("/files/" + m.group(1) + ".jpg");
        }
        if (p.equals("/news/addNews")) {
            return addNews(r);
        }
        throw new HttpError(404, "404 Not Found");
    }

    /**
     * Sniffs the first bytes: 0x89 then 'P' for PNG, 0xFF 0xD8 for JPEG, octet-stream for anything
     * else. The header follows the bytes, not the path's extension.
     */
    static String contentType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') {
            return "image/png";
        }
        if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ mall (/wx)

    private Resp mall(Req r, String p) {
        switch (p) {
            case "/wx/goods/list":
                // package_name and the goods list come straight from data.json.
                return mall(obj("package_name", str(data, "packageName"), "list", data.get("goods")));
            case "/wx/order/createOrder": {
                String openId = r.p("openId", "");
                JsonObject goods = findById(data.getAsJsonArray("goods"), r.i("goodsId", 0));
                // A known goodsId and a non-empty openId are both needed. The order starts unpaid,
                // and its serial is SN followed by the id.
                if (goods == null || openId.isEmpty()) {
                    return json(obj("errno", 401, "errmsg", "商品不存在"));
                }
                int id = ++nextId;
                orders.put(id, obj("orderId", id, "orderSn", "SN" + id, "openId", openId, "goods", goods,
                        "number", r.i("number", 1), "paid", false, "payTime", ""));
                return mall(obj("orderId", id));
            }
            case "/wx/order/prepayNew": {
                // The prepay answer is fixed apart from prepayId, nonceStr and timeStamp, and
                // timeStamp is in seconds.
                JsonObject o = order(r);
                return o == null ? json(obj("errno", 402, "errmsg", "订单不存在"))
                        : mall(obj("appId", "wxstub", "partnerId", "stub", "prepayId", "prepay" + num(o, "orderId"),
                        "nonceStr", Long.toHexString(random.nextLong()), "timeStamp", String.valueOf(System.currentTimeMillis() / 1000),
                        "packageValue", "Sign=WXPay", "sign", "unsigned"));
            }
            case "/wx/order/alipay": {
                JsonObject o = order(r);
                return o == null ? json(obj("errno", 402, "errmsg", "订单不存在"))
                        : mall(new JsonPrimitive("out_trade_no=" + str(o, "orderSn") + "&total_amount="
                        + o.getAsJsonObject("goods").get("retailPrice").getAsString()));
            }
            case "/wx/order/prepayWxNativePay":
            case "/wx/order/prepayAliNativePay": {
                JsonObject o = order(r);
                if (o == null) {
                    return json(obj("errno", 402, "errmsg", "订单不存在"));
                }
                // The price is in cents, rounded: a retailPrice of 19.9 gives 1990.
                int price = Math.round(o.getAsJsonObject("goods").get("retailPrice").getAsFloat() * 100);
                return mall(obj("codeUrl", base + "/pay/" + str(o, "orderSn"), "orderSn", str(o, "orderSn"), "price", price));
            }
            // Reports the paid flag of the order with this serial (the last match if several). An
            // unknown serial gives false.
            case "/wx/order/checkOrderPaySuccess": {
                String sn = r.p("orderSn", "");
                boolean paid = false;
                for (JsonObject o : orders.values()) {
                    if (str(o, "orderSn").equals(sn)) {
                        paid = o.get("paid").getAsBoolean();
                    }
                }
                return mall(new JsonPrimitive(paid));
            }
            case "/wx/order/listByOpenId": {
                String openId = r.p("openId", "");
                // showType defaults to 2, which lists only paid orders; any other value lists all
                // of the openId's orders.
                boolean paidOnly = r.i("showType", 2) == 2;
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : orders.values()) {
                    if (str(o, "openId").equals(openId) && (!paidOnly || o.get("paid").getAsBoolean())) {
                        list.add(obj("goodsList", arrOf(obj("goodsName", str(o.getAsJsonObject("goods"), "name"))),
                                "isWin", 0, "payTime", str(o, "payTime"), "orderSn", str(o, "orderSn")));
                    }
                }
                int page = Math.max(1, r.i("page", 1));
                int limit = r.i("limit", 20);
                return mall(obj("list", arr(page(list, (page - 1) * limit, limit)), "total", list.size()));
            }
            default:
                return json(404, obj("errno", 404, "errmsg", "404 Not Found", "message", "404 Not Found"));
        }
    }

    /**
     * An order is returned only when orderId exists and openId matches the one it was created
     * with. Otherwise the result is null, which callers answer with errno 402.
     */
    private JsonObject order(Req r) {
        JsonObject o = orders.get(r.i("orderId", 0));
        return o != null && str(o, "openId").equals(r.p("openId", "")) ? o : null;
    }

    // ------------------------------------------------------------------ static files

    private static final Pattern JPG_PATH = Pattern.compile("/(jpg|jpgt)/([0-9a-z]+)/([0-9a-z]+)\\.jpg$");
    /**
     * The number after /svg_png/ is not read; only the base-36 file name picks the glyph.
     */
    private static final Pattern SVG_PNG_PATH = Pattern.compile("/svg_png/\\d+/([0-9a-z]+)\\.png$");
    /**
     * The svg file stem is compared with an item's url, not with its id.
     */
    private static final Pattern SVG_PATH = Pattern.compile("/svg/([^/]+)\\.svg$");

    /**
     * html paths and the root get a page, font paths a system font file, and svg paths a glyph
     * outline. Everything else is an image.
     */
    private Resp files(Req r, String p) throws IOException {
        if (p.endsWith(".html") || p.equals("/")) {
            return html(p);
        }
        if (p.endsWith(".ttf") || p.endsWith(".otf")) {
            // Every font request gets the same file from this fixed path, or a 404 when the host
            // lacks it.
            Path font = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
            if (Files.exists(font)) {
                return new Resp(200, "font/ttf", Files.readAllBytes(font));
            }
            throw new HttpError(404, "404 Not Found");
        }
        Matcher m = SVG_PATH.matcher(p);
        if (m.find()) {
            String stem = m.group(1);
            for (JsonObject g : items) {
                if (num(g, "src") == 1 && str(g, "url").equals(stem)) {
                    // Only vector items (src 1) have svg outlines. The path data come from
                    // Images.glyphSvg in a 400x400 box.
                    return new Resp(200, "image/svg+xml; charset=utf-8", Images.glyphSvg(num(g, "srcId")).getBytes(StandardCharsets.UTF_8));
                }
            }
            throw new HttpError(404, "404 Not Found");
        }
        return image(p);
    }

    /** Any other path is an image: glyph pictures by their srcId, LUTs, otherwise a placeholder. */
    private Resp image(String p) throws IOException {
        // Cached by path: the first request decides the bytes, and later requests reuse them.
        byte[] cached = imageCache.get(p);
        boolean jpeg = p.endsWith(".jpg") || p.endsWith(".jpeg");
        if (cached == null) {
            Matcher m = JPG_PATH.matcher(p);
            Matcher t = SVG_PNG_PATH.matcher(p);
            if (m.find()) {
                // Two base-36 parts make the srcId: first * 1296 (36 squared) + second. Example:
                // /jpg/a/1b.jpg gives 10 * 1296 + 47 = 13007. jpg gives a 400-pixel image and jpgt
                // a 150-pixel one, both JPEG on a paper ground.
                int srcId = Integer.parseInt(m.group(2), 36) * 1296 + Integer.parseInt(m.group(3), 36);
                if (!itemById.containsKey(srcId)) {
                    throw new HttpError(404, "404 Not Found");
                }
                cached = m.group(1).equals("jpg") ? Images.glyph(srcId, 400, false, true) : Images.glyph(srcId, 150, false, true);
            } else if (t.find()) {
                // The single base-36 name is the srcId, and the picture is a 150-pixel transparent
                // PNG.
                int srcId = Integer.parseInt(t.group(1), 36);
                if (!itemById.containsKey(srcId)) {
                    throw new HttpError(404, "404 Not Found");
                }
                cached = Images.glyph(srcId, 150, true, false);
            } else if (p.matches("/img/frame/\\d+\\.png")) {
                cached = Images.frame(p, 300);
                jpeg = false;
            } else if (p.startsWith("/img/lut/")) {
                // The variant is all digits of the path joined together, or 1 when there are none.
                // Images.lut picks its shift from variant % 4.
                cached = Images.lut(p.replaceAll("\\D", "").isEmpty() ? 1 : Integer.parseInt(p.replaceAll("\\D", "")));
                jpeg = false;
            } else {
                // Placeholder sizes depend on the folder, with 300x300 as the default.
                int w = 300, h = 300;
                if (p.startsWith("/img/page/")) {
                    w = 750;
                    h = 1000;
                } else if (p.startsWith("/img/wall/")) {
                    w = 540;
                    h = 720;
                } else if (p.startsWith("/img/banner/") || p.startsWith("/img/article/")) {
                    w = 750;
                    h = 420;
                } else if (p.startsWith("/img/framed/")) {
                    // A framed post's picture gets the height that matches its stored ratio. When
                    // several posts match, the last one wins.
                    for (JsonObject n : framedNews) {
                        if (str(n, "pictureUrl").endsWith(p)) {
                            h = Math.round(w * n.get("ratio").getAsFloat()); // ratio = height / width
                        }
                    }
                } else if (p.startsWith("/img/ad/")) {
                    w = 720;
                    h = 1280;
                } else if (p.contains("_s.") || p.startsWith("/img/avatar/") || p.startsWith("/img/vip/")) {
                    w = 120;
                    h = 120;
                }
                cached = Images.placeholder(p, w, h, jpeg);
            }
            imageCache.put(p, cached);
        }
        return new Resp(200, contentType(cached), cached);
    }

    /**
     * /help/{id}.html shows that question, or 404 if it is unknown. Paths naming activity, or a
     * protocol, privacy, agreement or policy page, get fixed content; any other path gets a page
     * with only the title. title and body go into the page as they are.
     */
    private Resp html(String p) {
        String title = "云笔书法";
        String body = "<p>" + title + "</p>";
        Matcher m = Pattern.compile("^/help/(\\d+)\\.html$").matcher(p);
        if (m.matches()) {
            JsonObject q = question(Integer.parseInt(m.group(1)));
            if (q == null) {
                throw new HttpError(404, "404 Not Found");
            }
            title = str(q, "question");
            body = str(q, "answer");
        } else if (p.contains("activity")) {
            title = "书法活动";
            body = "<p>书法活动</p><img src=\"" + base + "/img/banner/activity.jpg\" width=\"100%\"/>";
        } else if (p.contains("protocol") || p.contains("privacy") || p.contains("agreement") || p.contains("policy")) {
            title = "用户协议与隐私政策";
            // The agreement text is data.json's protocol, the same text /protocol/getShufaProtocol
            // returns.
            body = str(data, "protocol");
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body>" + body + "</body></html>";
        return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
