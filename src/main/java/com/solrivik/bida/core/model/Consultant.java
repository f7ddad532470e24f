/*
 * Detailed consultant record on top of the result code, holding profile, credential, contact and
 * rating fields as raw strings and numbers.
 */
package com.solrivik.bida.core.model;

/**
 * 咨询师详情
 */
public class Consultant extends Result {

    public int userId;
    public String nickname;
    public String realname;
    public String avatar;
    public String gender;
    public String city;
    public String birthday;
    public int validStatus;
    public String certificate;
    public String institution;
    public String toWorkDate;
    public int isAttention;
    public int beAttentionCount;
    public int starStatus;
    public int blockingStatus;
    public double star;
    public String brief;
    public String goodAt;
    public String riskCodeName;
    public String email;
    public int scores;
    public String weixin;
    public String qq;
    public String mobile;
    public int tCoins;
    public int companyStatus;
    public String education;

    /**
     * Reports only the result code, userId, nickname and avatar, so the other fields, contact
     * details included, do not appear in this string.
     */
    @Override
    public String toString() {
        return new StringBuffer("result: ").append(result).append(", userId: ").append(userId).append(", nickname: ").append(nickname).append(", avatar:").append(avatar).toString();
    }
}
