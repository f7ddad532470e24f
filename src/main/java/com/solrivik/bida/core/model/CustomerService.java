/*
 * Result identifying a customer-service agent by agentId and real name.
 */
package com.solrivik.bida.core.model;

/**
 * 客服
 */
public class CustomerService extends Result {
    public int agentId;
    public String realname;
}
