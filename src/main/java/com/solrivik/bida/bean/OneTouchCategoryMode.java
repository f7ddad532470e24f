/*
 * Plain data holder pairing an int resId with a ConsultationCategory.
 */
package com.solrivik.bida.bean;

import com.solrivik.bida.core.model.ConsultationCategory;

// 一点即得的咨询分类数据Mode
public class OneTouchCategoryMode {
    public int resId;
    public ConsultationCategory category;
}
