/*
 * Wraps one content string alongside the inherited result code.
 */
package com.solrivik.bida.core.model;

/**
 * 协议
 */
public class Agreement extends Result {
    public String content;
}
