package cn.telleto.android.digitize.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.telleto.android.digitize.util.ByteUtils;

/** 本地词库：按词条、按uwid查词，查不到，联想词，uwid块 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryManagerTest {

	@Test
	public void looksUpByKeyAndUwid() {
		DictionaryManager dm = DictionaryManager.getInstance();
		assertTrue(dm.loadDictionaries());

		WordInfo apple = dm.findWord("Apple");
		assertEquals("10001", apple.getUwid());
		assertEquals("apple", dm.getWordByUwid("10001"));
		// 中文词条的uwid高位为1
		assertEquals("书", dm.getWordByUwid("2147503649"));
		assertEquals("2147503649", dm.findWordByUwid("2147503649").getUwid());

		assertNull(dm.findWord("zzzz"));
		assertNull(dm.getWordByUwid("99999"));
		assertNotNull(dm.findMemoItem("zzzz"));

		List<SuggestionItem> suggestions = dm.getSuggestions("bo");
		assertTrue(suggestions.size() >= 2);

		List<String> uwids = ByteUtils.toStringList(dm.readWordBlock("apple", true));
		assertEquals("10001", uwids.get(0));
		List<String> aux = ByteUtils.toStringList(dm.readWordBlock("", false));
		assertTrue(aux.contains("2147503649"));
	}
}
