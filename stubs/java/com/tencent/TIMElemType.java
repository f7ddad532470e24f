package com.tencent;

/**
 * Stand-in for the TIM SDK (see TIMManager): element types.
 */
public enum TIMElemType {
    Text, Image, Sound, File, GroupTips, Video
}
