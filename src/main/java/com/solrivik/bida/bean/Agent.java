package com.solrivik.bida.bean;

/**
 * Plain agent record; numeric fields start at -1 and strings empty until filled.
 */
public class Agent {
	public int userId=-1;
	public String realname="";//真实姓名
	public String nickname="";//昵称
	public String avatar="";//头像
	public String city="";//所在城市
	public String institution="";//所在机构
	public String toWorkDate="";//入行年月
	public int tCoins=-1;//tCoins数量
	public int scores=-1;//评价积分
	public double star=-1;//评价星级
	public int validStatus=-1;//是否认证1是2否
}
