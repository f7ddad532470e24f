package com.solrivik.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Find-a-consultant endpoints of the server stand-in (the older agent screens), seeded from
 * data.json's "agentChannels", "agentAdvs" and "agents": each a consultant of "consultants" (same
 * "userId") with its "channelId" and the fields only these screens read.
 * Channel list: {list:[{channelId,name}]}. Agents of a channel (channelId, pageIndex): a page of 10
 * with the channel's "advs". Agent info (id): the agent, 0 when unknown. Rating (agentId, star 1-5):
 * 1 done, 2 not logged in, 3 already rated by this user, 0 otherwise; an agent's "star" is the mean
 * of its ratings, or its seeded value before any. Consult log (userId, agentId): kept in {@link #consultLogs}.
 */
public final class ConsultApi {

    /** "userId:agentId" of each consult log received, in order. */
    public static final List<String> consultLogs = new CopyOnWriteArrayList<>();
    /** Ratings by agent id, then by user id. */
    private static final Map<Integer, Map<Integer, Integer>> RATINGS = new ConcurrentHashMap<>();

    private ConsultApi() {
    }

    static void register() {
        Server.route("url.agentChannelList", call -> Server.result(1).put("list", Server.list("agentChannels")));
        Server.route("url.agentList", ConsultApi::agentList);
        Server.route("url.agentInfo", ConsultApi::agentInfo);
        Server.route("url.star", ConsultApi::star);
        Server.route("url.addconsultlog", ConsultApi::addConsultLog);
    }

    private static Object agentList(Call call) throws Exception {
        int channelId = call.intParam("channelId", -1);
        JSONArray agents = new JSONArray();
        for (int i = 0; i < Server.list("agents").length(); i++) {
            JSONObject agent = Server.list("agents").getJSONObject(i);
            if (agent.optInt("channelId") == channelId) agents.put(agent(agent.getInt("userId")));
        }
        JSONArray advs = new JSONArray();
        for (int i = 0; i < Server.list("agentAdvs").length(); i++) {
            JSONObject adv = Server.list("agentAdvs").getJSONObject(i);
            if (adv.optInt("channelId") == channelId) advs.put(adv);
        }
        return Server.page(agents, call, 10).put("advs", advs);
    }

    private static Object agentInfo(Call call) throws Exception {
        JSONObject agent = agent(call.intParam("id", -1));
        return agent == null ? Server.result(0) : agent.put("result", 1);
    }

    private static Object star(Call call) throws Exception {
        User user = call.user();
        if (user == null) return Server.result(2);
        int agentId = call.intParam("agentId", -1);
        int star = call.intParam("star", 0);
        if (agent(agentId) == null || star < 1 || star > 5) return Server.result(0);
        Map<Integer, Integer> ratings = RATINGS.computeIfAbsent(agentId, id -> new ConcurrentHashMap<>());
        return Server.result(ratings.putIfAbsent(user.id, star) == null ? 1 : 3);
    }

    private static Object addConsultLog(Call call) throws Exception {
        String userId = call.param("userId");
        int agentId = call.intParam("agentId", -1);
        if (userId == null || agent(agentId) == null) return Server.result(0);
        consultLogs.add(userId + ":" + agentId);
        return Server.result(1);
    }

    /** The consultant's profile joined with its agent fields and current star, or null. */
    private static JSONObject agent(int id) throws Exception {
        JSONObject agent = null;
        for (int i = 0; i < Server.list("consultants").length(); i++) {
            JSONObject c = Server.list("consultants").getJSONObject(i);
            if (c.optInt("userId") == id) agent = new JSONObject(c.toString());
        }
        for (int i = 0; agent != null && i < Server.list("agents").length(); i++) {
            JSONObject extra = Server.list("agents").getJSONObject(i);
            if (extra.optInt("userId") != id) continue;
            for (java.util.Iterator<String> k = extra.keys(); k.hasNext(); ) {
                String key = k.next();
                agent.put(key, extra.get(key));
            }
            Map<Integer, Integer> ratings = RATINGS.get(id);
            if (ratings != null && !ratings.isEmpty()) {
                double sum = 0;
                for (int r : ratings.values()) sum += r;
                agent.put("star", sum / ratings.size());
            }
            return agent;
        }
        return null;
    }
}
