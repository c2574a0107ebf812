package com.mivovex.creativebutton.model.mactivity;

import android.content.Context;

import com.mivovex.creativebutton.model.constant.URLName;
import com.mivovex.creativebutton.util.ShareUtils;
import com.mivovex.creativebutton.util.V;

/**
 * Builds the WeChat OAuth URLs for the app id of this build; the app secret is
 * ShareUtils.FRIEND_APPKEY, the WeChat secret the share set-up uses.
 */
public class WXEntryModel {

    private Context mContext;

    public WXEntryModel(Context context) {
        mContext = context;
    }

    /**
     * Exchanges an authorisation code for an access token.
     */
    public String urlForGetWXAccessTokenWith(String code) {
        return URLName.getWxApiRootUrl() + "sns/oauth2/access_token?" + "appid=" + V.getWxAppId(mContext) + "&secret=" + ShareUtils.FRIEND_APPKEY + "&code=" + code + "&grant_type=authorization_code";
    }

    /**
     * Same refresh request as OKClient.refreshWxToken.
     */
    public String urlForRefreshAccessToken(String refreshToken) {
        return URLName.getWxApiRootUrl() + "sns/oauth2/refresh_token?" + "appid=" + V.getWxAppId(mContext) + "&grant_type=refresh_token" + "&refresh_token=" + refreshToken;
    }
}
