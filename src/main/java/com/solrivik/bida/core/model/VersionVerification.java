/*
 * Result carrying a single needUpdateVersion value for the version check.
 */
package com.solrivik.bida.core.model;

/**
 * 版本校验
 */
public class VersionVerification extends Result {
    public int needUpdateVersion;
}
