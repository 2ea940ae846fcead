/*
 * Runs a camera screen that reads a word through OCR and looks it up in the dictionary. The
 * surface callbacks open the camera, set its preview size, start the preview and make sure the OCR
 * trained data is present and checksum-verified. Helpers cut the middle strip of the select area
 * out of a preview frame, rotate it and turn it gray. An OCR result is rendered by buildResults
 * into six rotated text bitmaps: key, definition and two suggestions. onOcrResult shows them
 * unless the screen is locked or the request id is stale. Buttons then play audio, add the word to
 * the first memo category, or open word details.
 */
package cn.telleto.android.digitize.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.dictionary.DictionaryManager;
import cn.telleto.android.digitize.dictionary.SuggestionItem;
import cn.telleto.android.digitize.dictionary.WordInfo;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.memo.MemoItem;
import cn.telleto.android.digitize.util.FileUtils;
import cn.telleto.android.digitize.util.InputValidator;
import cn.telleto.android.digitize.util.Logger;
import cn.telleto.android.digitize.util.StringTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the holder callback, so the surface lifecycle drives the camera, and as the one click
 * listener for every button, which onClick tells apart by view id.
 */
public class CameraOCRActivity extends BaseWordActivity implements SurfaceHolder.Callback, OnClickListener {

    private View          cameraLeftView, selectView, cameraDefineView, ocrContentView;

    private ImageView     ocrKeyIV, ocrDefineIV, addBtn, lockBtn, soundBtn, backBtn, msgTipIV;

    private SurfaceView   surfaceView   = null;

    private SurfaceHolder surfaceHolder = null;

    /**
     * Null when Camera.open failed or after surfaceDestroyed released it; openCamera and
     * onOcrResult both check for null.
     */
    Camera                camera        = null;

    OcrTask               cameraTask    = null;

    /**
     * onOcrResult drops any result whose rid differs from this value, so only the latest request
     * is shown.
     */
    long                  requestId;

    private WordInfo      currentWord   = null;

    /**
     * Set by buildResults to the last non-empty key and cleared in onResume; lockBtn is enabled
     * only while it is non-empty.
     */
    private String        currentKey    = null;

    /**
     * buildResults resets both meanings to null and then fills them from the first two dictionary
     * suggestions.
     */
    private SuggestionItem firstMeaning  = null;

    private SuggestionItem secondMeaning = null;

    /**
     * onOcrResult copies the suggestion keys here, and a click clears them, so a second tap does
     * nothing until the next result arrives.
     */
    private String        firstSuggestion, secondSuggestion;

    private View          firstSuggView, secondSuggView;

    private ImageView     firstSuggKeyIV, firstSuggDefIV, secondSuggKeyIV, secondSuggDefIV;

    boolean               hasAutoFocus  = false;

    /**
     * Set true after a result is shown and on unlock; set false on lock and in onResume.
     */
    boolean               readyForFrame = false;

    /**
     * While true, onOcrResult discards every result, so the shown word stays frozen.
     */
    boolean               locked        = false;

    /**
     * True when the camera accepted the surface size as its preview size; cropPreview then uses
     * view coordinates as frame pixels directly and skips scaling.
     */
    private boolean       previewSizeMatched = false;

    private PreviewCallback previewCallback = new PreviewFrameListener(this);

    AutoFocusCallback       autoFocusCallback = new AutoFocusListener(this);

    /**
     * Message 1 is posted 1500 ms after the trained data checks out or after an empty OCR result;
     * message 2 is posted 3000 ms after a self-closing tip. onPause removes both.
     */
    Handler               handler       = new CameraMessageHandler(this);

