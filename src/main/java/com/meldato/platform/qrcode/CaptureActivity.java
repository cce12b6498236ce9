/*
 * Opens a camera in onResume, using the camera id and display orientation from the launching
 * Intent, and starts its preview once the SurfaceView's surface exists. Each preview frame goes to
 * onPreviewFrame, which feeds the frame's luminance plane to a QRCodeReader and finishes the
 * activity on the first successful decode. onPause stops the preview and releases the camera, so
 * every resume opens it again.
 */
package com.meldato.platform.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldato.util.ZLog;

/**
 * Camera preview decoded with ZXing. The first QR code found finishes the activity with RESULT_OK
 * and its text in "qr_text"; back finishes with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    private Camera mCamera = null;
    private SurfaceView mSurfaceView;
    /**
     * One reader is used for every frame. It is reset after each attempt so that nothing from one
     * frame carries into the next.
     */
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(this);
        setContentView(mSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // With no extras, the back camera and orientation 0 are used. A failure anywhere in
            // this block cancels the activity.
            mCamera = Camera.open(getIntent().getIntExtra("cameraId", Config.BACK_CAMERA));
            mCamera.setDisplayOrientation(getIntent().getIntExtra("orientation", 0));
            mCamera.setPreviewCallback(this);
            // surfaceCreated starts the preview, so no frame arrives before the surface is ready.
            mSurfaceView.getHolder().addCallback(this);
        } catch (Exception e) {
            ZLog.e(TAG, "camera open failed: " + e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is cleared first so no frame arrives for a camera that is about to be
            // released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The camera is null when opening failed and the activity is already finishing.
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            ZLog.e(TAG, "preview failed: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * The frame is NV21: its first width*height bytes are the luminance that ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Once a decode has called finish, frames that arrive later are ignored.
        if (isFinishing() || data == null) return;
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The crop covers the whole frame: left 0, top 0 and the full preview size, with no
            // horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            // decode throws when the frame holds no code. The catch then swallows it, and the next
            // frame is tried.
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("qr_text", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // no code in this frame
        } finally {
            mReader.reset();
        }
    }
}
