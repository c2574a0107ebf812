/*
 * Builds every server address the app uses as strings: REST endpoints, web pages shown in the app,
 * and share links. Each builder calls getRootUrl on every call, so the creativebutton.root system
 * property is read fresh each time and a change applies to the next URL built. Without the
 * property, a fixed https API host is used. Builders join the root with a path and, for lists,
 * pageSize and pageIndex query parameters. Two of them check an entity type first and throw
 * IllegalArgumentException on other values. getShareUrl alone uses OFFICIAL_HOME_PAGE, and
 * getWxApiRootUrl redirects the WeChat API root under the same property.
 */
package com.mivovex.creativebutton.model.constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class URLName {
    /**
     * 官网
     */
    public static final String OFFICIAL_HOME_PAGE = "http://www.sample-site.example/";

    /** System property that points the app at another backend, e.g. http://127.0.0.1:8080/ */
    public static final String ROOT_SETTING = "creativebutton.root";

    /** WeChat's open API, served by the same replacement when the setting is given */
    public static String getWxApiRootUrl() {
        // Reuses ROOT_SETTING, so setting the property sends both the app's own backend calls and
        // WeChat API calls to the same root. When it is unset, the public WeChat API host is
        // returned.
        return System.getProperty(ROOT_SETTING, "https://api.weixin.qq.com/");
    }

    /**
     * Every builder appends its path straight onto this value with no separator. A root given
     * through the property must therefore end with "/", as in the example beside ROOT_SETTING;
     * then root plus "oauth/token" forms a proper path.
     */
    private static String getRootUrl() {
        // the replacement backend on this machine, when the start or a test names one (see README)
        if (System.getProperty(ROOT_SETTING) != null) return System.getProperty(ROOT_SETTING);
        // Reached only when the property is absent, and assembles the fixed https API host under
        // the sample domain.
        String prefix = "api";
        StringBuilder builder = new StringBuilder();
        builder.append("https://").append(prefix).append(".sample-site.example/");
        return builder.toString();
    }
    
    //oauth 登录，获取口令
    public static String getOauthApiUrl() {
        // Same endpoint with no device token, so no query string is added.
        return getOauthApiUrl(null);
    }

    public static String getOauthApiUrl(String deviceToken) {
        StringBuilder builder = new StringBuilder("");
        // A null or empty token adds nothing. Otherwise the token is appended without encoding, so
        // "abc" gives root + "oauth/token?Device_Token=abc".
        if (deviceToken != null && deviceToken.length() > 0) {
            builder.append("?Device_Token=").append(deviceToken);
        }
        return getRootUrl().concat("oauth/token").concat(builder.toString());
    }

    public static String getVersionApiUrl() {
        return getRootUrl().concat("api/Notices/version");
    }

    /**
     * IdeaPin列表
     *
     * @param pageSize 每页条数
     * @param pageIndex 页索引号
     * @param followed true查询已关注，false查询全部
     *
     */
    public static String getIdeaListApiUrl(int pageSize, int pageIndex,
                                           boolean followed) {
        // Example: (20, 1, true) yields root +
        // "api/IdeaPins/Followed?pageSize=20&pageIndex=1&order=new". The order parameter is always
        // new.
        String pathPart = followed ? "api/IdeaPins/Followed" : "api/IdeaPins";
        return new StringBuilder(getRootUrl()).append(pathPart)
                .append("?pageSize=").append(pageSize).append("&pageIndex=")
                .append(pageIndex).append("&order=new").toString();
    }

    /**
     * IDEA详情
     *
     * @param id INT
     *            IdeaPinID 或 IdeaLockID
     * @param type INT
     *            1 IdeaPin 2 IdeaLock
     *
     */
    public static String getIdeaDetailApiUrl(int id, int type) {
        // Only EntityType.IdEA_PIN (1) and IdEA_LOCK (2) pass, and any other type throws before a
        // URL is built. Both accepted types share the IdeaPins path and differ only in the type
        // query, so (7, 2) gives "api/IdeaPins/v2/7?type=2".
        switch (type) {
            case EntityType.IdEA_PIN:
            case EntityType.IdEA_LOCK:
                break;

            default:
                throw new IllegalArgumentException(
                        "type 必须是IdeaPIn或IdeaLock其中一个");
        }
        return new StringBuilder(getRootUrl()).append("api/IdeaPins/v2/")
                .append(id).append("?type=").append(type).toString();
    }

    /**
     * 增加Idea收藏
     *
     * @method post

     */
    public static String getAddIdeaLockApiUrl() {
        return getRootUrl().concat("api/IdeaLocks");
    }

    /**
     * 发布IdeaPin，暂时只有管理员才能发布
     *
     * @method post

     */
    public static String getAddIdeaPinApiUrl() {
        return getRootUrl().concat("api/IdeaPins");
    }

    /**
     * 收藏列表
     *
     * @param uid 收藏者的用户ID
     * @see #getAddIdeaLockApiUrl()
     */
    public static String getLockedIdeasApiUrl(int uid, int pageSize,
                                              int pageIndex) {
        // The user ID goes in the path, not the query. For example, (5, 10, 0) gives
        // "api/IdeaLocks/5?pageSize=10&pageIndex=0".
        return new StringBuilder(getRootUrl()).append("api/IdeaLocks/")
                .append(uid).append("?pageSize=").append(pageSize)
                .append("&pageIndex=").append(pageIndex).toString();
    }

    /**
     * 删除IdeaLock
     *
     */
    public static String getDeleteIdeaLockApiUrl(int id) {
        // Lock and pin deletes share one path shape and differ only in the resource segment. For
        // example, 12 gives "api/IdeaLocks/Delete/12".
        return getRootUrl().concat("api/IdeaLocks/Delete/" + id);
    }

    /**
     * 删除IdeaPin
     *
     */
    public static String getDeleteIdeaPinApiUrl(int id) {
        return getRootUrl().concat("api/IdeaPins/Delete/" + id);
    }

    /**
     * 点赞 提交方式：POST 参数参考Like。
     */
    public static String getLikeApiUrl() {
        return new StringBuilder(getRootUrl()).append("api/Likes").toString();
    }

    /**
     * 分享 提交方式：POST 参数参考Share。
     */
    public static String getAddShareApiUrl() {
        return new StringBuilder(getRootUrl()).append("api/Shares").toString();
    }

    /**
     * 上传作品
     *
     * @param entityType 被上传作品的IdeaType。
     * @param entityId 被上传作品的EntityId。
     */
    public static String getUploadWorksApiUrl(int entityType, int entityId) {
        CharSequence temp;
        // The entity type picks the path segment: IdEA_PIN gives "IdeaPins/", IdEA_LOCK gives
        // "IdeaLocks/", and anything else throws IllegalArgumentException. For example, (2, 9)
        // gives root + "api/IdeaLocks/9".
        switch (entityType) {
            case EntityType.IdEA_PIN:
                temp = "IdeaPins/";
                break;
            case EntityType.IdEA_LOCK:
                temp = "IdeaLocks/";
                break;

            default:
                throw new IllegalArgumentException(
                        "entityType 必须是IdeaPin或IdeaLock中的一个");
        }
        return new StringBuilder(getRootUrl()).append("api/").append(temp)
                .append(entityId).toString();
    }

    /**
     * getProductsAction
     *
     */
    public static String getProductsApiUrl() {
        return getRootUrl().concat("api/Products/v2");
    }

    /**
     * 获取自定义类型key。 提交方式：GET 参数参考Ideas。 返回[{value:"key1"}, {value:"key2"}]
     */
    public static String getCustomTypesApiUrl() {
        return getRootUrl().concat("api/MetaDatas/CustomTypes");
    }

    /**
     * 获取IdeaPin一键式列表 提交方式：POST 参数参考Ideas。
     */
    public static String getGenerateIdeaApiUrl(int productId, int adType,
                                               String customType, String customValue) {
        // Example: (3, 1, "color", "") gives root + "api/Ideas/v3/list?productID=3&adType=1",
        // because the custom pair is dropped when either part is empty.
        StringBuilder builder = new StringBuilder(getRootUrl())
                .append("api/Ideas/v3/list").append("?productID=")
                .append(productId).append("&adType=").append(adType);
        // 只有两个自定义参数都不为空时才附加
        if (customType != null && customValue != null
                && customType.length() > 0 && customValue.length() > 0) {
            // Unlike the keyword in getSearchApiUrl, these two values are appended as given,
            // without URL encoding.
            builder.append("&customType=").append(customType)
                    .append("&customValue=").append(customValue);
        }
        return builder.toString();
    }

    //根据readmode,获取相应点子集合
    public static String getIdeaReadApiUrl() {
        return getRootUrl().concat("api/Ideas/v2/read");
    }

    /**
     * 收藏
     */
    public static String getAddOrDeleteIdeaFavApiUrl() {
        return getRootUrl().concat("api/IdeaFavs");
    }

    /**
     * getIdeaFavsAction
     */
    public static String getIdeaFavsApiUrl(int pageSize, int pageIndex) {
        return new StringBuilder(getRootUrl())
                .append("api/IdeaFavs/i?pageSize=").append(pageSize)
                .append("&pageIndex=").append(pageIndex).toString();
    }

    /**
     * deleteBatchAction
     */
    public static String getDeleteIdeaFavApiUrl() {
        return getRootUrl().concat("api/IdeaFavs/Delete");
    }

    /**
     * 获取建议列表 提交方式：GET

     */
    public static String getSuggestionsApiUrl(int pageSize, int pageIndex) {
        // The "?" is part of the path literal here, so (10, 2) gives
        // "api/Suggestions?pageSize=10&pageIndex=2".
        return new StringBuilder(getRootUrl()).append("api/Suggestions?")
                .append("pageSize=").append(pageSize).append("&pageIndex=")
                .append(pageIndex).toString();
    }

    /**
     * 获取建议详情
     *
     * @param id 建议ID
     */
    public static String getSuggestionDetailApiUrl(int id) {
        return getRootUrl().concat("api/Suggestions/" + id);
    }

    /**
     * 添加建议 提交方式：POST

     */
    public static String getPostSuggestApiUrl() {
        return getRootUrl().concat("api/Suggestions");
    }

    /**
     * 发消息 提交方式：POST。
     */
    public static String getPostMessageApiUrl() {
        return getRootUrl().concat("api/Messages");
    }

    /**
     * 修改手机号码 提交方式：POST。
     */
    public static String getChangePhoneNumberApiUrl() {
        return getRootUrl().concat("api/Account/ChangePhoneNumber");
    }

    /**
     * 修改密码 提交方式：POST。
     */
    public static String getChangePasswordApiUrl() {
        return getRootUrl().concat("api/Account/ChangePassword");
    }

    /**
     * 重置密码 提交方式：POST。
     */
    public static String getResetPasswordApiUrl() {
        return getRootUrl().concat("api/Account/ResetPassword");
    }

    /**
     * 获取登录用户的信息 提交方式：GET。

     */
    public static String getUserInfoApiUrl() {
        // Overload of getUserInfoApiUrl(int). Without an ID it addresses the signed-in account
        // under api/Account, and with one it addresses api/Users/{id}.
        return getRootUrl().concat("api/Account/UserInfo");
    }

    /**
     * 注销登出 提交方式：GET。
     */
    public static String getLogoutApiUrl(String refreshToken) {
        // The refresh token is concatenated as given, without URL encoding, and a null token
        // becomes the text "null".
        return getRootUrl().concat("api/Account/v2/Logout?refreshToken=" + refreshToken);
    }

    /**
     * 注册 提交方式：POST。

     */
    public static String getRegisterApiUrl() {
        return getRootUrl().concat("api/Account/Register");
    }

    /**
     * 上传当前用户头像 提交方式：POST。
     */
    public static String getUploadAvatarApiUrl() {
        return getRootUrl().concat("api/Account/v2/Avatar");
    }

    /**
     * 获取外部登陆的Token
     */
    public static String getExternalLoginApiUrl() {
        return getRootUrl().concat("api/Account/ExternalLoginToken");
    }

    /**
     * 注册外部登陆
     */
    public static String getRegisterExternalTokenApiUrl() {
        return getRootUrl().concat("api/Account/RegisterExternalToken");
    }

    /**
     * 绑定外部登陆
     */
    public static String getBindExternalAccountApiUrl() {
        return getRootUrl().concat("api/Account/BindExternalAccount");
    }

    /**
     * 绑定手机号码 提交方式：POST。

     */
    public static String getBindMobileApiUrl() {
        return getRootUrl().concat("api/Account/BindMobile");
    }

    /**
     * 获取用户个人信息 提交方式：POST。

     */
    public static String getUserInfoApiUrl(int id) {
        return getRootUrl().concat("api/Users/" + id);
    }

    //关注or取消关注
    public static String getFollowApiUrl(int id) {
        return getRootUrl().concat("api/Users/Follow/" + id);
    }

    /**
     * 我关注的人列表
     */
    public static String getFollowedApiUrl(int pageSize, int pageIndex) {
        // This two-argument form lists the current user's followed users. The three-argument
        // overload below puts a target uid in the path instead.
        StringBuilder builder = new StringBuilder(getRootUrl());

        builder.append("api/Users/Followed");

        builder.append("?pageSize=").append(pageSize);

        builder.append("&pageIndex=").append(pageIndex);
        return builder.toString();
    }

    /**
     * 关注我的人列表
     */
    public static String getFollowerApiUrl(int pageSize, int pageIndex) {
        StringBuilder builder = new StringBuilder(getRootUrl());

        builder.append("api/Users/Follower");

        builder.append("?pageSize=").append(pageSize);

        builder.append("&pageIndex=").append(pageIndex);
        return builder.toString();
    }

    /**
     * 别人关注的人 相当于查询我看到的所有人物
     *
     * @param uid 查询的目标uid
     */
    public static String getFollowedApiUrl(int uid, int pageSize, int pageIndex) {
        // Example: (42, 20, 1) gives root + "api/Users/42/Followed?pageSize=20&pageIndex=1".
        StringBuilder builder = new StringBuilder(getRootUrl());

        builder.append("api/Users/").append(uid).append("/Followed");

        builder.append("?pageSize=").append(pageSize);

        builder.append("&pageIndex=").append(pageIndex);
        return builder.toString();
    }

    /**
     * 查询关注这个用户的人
     *
     * @param uid 目标被关注用户的uid
     */
    public static String getFollowerApiUrl(int uid, int pageSize, int pageIndex) {
        StringBuilder builder = new StringBuilder(getRootUrl());

        builder.append("api/Users/").append(uid).append("/Follower");

        builder.append("?pageSize=").append(pageSize);

        builder.append("&pageIndex=").append(pageIndex);
        return builder.toString();
    }

    /**
     * 重新获取用户融云token
     */
    public static String getRefreshRongcloudTokenApiUrl() {
        return getRootUrl().concat("api/Users/RefreshRongcloudToken");
    }

    //备注名
    public static String getMarknameApiUrl() {
        return getRootUrl().concat("api/Users/Markname");
    }

    /**
     * 获取短信验证码 提交方式：POST。

     */
    public static String getPasscodeApiUrl() {
        return getRootUrl().concat("api/SMS/v2/Passcode");
    }

    /**
     * 验证验证码和手机号码是否匹配 提交方式：GET。
     */
    public static String getVerifyPasscodeApiUrl() {
        return getRootUrl().concat("api/SMS/v2/VerifyPasscode");
    }

    /**
     * 通知列表 提交方式：GET。
     */
    public static String getNoticesApiUrl() {
        return getRootUrl().concat("api/Notices");
    }

    /**
     * 通知类型及数量 提交方式：GET。
     */
    public static String getNoticeTypesApiUrl() {
        return getRootUrl().concat("api/Notices/NewCountGroupByType");
    }

    /**
     * 某个类型的通知列表 提交方式：GET。
     */
    public static String getNoticesApiUrl(int pageSize, int pageIndex,
                                          int noticeType) {
        // Paged, filtered form of getNoticesApiUrl(). With (20, 1, NoticeType.LIKE), the query
        // ends "pageSize=20&pageIndex=1&type=4".
        return new StringBuilder(getRootUrl())
                .append("api/Notices/i?pageSize=").append(pageSize)
                .append("&pageIndex=").append(pageIndex).append("&type=")
                .append(noticeType).toString();
    }

    /**
     * 标记通知为已读 提交方式：POST。
     */
    public static String getNoticeMarkReadApiUrl() {
        return getRootUrl().concat("api/Notices/MarkRead");
    }

    /**
     * 获取地区列表 提交方式：GET。
     */
    public static String getRegionsApiUrl() {
        return getRootUrl().concat("api/Regions");
    }

    /**
     * 搜索 提交方式：GET。
     *
     * @param keyword 搜索用词
     */
    public static String getSearchApiUrl(String keyword, int pageSize,
                                         int pageIndex) {
        StringBuilder builder = new StringBuilder(getRootUrl()).append("api/Search/User?")
                .append("keyword=");
        try {
            // String.valueOf turns a null keyword into the text "null" before encoding. URLEncoder
            // then form-encodes the text, so "a b" becomes "a+b".
            builder.append(URLEncoder.encode(String.valueOf(keyword), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
        return builder.append("&pageSize=")
                .append(pageSize).append("&pageIndex=").append(pageIndex)
                .toString();
    }

    /**
     * 获取文章列表
     * @param arcType 见 {@link ArticleType}
     */
    public static String getArticlesApiUrl(int pageSize, int pageIndex,
                                           int arcType) {
        return new StringBuilder(getRootUrl()).append("api/Articles?")
                .append("pageSize=").append(pageSize).append("&pageIndex=")
                .append(pageIndex).append("&type=").append(arcType).toString();
    }

    /**
     * 保存订单 ,type
     * 1--点子套餐
     * 2--包天会员
     * POST
     * Content-Type: application/json
     */
    public static String getAddOrderApiUrl(int type) {
        // The type is one of the OrderType codes, placed in the query of the shared api/Orders
        // path.
        return getRootUrl().concat("api/Orders?type=" + type);
    }

    /**
     * 获取预支付订单状态
     *
     * @param prepayId 预支付订单号
     */
    public static String getOrderStatusApiUrl(String prepayId) {
        return getRootUrl().concat("api/Orders?prepayID=" + prepayId);
    }

    /**
     * 获取订单列表
     *
     * @param pageSize  页尺寸
     * @param pageIndex 页索引
     */
    public static String getOrderListApiUrl(int pageSize, int pageIndex) {
        // getAddOrderApiUrl, getOrderStatusApiUrl and this method all use api/Orders, and only
        // their query parameters tell the three apart.
        return new StringBuilder(getRootUrl()).append("api/Orders?pageSize=")
                .append(pageSize).append("&pageIndex=").append(pageIndex).toString();
    }

    //获取启动项的服务器地址
    public static String getConfigsApiUrl() {
        return getRootUrl().concat("api/Configs");
    }

    /**
     * The agreement and help pages are the same slide.aspx page, with id 2 and id 1.
     */
    public final static String getAgreementUrl() {
        String agreementUrl = getRootUrl()
                .concat("articles/slide.aspx?id=2");
        return agreementUrl;
    }

    //Help activity 请求服务器的帮助界面
    public static String getHelpUrl() {
        return getRootUrl().concat("articles/slide.aspx?id=1");
    }

    /**
     * 我关注的人
     */
    public static String getMyAttentionUrl() {
        // These "my/..." pages carry no user ID in the URL, unlike getProfileUrl.
        return getRootUrl().concat("my/attention/followed.aspx");
    }

    /**
     * 关注我的人
     */
    public static String getMyFollowersUrl() {
        return getRootUrl().concat("my/attention/follower.aspx");
    }

    /**
     * 我的IdeaPin
     */
    public static String getMyIdeaPinsUrl() {
        return getRootUrl().concat("my/pins.aspx");
    }

    /**
     * 我收藏的点子
     */
    public static String getMyIdeaFavsUrl() {
        return getRootUrl().concat("my/favs.aspx");
    }

    /**
     * 我的创意锁
     */
    public static String getMyIdeasLocksUrl() {
        return getRootUrl().concat("my/locks.aspx");
    }

    /**
     * 系统通知
     */
    public static String getMyNoticesUrl() {
        return getMyNoticesUrl(0);
    }

    /**
     * Only a positive type adds a query. The 0 from the no-argument overload, or any negative
     * value, gives plain "my/notices.aspx", while 3 gives "my/notices.aspx?type=3".
     */
    public static String getMyNoticesUrl(int type) {
        String sub = "";
        if (type > 0)
            sub = "?type=" + type;
        return getRootUrl().concat("my/notices.aspx").concat(sub);
    }

    /**
     * 获取idea列表页面的URL
     *
     * @param productId   产品的ID
     * @param productName 产品的名字，没有可以用ID
     */
    public static String getIdeaListUrl(int productId, String productName) {
        StringBuilder builder = new StringBuilder(getRootUrl());
        try {
            // productName must not be null, since URLEncoder.encode throws NullPointerException on
            // null and the catch below handles only UnsupportedEncodingException.
            builder.append("ideas.aspx?pid=").append(productId).append("&pname=")
                    .append(URLEncoder.encode(productName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 获取Idea内容的URL
     *
     * @param id           IdeaPIn或者IdeaLock的ID
     * @param type         1表示是IdeaPin，2表示是IdEaLock. 见 {@link EntityType}
     * @param color        搜索的颜色
     * @param focusComment 自动聚焦到Comment
     */
    public static String getIdeaDetailUrl(int id, int type, String color,
                                          boolean focusComment) {
        // color is appended without encoding, and a null becomes "null". The "#comment" fragment
        // goes after the whole query, so (8, 1, "red", true) gives root +
        // "content.aspx?id=8&type=1&color=red#comment".
        StringBuilder builder = new StringBuilder(getRootUrl());
        builder.append("content.aspx?id=").append(id).append("&type=").append(type)
                .append("&color=").append(color);
        if (focusComment)
            builder.append("#comment");
        return builder.toString();
    }

    public static String getSuggsetionDetailUrl(int id, String color,
                                                boolean focusComment) {
        // Same pattern as getIdeaDetailUrl, but without a type parameter.
        StringBuilder builder = new StringBuilder(getRootUrl());
        builder.append("Suggestion/detail.aspx?id=").append(id)
                .append("&color=").append(color);
        if (focusComment)
            builder.append("#comment");
        return builder.toString();
    }

    public static String getShareUrl(int id, int type) {
        // Turning id and type into strings first keeps MessageFormat from number-formatting them,
        // which would render 12345 as "12,345" in many locales. For example, (15, 1) gives
        // OFFICIAL_HOME_PAGE + "idea/15-1", and any id of 0 or less returns the bare home page.
        return id > 0 ? MessageFormat.format("{0}idea/{1}-{2}",
                OFFICIAL_HOME_PAGE, String.valueOf(id), String.valueOf(type))
                : OFFICIAL_HOME_PAGE;
    }

    /**
     * 个人中心
     */
    public static String getProfileUrl(int uid) {
        // Builds the profile page for any user ID. For example, 42 gives root +
        // "home/profile.aspx?id=42".
        StringBuilder builder = new StringBuilder(getRootUrl());
        builder.append("home/profile.aspx?id=").append(uid);
        return builder.toString();
    }
}
