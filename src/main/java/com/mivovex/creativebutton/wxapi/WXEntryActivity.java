/*
 * Receives WeChat callbacks by extending the Umeng WeChat callback activity. onCreate builds an
 * IWXAPI for the app id from V and hands it the launching intent, which leads to onResp. For a
 * successful authorization, onResp passes the returned code and state to a new WXEntryPresenters,
 * which can call requestFail on this view. Denial and cancel show a toast. Other error codes and
 * response types get no handling here beyond super.onResp.
 */
package com.mivovex.creativebutton.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.mivovex.creativebutton.presenters.pactivity.WXEntryPresenters;
import com.mivovex.creativebutton.util.ToastUtils;
import com.mivovex.creativebutton.util.V;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements WXEntryView {

    private WXEntryPresenters wxEntryPresenters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //通过WXAPIFactory工厂，获取IWXApI的示例
        IWXAPI api = WXAPIFactory.createWXAPI(this, V.getWxAppId(this), true);
        //处理微信回调
        api.handleIntent(getIntent(), this);
    }


    @Override
    public void onResp(BaseResp resp) {
        // The superclass handles the response first, and the authorization branch below runs after
        // it.
        super.onResp(resp);

        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:   //授权登陆的返回
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // The cast is safe only because the type check above confirmed a SendAuth
                    // response.
                    SendAuth.Resp rep = (SendAuth.Resp) resp;
                    final String code = rep.code;
                    String state = rep.state;

                    // A new presenter is made for each successful response, with this activity
                    // passed as both arguments. It then exchanges the code and state through
                    // getAccessToken.
                    wxEntryPresenters = new WXEntryPresenters(this, this);
                    wxEntryPresenters.getAccessToken(code, state);

                } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                    ToastUtils.show(this, "已拒绝授权", Toast.LENGTH_SHORT);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    ToastUtils.show(this, "取消了授权~", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void requestFail() {
        ToastUtils.show(this,"请求失败",Toast.LENGTH_SHORT);
        finish();
    }
}
