/*
 * Result with one page of CouponItem entries, nextPage and total count.
 */
package com.solrivik.bida.core.model;

import java.util.ArrayList;

/**
 * 优惠券列表
 */
public class CouponList extends Result {
    public ArrayList<CouponItem> list;
    public int nextPage;
    public int total;
}
