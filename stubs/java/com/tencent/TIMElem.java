package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): a message element.
 */
public class TIMElem {
    private final TIMElemType mType;

    TIMElem(TIMElemType type) {
        mType = type;
    }

    public TIMElemType getType() {
        return mType;
    }
}
