/*
 * Copies ocr/eng.traineddata into the tessdata directory off the main thread, then posts 0x01 to
 * the activity handler on success and 0x02 otherwise.
 */
package cn.telleto.android.digitize.activity;

import cn.telleto.android.digitize.util.FileUtils;

class OcrInitThread extends Thread {

	final CameraOCRActivity activity;

	OcrInitThread(final CameraOCRActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(FileUtils.copyAssetToFile("ocr", "eng.traineddata", FileUtils.getTessdataDir()) ? 0x01 : 0x02);
	}
}
