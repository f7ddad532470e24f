/*
 * Result carrying the new userId and a registerStatus value.
 */
package com.solrivik.bida.core.model;

/**
 * 注册
 */
public class Registration extends Result {
    public int userId;
    public int registerStatus;
}
