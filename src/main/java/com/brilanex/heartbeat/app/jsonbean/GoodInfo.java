package com.brilanex.heartbeat.app.jsonbean;

/**
 * Read-only product entry. The meaning of quota, price, award, superExAward and discounts depends
 * on type, as noted per field.
 */
public class GoodInfo {

    /**
     * The constant order matches the type codes 0 to 6 described below. Keep this order wherever
     * ordinals are compared with type.
     */
    public static enum GoodType {
        Money,
        Vip,
        SVip,
        MoneyChannel,
        VipChannel,
        SVipChannel,
        PointGoods,
    }

    //商品ID
    private String id;

    //商品渠道类型:0(金币)/1(vip包月)/2(svip包月)  可以账户余额支付
    //              3(金币)/4(vip包月)/5(svip包月)  仅仅能用渠道支付
    //              6(点券商品)
    private int type;

    //金币商品：表示金币类型 0:礼券 1:礼券和金币
    //          vip会员：表示vip等级 1:基础 2:白银 3:黄金 4:钻石
    //          点券商品：coinType表示商品类目 有礼品、数码、包包、化妆品、周边
    private int coinType;

    //vip会员:表示会员等级
    private int vipId;

    //商品说明
    private String body;

    private String subject;

    private String iconPath;

    //配额
    //美币商品:赠送的美元（提成）
    //vip会员：vip等级为vipId的月份的美元托管额度
    //点券商品：表示商品点券价格
    private int quota;

    /**
     * 价格
     * 美币商品：见金币商品说明
     * vip会员：见vip的那些折扣
     * 点券商品：表示商品需要的美币价格
     */
    private int price;

    /**
     * 赠送
     * 美币商品:赠送的金币（优惠）
     * vip会员：会员的美币扣点
     * 点券商品：中奖概率
     */
    private int award;

    //额外赠送
    //美币商品:赠送的金币（优惠）
    //vip会员：会员的额外美币扣点
    //点券商品：点券的取值范围，比如为60，在market的显示的时候，会在60以内随机生成点券值
    private int superExAward;

    //评价折扣
    //美币商品:无用
    //vip会员：会员的相应评价折扣
    //点券商品：无用
    private int discounts;


    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getCoinType() {
        return coinType;
    }

    public int getVipId() {
        return vipId;
    }

    public String getBody() {
        return body;
    }

    public String getSubject() {
        return subject;
    }

    public String getIconPath() {
        return iconPath;
    }

    public int getQuota() {
        return quota;
    }

    public int getPrice() {
        return price;
    }

    public int getAward() {
        return award;
    }

    public int getSuperExAward() {
        return superExAward;
    }

    public int getDiscounts() {
        return discounts;
    }
}
