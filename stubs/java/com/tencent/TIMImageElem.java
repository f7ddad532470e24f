package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): an image element sent by local path. The image
 * is kept as it is, so the level (original or compressed) takes no part.
 */
public class TIMImageElem extends TIMElem {
    private String mPath;

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public void setLevel(int level) {
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
