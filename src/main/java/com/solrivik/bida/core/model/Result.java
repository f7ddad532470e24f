package com.solrivik.bida.core.model;

/**
 * 结果
 */
public class Result {
    /**
     * 结果码
     */
    public int result;
}
