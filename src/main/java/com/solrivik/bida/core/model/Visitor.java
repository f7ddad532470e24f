/*
 * Guest session result with a string userId and sig; toString prints both.
 */
package com.solrivik.bida.core.model;

/**
 * 游客
 */
public class Visitor extends Result {
    public String sig;
    public String userId;

    @Override
    public String toString() {
        return "userId: " + userId + ", sig: " + sig;
    }
}
