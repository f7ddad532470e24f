package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): message states.
 */
public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted
}
