/*
 * Carries one payment request and funnels its outcome into the abstract payComplete with a
 * ThirdPayResult code, a message and optional extra JSON. Success sends a null message, while fail
 * and cancel always send a non-empty one.
 */
package com.meldato.third;

import org.json.JSONObject;

public abstract class PayInfo {

    protected abstract void payComplete(final int result, final String msg, final JSONObject extJson);

    public final void paySucceed(final JSONObject extJson, final boolean needLog){
        payComplete(ThirdPayInterface.ThirdPayResult.PAY_SUCCESS, null, extJson);
    }

    public final void paySucceed(final JSONObject extJson){
        paySucceed(extJson, false);
    }

    public final void paySucceed(){
        payComplete(ThirdPayInterface.ThirdPayResult.PAY_SUCCESS, null, null);
    }

    public final void payFail(final String msg, final JSONObject extJson) {
        // A null or empty msg is replaced with a fixed default failure text, so the message is
        // never empty here.
        payComplete(ThirdPayInterface.ThirdPayResult.PAY_FIALED, msg==null||msg.isEmpty()?"支付失败":msg, extJson);
    }
    public final void payFail(final String msg) {
        payFail(msg, null);
    }

    public final void payCancel(final JSONObject extJson) {
        payComplete(ThirdPayInterface.ThirdPayResult.PAY_CANCEL, "支付取消", extJson);
    }

    public final void payCancel() {
        payCancel(null);
    }

    //////
    public JSONObject               reqJson    = null;     //请求json
    public JSONObject               order = null;
    public String                   payType = null;

    public PayInfo(final JSONObject reqJson, final JSONObject order, final String payType) {
        this.reqJson = reqJson;
        this.order = order;
        this.payType = payType;
    }

    /**
     * Leaves reqJson null. ThirdDelegate.onThirdPayDis builds its PayInfo this way and passes its
     * gCode as payType.
     */
    public PayInfo(final String payType, final JSONObject order){
        this.order = order;
        this.payType = payType;
    }
}
