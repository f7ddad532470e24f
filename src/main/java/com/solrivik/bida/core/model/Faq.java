/*
 * Plain question-and-answer pair, with no result code of its own.
 */
package com.solrivik.bida.core.model;

/**
 * 问题
 */
public class Faq {
    public String question;
    public String answer;
}
