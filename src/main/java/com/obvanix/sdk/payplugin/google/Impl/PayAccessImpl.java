package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.config.PDPayItem;

import java.util.List;

/**
 * The "Google" pay plugin: buys the item's registered product through Google Play billing, with
 * the order id as the purchase's payload, and reports the answer through PDPayCallback.
 */
public class PayAccessImpl implements PDPayPluginInterface, PurchasesUpdatedListener {
    private BillingClient billingClient;
    private String orderId;

    @Override
    public void init(Context context, Boolean isDebug, Bundle bundle) {
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    @Override
    public void doPay(Context context, Bundle bundle) {
        PDPayItem item = (PDPayItem) bundle.getSerializable("pdpayItem");
        orderId = item.getCallbackInfo();
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(item.getGoodsRegisterId())
                .setDeveloperPayload(orderId).build();
        int response = billingClient.launchBillingFlow((Activity) context, params);
        if (response != BillingClient.BillingResponse.OK) {
            onPurchasesUpdated(response, null);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        billingClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers once, and only for the purchase that this instance launched (every loaded plugin gets
     * every activity result). Success needs a purchase carrying this order's id; a user cancel is a
     * cancel, anything else a failure.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        PDLog.d("google pay: response " + responseCode + " for order " + orderId);
        if (orderId == null) {
            return;
        }
        String order = orderId;
        orderId = null;
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (order.equals(purchase.getDeveloperPayload())) {
                    PDLog.d("google pay: purchase " + purchase.getOrderId());
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                    return;
                }
            }
        }
        PDPayCallback.callBackPay(responseCode == BillingClient.BillingResponse.USER_CANCELED
                ? PDPaymentResultCode.RESULT_CODE_CANCEL : PDPaymentResultCode.RESULT_CODE_FAIL);
    }
}
