/*
 * Runs activity actions on the handler's thread, chosen by message code; an exception thrown by
 * either action is ignored.
 */
package cn.telleto.android.digitize.activity;

import android.os.Handler;
import android.os.Message;

class CameraMessageHandler extends Handler {
	final CameraOCRActivity activity;

	CameraMessageHandler(final CameraOCRActivity activity) {
		super();
		this.activity = activity;
	}

	/** 消息处理 */
	@Override
	public void handleMessage(final Message message) {// 消息处理
		try {
			switch (message.what) {
				// OcrInitThread sends this code after the OCR data copy succeeds, and sends 0x02
				// when it fails.
				case 0x01:
					if (activity.hasAutoFocus) {
						activity.camera.autoFocus(activity.autoFocusCallback);
					}
					break;
				case 0x02:
					activity.hideMsgTip();
					break;
			}
		} catch (Exception e) {
		}
	}

}
