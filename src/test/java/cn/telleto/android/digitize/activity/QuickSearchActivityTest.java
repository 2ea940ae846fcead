package cn.telleto.android.digitize.activity;

import static cn.telleto.android.digitize.activity.ShellTestSupport.*;
import static cn.telleto.android.digitize.activity.WordDetailActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.telleto.android.digitize.kj_ecyx.R;

/** 快速查词和语音查词 */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchActivityTest {

	@Before
	public void newDevice() throws Exception {
		freshDevice();
	}

	@Test
	public void quickSearchLooksUpAndPastTheLimitShowsItsDialog() throws Exception {
		QuickSearchActivity quick = start(QuickSearchActivity.class, null);
		click(quick, R.id.searchText);
		Intent intent = nextIntent(quick, WordDetailActivity.class);
		assertTrue(intent.getBooleanExtra("extra_quick_search", false));
		WordDetailActivity detail = start(WordDetailActivity.class, intent);
		waitFor("history", () -> shown(detail) == 2);
		for (String word : new String[] { "green", "hand", "money" }) {
			lookUp(detail, word);
			assertEquals(word, text(detail, R.id.wordTV));
		}
		lookUp(detail, "night");
		assertNotEquals(3, shown(detail));
		assertTrue(dialogText(R.id.dialog_content_text).endsWith(detail.getString(R.string.quick_search_word_nobuy1)));
		ShadowDialog.getLatestDialog().cancel();
	}

	/** 点话筒：有语音识别时选一个结果去查，没有时提示安装 */
	@Test
	public void voiceSearchPicksACandidateOrOffersTheRecognizer() throws Exception {
		HomeActivity home = start(HomeActivity.class, null);
		assertEquals("apple", speak(home).getStringExtra("extra_search_key"));
		QuickSearchActivity quick = start(QuickSearchActivity.class, null);
		Intent intent = speak(quick);
		assertEquals("apple", intent.getStringExtra("extra_search_key"));
		assertTrue(intent.getBooleanExtra("extra_quick_search", false));
		WordDetailActivity detail = openFromHome();
		((EditText) detail.findViewById(R.id.word_detail_search_text)).setText("");
		assertNull(speak(detail));
		waitFor("apple", () -> !detail.isLoadingShowing() && text(detail, R.id.wordTV).equals("apple"));

		for (Activity a : new Activity[] { home, quick, detail }) {
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			click(a, R.id.homeVoiceBtn);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.home_voice_msg), shadowOf(offer).getMessage().toString());
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
			click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
			assertEquals("market", shadowOf(a).getNextStartedActivity().getData().getScheme());
		}
	}

	/** 点话筒，识别出两个词，选第一个；返回随后启动的Intent（查词页自己查词时为null） */
	private static Intent speak(Activity activity) {
		click(activity, R.id.homeVoiceBtn);
		Intent recognize = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("apple", "apply")));
		shadowOf(activity).receiveResult(recognize, Activity.RESULT_OK, result);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}
}
