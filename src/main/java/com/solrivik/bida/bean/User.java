package com.solrivik.bida.bean;

/**
 * Bida App User.
 */
public class User {
	/**
	 * Stays -1 until set; getUserData only returns this user when the id matches the current
	 * userId.
	 */
	public int id = -1;
	/** 用户头像 */
	public String avatar = "";
	/** 注册绑定的用户名(固定为手机号码) */
	public String username = "";
	/** 昵称 */
	public String nickname = "";
	/** 性别(1为男,2为女) */
	public String gender = "";
	/** 所在城市 */
	public String cityName = "";
	/** 邮箱 */
	public String email = "";
	/** 手机号码 */
	public String mobile = "";
}
