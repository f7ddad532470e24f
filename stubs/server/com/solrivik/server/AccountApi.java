package com.solrivik.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Account endpoints of the server stand-in. Passwords travel as MD5 hex (compared ignoring case).
 * Params: the phone is "username" (or "mobile"), the SMS code "vaildcode" (or "code").
 * Results: login (21/22) result 1 with loginStatus 1, or 0 for a wrong name or password;
 * register (20) 1 ok (registerStatus 1, userId), 3 wrong SMS code, 4 phone already registered;
 * registration check (26) registerStatus 1 registered, 0 free; find password 1 ok, 3 wrong code,
 * 0 no such user; change password 1 ok, 2 not logged in, 3 wrong old password; user info 2 when
 * not logged in; 0 when a param is missing.
 */
final class AccountApi {

    /** Visitor ids by the device's UUID. */
    private static final Map<String, String> VISITORS = new ConcurrentHashMap<>();

    private AccountApi() {
    }

    static void register() {
        Server.route("url.visitor", AccountApi::visitor);
        Server.route("url.login", AccountApi::login);
        Server.route("url.logout", AccountApi::logout);
        Server.route("url.manual_logout", AccountApi::logout);
        Server.route("url.smsCode", AccountApi::smsCode);
        Server.route("url.check_user", AccountApi::checkUser);
        Server.route("url.register", AccountApi::register);
        Server.route("url.find_password", AccountApi::findPassword);
        Server.route("url.findpsd", AccountApi::findPassword);
        Server.route("url.change_password", AccountApi::changePassword);
        Server.route("url.changepsd", AccountApi::changePassword);
        Server.route("url.user_info", AccountApi::userInfo);
        Server.route("url.userinfo", AccountApi::userInfo);
        Server.route("url.protocol", AccountApi::agreement);
    }

    private static Object visitor(Call call) throws Exception {
        String uuid = call.param("UUID");
        if (uuid == null || uuid.isEmpty()) return Server.result(0);
        String id = VISITORS.computeIfAbsent(uuid, u -> "visitor" + (VISITORS.size() + 1));
        call.startSession(null);
        return Server.result(1).put("userId", id).put("sig", Server.token());
    }

    private static Object login(Call call) throws Exception {
        String name = call.param("username");
        String password = call.param("password");
        User u = name == null ? null : Server.users.get(name);
        if (u == null || password == null || !password.equalsIgnoreCase(u.password)) {
            return Server.result(1).put("loginStatus", 0);
        }
        u.sig = Server.token();
        call.startSession(u);
        return Server.result(1).put("loginStatus", 1).put("userId", u.id).put("sig", u.sig)
                .put("isAgent", 0).put("username", u.username).put("password", u.password);
    }

    private static Object logout(Call call) throws Exception {
        call.endSession();
        return Server.result(1);
    }

    private static Object smsCode(Call call) throws Exception {
        String phone = phone(call);
        if (phone == null || !phone.matches("\\d{5,15}")) return Server.result(0);
        Server.issueSmsCode(phone);
        return Server.result(1);
    }

    private static Object checkUser(Call call) throws Exception {
        String phone = phone(call);
        if (phone == null) return Server.result(0);
        return Server.result(1).put("registerStatus", Server.users.containsKey(phone) ? 1 : 0);
    }

    private static Object register(Call call) throws Exception {
        String phone = phone(call);
        String password = call.param("password");
        if (phone == null || password == null) return Server.result(0);
        if (!codeMatches(call, phone)) return Server.result(3);
        synchronized (Server.class) {
            if (Server.users.containsKey(phone)) return Server.result(4);
            User u = Server.addUser(phone, "");
            u.password = password;
            call.startSession(u);
            return Server.result(1).put("registerStatus", 1).put("userId", u.id);
        }
    }

    private static Object findPassword(Call call) throws Exception {
        String phone = phone(call);
        String password = call.param("newpsd");
        User u = phone == null ? null : Server.users.get(phone);
        if (u == null || password == null) return Server.result(0);
        if (!codeMatches(call, phone)) return Server.result(3);
        u.password = password;
        return Server.result(1);
    }

    private static Object changePassword(Call call) throws Exception {
        User u = call.user();
        if (u == null) return Server.result(2);
        String old = call.param("password");
        String password = call.param("newpsd");
        if (password == null) return Server.result(0);
        if (old == null || !old.equalsIgnoreCase(u.password)) return Server.result(3);
        u.password = password;
        return Server.result(1);
    }

    private static Object userInfo(Call call) throws Exception {
        User u = call.user();
        return u == null ? Server.result(2) : u.profile();
    }

    /** The agreement text by type, from data.json's "agreements": {"TYPE": "text"}. */
    private static Object agreement(Call call) throws Exception {
        JSONObject texts = (JSONObject) Server.data("agreements");
        String text = texts == null || call.param("type") == null ? null : texts.optString(call.param("type"), null);
        return text == null ? Server.result(0) : Server.result(1).put("content", text);
    }

    private static String phone(Call call) {
        String phone = call.param("username");
        return phone != null ? phone.trim() : call.param("mobile");
    }

    /** Whether the request's SMS code is the one last issued to the phone; a match uses it up. */
    private static boolean codeMatches(Call call, String phone) {
        String code = call.param("vaildcode") != null ? call.param("vaildcode") : call.param("code");
        return code != null && Server.useSmsCode(phone, code.trim());
    }
}
