/*
 * Result carrying only a registerStatus value, without a userId.
 */
package com.solrivik.bida.core.model;

public class RegistrationStatus extends Result {
    public int registerStatus;
}
