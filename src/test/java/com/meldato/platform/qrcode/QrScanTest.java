/*
 * Robolectric tests of the QR scan flow. A game event opens CaptureActivity, hand-built NV21
 * frames are pushed through the shadow camera's preview callback, and the decoded text goes back
 * by activity result to the game callback. A second test swaps in a camera shadow whose open
 * throws, then checks that a toast appears and that no scan screen starts.
 */
package com.meldato.platform.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meldato.AppTestBase;
import com.meldato.platform.Gamejni;
import com.meldato.third.sdk.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class QrScanTest extends AppTestBase {

    /** A device whose camera cannot be opened. */
    @Implements(Camera.class)
    public static class ShadowBrokenCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** An NV21 preview frame of the camera's preview size, showing a QR code of text (or plain grey). */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The frame is sized from the camera's own preview size so the buffer length matches what
        // the preview callback expects. NV21 is a full-size luma plane followed by a half-size
        // interleaved chroma plane, hence width*height*3/2; for example, 640x480 gives 307200 +
        // 153600 = 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Setting every byte to 128 gives mid-grey luma and neutral chroma, so a null text yields
        // a frame with nothing to decode.
        Arrays.fill(nv21, (byte) 128);
        if (text != null) {
            // The code is encoded at the full preview size so each matrix cell maps to one luma
            // pixel. Only the first width*height bytes are overwritten, with dark modules as 0 and
            // light ones as 255, and the chroma stays neutral.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++)
                for (int x = 0; x < size.width; x++)
                    nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        }
        return nv21;
    }

    private static Camera cameraOf(CaptureActivity capture) throws Exception {
        // Reflection reads the private mCamera because frames must be fed to the exact Camera
        // instance the activity opened.
        Field f = CaptureActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        return (Camera) f.get(capture);
    }

    @Test
    public void scannedCodeReachesTheGameAndAFrameWithoutOneDoesNot() throws Exception {
        launch();
        // The -1 default makes a missing cameraId extra fail the assertion instead of matching by
        // accident.
        Gamejni.onEvent(Gamejni.eventType.on_qrCamera, "");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(com.meldato.platform.qrcode.Config.BACK_CAMERA, scan.getIntExtra("cameraId", -1));

        // setup() runs create, start and resume, so the camera is open before any frame is sent.
        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        Camera camera = cameraOf(capture.get());
        // A grey frame must leave the capture screen running, which shows that an undecodable
        // frame is skipped rather than ending the scan.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(capture.get().isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(camera, "https://example.com/room/8801"));
        assertTrue(capture.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
        // Robolectric does not pass one activity's result to another on its own, so the capture
        // result intent is handed to the launching activity here.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture.get()).getResultIntent());
        assertEquals("https://example.com/room/8801", await("onEventCallBack", 6, 1000).data);
    }

    @Test
    @Config(shadows = ShadowBrokenCamera.class)
    public void cameraThatCannotOpenShowsAToast() {
        launch();
        Gamejni.onEvent(Gamejni.eventType.on_qrCamera, "");
        // A failed Camera.open must surface as this toast, and no capture activity may be started.
        assertEquals(app.getString(R.string.cameraNotOpend), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
