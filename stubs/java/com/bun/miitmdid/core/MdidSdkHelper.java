/*
 * Stand-in for the MSA OAID SDK's reflective entry: the same answer as MdidSdk.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
