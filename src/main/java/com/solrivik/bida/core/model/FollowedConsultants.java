/*
 * ConsultantList subtype that adds a total count to the paged list.
 */
package com.solrivik.bida.core.model;

/**
 * 已关注的咨询师
 */
public class FollowedConsultants extends ConsultantList {
    public int total;
}
