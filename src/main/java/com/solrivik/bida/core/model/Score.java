/*
 * Plain record of one score entry with rule, detail, time and amount.
 */
package com.solrivik.bida.core.model;

/**
 * 金信
 */
public class Score {
    public String ruleType;
    public String scoreDetail;
    public int id;
    public String createTime;
    public int score;
    public int agentId;
}
