/*
 * Summary row for one consultant in a list, without a result code; cityId is numeric, unlike the
 * city string in Consultant.
 */
package com.solrivik.bida.core.model;

/**
 * 咨询师列表条目
 */
public class ConsultantsItem {
    public int userId;
    public String avatar;
    public String realname;
    public int cityId;
    public String toWorkDate;
    public String institution;
    public String brief;
    public double star;
    public int beAttentionCount;
    public int validStatus;
}
