package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): conversation types (one-to-one only).
 */
public enum TIMConversationType {
    C2C
}
