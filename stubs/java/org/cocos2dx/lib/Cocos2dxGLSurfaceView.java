/*
 * Stand-in for the cocos2d-x engine's GL view: a plain SurfaceView whose queueEvent runs each
 * Runnable in order on one "GLThread", off the UI thread. Nothing is drawn.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void queueEvent(Runnable r) {
        mGLThread.execute(r);
    }
}
