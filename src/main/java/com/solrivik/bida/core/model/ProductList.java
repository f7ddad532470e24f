/*
 * Result with one page of ProductListItem entries, nextPage and total count.
 */
package com.solrivik.bida.core.model;

import java.util.ArrayList;

/**
 * 产品列表
 */
public class ProductList extends Result {
    public ArrayList<ProductListItem> list;

    public int nextPage;
    /**
     * 总条目数
     */
    public int total;


}
