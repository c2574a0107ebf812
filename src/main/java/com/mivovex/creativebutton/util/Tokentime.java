/*
 * Keeps per-user daily counters and token expiry data for the app. Share, award and read records
 * are stored through SharedpreferencesUtils as strings joined by '|'. Their date part is the local
 * day from getCurrentDateStr, so a record counts only when its date equals today's, and older ones
 * read as zero or false. Read limits combine a locally stored read count, capped at 36, with the
 * remain count held on the current UserInfo. canContinueRead reconciles the two, and syncReadCount
 * writes the result back. Token methods stamp absolute expiry times in epoch seconds before
 * passing the object to V under a fixed file name.
 */
package com.mivovex.creativebutton.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.mivovex.creativebutton.model.bean.ReadCountInfo;
import com.mivovex.creativebutton.model.bean.TokenInfo;
import com.mivovex.creativebutton.model.bean.UserInfo;
import com.mivovex.creativebutton.model.bean.WXAuthorInfo;
import com.mivovex.creativebutton.view.activity.BaseActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 记住token的过期时间，以及分享、奖励、阅读次数等按日期记录的数据
 */
@SuppressLint("SimpleDateFormat")
public class Tokentime {

    private final static String TAG = "Tokentime";
    private final static String TOKEN_STORAGE_NAME = "auth_tokens.dat";
    private final static String WX_TOKEN_STORAGE_NAME = "wx_auth_tokens.dat";

    private static final String TODAY_READ_COUNT_KEY = "TodayReadCount";
    private static final String FIRST = "first";
    private static final String CHARGE_BAG_REMAIN_COUNT_KEY = "ChargeBagRemainCount";
    private static final String IS_VIP_USER_KEY = "IsVipUser";
    /**
     * Daily free read limit. Stored read counts are clamped to it, and the remaining count is this
     * value minus today's reads, e.g. 36 - 10 = 26.
     */
    private static final int MAX_READ_COUNT_FREE = 36;


    /**
     * Records that the current user shared today as 'id|day' under the key id + "share-time", and
     * does nothing when no user is logged in. The context must be a BaseActivity or the cast
     * fails.
     */
    public static void setShareTime(Context context) {
        UserInfo userInfo = ((BaseActivity) context).getCurrentUser();
        if (userInfo != null) {
            String times = getCurrentDateStr();
            int id = userInfo.getID();
            SharedpreferencesUtils.depsit(context, id + "share-time", id + "|" + times);
        }
    }

    /**
     * Gives a day-granular local date string. Every daily record is compared against it, so
     * counters roll over at local midnight.
     */
    private static String getCurrentDateStr() {
        long time_long = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = new Date(time_long);
        String times = sdf.format(d);
        return times;
    }

