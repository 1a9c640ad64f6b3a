/*
 * Mutable profile and account state for one user, mixing public profile data, coin balances, call
 * and room pricing, verification and ban state, and settings arrays. Most members are plain
 * get/set pairs. The exceptions derive results: getTotalCoin adds the two balances, isIden and
 * isNeedIden weigh the verification code against the ban time, and the photo and top-time getters
 * replace null with empty or zero values. Two places change state as a side effect: setIdenState
 * raises a TipUtils tip on every call, and isIden can rewrite idenState itself without raising
 * that tip.
 */
package com.brilanex.heartbeat.app.jsonbean;

import com.brilanex.heartbeat.app.common.DateUtils;
import com.brilanex.heartbeat.app.common.TipUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class User implements IBaseUser {
    private String userId;
    private String shortId;
    private int vipId;
    private Timestamp vipEffectTime;
    private String headIconPath;
    private String phoneNumber;
    private String nickName;
    private String sex;
    private String city;
    private Timestamp birthday;

    private String onlineState;

    private String gambit;

    /**
     * Both balances are BigDecimal with no default; getTotalCoin dereferences each, so both must
     * be set before it is called.
     */
    private BigDecimal buyCoin;
    private BigDecimal profitCoin;

    private String enableVideo;
    private String enablePrivateLettle;

    /**
     * Kept as int here, while UserAccountInfo holds video and voice prices as BigDecimal.
     */
    private int videoPrice;
    /**
     * 用户等级
     */
    private int credit;

    private Timestamp regeditTime;

    private String tokenId;

    /**
     * photos and photoPaths are independent: setting one does not fill the other, and neither
     * getter returns null.
     */
    private List<Photo> photos;
    private String[] photoPaths;

    private int privateLetterNum;

    /**
     * Holds a string code: isIden accepts "1", "2" and "3" as verified, treats "4" together with a
     * ban time as banned, and may overwrite the value with "2".
     */
    private String idenState; // 身份认证标志

    private Integer height;

    private Integer weight;
    private String cup;
    private String nature;
    private String hometown;
    private int voicePrice;


    /**
     * No setter exists in this class and it is read through inWhiteList(), so it stays false
     * unless written directly.
     */
    private boolean inWhiteList;

    /**
     * Read back as epoch milliseconds by getTopSelfCreateTime, with null mapped to 0.
     */
    private Timestamp topSelfCreateTime; // 上次置顶时间
    private int topSelfCD; // 置顶CD

    private int initPwd; // 用户初始密码状态

    private int unreadVisitor; // 未读访客数量
    private String roomPhotoPath; // 房间图片

    /**
     * The length and order of the range arrays are not checked here; the getters return the stored
     * arrays as they are.
     */
    private int[] roomPriceRange; // 房间价格范围

    //男看均播打赏金额 男看连接播打赏金额 男享受VIP视频折扣
    private double[][] extensionPercent;

    // 订单语音价格范围
    private int[] appointmentOrderPriceRange;

    //封禁解封时间
    private Timestamp banTime;

    //均播收益
    private BigDecimal womanVideoReward;

    //VIP折扣
    private BigDecimal manVipVideoDiscount;

    //语音通话视频通话价格范围
    private int[] voicePriceRange;

    private String coinType; //货币类型

    private String inviteUrl; // 邀请链接
    private String inviteUrlTarget; // 邀请目标用户

    public User() {
        super();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getShortId() {
        return shortId;
    }

    @Override
    public int getVipId() {
        return vipId;
    }

    public void setVipId(int vipId) {
        this.vipId = vipId;
    }

    public Timestamp getVipEffectTime() {
        return vipEffectTime;
    }

    public void setVipEffectTime(Timestamp vipEffectTime) {
        this.vipEffectTime = vipEffectTime;
    }

    /**
     * 头像地址
     *
     * @return
     */
    @Override
    public String getHeadIconPath() {
        return headIconPath;
    }

    public void setHeadIconPath(String headIconPath) {
        this.headIconPath = headIconPath;
    }

    /**
     * 昵称
     *
     * @return
     */
    @Override
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 生日
     *
     * @return
     */
    public Timestamp getBirthday() {
        return birthday;
    }

    public void setBirthday(Timestamp birthday) {
        this.birthday = birthday;
    }

    /**
     * 城市
     *
     * @return
     */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * 性别
     *
     * @return
     */
    @Override
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * 注册时间
     *
     * @return
     */
    public Timestamp getRegeditTime() {
        return regeditTime;
    }

    public void setRegeditTime(Timestamp regeditTime) {
        this.regeditTime = regeditTime;
    }

    /**
     * 个性签名
     *
     * @return
     */
    public String getGambit() {
        return gambit;
    }

    public void setGambit(String gambit) {
        this.gambit = gambit;
    }

    /**
     * tokenId
     *
     * @return
     */
    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * 相册图片地址
     *
     * @return
     */
    public String[] getPhotoPaths() {
        // Each call on a null field returns a new zero-length array that is not stored, while a
        // set array is returned by reference, so writes into it change this User.
        if (photoPaths == null) {
            return new String[0];
        }
        return photoPaths;
    }

    public void setPhotoPaths(String[] photoPaths) {
        this.photoPaths = photoPaths;
    }

    public List<Photo> getPhotos() {
        if (photos == null) {
            // The empty list is created per call and not stored, so adding to it leaves the User's
            // photos unchanged; only setPhotos attaches a list.
            return new ArrayList<Photo>(0);
        }
        return photos;
    }

    public void setPhotos(List<Photo> photoList) {
        this.photos = photoList;
    }

    /**
     * 用户ID
     *
     * @return
     */
    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取用户等级
     *
     * @return
     */
    public int getPoint() {
        return credit;
    }

    public void setPoint(int point) {
        this.credit = point;
    }

    /**
     * 购买金币余额
     *
     * @return
     */

    public BigDecimal getBuyCoin() {
        return buyCoin;
    }

    /**
     * 视频价格
     *
     * @return
     */
    public int getVideoPrice() {
        return videoPrice;
    }

    /**
     * 允许视频聊天
     *
     * @return
     */
    public String getEnableVideo() {
        return enableVideo;
    }

    /**
     * 分销金币余额
     *
     * @return
     */

    public BigDecimal getProfitCoin() {
        return profitCoin;
    }

    /**
     * 在线状态
     *
     * @return
     */
    public String getOnlineState() {
        return onlineState;
    }

    /**
     * 允许私信
     *
     * @return
     */
    public String getEnablePrivateLettle() {
        return enablePrivateLettle;
    }

    public void setEnableVideo(String enableVideo) {
        this.enableVideo = enableVideo;
    }

    public void setEnablePrivateLettle(String enablePrivateLettle) {
        this.enablePrivateLettle = enablePrivateLettle;
    }

    public void setBuyCoin(BigDecimal buyCoin) {
        this.buyCoin = buyCoin;
    }

    public void setProfitCoin(BigDecimal profitCoin) {
        this.profitCoin = profitCoin;
    }

    public void setVideoPrice(int videoPrice) {
        this.videoPrice = videoPrice;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    /**
     * 总金币
     *
     * @return
     */
    public int getTotalCoin() {
        // Each balance is truncated to int before adding, so 12.9 bought and 3.7 profit give 12 +
        // 3 = 15, not 16. A null balance throws NullPointerException, unlike
        // UserAccountInfo.getTotalCoin, which skips nulls.
        return buyCoin.intValue() + profitCoin.intValue();
    }

    /**
     * 私信余额
     *
     * @return
     */
    public int getPrivateLetterNum() {
        return privateLetterNum;
    }

    public void setPrivateLetterNum(int privateLetterNum) {
        this.privateLetterNum = privateLetterNum;
    }

    /**
     * 身高
     *
     * @return
     */
    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    /**
     * 体重
     *
     * @return
     */
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /**
     * 罩杯大小
     *
     * @return
     */
    public String getCup() {
        return cup;
    }

    public void setCup(String cup) {
        this.cup = cup;
    }

    /**
     * 感情状况
     *
     * @return
     */
    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    /**
     * 家乡地
     *
     * @return
     */
    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    /**
     * 语音价格
     *
     * @return
     */
    public int getVoicePrice() {
        return voicePrice;
    }

    public void setVoicePrice(int voicePrice) {
        this.voicePrice = voicePrice;
    }

    /**
     * 身份认证标志
     *
     * @return
     */
    public String getIdenState() {
        return idenState;
    }

    public void setIdenState(String idenState) {
        this.idenState = idenState;
        // The field is assigned first, so a null idenState is stored and then fails here with
        // NullPointerException before any tip. Otherwise the tip value is 0 only for "2" in any
        // case and 1 for everything else, e.g. "1" or "4" give 1.
        TipUtils.getInstance().NotifyTip(TipUtils.TIP_IDENTIDY, !idenState.equalsIgnoreCase("2") ? 1 : 0);
    }

    /**
     * 判断是否是女士
     *
     * @return
     */
    public boolean isGirl() {
        if (sex == null)
            return false;

        // Only "w" or "W" returns true; "M", any other code and null return false.
        if (sex.equalsIgnoreCase("w"))
            return true;
        else
            return false;
    }

    /**
     * 是否已认证
     *
     * @return
     */
    public boolean isIden() {
        // The ban branch runs only for code "4" with a ban time; "4" without a ban time skips it
        // and fails the list below, returning false.
        if ("4".equalsIgnoreCase(idenState) && banTime != null) { // 被封禁
            // Once DateUtils.isPassTime reports the ban time passed, the state is restored to "2"
            // and the user counts as verified.
            if (DateUtils.isPassTime(banTime)) { // 封禁过期
                // Written straight to the field, not through setIdenState, so no TipUtils tip is
                // raised and a query call changes state.
                idenState = "2";
                return true;
            } else {
                return false;
            }
        }
        // Null and any code outside "1", "2" and "3" give false, since the literal side calls
        // equalsIgnoreCase.
        return "2".equalsIgnoreCase(idenState) || "1".equalsIgnoreCase(idenState) || "3".equalsIgnoreCase(idenState);
    }

    /**
     * 是否需要身份认证（仅女士需要）
     *
     * @return
     */
    public boolean isNeedIden() {
        // Non-women never need verification; for women the result is the negation of isIden, so
        // calling it can also trigger isIden's ban-expiry rewrite.
        return isGirl() ? !isIden() : false;
    }

    /**
     * 是否在白名单
     *
     * @return
     */
    public boolean inWhiteList() {
        return this.inWhiteList;
    }

    /**
     * 上次置顶时间，距离UTC1970.01.01 00:00的毫秒数
     *
     * @return
     */
    public long getTopSelfCreateTime() {
        // Null maps to 0, the epoch itself, so a user who was never topped reads as topped at time
        // zero.
        if (topSelfCreateTime == null) {
            return 0;
        }
        return topSelfCreateTime.getTime();
    }

    public void setTopSelfCreateTime(Timestamp topSelfCreateTime) {
        this.topSelfCreateTime = topSelfCreateTime;
    }

    public int getTopSelfCD() {
        return topSelfCD;
    }

    public void setTopSelfCD(int topSelfCD) {
        this.topSelfCD = topSelfCD;
    }

    public int getInitPwd() {
        return initPwd;
    }

    public void setInitPwd(int initPwd) {
        this.initPwd = initPwd;
    }

    public int getUnreadVisitor() {
        return unreadVisitor;
    }

    public void setUnreadVisitor(int unreadVisitor) {
        this.unreadVisitor = unreadVisitor;
    }

    public String getRoomPhotoPath() {
        return roomPhotoPath;
    }

    public void setRoomPhotoPath(String roomPhotoPath) {
        this.roomPhotoPath = roomPhotoPath;
    }

    public int[] getRoomPriceRange() {
        return roomPriceRange;
    }

    public void setRoomPriceRange(int[] roomPriceRange) {
        this.roomPriceRange = roomPriceRange;
    }

    public double[][] getExtensionPercent() {
        return extensionPercent;
    }

    public void setExtensionPercent(double[][] extensionPercent) {
        this.extensionPercent = extensionPercent;
    }

    public int[] getAppointmentOrderPriceRange() {
        return appointmentOrderPriceRange;
    }

    public void setAppointmentOrderPriceRange(int[] appointmentOrderPriceRange) {
        this.appointmentOrderPriceRange = appointmentOrderPriceRange;
    }

    public Timestamp getBanTime() {
        return banTime;
    }

    public void setBanTime(Timestamp banTime) {
        this.banTime = banTime;
    }

    public BigDecimal getWomanVideoReward() {
        return womanVideoReward;
    }

    public void setWomanVideoReward(BigDecimal womanVideoReward) {
        this.womanVideoReward = womanVideoReward;
    }

    public BigDecimal getManVipVideoDiscount() {
        return manVipVideoDiscount;
    }

    public void setManVipVideoDiscount(BigDecimal manVipVideoDiscount) {
        this.manVipVideoDiscount = manVipVideoDiscount;
    }

    public int[] getVoicePriceRange() {
        return voicePriceRange;
    }

    public void setVoicePriceRange(int[] voicePriceRange) {
        this.voicePriceRange = voicePriceRange;
    }

    public String getCoinType() {
        return coinType;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public void setInviteUrl(String inviteUrl) {
        this.inviteUrl = inviteUrl;
    }

    public String getInviteUrlTarget() {
        return inviteUrlTarget;
    }

    public void setInviteUrlTarget(String inviteUrlTarget) {
        this.inviteUrlTarget = inviteUrlTarget;
    }
}
