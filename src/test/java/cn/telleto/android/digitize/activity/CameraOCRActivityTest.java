package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.ShellTestSupport.click;
import static cn.telleto.android.digitize.activity.ShellTestSupport.nextIntent;
import static cn.telleto.android.digitize.activity.ShellTestSupport.prepare;
import static cn.telleto.android.digitize.activity.ShellTestSupport.start;
import static cn.telleto.android.digitize.activity.ShellTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import cn.telleto.android.digitize.cache.StudyDao;
import cn.telleto.android.digitize.kj_ecyx.R;
import cn.telleto.android.digitize.memo.CategoryInfo;
import cn.telleto.android.digitize.util.FileUtils;

/** 拍照取词：相机预览帧里的英文单词 → 识别 → 单词、释义和两条联想；锁定、发音、加生词本、看详情 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { CameraShadows.Jpeg.class, CameraShadows.Rotation.class })
public class CameraOCRActivityTest {

	@Test
	public void wordInPreviewFrameIsLookedUp() throws Exception {
		prepare();
		HomeActivity home = start(HomeActivity.class, null);
		click(home, R.id.homeCameraBtn);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		CameraOCRActivity activity = start(CameraOCRActivity.class, nextIntent(home, CameraOCRActivity.class));
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.mySurfaceView);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
		}
		ShadowCamera camera = shadowOf(activity.camera);
		View key = activity.findViewById(R.id.ocrKeyIV);

		// 没有文字的画面：不显示结果，稍后重新对焦
		focusAndShow(activity, frame(activity, ""));
		waitFor("refocus", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return camera.hasRequestedAutoFocus();
		});
		assertEquals(View.GONE, key.getVisibility());

		// 有单词的画面：单词、释义、两条联想（go、good）
		focusAndShow(activity, frame(activity, "go"));
		waitFor("result", () -> key.getVisibility() == View.VISIBLE);
		assertEquals("go", activity.findViewById(R.id.ocrDefineIV).getTag());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraDefineView).getVisibility());
		click(activity, R.id.firstSuggView);
		assertEquals("go", nextIntent(activity, WordDetailActivity.class).getStringExtra("extra_search_key"));
		click(activity, R.id.secondSuggView);
		assertEquals("good", nextIntent(activity, WordDetailActivity.class).getStringExtra("extra_search_key"));
		click(activity, R.id.ocrDefineIV);
		assertEquals("go", nextIntent(activity, WordDetailActivity.class).getStringExtra("extra_search_key"));

		// 锁定时不再识别新的画面，解锁后接着识别
		OcrTask task = activity.cameraTask;
		click(activity, R.id.lockBtn);
		camera.invokePreviewCallback(frame(activity, "cat"));
		assertSame(task, activity.cameraTask);
		click(activity, R.id.lockBtn);
		camera.invokePreviewCallback(frame(activity, "go"));
		assertNotSame(task, activity.cameraTask);

		// 发音：从发音服务器取来存到声音目录
		File sounds = new File(FileUtils.getSoundDir());
		assertEquals(0, sounds.list().length);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		click(activity, R.id.soundBtn);
		waitFor("sound", () -> sounds.list().length == 1);

		// 加生词本：还没有分类时加不进去，有了就加进第一个分类，不重复
		click(activity, R.id.addBtn);
		CategoryInfo first = WordBookTestSupport.category("0", "生词本");
		assertFalse(StudyDao.containsUwid(first.getTableName(), "10018"));
		click(activity, R.id.addBtn);
		assertTrue(StudyDao.containsUwid(first.getTableName(), "10018"));
		click(activity, R.id.addBtn);
		assertEquals(1, StudyDao.listAllMemosInTable(first.getTableName()).size());
	}

	/** 对焦成功后相机送来一帧 */
	private static void focusAndShow(CameraOCRActivity activity, byte[] frame) throws InterruptedException {
		ShadowCamera camera = shadowOf(activity.camera);
		waitFor("autofocus", camera::hasRequestedAutoFocus);
		camera.invokeAutoFocusCallback(true, activity.camera);
		camera.invokePreviewCallback(frame);
	}

	/**
	 * 640x480 的 NV21 预览帧（相机默认尺寸）：白底，取词框中央是黑字的单词。
	 * 应用把取词框那块转 90 度再识别，所以字在帧里逆时针转 90 度。
	 */
	private static byte[] frame(CameraOCRActivity activity, String word) {
		int w = 640, h = 480, size = 28;
		View select = activity.findViewById(R.id.selectView);
		View surface = activity.findViewById(R.id.mySurfaceView);
		int cx = (activity.findViewById(R.id.cameraLeftView).getLeft() + select.getLeft() + select.getWidth() / 2) * w
				/ surface.getWidth();
		int cy = (select.getTop() + select.getHeight() / 2) * h / surface.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, size));
		g.rotate(-Math.PI / 2, cx, cy);
		g.drawString(word, cx - g.getFontMetrics().stringWidth(word) / 2, cy + size / 3);
		g.dispose();
		byte[] nv21 = new byte[w * h * 3 / 2];
		image.getRaster().getDataElements(0, 0, w, h, nv21);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		return nv21;
	}
}
