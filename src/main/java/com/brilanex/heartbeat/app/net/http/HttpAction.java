/*
 * Lists every server endpoint the client calls, each constant pairing the requestType string that
 * NetClient.post sends as a parameter with a path appended to AddrUtils.getRootURL_IP().
 * HeartBeatService uses the HeartBeat constant's type and path directly. isNeedCheck decides, from
 * the type and path, whether NetClient.post attaches the stored tokenId and phoneNumber. Types are
 * not unique: LoadConfigGoods and LoadConfigGoods_Test both send FIND_GOODS, and PayOrder and
 * PayOrder_ZhiFuPai both send GENERATE_ORDER, so the path alone separates them. Some paths end
 * with a slash and some do not; the slash is kept as written, since the URL is built by plain
 * concatenation.
 */
package com.brilanex.heartbeat.app.net.http;

/**
 * 网络接口地址
 */
public enum HttpAction {
    /**
     * 用户注册
     */
    Regedit("REGEDIT", "/cnt/userRegedit"),

    /**
     * 用户登陆
     */
    Login("LOGIN", "/cnt/userLogin"),


    /**
     * 版本检测
     */
    GetVersion("VERSION", "/cnt/getVersion"),

    /**
     * 修改密码
     */
    ModifyPassword("MODIFY_PWD", "/user/modifyPwd"),

    /**
     * 获取注册验证码
     */
    TakePhoneCode("SEND_REGEDIT_CODE", "/cnt/userLoginCode"),
    /**
     * 获取配置金币列表
     */
    LoadConfigGoods("FIND_GOODS", "/cnt/findGoods"),
    /**
     * 测试用 获取配置金币列表
     */
    LoadConfigGoods_Test("FIND_GOODS", "/user/findGoods"),
    /**
     * 礼物信息列表
     */
    LoadConfigGift("FIND_PRESENT", "/cnt/findAllPresent"),
    /**
     * 广告信息列表
     */
    LoadConfigAds("FIND_ADVERTISEMENT", "/cnt/findAdvertisementAndRule/"),
    /**
     * 配置标签
     */
    LoadConfigTag("BASE_AFFIX", "/cnt/findBaseAffix/"),
    /**
     * 心跳包
     */
    HeartBeat("HEART_BEAT", "/heartBeat"),
    /**
     * 修改资料
     */
    UpataBaseInfo("UPDATE_BASE_INFO", "/user/updateBaseInfo"),
    /**
     * 修改头像
     */
    UpdataHead("UPLOAD_HEADICON", "/user/uploadHeadicon"),
    /**
     * 上传相册
     */
    UploadPhotoBatch("UPLOAD_AlBUM", "/user/uploadAlbumPhoto"),
    /*
     * 读取相册列表
     */
    GetPhotos("FIND_AlBUM", "/user/findAlbumPhotosPath"),
    /**
     * 删除图片
     */
    DelPhotos("DEL_AlBUM", "/user/delAlbumPhoto"),
    /**
     * 修改房间图片
     */
    SetMainPhotos("MODIFY_ROOM_PHOTO", "/user/modifyRoomPhoto"),

    /**
     * 发布说说
     */
    AddFriendCircle("ADD_FRIEND_CIRCLE", "/friendCircle/add"),

    /**
     * 查看说说
     */
    LookFriendCircle("FIND_FRIEND_CIRCLE", "/friendCircle/find"),

    /**
     * 删除说说
     */
    DelFriendCircle("DEL_FRIEND_CIRCLE", "/friendCircle/del"),

    /**
     * 评论说说
     */
    CommentFriendCircle("COMMENT_FRIEND_CIRCLE", "/friendCircle/commentFriendCircle"),
    /**
     * 删除评论
     */
    DelFriendCircleComment("DEL_FRIEND_CIRCLE_COMMENT", "/friendCircle/delFriendCircleComment"),

    /**
     * 喜欢说说
     */
    LikedFriendCircle("LIKED_FRIEND_CIRCLE", "/friendCircle/likedFriendCircle"),

    /**
     * 搜索用户
     */
    SearchUser("USER_FUZZY", "/user/fuzzySearch"),
    /**
     * 通过ID查找用户
     */
    FindUserForID("FIND_USER_BY_ID", "/user/findUserById"),

