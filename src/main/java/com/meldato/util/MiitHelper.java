/*
 * Starts the MdidSdk device-identifier SDK and hands the OAID it reports to the AppIdsUpdater
 * given at construction. getDeviceIds initialises the SDK with this object as its
 * IIdentifierListener, then logs and returns the result code. OnSupport then forwards the OAID to
 * the updater, or an empty string when the device is unsupported.
 */
package com.meldato.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class MiitHelper implements IIdentifierListener {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }

    private AppIdsUpdater _listener;
    public MiitHelper(AppIdsUpdater lis){
        _listener = lis;
    }

    public int getDeviceIds(Context cxt) {
        int errorCode = DirectCall(cxt);
        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errorCode));
        return errorCode;
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier returns before the updater is called, so the updater may never hear
        // back.
        if (_supplier == null) {
            return;
        }
        String oaid = "";
        if (isSupport) {
            oaid = _supplier.getOAID();
        }
        if(_listener != null){
            _listener.OnIdsAvalid(oaid);
        }
    }
}
