/*
 * Result with one page of ConsultantsItem entries and a nextPage value.
 */
package com.solrivik.bida.core.model;

import java.util.ArrayList;

/**
 * 咨询师列表
 */
public class ConsultantList extends Result {
    public ArrayList<ConsultantsItem> list;
    public int nextPage;
}
