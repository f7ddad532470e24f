/*
 * Result wrapping the list of ConsultationCategory entries, null until assigned.
 */
package com.solrivik.bida.core.model;

import java.util.List;

/**
 * 咨询分类列表
 */
public class ConsultationCategories extends Result {
    public List<ConsultationCategory> list;
}