    /**
     * 查看用户联系人信息
     */
    LookUserContact("LOOK_USER_CONTACT", "/user/lookUserContact"),

    /**
     * 发现首页-用户信息接口返回封面
     */
    FindUserCover("FIND_USER_COVER", "/user/findUserCover"),

    /**
     * 发现-用户拥有的活动列表
     */
    FindUserCoverActivity("FIND_USER_ACTIVITY", "/user/findUserActivityList"),
    /**
     * 发现首页-置顶我自己
     */
    TopMe("TOP_SELF", "/topself/top"),

    /**
     * 发现模块内新人列表接口
     */
    FindUserCoverNew("FIND_NEW_USER", "/user/findNewUserList"),

    /**
     * 发现-推荐
     */
    FindUserCoverRecommend("FIND_USER_RECOMMEND", "/user/findUserRecommendList"),

    /**
     * 发现-附近主播
     */
    FindUserCoverNear("FIND_USER_NEAR", "/user/findUserNearList"),

    /**
     * 发现-好友
     */
    FindUserCoverFriend("FIND_USER_FRIEND", "/user/findFriendDisCoverList"),

    /**
     * 设置用户身份
     */
    UserIdentity("USER_IDENTITY", "/user/userIdentity"),

    /**
     * 修改用户真实姓名、身份证号、爱情宣言
     */
    UpdateAccountInfo("UPDATE_ACCOUNT_INFO", "/user/updateAccountInfo"),

    /*
     * 拉取通话记录
     */
    CallRecordGet("CALL_RECORD", "/callRecord/get/"),

    /*
     * 清除通话记录
     */
    CallRecordClear("CLEAN_CALL_RECORD", "/callRecord/clean/"),

    /**
     * 看谁访问了我
     */
    WhoLookMe("WHO_LOOK_ME", "/whoLookMe/"),
    /**
     * 该未读用户在我的访客列表中置为未读状态
     */
    MarkVisitorUnread("MARK_VISITOR_UNREAD", "/markVisitorUnread/"),

    /**
     * 签到状态
     */
    SignState("SIGN_STATE", "/signIn/signState/"),
    /**
     * 完成签到
     */
    SignComlete("SIGN_IN", "/signIn/complete/"),

    /**
     * 获取任务列表
     */
    TaskGetAll("DAILY_TASK_FIND", "/dailyTask/find/"),
    /**
     * 完成任务或提交通话记录
     */
    TaskComlete("DAILY_TASK_COMPLETE", "/dailyTask/complete/"),

    /**
     * 排行榜列表
     */
    RankList("RANK_LKST", "/findRankList/"),

    /**
     * 查看在线状态
     */
    LookOnline("ONLINE_CHECK", "/user/onlineCheck/"),

    /**
     * 生成支付订单
     */
    PayOrder("GENERATE_ORDER", "/transaction/generateOrder/"),
    /**
     * 支付派
     */
    PayOrder_ZhiFuPai("GENERATE_ORDER", "/AliPayPai/pay"),
    /**
     * 生成微信公众号支付订单
     */
    PayOrderWxPub("GENERATE_ORDER_PUBLIC", "/transaction/generateOrderWxPublic/"),

    /**
     * 生成微信支付订单
     */
    PayOrderWx("GENERATE_ORDER_WX", "/transaction/generateOrderWX/"),
    /*
     * 获取用户收/支账单详情
     */
    BillFind("FIND_BILLDETAIL", "/billDetail/find/"),
    /*
     * 清空用户账单
     */
    BillClear("CLEAN_BILLDETAIL", "/billDetail/clean/"),

    /**
     * 绑定账户信息拉取
     */
    BindAccountGet("BIND_ACCOUNT_INFO", "/cardAccount/findAccoutInfo/"),

    /**
     * 保存支付宝账户
     */
    BindAlipay("BIND_ALIPAY", "/cardAccount/bindAliPay/"),

    /**
     * 保存微信账户
     */
    BindWechat("BIND_WECHATPAY", "/cardAccount/bindWechatPay"),

    /**
     * 提交提现申请并等待提现
     */
    WithdrawCashAlipay("ADD_WITHDRAW", "/transaction/addWithdrawCashOrder"),

