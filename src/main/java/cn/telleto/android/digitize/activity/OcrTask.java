/*
 * Runs OCR on one camera preview frame in the background. The NV21 frame becomes a Bitmap, the
 * activity crops it, Tesseract reads English text, and the activity keeps the first word and
 * builds result bitmaps from it. onPostExecute passes those bitmaps, or null after any exception,
 * to activity.onOcrResult together with the start time. That start time is the value
 * PreviewFrameListener also stores as requestId.
 */
package cn.telleto.android.digitize.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;

import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.Logger;

import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.ByteArrayOutputStream;

class OcrTask extends AsyncTask<byte[], Object, Bitmap[]> {

	final CameraOCRActivity activity;

	/** 开始调用时间 */
	private long startTime;
	
	public OcrTask(final CameraOCRActivity activity, final long startTime) {
		super();
		this.activity = activity;
		this.startTime = startTime;
	}

	@Override
	protected void onPostExecute(final Bitmap[] result) {
		deliverBitmaps(result);
	}

	protected void deliverBitmaps(final Bitmap[] result) {
		activity.onOcrResult(result, startTime);
	}

	protected Bitmap[] recognizeFrame(final byte[]... params) {// 独立线程
		TessBaseAPI baseApi = null;
		try {
			final Camera.Size previewSize = activity.camera.getParameters().getPreviewSize();
			Bitmap previewBitmap = null;
			// YuvImage is unavailable below API level 8, so the activity's own converter is used
			// there. On later levels the frame is compressed to JPEG at quality 80 and decoded
			// back into a Bitmap.
			if (Integer.valueOf(Build.VERSION.SDK) < 8) {
				previewBitmap = activity.yuvToBitmap(params[0], previewSize.width, previewSize.height);
			} else {
				final YuvImage yuvImage = new YuvImage(params[0], ImageFormat.NV21, previewSize.width, previewSize.height,
						null);
				if (yuvImage != null) {
					final ByteArrayOutputStream baos = new ByteArrayOutputStream();
					final Rect rect = new Rect(0, 0, previewSize.width, previewSize.height);
					yuvImage.compressToJpeg(rect, 80, baos);
					previewBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
					baos.close();
				}
			}

			final Bitmap cropedBitmap = activity.cropPreview(previewBitmap, previewSize);
			// A new Tesseract instance is created for each frame, and the finally block clears and
			// ends it even when recognition throws.
			baseApi = new TessBaseAPI();
			baseApi.init(FileUtils.getBaseDir(), "eng");
			baseApi.setImage(cropedBitmap);

			String result = baseApi.getUTF8Text();
			result = activity.firstWordSegment(result);

			Logger.log("CameraOCRActivity", "ocr text = " + result);

			if (cropedBitmap != null) {
				cropedBitmap.recycle();
			}
			// The cropped bitmap has already been recycled at this point, so buildResults works
			// only from the recognized text.
			return activity.buildResults(result);

		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (baseApi != null) {
				baseApi.clear();
				baseApi.end();
			}
		}
	}

	@Override
	protected Bitmap[] doInBackground(final byte[]... params) {
		return recognizeFrame(params);
	}
}
