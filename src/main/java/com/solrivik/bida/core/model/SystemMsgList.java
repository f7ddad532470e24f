/*
 * Result with one page of SystemMsg entries and a nextPage value.
 */
package com.solrivik.bida.core.model;

import java.util.List;

/**
 * 系统消息列表
 */
public class SystemMsgList extends Result {
    public int nextPage;
    public List<SystemMsg> list;
}
