/*
 * Registers the Google billing and AdMob delegates with ThirdManager, in that order, then calls
 * ZLog.setCloseLog(false).
 */
package com.meldato.sdk;

import com.meldato.third.ThirdListener;
import com.meldato.third.ThirdManager;
import com.meldato.util.ZLog;

public class ZThirdManager extends ThirdListener {
    public void registerDelegate() {

        ThirdManager.addDelegate(new GoogleDelegate());
        ThirdManager.addDelegate(new AdMobDelegate());

        ZLog.setCloseLog(false);
    }
}
