/*
 * Account record on top of the inherited result code; clear() resets its own fields to zero or
 * null but leaves that result code unchanged.
 */
package com.solrivik.bida.core.model;

/**
 * 帐号
 */
public class Account extends Result {
    public int userId; //用户id
    public String sig;
    public int loginStatus;
    public int isAgent;
    public String username;
    public String password;

    public void clear() {
        userId = 0;
        sig = null;
        loginStatus = 0;
        isAgent = 0;
        username = null;
        password = null;

    }
}
