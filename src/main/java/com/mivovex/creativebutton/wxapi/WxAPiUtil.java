/*
 * Helpers around the WeChat SDK. They create and register IWXAPI instances, turn a server order
 * into a PayReq and check that WeChat is installed and supports the API. The order type is written
 * into the request's extData so the pay result screen can read it back.
 */
package com.mivovex.creativebutton.wxapi;

import android.content.Context;

import com.mivovex.creativebutton.model.bean.OrderExInfo;
import com.mivovex.creativebutton.util.V;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxAPiUtil {

    public static IWXAPI getRegedWxApi(Context context) {
        String wxAppId = V.getWxAppId(context);
        // Created with the app id and the boolean flag set to true, and then registered with the
        // same id.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);

        //将应用的appid注册到微信
        mWxApi.registerApp(wxAppId);
        return mWxApi;
    }

    public static IWXAPI getWxApiForPay(Context context) {
        // Created without an app id; the id from V is registered on the next line instead.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);

        //将应用的appid注册到微信
        wxApi.registerApp(V.getWxAppId(context));
        return wxApi;
    }

    public static void sendPayReq(IWXAPI wxApi, OrderExInfo order) {
        // A null order is ignored and no request is sent.
        if (order != null) {
            PayReq request = new PayReq();
            request.appId = order.getAppID();
            request.partnerId = order.getPartnerID();
            request.prepayId = order.getPrepayID();
            request.packageValue = order.getPackage();
            request.nonceStr = order.getNonceStr();
            request.timeStamp = order.getTimestamp();
            request.sign = order.getSign();
            // The type is sent as a decimal string; WXPayEntryActivity parses it back into
            // mOrderType when the pay response returns.
            request.extData = String.valueOf(order.getType());

            wxApi.sendReq(request);
        }
    }

    public static boolean isWxAvilible(IWXAPI api) {
        // Both the installation and the API support check must pass. If WeChat is not installed,
        // the support check is skipped.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

}
