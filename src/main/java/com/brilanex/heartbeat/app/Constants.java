/*
 * Shared constants: keys for preferences, intents and request parameters, permission and crop
 * request codes, fragment tags, and server addresses. Most fields are string literals. Several
 * fields are read from string resources through AppContext.instance() when the interface is first
 * initialized, so they can only be touched after the Application has set its singleton; a read
 * before that throws NullPointerException. Fields that build on other fields depend on those being
 * declared earlier, because interface fields initialize in textual order.
 */
package com.brilanex.heartbeat.app;

import com.brilanex.heartbeat.app.util.FileUtil;

/**
 * 常量接口
 */
public interface Constants {
    int OpenNorm = 0;
    int OpenOnlyRead = 1;

    String RegeditChannel = "regeditChannel";
    /**
     * VipState, VipOff and VoicePrice share the key "voicePrice", so they all address the same
     * stored or sent entry.
     */
    String VipState = "voicePrice";
    String VipOff = "voicePrice";
    String VoicePrice = "voicePrice";
    String VideoPrice = "videoPrice";
    String AlipayAccount = "aliPayAccount";
    String wechatAccount = "wechatPayAccount";
    String BindAccount = "cardAccount";
    String AccessToken = "AccessToken";
    String SelectMarkType = "selectMarkType";
    String EnableVideo = "enableVideo";
    String EnablePrivateLettle = "enablePrivateLettle";
    String CallMode = "callMode";
    String InviteSort = "InviteSort";
    String RoomSort = "RoomSort";
    String OpenType = "OpenType";
    String BindType = "bindType";
    String CallPrice = "callPrice";
    String RequiredOperaType = "requiredOperaType";
    String SeeMe = "SeeMe";
    String LikedState = "likedState";
    String CallInfo = "callInfo";
    String LokeMe = "LokeMe";
    String Position = "position";
    String CallDir = "callDir";
    String FilterDistance = "filterDistance";
    String LoginState = "LoginState";
    /**
     * Same key as RegeditChannel, so both refer to one value.
     */
    String LoginChannel = "regeditChannel";
    String CallVideo = "video";
    String CallVoice = "voice";
    String UseLocal = "useLocal";

    String Photos = "photos";
    /**
     * UserHeadInfo and UserHead share the key "headicon".
     */
    String UserHeadInfo = "headicon";
    String UserData = "userData";

    String QQUserInfo = "QQauth";
    String WXUserInfo = "WXauth";
    String TargerId = "targetId";
    String ClickedIndex = "clickedIndex";

    String EndID = "lastId";
    String StartID = "firstId";

    String EndTime = "ltTime";
    String StartIime = "gtTime";

    String QQToken = "QQToken";
    String QQExpires = "QQExpires";
    String QQOpenId = "QQOpenId";
    /**
     * Resource-backed: this read is what ties Constants initialization to AppContext having been
     * created.
     */
    String QQAppId = AppContext.instance().getString(R.string.qq_app_id);

    String WxAppID = AppContext.instance().getString(R.string.wx_app_id);
    String WxAppSecret = AppContext.instance().getString(R.string.wx_app_secret);

    String WEB_BAIDU_AK = AppContext.instance().getString(R.string.web_baidu_ak);
    /**
     * Built from WEB_BAIDU_AK above; the ip parameter is left empty in the URL.
     */
    String LOCATION_WEB_BAIDU = "http://api.map.baidu.com/location/ip?ip=&ak="+WEB_BAIDU_AK+"&coor=";

    String WXAccessToken = "WXAccessToken";
    String WXOpenId = "WXOpenId";
    String WXCode = "WXCode";
    String WXRefreshToken = "WXRefreshToken";
    String WXAccessTime = "WXAccessTime";

    String NetParam = "param";
    String NetToken = "tokenId";
    String NetLoginName = "phoneNumber";
    String NetPassword="password";
    String NetType = "requestType";
    String NetResult = "result";
    String NetErrMsg = "errorMsg";
    String NetErrCode = "errorCode";

    String Title = "Title";
    String URL = "URL";
    String Value = "data";
    String TYPE = "TYPE";
    /**
     * Sex codes sent as values: "M" for male, "W" for female.
     */
    String MALE = "M";
    String FEMALE = "W";
    String ID = "id";

    String Result = "status";
    String Context = "msg";
    String OrderId = "orderId";
    String OrderType = "obType";

    String Info = "info";
    String NAME = "NAME";
    String PWD = "PWD";
    String PayType = "PayType";
    String PayGoodId = "goodsId";
    String PayVer = "payVer";

    String PageNum = "pageNum";
    String PageSize = "pageSize";

    String DeviceCode = "DeviceCode";
    String Latitude = "latitude";
    String Longitude = "longitude";
    String IP = "IP";

