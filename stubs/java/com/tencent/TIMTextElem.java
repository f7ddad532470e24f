package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): a text element.
 */
public class TIMTextElem extends TIMElem {
    private String mText;

    public TIMTextElem() {
        super(TIMElemType.Text);
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
