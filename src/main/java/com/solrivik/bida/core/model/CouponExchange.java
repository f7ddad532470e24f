package com.solrivik.bida.core.model;

/**
 * 优惠券兑换结果
 */
public class CouponExchange extends Result {

}
