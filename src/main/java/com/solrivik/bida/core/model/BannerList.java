/*
 * Result carrying an ArrayList of Banner entries, null until assigned.
 */
package com.solrivik.bida.core.model;

import java.util.ArrayList;

/**
 * banner链表
 */
public class BannerList extends Result {
    public ArrayList<Banner> list;
}
