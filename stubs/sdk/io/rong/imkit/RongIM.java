package io.rong.imkit;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for RongCloud's RongIM: no chat server. connect accepts any non-empty token at once and
 * reports as user id the token's part before its first '.' (the whole token if it has none); an
 * empty token gets onError. The user-info cache keeps what it is given, readable for tests.
 */
public class RongIM {
    private static final RongIM instance = new RongIM();

    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();
    private volatile UserInfo currentUserInfo;

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            return;
        }
        int dot = token.indexOf('.');
        callback.onSuccess(dot < 0 ? token : token.substring(0, dot));
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public UserInfo getUserInfoFromCache(String userId) {
        return userInfoCache.get(userId);
    }

    public void disconnect() {
        currentUserInfo = null;
    }
}
