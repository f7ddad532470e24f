/*
 * Summary row for one product in a list, without a result code, holding both id and prodId;
 * annualYield and the guarantee fields are strings rather than numbers.
 */
package com.solrivik.bida.core.model;

/**
 * 产品列表条目
 */
public class ProductListItem {
    public int id;
    public int discountType;
    public String prodName;
    public String prodLabel;
    public String paymentYear;
    public int applyAgeLow;
    public int applyAgeHigh;
    public double coverageRangeLow;
    public double coverageRangeHigh;
    public String annualYield;
    public int riskClass;
    public String guaranteeAmount;
    public String guaranteeRange;
    public String companyName;
    //logo
    public String companyLogo;
    public String prodDetailHref;

    /**
     * 产品id
     */
    public int prodId;
}
