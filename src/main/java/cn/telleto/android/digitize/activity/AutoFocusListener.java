/*
 * Stores each autofocus result in the activity's readyForFrame flag, which decides whether the
 * next preview frame is sent to OCR.
 */
package cn.telleto.android.digitize.activity;

import android.hardware.Camera;

/** 获得相机自动对焦后触发onAutoFocus */
class AutoFocusListener implements Camera.AutoFocusCallback {

	final CameraOCRActivity activity;

	AutoFocusListener(final CameraOCRActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(final boolean success, final Camera camera) {// 获得相机自动对焦后触发
		activity.readyForFrame = success;
		try {
			activity.readyForFrame = success;
			// A failed focus retries autofocus with the activity's own callback, repeating until
			// focus succeeds, the activity locks or the camera is released.
			if (!success && !activity.locked && activity.camera != null) {
				activity.camera.autoFocus(activity.autoFocusCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
