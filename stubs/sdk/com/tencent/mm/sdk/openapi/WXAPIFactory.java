package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: hands out an IWXAPI that acts as an installed WeChat
 * answering at once. Like WeChat, it answers by starting <package>.wxapi.WXEntryActivity (auth) or
 * <package>.wxapi.WXPayEntryActivity (pay) with the response's toBundle extras (FLAG_ACTIVITY_NEW_TASK).
 * Authorisation always succeeds with the code "<signedInOpenId>.<random>"; payment is never made:
 * the answer is ERR_USER_CANCEL.
 */
public class WXAPIFactory {

    /** The WeChat account this stand-in is signed in as; the replacement backend maps the code back to it */
    public static String signedInOpenId = "wx_openid_1";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * appId and checkSignature are ignored here; the SDK uses them to register with WeChat and,
     * when checkSignature is true, to verify WeChat's signing certificate.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return false;
                }
                BaseResp resp;
                switch (extras.getInt(BaseResp.KEY_COMMAND_TYPE)) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        resp = new SendAuth.Resp();
                        break;
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        resp = new PayResp();
                        break;
                    default:
                        return false;
                }
                resp.fromBundle(extras);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                BaseResp resp;
                String activity;
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.errCode = BaseResp.ErrCode.ERR_OK;
                    auth.code = signedInOpenId + "." + UUID.randomUUID().toString().replace("-", "");
                    auth.state = ((SendAuth.Req) req).state;
                    resp = auth;
                    activity = ".wxapi.WXEntryActivity";
                } else if (req instanceof PayReq) {
                    PayResp pay = new PayResp();
                    pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    pay.errStr = "payment not made (WeChat stand-in)";
                    pay.prepayId = ((PayReq) req).prepayId;
                    pay.extData = ((PayReq) req).extData;
                    resp = pay;
                    activity = ".wxapi.WXPayEntryActivity";
                } else {
                    return false;
                }
                resp.transaction = req.transaction;
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                String pkg = context.getPackageName();
                Intent intent = new Intent().setClassName(pkg, pkg + activity)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
                context.getApplicationContext().startActivity(intent);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here; the SDK reports whether WeChat is installed on the device.
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Always true here; the SDK compares the installed WeChat's API level with the one
                // it needs.
                return true;
            }
        };
    }
}
