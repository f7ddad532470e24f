/*
 * Plain data holder for one banner: status, image, title and link.
 */
package com.solrivik.bida.core.model;

/**
 * banner
 */
public class Banner {
    public int activityStatus;
    public String imgUrl;
    public String title;
    public String linkUrl;
}
