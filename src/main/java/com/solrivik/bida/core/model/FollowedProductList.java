/*
 * Result with one page of followed ProductListItem entries, nextPage and total.
 */
package com.solrivik.bida.core.model;

import java.util.ArrayList;

/**
 * 已关注的产品列表
 */
public class FollowedProductList extends Result {
    public ArrayList<ProductListItem> list;
    public int nextPage;
    public int total;
}
