package com.solrivik.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's Me-area endpoints: profile edit, avatar upload, share code and binding an
 * inviter's code, points-redeemable coupon templates, exchange, the user's coupons and score records,
 * my events, and the city list at app.citylist.example. Seeds: data.json "couponTemplates",
 * "userCoupons" and "userScores" (by user name), "myEvents", "shareInfo", "cities".
 */
final class MeApi {

    private static final int PAGE_SIZE = 10;
    private static final Map<Integer, JSONArray> COUPONS = new ConcurrentHashMap<>();
    private static final Map<Integer, JSONArray> SCORES = new ConcurrentHashMap<>();
    /** The inviter's share code each user has bound. */
    private static final Map<Integer, String> BOUND = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    private MeApi() {
    }

    static void register() {
        try {
            JSONObject coupons = seed("userCoupons");
            for (Iterator<String> it = coupons.keys(); it.hasNext(); ) {
                User u = Server.users.get(it.next());
                COUPONS.put(u.id, coupons.getJSONArray(u.username));
                u.couponCount = COUPONS.get(u.id).length();
            }
            JSONObject scores = seed("userScores");
            for (Iterator<String> it = scores.keys(); it.hasNext(); ) {
                User u = Server.users.get(it.next());
                SCORES.put(u.id, scores.getJSONArray(u.username));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Server.route("url.edit_user_info", MeApi::editUserInfo);
        Server.route("url.edituserinfo", MeApi::editUserInfo);
        Server.route("url.upload", MeApi::upload);
        Server.route("/upload/", call -> UPLOADS.get(call.path().substring("/upload/".length())));
        Server.route("url.share_code", MeApi::shareInfo);
        Server.route("url.sharecode", MeApi::shareInfo);
        Server.route("url.sharecodebinding", MeApi::bindShareCode);
        Server.route("url.couponList", call -> Server.page(Server.list("couponTemplates"), call, PAGE_SIZE));
        Server.route("url.couponInfo", MeApi::couponInfo);
        Server.route("url.exchange_conpon", MeApi::exchange);
        Server.route("url.my_conpon_list", call -> call.user() == null ? Server.result(2)
                : Server.page(list(COUPONS, call.user()), call, PAGE_SIZE));
        Server.route("url.coupon", MeApi::oldCoupons);
        Server.route("url.score_record", call -> call.user() == null ? Server.result(2)
                : Server.page(list(SCORES, call.user()), call, PAGE_SIZE));
        Server.route("url.my_event", call -> call.user() == null ? Server.result(2)
                : Server.result(1).put("list", Server.list("myEvents")));
        Server.route("/allCity.htm", call -> seed("cities").put("result", 1));
    }

    private static JSONObject seed(String key) throws JSONException {
        Object o = Server.data(key);
        return o instanceof JSONObject ? new JSONObject(o.toString()) : new JSONObject();
    }

    private static JSONArray list(Map<Integer, JSONArray> map, User u) {
        JSONArray a = map.get(u.id);
        if (a == null) {
            a = new JSONArray();
            map.put(u.id, a);
        }
        return a;
    }

    /** Changes the fields sent (nickname, avatarFile); 2 when not logged in. */
    private static Object editUserInfo(Call call) throws JSONException {
        User u = call.user();
        if (u == null) return Server.result(2);
        if (call.param("nickname") != null) u.nickname = call.param("nickname");
        if (call.param("avatarFile") != null) u.avatar = call.param("avatarFile");
        return Server.result(1);
    }

    /** Stores the multipart body's file part; answers its address. */
    private static Object upload(Call call) throws JSONException {
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return Server.result(0);
        byte[] end = ("\r\n--" + type.substring(b + 9)).getBytes(StandardCharsets.UTF_8);
        byte[] body = call.body;
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0);
        int stop = start < 0 ? -1 : indexOf(body, end, start + 4);
        if (stop < 0) return Server.result(0);
        String name = Server.token() + ".png";
        UPLOADS.put(name, Arrays.copyOfRange(body, start + 4, stop));
        return Server.result(1).put("url", Server.HOST + "/upload/" + name);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String shareCode(User u) {
        return "BD" + u.id;
    }

    private static Object shareInfo(Call call) throws JSONException {
        User u = call.user();
        if (u == null) return Server.result(2);
        JSONObject info = seed("shareInfo");
        return info.put("result", 1).put("shareCode", shareCode(u))
                .put("linkUrl", info.optString("linkUrl") + "?shareCode=" + shareCode(u));
    }

    /** 1 set, 2 not logged in, 3 already set, 0 not another user's code. */
    private static Object bindShareCode(Call call) throws JSONException {
        User u = call.user();
        if (u == null) return Server.result(2);
        if (BOUND.containsKey(u.id)) return Server.result(3);
        String code = call.param("shareCode");
        for (User other : Server.users.values()) {
            if (other != u && shareCode(other).equals(code)) {
                BOUND.put(u.id, code);
                return Server.result(1);
            }
        }
        return Server.result(0);
    }

    private static JSONObject template(int id) throws JSONException {
        JSONArray all = Server.list("couponTemplates");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("id") == id) return all.getJSONObject(i);
        }
        return null;
    }

