package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): log levels.
 */
public enum TIMLogLevel {
    OFF
}
