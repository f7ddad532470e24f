package com.solrivik.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Home endpoints of the server stand-in. Banners (1) from data.json's "banners". Strategies (140,
 * param strategyType 1..3) from "strategies" of that kind, 10 a page. Evaluation submit (120, param
 * result: the five answers joined by commas) stores the user's answers and returns the href of
 * their result page; analysis (121) returns that href, or none before a first submit. Both answer
 * 2 when not logged in. The result page, /evaluation/USERID, is made from the stored answers; the
 * banners' and strategies' links name /banner/N and /strategy/ID.
 */
final class HomeApi {

    private static final int PAGE_SIZE = 10;
    private static final String[] KINDS = {"重疾险", "寿险", "医疗险", "意外险", "理财险"};
    /** The last submitted answers by user id. */
    private static final Map<Integer, String> ANSWERS = new ConcurrentHashMap<>();

    private HomeApi() {
    }

    static void register() {
        Server.route("url.advertise", call -> Server.result(1).put("list", Server.list("banners")));
        Server.route("url.strategy_list", HomeApi::strategies);
        Server.route("url.commit_requirement", HomeApi::commit);
        Server.route("url.analyzed_requirement", HomeApi::analyzed);
        Server.route("/evaluation/", HomeApi::resultPage);
        Server.route("/banner/", call -> article("banners", "/banner/", call));
        Server.route("/strategy/", call -> article("strategies", "/strategy/", call));
    }

    private static Object strategies(Call call) throws Exception {
        int type = call.intParam("strategyType", 1);
        JSONArray all = new JSONArray();
        JSONArray strategies = Server.list("strategies");
        for (int i = 0; i < strategies.length(); i++) {
            if (strategies.getJSONObject(i).optInt("strategyType") == type) all.put(strategies.get(i));
        }
        return Server.page(all, call, PAGE_SIZE);
    }

    private static Object commit(Call call) throws Exception {
        if (call.user() == null) return Server.result(2);
        String answers = call.param("result");
        if (answers == null || answers.split(",").length != 5) return Server.result(0);
        ANSWERS.put(call.user().id, answers);
        return Server.result(1).put("href", href(call.user()));
    }

    private static Object analyzed(Call call) throws Exception {
        if (call.user() == null) return Server.result(2);
        JSONObject reply = Server.result(1);
        return ANSWERS.containsKey(call.user().id) ? reply.put("href", href(call.user())) : reply;
    }

    /** The page a banner's or a strategy's link names: /banner/N (N from 1) or /strategy/ID. */
    private static Object article(String key, String prefix, Call call) throws Exception {
        JSONArray items = Server.list(key);
        String id = call.path().substring(prefix.length());
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (id.equals(String.valueOf(item.optInt("id", i + 1)))) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + item.optString("title")
                        + "</title></head><body><h1>" + item.optString("title") + "</h1></body></html>";
            }
        }
        return null;
    }

    private static String href(User user) {
        return Server.HOST + "/evaluation/" + user.id;
    }

    /** Recommends every kind of cover that answer five says the user lacks ("1": none yet). */
    private static Object resultPage(Call call) {
        String answers;
        try {
            answers = ANSWERS.get(Integer.parseInt(call.path().substring("/evaluation/".length())));
        } catch (NumberFormatException e) {
            return null;
        }
        if (answers == null) return null;
        String owned = answers.substring(answers.lastIndexOf(',') + 1);
        StringBuilder lack = new StringBuilder();
        for (int i = 0; i < KINDS.length; i++) {
            if (!owned.contains(String.valueOf(i + 2))) lack.append(lack.length() > 0 ? "、" : "").append(KINDS[i]);
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>测评结果</title></head><body>"
                + "<h1>测评结果</h1><p>建议配置：" + (lack.length() > 0 ? lack : "保障已较全面") + "</p></body></html>";
    }
}
