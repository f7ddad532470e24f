/*
 * Result naming one consultant by agentId, nickname, username and avatar.
 */
package com.solrivik.bida.core.model;

/**
 * 咨询师概览
 */
public class ConsultantOverview extends Result {
    public int agentId;
    public String nickname;
    public String username;
    public String avatar;
}
