/*
 * Holds the camera id that CaptureActivity uses when its Intent names none.
 */
package com.meldato.platform.qrcode;

import android.hardware.Camera;

public class Config {
    public static final int BACK_CAMERA = Camera.CameraInfo.CAMERA_FACING_BACK;
}
