/*
 * Result with one page of Score entries and a nextPage value.
 */
package com.solrivik.bida.core.model;

import java.util.List;

/**
 * 金信列表
 */
public class ScoreList extends Result {
    public int nextPage;
    public List<Score> list;
}
