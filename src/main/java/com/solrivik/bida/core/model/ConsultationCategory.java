/*
 * One consultation category: numeric value, display name, brief and custom message.
 */
package com.solrivik.bida.core.model;

/**
 * 咨询分类
 */
public class ConsultationCategory {
    /**
     * 咨询分类值
     */
    public int category;
    public String categoryName;
    public String brief;
    public String customMsg;
}
