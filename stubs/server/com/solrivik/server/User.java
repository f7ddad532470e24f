package com.solrivik.server;

import org.json.JSONException;
import org.json.JSONObject;

/** An account of the server stand-in, with the profile fields the app reads (model.Profile). */
public final class User {

    public final int id;
    /** The login name: the phone number. */
    public final String username;
    /** MD5 of the password, as the app sends it. */
    public volatile String password;
    /** The chat signature handed out at login. */
    public volatile String sig;
    public volatile String nickname, avatar, gender, birthday, email, cityName, province;
    public volatile int city, regType, tCoins, jxScores, couponCount;

    User(int id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    /** Takes the profile fields a data.json entry has. */
    User fill(JSONObject o) {
        nickname = o.optString("nickname", null);
        avatar = o.optString("avatar", null);
        gender = o.optString("gender", null);
        birthday = o.optString("birthday", null);
        email = o.optString("email", null);
        cityName = o.optString("cityName", null);
        province = o.optString("province", null);
        city = o.optInt("city");
        regType = o.optInt("regType");
        tCoins = o.optInt("tCoins");
        jxScores = o.optInt("jxScores");
        couponCount = o.optInt("couponCount");
        return this;
    }

    /** The reply to user info (model.Profile; also the fields the older screens read). */
    public JSONObject profile() throws JSONException {
        return Server.result(1).put("id", id).put("username", username).put("mobile", username)
                .put("nickname", nickname).put("avatar", avatar).put("gender", gender)
                .put("birthday", birthday).put("email", email).put("city", city).put("cityName", cityName)
                .put("province", province).put("regType", regType).put("tCoins", tCoins)
                .put("jxScores", jxScores).put("couponCount", couponCount);
    }
}
