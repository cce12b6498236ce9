/*
 * Lazily created singleton that plugs the speech-recognition tool into the third-party delegate
 * lifecycle. onApplication points the tool at the app's files directory and initialises it,
 * onActivity hands it the activity it needs to build a recognizer, and the three ifly methods
 * forward straight to it. Call onApplication and onActivity before starting any recognition,
 * because the tool builds recording paths and its recognizer from them. Login and pay are not
 * provided, so both factory methods return null.
 */
package com.meldato.third.ext;

import android.app.Activity;
import android.app.Application;

import com.meldato.platform.PlatformUtils;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdLoginInterface;
import com.meldato.third.ThirdPayInterface;
import com.meldato.third.ifly.ZIFLYTool;

public class ZIFLYDelegate extends ThirdDelegate {

    private static ZIFLYDelegate mInstance = null;
    private Activity mActivity = null;

    /**
     * Only a default; onApplication replaces it with the files directory before the tool is given
     * any path.
     */
    private String mPath = PlatformUtils.getZstarEnvironmentPath() + "/soundRecord";

    private ZIFLYTool mIflyTool = null;

    private ZIFLYDelegate() {
        mIflyTool = new ZIFLYTool();
    }

    public static ZIFLYDelegate getInstance() {
        // Not synchronized, so the single instance relies on first use happening on one thread.
        if (mInstance == null) {
            mInstance = new ZIFLYDelegate();
        }
        return mInstance;
    }

    @Override
    public void onApplication(Application application) {
        mPath = application.getFilesDir().getAbsolutePath();
        mIflyTool.onApplication(application, mPath);
    }

    @Override
    public void onActivity(Activity activity) {
        this.mActivity = activity;
        mIflyTool.setActivity(this.mActivity);
    }

    public void iflyStartListener(final String fileName, final long speech_timeout, final ZIFLYTool.iflyA2tListener complete) {
        mIflyTool.iflyStartListener(fileName,speech_timeout,complete);
    }

    public void iflyStop(){
        mIflyTool.iflyStop();
    }

    public void iflyStartLocalListener(byte[] buffer, final ZIFLYTool.iflyA2tListener complete){
        mIflyTool.iflyStartLocalListener(buffer,complete);
    }

    @Override
    public ThirdLoginInterface initLoginDelegate() {
        return null;
    }

    @Override
    public ThirdPayInterface initPayDelegate() {
        return null;
    }

    @Override
    public String getSDKName() {
        return "ifly";
    }

    @Override
    public String getSDKVersion() {
        return "3.0.1";
    }

}
