package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): a voice element, its recorded bytes and duration
 * in seconds.
 */
public class TIMSoundElem extends TIMElem {
    private byte[] mData;
    private long mDuration;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }
}
