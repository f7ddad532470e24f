/*
 * Plain data holder for an advertisement's title, image address and link target.
 */
package com.solrivik.bida.bean;

public class Advertise {
	public String title;
	public String imgUrl;
	public String linkUrl;
}
