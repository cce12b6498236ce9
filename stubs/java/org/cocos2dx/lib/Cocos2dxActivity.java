/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib, not served by any registry):
 * no renderer, only what the library calls. Its "GL" view runs queued events on a thread of its
 * own, off the UI thread, as the engine's GL thread does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The engine puts the GL view inside a FrameLayout; here the view is the whole content.
        setContentView(mGLSurfaceView);
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }
}
