/*
 * VIP privacy switches, each a plain boolean with a getter and setter: hiding the rank, coin
 * count, visitor list, sent and received presents and city, plus a protection flag. The switches
 * do not depend on each other here. Because boolean fields default to false, a new instance hides
 * nothing until setters run.
 */
package com.brilanex.heartbeat.app.jsonbean;

/**
 * VIP 私密设置
 */
public class VipHideSetting {

    /**
     * 是否隐藏 排行榜
     */
    private boolean hideRank;

    /**
     * 是否隐藏 金币数量
     */
    private boolean hideCoin;

    /**
     * 是否隐藏 看过我
     */
    private boolean hideWhoLookMe;

    /**
     * 是否VIP保护 拒绝 看过我的人
     */
    private boolean hideProtect;

    /**
     * 是否隐藏 我送礼给其他女士
     */
    private boolean hideSendPresent;

    /**
     * 是否隐藏 其他女士送礼 给我
     */
    private boolean hideReceivePresent;

    /**
     * 是否隐藏 城市坐标
     */
    private boolean hideCity;


    /**
     * This class only stores the flags and does not act on them.
     */
    public boolean isHideRank() {
        return hideRank;
    }

    public void setHideRank(boolean hideRank) {
        this.hideRank = hideRank;
    }

    public boolean isHideCoin() {
        return hideCoin;
    }

    public void setHideCoin(boolean hideCoin) {
        this.hideCoin = hideCoin;
    }

    public boolean isHideWhoLookMe() {
        return hideWhoLookMe;
    }

    public void setHideWhoLookMe(boolean hideWhoLookMe) {
        this.hideWhoLookMe = hideWhoLookMe;
    }

    public boolean isHideProtect() {
        return hideProtect;
    }

    public void setHideProtect(boolean hideProtect) {
        this.hideProtect = hideProtect;
    }

    public boolean isHideSendPresent() {
        return hideSendPresent;
    }

    public void setHideSendPresent(boolean hideSendPresent) {
        this.hideSendPresent = hideSendPresent;
    }

    public boolean isHideReceivePresent() {
        return hideReceivePresent;
    }

    public void setHideReceivePresent(boolean hideReceivePresent) {
        this.hideReceivePresent = hideReceivePresent;
    }

    public boolean isHideCity() {
        return hideCity;
    }

    public void setHideCity(boolean hideCity) {
        this.hideCity = hideCity;
    }
}
