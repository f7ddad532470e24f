/*
 * Plain system-message entry: id, noticeType, image, title, link and creation date.
 */
package com.solrivik.bida.core.model;

/**
 * 系统消息
 */
public class SystemMsg {
    public int id;
    public int noticeType;
    public String imgUrl;
    public String title;
    public String href;
    public String createDate;
}
