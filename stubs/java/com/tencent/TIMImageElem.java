package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): an image element sent by local path; level 0 is
 * the original image, 1 the compressed one.
 */
public class TIMImageElem extends TIMElem {
    private int mLevel;
    private String mPath;

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
