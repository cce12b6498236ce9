/*
 * Stand-in for the MSA OAID SDK: this device has no OAID support, so InitSdk answers 1008612
 * (device not supported) and the listener is never called.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdk {
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public int InitSdk(Context context, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
