/*
 * Holds one ranking-list entry: the user's identity and display fields, a list position and a
 * BigDecimal gift value. Nothing here sets the fields, so they are filled only by direct field
 * writes such as reflection. The overridden getters let an entry be passed wherever an IBaseUser
 * is accepted.
 */
package com.brilanex.heartbeat.app.jsonbean;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * 排行榜信息
 */
public class RankInfo implements IBaseUser{
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 昵称
	 */
	private String nickName;
	/**
	 * 性别
	 */
	private String sex;
	/**
	 * Vip等级
	 */
	private int vipId;
	/**
	 * 头像地址
	 */
	private String headIconPath;
	/**
	 * 排行
	 */
	private int rankNum;
	/**
	 * 礼物值
	 */
	private BigDecimal coin;

	private Timestamp birthday;

	public RankInfo() {
		super();
	}
	
	/**
	 * 用户ID
	 * @return
	 */
	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getHeadIconPath() {
		return headIconPath;
	}

	@Override
	public String getNickName() {
		return nickName;
	}

	@Override
	public String getSex() {
		return sex;
	}

	@Override
	public int getVipId() {
		return vipId;
	}

	/**
	 * 排行
	 * @return
	 */
	public int getRankNum() {
		return rankNum;
	}

	/**
	 * 礼物值
	 * @return
	 */
	public BigDecimal getCoin() {
		// Returned as stored, so it is null, not zero, when no value was written.
		return coin;
	}
	
	public Timestamp getBirthday() {
		return birthday;
	}
	
}
