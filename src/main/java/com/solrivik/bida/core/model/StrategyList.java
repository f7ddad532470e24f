/*
 * Result with one page of Strategy entries and a nextPage value.
 */
package com.solrivik.bida.core.model;

import java.util.List;

/**
 * 备考列表
 */
public class StrategyList extends Result {
    public int nextPage;
    public List<Strategy> list;
}
