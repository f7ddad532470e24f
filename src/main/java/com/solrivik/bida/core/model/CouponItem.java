package com.solrivik.bida.core.model;

/**
 * 优惠券条目
 */
public class CouponItem extends Result {
    /**
     * Coupon fields are kept as plain ints and raw strings, with no date parsing or money
     * formatting.
     */
    public int id;
    public String no;
    public int discountType;
    public int total;
    public int money;
    public int recStatus;
    public String availableDate;
    public String title;
    /**
     * 到期日期
     */
    public String timeOutDate;
    /**
     * 使用规则
     */
    public String useRule;
    public String brief;
    public int needScore;
}
