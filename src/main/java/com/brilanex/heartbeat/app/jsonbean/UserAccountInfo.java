/*
 * Read-mostly account snapshot for one user: chat permissions, private-letter balance, video and
 * voice prices, online state, two coin balances and a credit level. Only credit has a setter; the
 * rest are exposed by getters. Two of those getters derive values: isOnline checks the online
 * state, and getTotalCoin sums the balances while tolerating nulls.
 */
package com.brilanex.heartbeat.app.jsonbean;

import com.brilanex.heartbeat.app.jsonbean.define.OnlineState;

import java.math.BigDecimal;

/**
 * 用户账户信息
 */
public class UserAccountInfo {
    /**
     * 用户账户ID
     */
    private String id;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 允许视频聊天
     */
    private String enableVideo;
    /**
     * 允许私信
     */
    private String enablePrivateLettle;

    /**
     * 私信余额
     */
    private int privateLetterNum;

    /**
     * 视频价格
     */
    private BigDecimal videoPrice;

    /**
     * 语音价格
     */
    private BigDecimal voicePrice;

    /**
     * 在线状态
     */
    private String onlineState;

    /**
     * 分销金币余额
     */
    private BigDecimal profitCoin;

    /**
     * 购买金币余额
     */
    private BigDecimal buyCoin;


    /**
     * 用户等级
     */
    private int credit;

    public UserAccountInfo() {
        super();
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getEnableVideo() {
        return enableVideo;
    }

    public String getEnablePrivateLettle() {
        return enablePrivateLettle;
    }

    public BigDecimal getVideoPrice() {
        return videoPrice;
    }

    public BigDecimal getVoicePrice() {
        return voicePrice;
    }


    /**
     * 获取在线状态
     * @return
     */
    public String getOnlineState() {
        return onlineState;
    }

    /**
     * 判断是否在线
     * @return 是否在线
     */
    public boolean isOnline(){
        if (onlineState == null)
            return false;

        // Only the state string of OnlineState.Idle, compared ignoring case, counts as online; any
        // other state and null give false.
        return onlineState.equalsIgnoreCase(OnlineState.Idle.getState());
    }

    /**
     * 分销金币余额
     * @return
     */
    public BigDecimal getProfitCoin() {
        return profitCoin;
    }

    /**
     * 购买金币余额
     * @return
     */
    public BigDecimal getBuyCoin() {
        return buyCoin;
    }


    /**
     * 获取总金币数目
     * @return
     */
    public int getTotalCoin() {
        // Each non-null balance is truncated before adding, so profit 2.9 with a null buy balance
        // gives 2, and 2.9 plus 1.9 gives 3, not 4.
        int alreadyHas = 0;
        if (this.profitCoin != null) {
            alreadyHas = this.profitCoin.intValue();
        }

        if (this.buyCoin != null) {
            alreadyHas += this.buyCoin.intValue();
        }

        return alreadyHas;
    }

    /**
     * 私信余额
     * @return
     */
    public int getPrivateLetterNum() {
        return privateLetterNum;
    }
    /**
     * 获取用户等级
     *
     * @return
     */
    public int getCredit() {
        return credit;
    }

    /**
     * The only mutator, so credit is the one field that can change after the object is filled.
     */
    public void setCredit(int credit) {
        this.credit = credit;
    }


}
