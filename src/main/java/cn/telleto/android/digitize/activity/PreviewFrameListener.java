/*
 * Starts an OcrTask for a preview frame only after a successful autofocus and while the activity
 * is unlocked. Resetting readyForFrame means each successful focus admits a single frame.
 */
package cn.telleto.android.digitize.activity;

import android.hardware.Camera;

/** 当有预览数据时触发onPreviewFrame */
class PreviewFrameListener implements Camera.PreviewCallback {

	final CameraOCRActivity activity;

	PreviewFrameListener(final CameraOCRActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {// 预览回调接口，每一帧回调一次
		// 尚未对焦成功，或者已锁定，跳过处理
		if (!activity.readyForFrame || activity.locked) {
			return;
		}
		activity.readyForFrame = false;
		// Any earlier task that is still running is cancelled, so only the newest frame gets
		// recognized. Its timestamp becomes both requestId and the task's start time.
		if (activity.cameraTask != null) {
			activity.cameraTask.cancel(true);
			activity.cameraTask = null;
		}
		activity.requestId = System.currentTimeMillis();
		activity.cameraTask = new OcrTask(activity, activity.requestId);
		activity.cameraTask.execute(data);
	}
}