    /**
     * 拉取用户的提现记录
     */
    CashRecordRead("FIND_WITHDRAW_ORDER", "/transaction/findWithdrawCashOrder"),

    /**
     * 约会列表
     */
    AppointRead("FIND_APPOINTMENT_ORDER", "/appointmentOrder/find/"),
    /**
     * 发起约会
     */
    AppointCreate("CREATE_APPOINTMENT_ORDER", "/appointmentOrder/create/"),
    /**
     * 约会赴约
     */
    AppointRespond("JOIN_APPOINTMENT_ORDER", "/appointmentOrder/join/"),
    /**
     * 关闭约会
     */
    AppointClose("CLOSE_APPOINTMENT_ORDER", "/appointmentOrder/close/"),

    /**
     * 获取赠送或接收礼物的列表
     */
    GiftRecordGetAll("FIND_PRESENT_RECORD", "/present/presentRecord/"),

    /**
     * 赠送礼物
     */
    GiftSend("GIVE_PRESENT", "/present/give"),
    /**
     * 护花使者列表
     */
    WatchLoad("PROTECT_RANK_LIST", "/present/protectRankList/"),

    /**
     * 兑换积分商品
     */
    PointExchange("BUY_CREDIT_GOODS", "/transaction/buyCreditGoods/"),

    /**
     * 反馈提交
     */
    FeedbackSubmit("ADD_FEEDBACK", "/feedback/add/"),
    /**
     * 获取反馈列表
     */
    FeedbackFind("FIND_FEEDBACK", "/feedback/find/"),
    /**
     * 举报用户
     */
    InformUser("REPORT_USER", "/report/user/"),

    /**
     * 拉取个人的会员设置列表
     */
    VipLoadSetting("FIND_USER_VIP_INFO", "/uservip/findUserAllVipInfo"),

    /**
     * 设置不在线
     */
    VipSetOff("UPDATE_HIDE_ENABLE", "/user/updateHideEnable"),


    /**
     * Its path contains no cnt, so isNeedCheck is true and NetClient.post adds the session
     * credentials; the URL is the root followed by /user/findManUserList/ with its trailing slash.
     */
    FindBoy("FIND_MAN_USER_LIST", "/user/findManUserList/"),

    /**
     * 群发消息
     */
    GroupSendMsg("GROUP_SEND_MESSAGE", "/message/groupSend/"),

    /***
     * 获取受邀人列表
     */
    GetInvitedUser("FIND_USER_INVITED", "/user/findInvitedUser/"),

    /**
     * 获取邀请排行榜
     */
    InvitedRank("INVITE_RANK_LKST", "/findInviteRankList/"),

    /**
     * 本周已获邀请数目
     */
    InvitedWeekNum("INVITE_THIS_WEEK", "/findInviteNumThisWeek/"),

    /**
     * 获取分享链接和口令
     */
    ShareUrl("SHARE_URL", "/user/shareUrl"),

    /**
     * 测试服务器状态接口
     */
    TestPass("PING", "/cnt/ping"),
    /**
     * app预解析功能
     */
    GetMessages("MESSAGE_ADVANCE", "/message/messageAdvance"),

    /**
     * 添加地区限制
     */
    BanByCityBan("APPEND_AREA_LIMIT", "/cnt/banByCityBan");


    /**
     * The value sent as the requestType parameter; never null, since each constant passes a
     * literal.
     */
    private String type;
    public String getType() {
        return type;
    }
    /**
     * A path relative to the root URL, always starting with a slash, so the root must not end with
     * one.
     */
    private String url;
    public String getUrl() {
        return url;
    }
    HttpAction(String type, String url) {
        this.type = type;
        this.url = url;
    }
    /**
     * Login and Regedit never need credentials; for the others, any path containing the substring
     * cnt is treated as public. GetVersion (/cnt/getVersion) gives false, while HeartBeat
     * (/heartBeat) and ModifyPassword (/user/modifyPwd) give true.
     */
    public boolean isNeedCheck(){
        if(type.equals("REGEDIT") || type.equals("LOGIN") )
            return false;
        else
            return !url.contains("cnt");
    }
}