    /**
     * True only when the stored share record has both today's date and the current user's id. A
     * missing record makes indexOf throw on null, and a record without '|' makes substring throw;
     * both are caught and leave the result false.
     */
    public static boolean getShareTime(Context context) {
        boolean result = false;
        UserInfo user = ((BaseActivity) context).getCurrentUser();
        if (user != null) {
            int id = user.getID();
            String times = SharedpreferencesUtils.get(context, id + "share-time");

            int id_f = 0;
            String times_f = null;
            String curent_times_f = null;

            try {

                int index = times.indexOf("|");

                id_f = Integer.parseInt(times.substring(0, index));
                times_f = times.substring(index + 1, times.length());
                curent_times_f = getCurrentDateStr();
            } catch (Exception e) {
                // 没有记录或格式不对时视为今天未分享
            }

            // id_f > 0 rejects the default 0 that is left when parsing failed.
            if (times_f != null && curent_times_f != null && id_f > 0 && times_f.equalsIgnoreCase(curent_times_f) && id_f == id) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Stamps today as the day the custom types were updated, under one key shared by all users.
     */
    public static void setUpDataCustomTypeTime(Context context) {
        String times = getCurrentDateStr();
        SharedpreferencesUtils.depsit(context, "Up-Custom-Type", times);

    }

    /**
     * True when the custom type stamp equals today, which lets callers run the update at most once
     * per day.
     */
    public static boolean CustomTypeIsUpData(Context context) {
        boolean result = false;
        String times = SharedpreferencesUtils.get(context, "Up-Custom-Type");
        String curent_times_f = getCurrentDateStr();
        if (times != null && curent_times_f != null && times.equalsIgnoreCase(curent_times_f)) {
            result = true;
        }
        return result;


    }

    /**
     * Overwrites the current user's award record with 'day|count', so the stored count always
     * belongs to the day it was written.
     */
    public static void keepAwardCount(Context context, String count) {
        UserInfo userInfo = ((BaseActivity) context).getCurrentUser();
        if (userInfo != null) {
            String times = getCurrentDateStr();
            String share = times + "|" + count;
            SharedpreferencesUtils.depsit(context, userInfo.getID() + "award", share);
        }
    }

    /**
     * Returns today's award count. It is 0 when there is no user, no record, a record without '|',
     * or a record from another day.
     */
    public static int queryUserAwardCount(Context context) {
        int result = 0;
        UserInfo userInfo = ((BaseActivity) context).getCurrentUser();
        if (userInfo == null) {
            return result;
        }
        String share_old_times = SharedpreferencesUtils.get(context, userInfo.getID() + "award");
        String share_now_time = getCurrentDateStr();

        String old_awards_time = null;
        String old_awards_count = null;

        try {
            int index = share_old_times.indexOf("|");
            old_awards_time = share_old_times.substring(0, index);
            old_awards_count = share_old_times.substring(index + 1, share_old_times.length());
        } catch (Exception e) {
            // 没有记录或格式不对时奖励次数为0
        }

        if (old_awards_time != null && old_awards_time.equalsIgnoreCase(share_now_time) && old_awards_count != null && old_awards_count.length() != 0) {
            result = Integer.parseInt(old_awards_count);
        }

        return result;
    }

    /**
     * Lowers today's award count by one and rewrites it with today's date through keepAwardCount,
     * e.g. 'today|3' becomes 'today|2'. Records from earlier days are left untouched.
     */
    public static void deleteUserAwardCount(Context context) {
        UserInfo userInfo = ((BaseActivity) context).getCurrentUser();
        if (userInfo == null) {
            return;
        }
        String share_old_times = SharedpreferencesUtils.get(context, userInfo.getID() + "award");
        String share_now_time = getCurrentDateStr();

        String old_awards_time = null;
        String old_awards_count = null;

        try {
            int index = share_old_times.indexOf("|");
            old_awards_time = share_old_times.substring(0, index);
            old_awards_count = share_old_times.substring(index + 1, share_old_times.length());
        } catch (Exception e) {
            // 没有记录或格式不对时不做处理
        }

        if (old_awards_time != null && old_awards_time.equalsIgnoreCase(share_now_time) && old_awards_count != null && old_awards_count.length() != 0) {
            int new_awardscount = Integer.parseInt(old_awards_count);
            String final_count = "" + (new_awardscount - 1);
            keepAwardCount(context, final_count);
        }


    }

    /**
     * 更新今天阅读数量
     *
     * @param readCount 今日阅读总量，-1 表示在本地记录上加一
     */
    public static void syncReadCount(Context context, int readCount) {

        // Loads the cached record, then either adds one to it (readCount == -1) or replaces it
        // with readCount, and writes it back as 'day|count'.
        UserInfo userInfo = ((BaseActivity) context).getCurrentUser();

        if (userInfo != null) {
            int userId = userInfo.getID();

            // 本地缓存中数据
            ReadCountInfo cacheReadCountInfo = getReadCountData(context, userId);
            // A record from another day restarts at 0, so a cached 'yesterday|12' with readCount
            // -1 is stored as today's 1.
            if (!cacheReadCountInfo.getDate().equalsIgnoreCase(getCurrentDateStr())) {
                cacheReadCountInfo.setCount(0);
            }
            cacheReadCountInfo.setDate(getCurrentDateStr());
            if (readCount == -1) {
                cacheReadCountInfo.setCount(cacheReadCountInfo.getCount() + 1);
            } else {
                cacheReadCountInfo.setCount(readCount);
            }
            SharedpreferencesUtils.depsit(context, userId + TODAY_READ_COUNT_KEY, cacheReadCountInfo.getDate() +
                    "|" + cacheReadCountInfo.getCount());
        }

    }

    /**
     * 设置当前用户的剩余阅读次数
     *
     * @param remainCount 最新的剩余阅读次数
     */
    public static void syncRemainCount(BaseActivity context, int remainCount) {
        // Sets the remain count on the UserInfo and passes the user back through setCurrentUser,
        // so the activity holds the updated value.
        UserInfo userInfo = context.getCurrentUser();
        if (userInfo != null) {
            userInfo.setTodayRemainCount(remainCount);

            //更新当前用户信息
            context.setCurrentUser(userInfo);
        }
    }

    /**
     * 剩余阅读次数大于0时减一
     */
    public static void updateRemainCount(BaseActivity context) {
        // Never lowers the count below 0. A value of 0 or -1 is left unchanged and setCurrentUser
        // is skipped.
        UserInfo userInfo = context.getCurrentUser();
        if (userInfo != null) {
            int remainCount = userInfo.getTodayRemainCount();
            if (remainCount > 0) {
                userInfo.setTodayRemainCount(remainCount - 1);
                //更新当前用户信息
                context.setCurrentUser(userInfo);
            }
        }
    }

    /**
     * Counts one read on both sides that canContinueRead compares: the local read record gains one
     * and the user's remain count drops by one.
     */
    public static void updateReadCountAndRemainCount(BaseActivity context) {
        syncReadCount(context, -1);
        updateRemainCount(context);
    }

    /**
     * 更新VIP状态
     */
    public static void syncVipUserStatus(BaseActivity context, boolean isVipUser) {
        UserInfo userInfo = context.getCurrentUser();
        if (userInfo != null) {
            userInfo.setIsVip(isVipUser);

            //更新当前用户信息
            context.setCurrentUser(userInfo);
        }

    }

    /**
     * 获取阅读相关信息
     */
    public static ReadCountInfo getReadCountData(Context context, int userId) {
        // Parses 'day|count' for the user. The returned object stays unfilled when there is no
        // record or the split does not give exactly two parts. An unparsable count becomes 0, and
        // counts above 36 are clamped, so a stored 40 reads as 36.
        String todayReadCount = SharedpreferencesUtils.get(context, userId + TODAY_READ_COUNT_KEY);
        ReadCountInfo readCountInfo = new ReadCountInfo();

        if (todayReadCount != null && todayReadCount.length() != 0) {
            String[] splitReadCount = todayReadCount.split("\\|");
            if (splitReadCount.length == 2) {
                readCountInfo.setDate(splitReadCount[0]);
                int readCount = 0;
                try {
                    readCount = Integer.parseInt(splitReadCount[1]);
                } catch (Exception e) {
                    // 解析失败时按0次计算
                }
                if (readCount > MAX_READ_COUNT_FREE){

                    readCount = MAX_READ_COUNT_FREE;
                }
                readCountInfo.setCount(readCount);
            }
        }
        return readCountInfo;
    }

    /**
     * 获取今日剩余阅读量
     */
    public static int getTodayRemainCount(Context context, int userId) {
        ReadCountInfo readCountInfo = getReadCountData(context, userId);

        int alreadyReadCount = 0;
        // Reads from an earlier day count as zero, which gives the full 36.
        if (readCountInfo.getDate().equalsIgnoreCase(getCurrentDateStr())) {
            alreadyReadCount = readCountInfo.getCount();
        }
        return MAX_READ_COUNT_FREE - alreadyReadCount;
    }

    /**
     * 返回是否能继续阅读，未登录时跳转登录
     */
    public static boolean canContinueRead(BaseActivity context){
        // With no user it calls goLogin and returns false. Otherwise it compares the local
        // remaining count with the one on UserInfo before deciding.
        boolean canContinueRead = false;

        UserInfo userInfo = context.getCurrentUser();
        if (userInfo == null){
            context.goLogin();
        }else {
            Log.d(TAG, "canContinueRead: " + userInfo.getID());
            // 剩余阅读次数
            int remainCount = getTodayRemainCount(context, userInfo.getID());
            Log.d(TAG, "remainCount(local): " + remainCount);

            // 从服务器读取出来的remainCount
            int remainCountFromServer = userInfo.getTodayRemainCount();
            Log.d(TAG, "remainCount(server): " + remainCountFromServer);

            // When the local and server counts differ, the smaller one wins and the local read
            // count is rewritten to match. For example, local 26 and server 20 give 20, which is
            // stored as 36 - 20 = 16 reads.
            if (remainCount != remainCountFromServer) {
                // 覆盖策略：取较小的一方
                remainCount = remainCount > remainCountFromServer ? remainCountFromServer : remainCount;
                Tokentime.syncReadCount(context, MAX_READ_COUNT_FREE - remainCount);
            }

            if (remainCount > 0) { // 首先判断 剩余阅读数量(包括后台同步和自动增加的已阅读)
                canContinueRead = true;
            } else if (remainCountFromServer == -1) { //如果同步的remainCount (后台数据) 为 -1
                canContinueRead = true;
            } else {// 如果本地 阅读数量 达到上限，只有VIP可以继续
                canContinueRead = userInfo.isVip() || userInfo.isSingleVip();
                Log.d(TAG, "isVip: " + canContinueRead);
            }
        }


        return canContinueRead;
    }


    /**
     * 更新wx token
     */
    public static void updateWxToken(Context context,WXAuthorInfo wxAuthorInfo){
        // Turns the relative lifetime from getExpiresIn into an absolute epoch-second deadline one
        // second early, e.g. now 1000 and 7200 give 8199.
        long curtimes = (System.currentTimeMillis() / 1000l);
        long expires_time = wxAuthorInfo.getExpiresIn() + curtimes -1;
        // refresh token 的有效期按 2463840 秒计算
        long refresh_time = curtimes + 2463840l;

        wxAuthorInfo.setAccessTokenExpires(expires_time);
        wxAuthorInfo.setRefreshTokenExpires(refresh_time);

        V.saveToFile(context, WX_TOKEN_STORAGE_NAME, wxAuthorInfo);
    }

    /**
     * 获取本地存储的wx token，如果不存在则创建一个。
     */
    public static WXAuthorInfo getWxToken(Context context) {
        // Never returns null. When V.readFromFile gives null, a new empty WXAuthorInfo is returned
        // without being stored.
        WXAuthorInfo wxAuthorInfo = (WXAuthorInfo) V.readFromFile(context, WX_TOKEN_STORAGE_NAME);
        if (wxAuthorInfo == null) {
            wxAuthorInfo = new WXAuthorInfo();
        }
        return wxAuthorInfo;
    }
    public static void deleteWxToken(Context context) {
        V.deleteFile(context, WX_TOKEN_STORAGE_NAME);
    }

    /**
     * Builds a TokenInfo using the same access deadline rule as updateWxToken but a refresh
     * lifetime of 2548800 seconds, and replaces what was kept under TOKEN_STORAGE_NAME.
     */
    public static void updateToken(Context context, String accesstoken, String tokentype, int tokenlongtimes, String refreshtr) {
        long curtimes = (System.currentTimeMillis() / 1000l);
        long expires_time = tokenlongtimes + curtimes - 1;
        long refresh_time = curtimes + 2548800l;
        TokenInfo tokeninfo = new TokenInfo(accesstoken, tokentype, expires_time, refreshtr, refresh_time);
        V.saveToFile(context, TOKEN_STORAGE_NAME, tokeninfo);
    }

    /**
     * 获取本地存储的token，如果不存在则创建一个。
     */
    public static TokenInfo getToken(Context context) {
        // Never returns null. A new empty TokenInfo is returned, and not stored, when nothing is
        // read.
        TokenInfo tokeninfo = (TokenInfo) V.readFromFile(context, TOKEN_STORAGE_NAME);
        if (tokeninfo == null) {
            tokeninfo = new TokenInfo();
        }
        return tokeninfo;
    }

    public static void deleteToken(Context context) {
        V.deleteFile(context, TOKEN_STORAGE_NAME);
    }
}