    /**
     * 转化为灰度图
     * 
     * @param bmpOriginal
     *            源位图
     * @return 返回转化处理后的位图
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        // Draws the source through a color matrix with saturation 0 onto a new ARGB_8888 bitmap of
        // the same size; the source bitmap is left as it is.
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Builds a new filtered bitmap through a rotation matrix; for 90 or -90 degrees width and
     * height swap, e.g. 100x40 becomes 40x100.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Renders the message in an off-screen white TextView, snapshots its drawing cache and rotates
     * it -90 degrees to match the sideways layout used for all text here; any exception is printed
     * and the tip is not shown.
     */
    private void showMessage(String message, boolean closeLater) {
        try {
            TextView im = new TextView(this);
            im.setTextColor(Color.WHITE);
            im.setText(message);
            im.setDrawingCacheEnabled(true);
            // Zero-size UNSPECIFIED specs let the view take its natural text size; layout must
            // follow measure, or the drawing cache would have no size.
            im.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            im.layout(0, 0, im.getMeasuredWidth(), im.getMeasuredHeight());
            im.buildDrawingCache();
            Bitmap mb = rotateBitmap(im.getDrawingCache(), -90);
            msgTipIV.setImageBitmap(mb);
            msgTipIV.setVisibility(View.VISIBLE);
            if (closeLater) handler.sendEmptyMessageDelayed(2, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView; registering this activity on the holder is what later
     * triggers surfaceCreated, surfaceChanged and surfaceDestroyed.
     */
    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.mySurfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Early Android versions needed push buffers for a camera preview surface; later versions
        // ignore this setting.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        cameraLeftView = findViewById(R.id.cameraLeftView);
        selectView = findViewById(R.id.selectView);
        cameraDefineView = findViewById(R.id.cameraDefineView);
        ocrKeyIV = (ImageView) findViewById(R.id.ocrKeyIV);
        ocrDefineIV = (ImageView) findViewById(R.id.ocrDefineIV);
        ocrDefineIV.setOnClickListener(this);
        addBtn = (ImageView) findViewById(R.id.addBtn);
        addBtn.setOnClickListener(this);
        lockBtn = (ImageView) findViewById(R.id.lockBtn);
        lockBtn.setOnClickListener(this);
        soundBtn = (ImageView) findViewById(R.id.soundBtn);
        soundBtn.setOnClickListener(this);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        msgTipIV = (ImageView) findViewById(R.id.msgTipIV);
        ocrContentView = findViewById(R.id.ocrContentView);
        ocrContentView.setOnClickListener(this);
        firstSuggView = findViewById(R.id.firstSuggView);
        firstSuggKeyIV = (ImageView) findViewById(R.id.firstSuggKeyIV);
        firstSuggDefIV = (ImageView) findViewById(R.id.firstSuggDefIV);
        secondSuggView = findViewById(R.id.secondSuggView);
        secondSuggKeyIV = (ImageView) findViewById(R.id.secondSuggKeyIV);
        secondSuggDefIV = (ImageView) findViewById(R.id.secondSuggDefIV);
        // Suggestion rows stay hidden until onOcrResult has a suggestion key to show.
        firstSuggView.setVisibility(View.GONE);
        secondSuggView.setVisibility(View.GONE);
        firstSuggView.setOnClickListener(this);
        secondSuggView.setOnClickListener(this);
    }

    /**
     * Runs on every surfaceChanged, because only then are the surface dimensions known. Without a
     * camera it just shows the self-closing no-camera tip.
     */
    private void openCamera() {
        try {
            if (camera == null) {
                showMessage(getString(R.string.no_camera), true);
            } else {
                hasAutoFocus = getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_AUTOFOCUS);
                Parameters params = camera.getParameters();

                // Exact match only: a 800x480 surface counts only if 800x480 is in the supported
                // list; otherwise the default preview size stays and cropPreview scales its
                // coordinates.
                previewSizeMatched = this.supportsPreviewSize(params, surfaceView.getWidth(), surfaceView.getHeight());
                if (previewSizeMatched) {
                    params.setPreviewSize(surfaceView.getWidth(),
                                          surfaceView.getHeight());
                    camera.setParameters(params);
                }
                camera.startPreview();
                String path = FileUtils
                        .resolveFilePath("eng.traineddata", 6);
                // the trained data is only used when its checksum matches, otherwise it is deleted and prepared again
                if (path != null) {
                    String md5 = "243BE049439C2BBC1BCC6BB978035C32";
                    String target = StringTool.fileMd5(path);
                    // On a match, message 1 is queued for 1.5 s later; on a mismatch the file is
                    // deleted and path is cleared so that the check below starts preparation.
                    if (md5.equals(target))
                        handler.sendEmptyMessageDelayed(1, 1500);
                    else {
                        FileUtils.deleteFileOrDir(path);
                        path = null;
                    }
                }
                // Starts OcrInitThread both when no path was resolved and after a checksum
                // mismatch.
                if (path == null) new OcrInitThread(this).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alpha 200 means enabled and 30 disabled, on the 0–255 ImageView scale. The tags carry the
     * word's uwid for onClick, and disabled buttons get an empty tag and are made unclickable.
     */
    private void updateButtons() {
        if (currentWord != null && !StringTool.isEmpty(currentWord.getAudioKey())) {
            soundBtn.setAlpha(200);
            soundBtn.setClickable(true);
            soundBtn.setTag(currentWord.getUwid());
        } else {
            soundBtn.setAlpha(30);
            soundBtn.setClickable(false);
            soundBtn.setTag("");
        }
        if (currentWord != null) {
            addBtn.setAlpha(200);
            addBtn.setClickable(true);
            addBtn.setTag(currentWord.getUwid());
        } else {
            addBtn.setAlpha(30);
            addBtn.setClickable(false);
            addBtn.setTag("");
        }
        if (currentKey != null && currentKey.length() > 0) {
            lockBtn.setAlpha(200);
            lockBtn.setClickable(true);
        } else {
            lockBtn.setAlpha(30);
            lockBtn.setClickable(false);
        }
    }

    /**
     * Puts the usage tip into ocrDefineIV as a rotated bitmap when the surface is created; the
     * first result shown later replaces it.
     */
    private void showUsageTip() {
        try {
            TextView im = new TextView(this);
            im.setTextColor(Color.WHITE);
            im.setLineSpacing(5, 1.0f);
            im.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            TextPaint paint = im.getPaint();
            String s = wrapText(
                    getString(R.string.camera_use_tip), paint);
            Spanned span = Html.fromHtml(s);
            im.setText(span);
            Bitmap mb = rotateBitmap(viewToBitmap(im), -90);
            ocrDefineIV.setImageBitmap(mb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void hideMsgTip() {
        msgTipIV.setVisibility(View.GONE);
    }

    /**
     * Cuts the OCR strip from the frame: select width minus 7 px per side, rows from a quarter to
     * three quarters of the select height. E.g. selectView 300x200 at (20,50), cameraLeftView left
     * 100: width 286, height 50, left 127, top 100, reading 286x100.
     */
    public Bitmap cropPreview(Bitmap bmp, Size previewSize) {
        int offset = 7;
        int lineNum = 2;
        int width = selectView.getWidth() - offset * 2;
        int height = selectView.getHeight() / lineNum / 2;
        // cameraLeftView's left edge is added so the select view's x lines up with the frame.
        int left = cameraLeftView.getLeft() + selectView.getLeft() + offset;
        int top = selectView.getTop() + selectView.getHeight() / lineNum
                - height;
        if (!previewSizeMatched) {
			//convert the width and height to the picture size
			double hratio = previewSize.width * 1.0D / surfaceView.getWidth();
			double vratio = previewSize.height * 1.0D / surfaceView.getHeight();
			height = (int) (height * vratio);
			width = (int) (width * hratio);
			left = (int) (left * hratio);
			top = (int) (top * vratio);
        }
        // The buffer holds height*2 rows, because height here is only half the strip.
        int[] colors = new int[width * height * 2];
        bmp.getPixels(colors, 0, width, left, top, width, height * 2);
        // The input frame is recycled, so callers must not use it after this call.
        if (bmp != null) bmp.recycle();
        Bitmap bitmap = Bitmap.createBitmap(colors, 0, width, width,
                height * 2, Bitmap.Config.ARGB_8888);
        // Rotated +90 degrees, then made gray, before it is returned.
        Bitmap result = rotateBitmap(bitmap, 90);
        return toGrayscale(result);
    }

    /**
     * Measures and lays out the view at its natural size and returns its drawing cache bitmap,
     * which the view owns; callers here always pass it to rotateBitmap, which builds a new bitmap.
     */
    public Bitmap viewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                     MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    // converts a YUV 4:2:0 semi-planar preview frame into an ARGB bitmap
    public Bitmap yuvToBitmap(byte[] yuv, int width, int height) {
        // Layout: width*height luma bytes, then interleaved V,U pairs, one per 2x2 block, so yuv
        // needs at least 1.5*frameSize bytes. For width 4, pixel (3,3) reads V at 16+4+2=22 and U
        // at 23.
        final int frameSize = width * height;
        int[] rgb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = yuv[j * width + i] & 0xFF;
                int v = yuv[frameSize + (j >> 1) * width
                        + (i & ~1) + 0] & 0xFF;
                int u = yuv[frameSize + (j >> 1) * width
                        + (i & ~1) + 1] & 0xFF;

                // Luma is floored at 16 and the BT.601 limited-range coefficients are applied;
                // each channel is then clamped to 0..255 so it fits in its 8 bits.
                if (y < 16) y = 16;
                int r = Math.round(1.164F * (y - 16) + 1.596F * (v - 128));
                int g = Math.round(1.164F * (y - 16) - 0.813F * (v - 128) - 0.391F * (u - 128));
                int b = Math.round(1.164F * (y - 16) + 2.018F * (u - 128));

                if (r < 0) r = 0;
                else if (r > 255) r = 255;
                if (g < 0) g = 0;
                else if (g > 255) g = 255;
                if (b < 0) b = 0;
                else if (b > 255) b = 255;

                // The alpha byte is always set to fully opaque.
                rgb[(j * width + i)] = (0xFF000000 | (r << 16) | (g << 8) | b);
            }
        }
        Bitmap bmp = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.setPixels(rgb, 0, width, 0, 0, width, height);
        return bmp;
    }

    /**
     * Inserts <br> so each line fits about 4/5 of cameraDefineView's height, the line length once
     * the text is rotated. Text that fits the full height comes back as it is. Example: height
     * 500, limit 400, 30 px glyphs: 390 px after 13 chars, 420 after 14, so 13 chars, <br>, then
     * recursion on the rest.
     */
    public String wrapText(String text, TextPaint paint) {
        try {
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            int pw = cameraDefineView.getHeight();

            if (rect.width() <= pw) return text;
            int len = text.length();
            String result = "";
            int total = 0;
            for (int i = 0; i < len; i++) {
                paint.getTextBounds(text, i, i + 1, rect);
                // Sums per-glyph bounds, which leave out inter-letter spacing, so the real line
                // can be a little wider.
                total += rect.width();
                if (total > pw * 4 / 5) {
                    text = text.substring(i);
                    result += "<br>";
                    result += wrapText(text, paint);
                    break;
                } else result = text.substring(0, i + 1);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * result follows the buildResults order: key, definition, first suggestion key and definition,
     * second key and definition. A null result on a live camera schedules message 1 again after
     * 1.5 s. Any exception is silently dropped.
     */
    public void onOcrResult(Bitmap[] result, long rid) {
        try {
            if (rid != requestId || locked) return;
            if (result != null) {
                firstSuggestion = null;
                secondSuggestion = null;
                // Reads the meanings that the last buildResults call set, so that call must run
                // before this one for the same request.
                if (firstMeaning != null) firstSuggestion = firstMeaning
                        .getKey();
                if (secondMeaning != null) secondSuggestion = secondMeaning
                        .getKey();
                updateButtons();
                ocrKeyIV.setImageBitmap(result[0]);
                ocrKeyIV.setVisibility(View.VISIBLE);
                ocrDefineIV.setImageBitmap(result[1]);
                // The tag keeps the key that this definition belongs to, for the ocrDefineIV
                // click.
                ocrDefineIV.setTag(currentKey);
                if (result[1] != null) cameraDefineView
                        .setVisibility(View.VISIBLE);
                else cameraDefineView.setVisibility(View.GONE);
                firstSuggKeyIV.setImageBitmap(result[2]);
                firstSuggDefIV.setImageBitmap(result[3]);
                if (firstSuggestion != null) firstSuggView
                        .setVisibility(View.VISIBLE);
                else firstSuggView.setVisibility(View.GONE);
                secondSuggKeyIV.setImageBitmap(result[4]);
                secondSuggDefIV.setImageBitmap(result[5]);
                if (secondSuggestion != null) secondSuggView
                        .setVisibility(View.VISIBLE);
                else secondSuggView.setVisibility(View.GONE);
                readyForFrame = true;
            } else if (camera != null) handler.sendEmptyMessageDelayed(1, 1500);
        } catch (Exception e) {
        }
    }

    public boolean supportsPreviewSize(Parameters params, int width,
            int height) {
        for (Size item : params.getSupportedPreviewSizes()) {
            if (item.width == width && item.height == height) return true;
        }
        return false;
    }

    /**
     * Returns null for a null or empty key; otherwise returns six bitmaps, whose suggestion slots
     * are null when fewer suggestions exist. It also sets currentKey, currentWord and both
     * meanings; for an empty key the meanings are cleared but currentKey and currentWord keep
     * their old values.
     */
    public Bitmap[] buildResults(String key) {
        Logger.debug("CameraOCRActivity", "OCR KEY:" + key);
        Bitmap[] result = null;
        firstMeaning = null;
        secondMeaning = null;
        Bitmap itemKey = null, itemKeyDef = null;
        Bitmap firstKey = null, firstDef = null;
        Bitmap secondKey = null, secondDef = null;
        if (key != null && key.length() > 0) {
            currentKey = key;
            TextView im = new TextView(this);
            im.setTextColor(Color.WHITE);
            im.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            im.setText(key);
            // The key is drawn at 22 sp; the definition and suggestions are drawn at 18 sp.
            itemKey = rotateBitmap(viewToBitmap(im), -90);

            currentWord = DictionaryManager.getInstance().lookupWord(key);
            TextView itemDef = new TextView(this);
            itemDef.setTextColor(Color.WHITE);
            itemDef.setLineSpacing(5, 1.0f);
            itemDef.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            TextPaint paint = itemDef.getPaint();
            StringBuffer sb = new StringBuffer();
            if (currentWord != null) {
                sb.append(wrapText(currentWord.getDefinition(), paint));
                // The underlined look-detail line is added only after a non-empty definition;
                // tapping ocrDefineIV opens the detail view.
                if (sb.length() > 0) sb.append("<br><br><u>"
                        + getString(R.string.look_detail) + ">></u>");
            } else sb.append(getString(R.string.home_no_word));
            Spanned span = Html.fromHtml(sb.toString());
            itemDef.setText(span);

            itemKeyDef = rotateBitmap(viewToBitmap(itemDef), -90);
            // Only the first two suggestions are used.
            List<SuggestionItem> array = DictionaryManager.getInstance().getSuggestions(key);
            if (!StringTool.isEmptyList(array)) {
                firstMeaning = array.get(0);
                if (array.size() > 1) secondMeaning = array.get(1);
            }
        }
        if (firstMeaning != null) {
            TextView im = new TextView(this);
            im.setTextColor(Color.WHITE);
            im.setLineSpacing(5, 1.0f);
            im.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            TextPaint paint = im.getPaint();
            StringBuffer sb = new StringBuffer();
            sb.append(wrapText(firstMeaning.getWord(), paint));
            Spanned span = Html.fromHtml(sb.toString());
            im.setText(span);
            firstKey = rotateBitmap(viewToBitmap(im), -90);

            TextView im2 = new TextView(this);
            im2.setTextColor(Color.WHITE);
            im2.setLineSpacing(5, 1.0f);
            im2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            paint = im2.getPaint();
            sb = new StringBuffer();
            sb.append(wrapText(firstMeaning.getParaphrase(), paint));
            span = Html.fromHtml(sb.toString());
            im2.setText(span);
            firstDef = rotateBitmap(viewToBitmap(im2), -90);
        }
        if (secondMeaning != null) {
            TextView im = new TextView(this);
            im.setTextColor(Color.WHITE);
            im.setLineSpacing(5, 1.0f);
            im.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            TextPaint paint = im.getPaint();
            StringBuffer sb = new StringBuffer();
            sb.append(wrapText(secondMeaning.getWord(), paint));
            Spanned span = Html.fromHtml(sb.toString());
            im.setText(span);
            secondKey = rotateBitmap(viewToBitmap(im), -90);

            TextView im2 = new TextView(this);
            im2.setTextColor(Color.WHITE);
            im2.setLineSpacing(5, 1.0f);
            im2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            paint = im2.getPaint();
            sb = new StringBuffer();
            sb.append(wrapText(secondMeaning.getParaphrase(), paint));
            span = Html.fromHtml(sb.toString());
            im2.setText(span);
            secondDef = rotateBitmap(viewToBitmap(im2), -90);
        }
        // The array exists only when the key was rendered, i.e. the key was non-empty.
        if (itemKey != null) result = new Bitmap[] { itemKey, itemKeyDef,
                firstKey, firstDef, secondKey, secondDef };
        return result;
    }

    /**
     * Splits the text into alternating runs of word and non-word characters. It picks the run
     * where the running width first reaches half the full width, the run across the middle, and
     * returns "" if that run is not a word. Example: runs A word 20 px, B non-word 20 px, C word
     * 40 px; half of 80 is 40, reached at B, so "".
     */
    public String firstWordSegment(String text) {
        Logger.info("CameraOCRActivity", "OCR TEXT:" + text);
        if (text != null && text.trim().length() > 0) {
            // A default Paint is enough, because only relative widths are compared.
            Paint paint = new Paint();
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            int len = rect.width();
            List<String> array = new ArrayList<String>();
            String current = text.substring(0, 1);
            boolean last = InputValidator.isWordChar(current);
            for (int i = 1; i < text.length(); i++) {
                String next = text.substring(i, i + 1);
                boolean nextIsWord = InputValidator.isWordChar(next);
                if (last == nextIsWord) current += next;
                else {
                    array.add(current);
                    // Runs alternate, so a change of kind always flips the flag.
                    if (!last) last = true;
                    else last = false;
                    current = next;
                }
                // The final run is added on the last loop pass; a one-character text never enters
                // the loop, so the next check adds it instead.
                if (i == text.length() - 1) array.add(current);
            }
            if (text.length() == 1) array.add(current);
            String first = "";
            int total = 0;
            for (int i = 0; i < array.size(); i++) {
                String item = array.get(i);
                paint.getTextBounds(item, 0, item.length(), rect);
                total += rect.width();
                if (total >= len / 2) {
                    first = item;
                    break;
                }
            }
            if (first.length() > 0) {
                String str = first.substring(0, 1);
                if (!InputValidator.isWordChar(str)) first = "";
            }
            return first;
        }
        return "";
    }

    /**
     * Adds the word to the first category: the user's categories when userId is set, all
     * categories otherwise. A word whose uwid is already there is reported as a repeat. Each
     * outcome shows a tip that closes after 3 s.
     */
    public void addWordToMemo(String word) {
        if (StringTool.isEmpty(word)) {
            showMessage(getString(R.string.memo_addword_fail), true);
            return;
        }
        WordInfo info = DictionaryManager.getInstance().findWord(word);
        if (info == null) {
            showMessage(getString(R.string.memo_addword_fail), true);
            return;
        }
        List<CategoryInfo> array = null;
        if (!StringTool.isEmpty(userId)) {
            array = StudyDao.listCategories(userId, false, false);
        } else array = StudyDao.listAllCategories();
        if (array == null || array.size() == 0) {
            showMessage(getString(R.string.no_category_tip02), true);
            return;
        }
        CategoryInfo cate = array.get(0);
        boolean exists = StudyDao.containsUwid(cate.getTableName(),
                info.getUwid());
        if (exists) {
            showMessage(getString(R.string.memo_addword_repeat), true);
        } else {
            // A new entry gets familiarity 1, type 1, the same create and update time, and the
            // word's number as its label.
            MemoItem item = info.resolveMemoEntry();
            item.setFamiliarity(1);
            item.setUpdateTime(StringTool.getCurrentTime());
            item.setCreateTime(item.getUpdateTime());
            item.setType(1);
            item.setLabel(String.valueOf(info.getNumber()));
            item.setUserId(cate.getUserId());
            item.setCategoryId(cate.getGroupId());
            boolean result = StudyDao.saveMemoToTable(item, cate.getTableName());
            if (result) showMessage(getString(R.string.memo_addword_success), true);
            else showMessage(getString(R.string.memo_addword_fail), true);
        }
    }

    /**
     * lockBtn and ocrContentView share the same toggle, so tapping the result area also locks or
     * unlocks it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBtn:
                String word = String.valueOf(v.getTag());
                if (!StringTool.isEmpty(word)) addWordToMemo(word);
                break;
            case R.id.lockBtn:
                if (locked) {
                    lockBtn.setImageResource(R.drawable.camera_unlock);
                    readyForFrame = true;
                } else {
                    lockBtn.setImageResource(R.drawable.camera_lock);
                    readyForFrame = false;
                }
                // The icon is set from the old state before the flip, so it shows the new state:
                // locking sets the lock icon and stops frames.
                locked = locked ? false : true;
                break;
            case R.id.soundBtn:
                word = String.valueOf(v.getTag());
                if (!StringTool.isEmpty(word)) playWordSound(word);
                break;
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.ocrContentView:
                if (locked) {
                    lockBtn.setImageResource(R.drawable.camera_unlock);
                    readyForFrame = true;
                } else {
                    lockBtn.setImageResource(R.drawable.camera_lock);
                    readyForFrame = false;
                }
                locked = locked ? false : true;
                break;
            case R.id.ocrDefineIV:
                String key = String.valueOf(ocrDefineIV.getTag());
                Logger.debug("CameraOCRActivity", "word = " + key);
                Logger.debug("CameraOCRActivity",
                        "!StringTool.isEmpty(word) =" + !StringTool.isEmpty(key));
                // The detail view opens only for a non-empty key that the local dictionary finds.
                boolean local = DictionaryManager.getInstance().lookupWord(key) != null;
                if (!StringTool.isEmpty(key) && local) this
                        .startWordDetailBySearch(key, false);
                break;
            case R.id.firstSuggView:
                if (!StringTool.isEmpty(firstSuggestion)) {
                    startWordDetailBySearch(firstSuggestion, false);
                    // Cleared so that a repeat tap does nothing until the next result.
                    firstSuggestion = null;
                }
                break;
            case R.id.secondSuggView:
                if (!StringTool.isEmpty(secondSuggestion)) {
                    startWordDetailBySearch(secondSuggestion, false);
                    secondSuggestion = null;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Volume keys control the music stream, which word audio plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.camera_ocr);
        DigitizeApplication.getInstance().prepare();
        this.initViews();
        soundPlayer.setShowHints(false);
    }

    @Override
    protected void onDestroy() {
        // Dropping the handler ends message posting from this activity once it is destroyed.
        this.handler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (msgTipIV.getVisibility() == View.VISIBLE) {
                    hideMsgTip();
                    result = true;
                    break;
                }
                if (soundPlayer.isShowing()) soundPlayer.hide();
                else finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Pending delayed messages are removed, so none of them fires while the screen is paused.
        handler.removeMessages(1);
        handler.removeMessages(2);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAccountState();
        DigitizeApplication.getInstance().setCurrentActivity(null);
        // Each resume starts unlocked with no word shown, and the buttons are recomputed from the
        // cleared fields.
        locked = false;
        readyForFrame = false;
        currentWord = null;
        currentKey = null;
        ocrKeyIV.setVisibility(View.GONE);
        lockBtn.setImageResource(R.drawable.camera_unlock);
        updateButtons();
        firstSuggView.setVisibility(View.GONE);
        secondSuggView.setVisibility(View.GONE);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        this.openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        showUsageTip();
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(previewCallback);
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The frame callback is detached before stopping and releasing, so no frame reaches
            // the listener afterward.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
