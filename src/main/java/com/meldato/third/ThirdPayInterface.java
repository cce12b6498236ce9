/*
 * Payment-provider contract: start a payment from PayInfo and supply extra order parameters, with
 * result codes success 0, cancel 1 and failed 2.
 */
package com.meldato.third;

import org.json.JSONObject;

public interface ThirdPayInterface {

	void onThirdPay(PayInfo data);

	public static class ThirdPayResult {
		
	    public static final int PAY_SUCCESS  = 0;
	    public static final int PAY_CANCEL   = 1;
	    public static final int PAY_FIALED  = 2;
	}

	public JSONObject getOrderExt();//支付时携带的扩展参数

}
