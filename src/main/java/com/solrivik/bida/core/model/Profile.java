/*
 * The user's own profile on top of the result code; city comes both as a numeric id and as
 * cityName, with province as a separate string.
 */
package com.solrivik.bida.core.model;

/**
 * 我的资料
 */
public class Profile extends Result {
    public int id;
    public String nickname;
    public String avatar;
    public String gender;
    public String mobile;
    public String birthday;
    public String email;
    public int city;
    public String cityName;
    public int regType;
    public String username;
    public int tCoins;
    public int jxScores;
    public int couponCount;
    public String province;
}
