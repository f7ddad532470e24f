package com.solrivik.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Chat-area endpoints of the server stand-in, seeded from data.json's "systemMessages" (newest
 * first), "faqs", "questionCategories", "consultants" and "customerService".
 * System messages (5, 10, 11, 12; pageIndex): pages of 10, newest first. FAQs (45) and question
 * categories (46): the lists. Online service (60): the customer-service agent. Consultant info (62,
 * id): the consultant with the follower count and whether the session's user follows them; 0 when
 * unknown. One-touch consult (63): the consultants in turn. Follow and unfollow (64, 65; agentId):
 * 1 done, 0 not logged in or nothing to change. Followed consultants (102; pageIndex): pages of 10
 * of the user's follows, 0 when not logged in.
 */
public final class ChatApi {

    private static final int PAGE_SIZE = 10;
    /** Followed consultant ids by user id, in the order followed. */
    private static final Map<Integer, Set<Integer>> FOLLOWS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_CONSULTANT = new AtomicInteger();

    private ChatApi() {
    }

    static void register() {
        Server.route("url.sys_msg", call -> Server.page(Server.list("systemMessages"), call, PAGE_SIZE));
        Server.route("url.faq", call -> Server.result(1).put("list", Server.list("faqs")));
        Server.route("url.question_categories", call -> Server.result(1).put("list", Server.list("questionCategories")));
        Server.route("url.onlineService", call -> new JSONObject(Server.data("customerService").toString()).put("result", 1));
        Server.route("url.consultantInfo", ChatApi::consultantInfo);
        Server.route("url.consult", ChatApi::consult);
        Server.route("url.follow_consultant", call -> follow(call, true));
        Server.route("url.unfollow_consultant", call -> follow(call, false));
        Server.route("url.followed_consultants", ChatApi::followed);
    }

    private static Object consultantInfo(Call call) throws Exception {
        JSONObject c = consultant(call.intParam("id", -1));
        if (c == null) return Server.result(0);
        int id = c.getInt("userId");
        int followers = 0;
        for (Set<Integer> f : FOLLOWS.values()) if (f.contains(id)) followers++;
        User user = call.user();
        boolean followed = user != null && follows(user).contains(id);
        return new JSONObject(c.toString()).put("result", 1).put("isAttention", followed ? 1 : 0)
                .put("beAttentionCount", c.optInt("beAttentionCount") + followers);
    }

    private static Object consult(Call call) throws Exception {
        JSONArray all = Server.list("consultants");
        if (all.length() == 0) return Server.result(0);
        JSONObject c = all.getJSONObject(Math.floorMod(NEXT_CONSULTANT.getAndIncrement(), all.length()));
        return Server.result(1).put("agentId", c.getInt("userId")).put("nickname", c.optString("nickname"))
                .put("username", c.optString("username")).put("avatar", c.optString("avatar"));
    }

    private static Object follow(Call call, boolean follow) throws Exception {
        User user = call.user();
        int id = call.intParam("agentId", -1);
        if (user == null || consultant(id) == null) return Server.result(0);
        Set<Integer> f = follows(user);
        return Server.result((follow ? f.add(id) : f.remove(id)) ? 1 : 0);
    }

    private static Object followed(Call call) throws Exception {
        User user = call.user();
        if (user == null) return Server.result(0);
        JSONArray list = new JSONArray();
        for (int id : follows(user)) {
            JSONObject c = consultant(id);
            list.put(new JSONObject().put("userId", id).put("avatar", c.optString("avatar"))
                    .put("realname", c.optString("realname")).put("institution", c.optString("institution"))
                    .put("brief", c.optString("brief")).put("star", c.optDouble("star", 0)));
        }
        return Server.page(list, call, PAGE_SIZE).put("total", list.length());
    }

    private static Set<Integer> follows(User user) {
        return FOLLOWS.computeIfAbsent(user.id, id -> new CopyOnWriteArraySet<>());
    }

    private static JSONObject consultant(int id) throws Exception {
        JSONArray all = Server.list("consultants");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optInt("userId") == id) return all.getJSONObject(i);
        }
        return null;
    }
}
