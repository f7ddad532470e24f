/*
 * Full product detail on top of the result code; age and coverage ranges are each split into a low
 * and a high field, coverage as doubles and age as ints, while descriptive text stays in plain
 * strings.
 */
package com.solrivik.bida.core.model;

/**
 * 产品
 */
public class Product extends Result {
    public int id;
    public String prodName;
    public String prodLabel;
    public int isFavorite;
    public String prodCharacter;
    public double coverageRangeLow;
    public double coverageRangeHigh;
    public String paymentYear;
    public int applyAgeLow;
    public int applyAgeHigh;
    public int applyCurrency;
    public String commonFaq;
    public String securityDesc;
    public int discountType;
    public String discountDesc;
    public String insurIntro;
    public int riskClass;
    public String companyName;
    public String companyLogo;
}
