/*
 * Result wrapping a list of Faq question-and-answer pairs.
 */
package com.solrivik.bida.core.model;

import java.util.List;

/**
 * 问题列表
 */
public class Faqs extends Result {
    public List<Faq> list;
}
