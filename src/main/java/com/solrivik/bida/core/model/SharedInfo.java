/*
 * Result describing share content: image, erweiCode, link, titleTop, title and shareCode.
 */
package com.solrivik.bida.core.model;

/**
 * 分享信息
 */
public class SharedInfo extends Result {
    public String imgUrl;
    public String erweiCode;
    public String linkUrl;
    public String titleTop;
    public String title;
    public String shareCode;
}
