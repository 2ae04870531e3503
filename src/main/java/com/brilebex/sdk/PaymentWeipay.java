/*
 * Pays through the WeChat app. pay() builds a PayReq from server-signed params and sends it
 * through an IWXAPI, and the result arrives later through onResp, which the WeChat callback code
 * must forward. The constructor stores the instance in a static field, so that callback code can
 * reach it through getInstance(); until one is constructed, getInstance() returns null. The IWXAPI
 * is created and registered lazily and reused for as long as the app ID stays the same.
 */
package com.brilebex.sdk;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付，移动版
 */
class PaymentWeipay extends PaymentBase {
    private IWXAPI wxApi = null;
    private String wxAppID = "";
    private long latestOrderID = 0;
    private static PaymentWeipay instance = null;

    public PaymentWeipay() {
        super("weipay");
        instance = this;
    }

    static PaymentWeipay getInstance() {
        return instance;
    }

    String getWxAppID() {
        return wxAppID;
    }

    @Override
    public void pay(Activity activity, long orderID, JSONObject params, float amount, String productID, String productName) {
        String appID = "";
        String partnerID = "";
        String prepayID = "";
        String packageValue = "";
        String nonce = "";
        long timestamp = 0;
        String sign = "";

        try {
            appID = params.getString("wxAppID");
            partnerID = params.getString("wxMchID");
            prepayID = params.getString("wxPreOrderID");
            packageValue = params.getString("wxPackageValue");
            nonce = params.getString("wxNonce");
            timestamp = params.getLong("wxTimestamp");
            sign = params.getString("wxSign");
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The API is recreated and registered only when none exists yet or the server sends a
        // different app ID. getWxAppID returns the ID most recently registered.
        if (wxApi == null || !wxAppID.equals(appID)) {
            wxAppID = appID;
            wxApi = WXAPIFactory.createWXAPI(activity, wxAppID, true);
            wxApi.registerApp(wxAppID);
        }

        latestOrderID = orderID;
        PayReq req = new PayReq();
        req.appId = wxAppID;
        req.partnerId = partnerID;
        req.prepayId = prepayID;
        req.packageValue = packageValue;
        req.nonceStr = nonce;
        // PayReq takes the timestamp as a string, so the long read from params is converted back
        // to text.
        req.timeStamp = String.valueOf(timestamp);
        req.sign = sign;
        wxApi.sendReq(req);
    }

    void onReq(BaseReq req) {
    }

    /**
     * Only PayResp results are handled. ERR_OK is not treated as final: it starts an order check
     * with the server. User cancel maps to cancel, and any other errCode is reported together with
     * errStr.
     */
    void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            EventHandler eventHandler = SDK.getInstance().getEventHandler();
            if (eventHandler != null) {
                PayResp pr = (PayResp) resp;
                if (pr.errCode == BaseResp.ErrCode.ERR_OK) {
                    // 客户端成功后仍需向服务端核实订单
                    SDK.getInstance().handleClientPayCheck();
                } else if (pr.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    SDK.getInstance().handleClientPayCancel();
                } else {
                    SDK.getInstance().handleClientPayError(pr.errCode, pr.errStr);
                }
            }
        }
    }
}
