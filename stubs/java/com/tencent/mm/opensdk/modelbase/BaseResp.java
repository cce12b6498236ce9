/*
 * Stand-in for the WeChat Open SDK's answer. The WeChat app puts it in the Intent that starts the
 * app's entry activity (toBundle); handleIntent reads it back (fromBundle).
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_COMMAND = "wx_command";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        // These bundle keys are this stub's own, while the SDK uses "_wxapi_" keys, so bundles
        // from the real WeChat app are not read here.
        bundle.putInt(KEY_COMMAND, getType());
        bundle.putInt("wx_err_code", errCode);
        bundle.putString("wx_err_str", errStr);
        bundle.putString("wx_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_err_code");
        errStr = bundle.getString("wx_err_str");
        transaction = bundle.getString("wx_transaction");
    }
}