    /**
     * These keys name the province and city that AppContext stores in the "unsupport_area"
     * preferences after an IP lookup.
     */
    String ProvinceOfIp = "provinceOfIP";
    String CityOfIp = "cityOfIP";
    String ProvinceOfLocation = "provinceOfGPS";
    String CityOfLocation = "cityOfGPS";
    /**
     * USER_CUSTOMER_SERVICE and AirlinesID share the value "1", so comparisons cannot tell them
     * apart.
     */
    String USER_CUSTOMER_SERVICE = "1";
    String AirlinesID = "1";
    String SystemBillID = "2";
    String SystemMsgID = "3";
    String AlbumSort = "AlbumSort";
    int LoginChannelPhone = 0;
    int LoginChannelQQ = 1;
    int LoginChannelWechat = 2;


    String UserID = "userId";
    String UserLoginID = "loginID";
    String UserNickname = "nickName";
    String UserHead = "headicon";
    String UserSex = "sex";
    String UserBrithday = "birthday";
    String UserCity = "city";
    String UserTag = "gambit";
    String UserNature = "nature";
    String UserPhotos = "albumPhoto";
    String UserPhotosDel = "photoPath";
    String UserPhotosId = "roomPhotoPath";
    String UserIp = "userIp";

    String PayTypes = "PayTypes";
    String PayChannelType = "PayChannelType";
    String GiftChannel = "GiftChannel";
    String WechatGiftId = "20005";
    String WatchGiftId = "20004";
    String OrderData = "orderData";


    String ShortId = "shortId";
    String ContactMsg = "ContactMsg";
    String IsMsg = "IsMsg";
    String IsVideo = "IsVideo";

    int UCROP_REQUEST_CODE_HEAD = 15; // 剪切头像

    /**
     * Built by appending a fixed path to the root_url resource.
     */
    String StaticIconUrl = AppContext.instance().getString(R.string.root_url) + "/staticResource/default/logo.png";


    String IsZhen = "IsZhen";

    String GROUP_ID = "GROUP_ID";

    String RoomId = "roomId";

    String RankType = "RANK_TYPE";
    String RankTimeRange = "RANGE";

    String UserInfo = "UserInfo";
    String User_ID = "User_ID";


    /**
     * Request codes are expected to stay distinct so each result callback can tell which request
     * it belongs to.
     */
    int PHONE_STATE_REQUEST_CODE = 6;
    int INVATION_NOTIFACATION = 4096;
    int WRITE_EXTERNAL_STORAGE_REQUEST_CODE=3;
    int ACCESS_FINE_LOCATION_REQUEST_CODE=1;
    int ACCESS_COARSE_LOCATION_REQUEST_CODE=2;
    int RECORD_AUDIO_REQUEST_CODE=5;
    int CAMERA_REQUEST_CODE=4;
    /**
     * A subdirectory under FileUtil.YCHAT_DIR; COVER_AFTER_SHEAR_DIR at the end of the interface
     * follows the same pattern.
     */
    String HEAD_AFTER_SHEAR_DIR = FileUtil.YCHAT_DIR + "head/";
    int UCROP_REQUEST_CODE_COVER = 12;


    String DB_NAME = "WeChat.db";
    String GROUP_USERNAME = "item_groups";
    String NEW_FRIENDS_USERNAME = "item_new_friends";
    String FRAGMENT_HOME_TAG = "fragment_home";
    String FRAGMENT_MOMENTS_TAG = "fragment_moments";
    String FRAGMENT_APPOINT_TAG = "fragment_appoint";
    String FRAGMENT_CHAT_TAG    = "fragment_chat";
    String FRAGMENT_ME_TAG      = "fragment_me";

    String NET_ERROR="网络错误，请稍后再试！";

    /***************************打赏礼物标识*************************************/
    public static final String PRESENT_LIST = "presentList";

    String ROOT_URL_DOMAIN = AppContext.instance().getString(R.string.root_url);

    String ROOT_URL_IP = AppContext.instance().getString(R.string.root_ip);

    String VersionInfo = "VersionInfo";
    String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    String FriendCommentId = "commentId";

    String INVITE_NOTIFICATION = "com.heartbeat.notification.inviter";
    String INVITER = "inviter";

    String isFriend = "isFriend";
    /**
     * Depends on ROOT_URL_IP, which is declared above so it is set first; StaticResUrl relies on
     * it the same way.
     */
    String InviteUrlTarget = ROOT_URL_IP+"/staticResource/userPage/index.html?";

    int LookWechatPirce = 5200;
    int WatchPrice = 1314;
    String AD_LIST = "ad_list";

    String ApkPath = "downloadApk";


    String StaticResUrl =ROOT_URL_IP+"/";
    String FriendCircleID = "friendCircleId";


    /**
     * Same name as the preferences file that AppContext opens for the IP-based area cache.
     */
    String UNSUPPORT_AREA = "unsupport_area";

    String ACCOUNT_REMOVED = "account_removed";

    String COVER_AFTER_SHEAR_DIR = FileUtil.YCHAT_DIR + "cover/";
}
