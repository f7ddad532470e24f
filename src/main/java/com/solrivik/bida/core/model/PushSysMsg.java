/*
 * Plain pushed system-message header: id, title and noticeFlag, no result code.
 */
package com.solrivik.bida.core.model;

/**
 * 推送系统消息
 */
public class PushSysMsg {
    public int id;
    public String title;
    public int noticeFlag;
}