    private static Object couponInfo(Call call) throws JSONException {
        JSONObject t = template(call.intParam("id", -1));
        return t == null ? Server.result(0) : new JSONObject(t.toString()).put("result", 1);
    }

    /**
     * needScore is the total for the quantity: deducts it, adds that many coupons and a score record;
     * 0 when the points are short or the total is not a whole quantity.
     */
    private static synchronized Object exchange(Call call) throws JSONException {
        User u = call.user();
        if (u == null) return Server.result(2);
        JSONObject t = template(call.intParam("templateId", -1));
        int total = call.intParam("needScore", 0);
        if (t == null || total <= 0 || total % t.getInt("needScore") != 0 || total > u.jxScores) {
            return Server.result(0);
        }
        int num = total / t.getInt("needScore");
        Calendar timeOut = Calendar.getInstance();
        timeOut.add(Calendar.MONTH, t.optInt("validMonths", 12));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        JSONArray coupons = list(COUPONS, u);
        for (int i = 0; i < num; i++) {
            coupons.put(new JSONObject().put("id", coupons.length() + 1).put("title", t.getString("title"))
                    .put("money", t.getInt("money")).put("useRule", t.optString("useRule"))
                    .put("brief", t.optString("brief")).put("discountType", t.optInt("discountType"))
                    .put("no", String.format("%d%06d", u.id, coupons.length() + 1)).put("recStatus", 1)
                    .put("createTime", now)
                    .put("timeOutDate", new SimpleDateFormat("yyyy-MM-dd").format(timeOut.getTime())));
        }
        u.jxScores -= total;
        u.couponCount = coupons.length();
        JSONArray scores = list(SCORES, u);
        JSONObject record = new JSONObject().put("id", scores.length() + 1).put("ruleType", "exchange")
                .put("scoreDetail", "兑换" + t.getString("title") + "×" + num).put("createTime", now)
                .put("score", -total);
        // newest first
        JSONArray updated = new JSONArray().put(record);
        for (int i = 0; i < scores.length(); i++) updated.put(scores.get(i));
        SCORES.put(u.id, updated);
        return Server.result(1);
    }

    /** The older coupon list: status "T" unused, else redeemed. */
    private static Object oldCoupons(Call call) throws JSONException {
        if (call.user() == null) return Server.result(2);
        JSONObject page = Server.page(list(COUPONS, call.user()), call, PAGE_SIZE);
        JSONArray list = page.getJSONArray("list");
        JSONArray old = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            old.put(new JSONObject(c.toString()).put("timeOut", c.optString("timeOutDate"))
                    .put("status", c.optInt("recStatus") == 3 ? "F" : "T"));
        }
        return page.put("list", old);
    }
}
