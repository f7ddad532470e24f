package com.solrivik.bida.bean;

/**
 * 产品分类卡片：标题和图标（描述不显示）
 */
public class ProductItem {
    private String title;
    private int photoId;

    public ProductItem(String title, String desc, int photoId) {
        this.title = title;
        this.photoId = photoId;
    }

    public String getTitle() {
        return title;
    }

    public int getPhotoId() {
        return photoId;
    }
}
