/*
 * Plain article entry with id, title image, title, link and creation date.
 */
package com.solrivik.bida.core.model;

/**
 * 备考
 */
public class Strategy {
    public int id;
    public String titleImg;
    public String title;
    public String href;
    public String createDate;
}
