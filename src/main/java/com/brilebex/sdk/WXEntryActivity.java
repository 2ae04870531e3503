/*
 * Receives results handed back by the WX open SDK and forwards every request and response to the
 * PaymentWeipay singleton, then closes itself. onCreate registers with whatever app id
 * PaymentWeipay holds at launch, and onNewIntent repeats the handling for intents delivered to an
 * instance that is already running.
 */
package com.brilebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String wxAppId = PaymentWeipay.getInstance().getWxAppID();
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        PaymentWeipay.getInstance().onReq(baseReq);
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        PaymentWeipay.getInstance().onResp(baseResp);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }
}
