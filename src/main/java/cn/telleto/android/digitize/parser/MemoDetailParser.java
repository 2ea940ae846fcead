package cn.telleto.android.digitize.parser;

import cn.telleto.android.digitize.memo.MemoDetail;
import cn.telleto.android.digitize.memo.MemoEntry;
import cn.telleto.android.digitize.util.StringTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析本地保存的词条明细（词库数据行、memo_detail表的data字段）
 * 字段以制表符分隔：词条、uwid、显示词形、音标、发音码、语种、备注、释义（第7个制表符之后）
 */
public class MemoDetailParser {
	private static final int FIELD_COUNT = 8;

	public static MemoDetail parse(String text) {
		if (StringTool.isEmpty(text)) {
			return null;
		}
		String[] fields = text.split("\t", FIELD_COUNT);
		if (fields.length < 2 || StringTool.isEmpty(fields[0])) {
			return null;
		}

		MemoDetail detail = new MemoDetail();
		detail.setKey(fields[0]);
		detail.setUwid(fields[1]);
		detail.setDisplayWord(getField(fields, 2));
		detail.setRemark(getField(fields, 6));
		detail.setSummary(getField(fields, 7));

		// 发音：音标、发音码、语种
		MemoEntry entry = new MemoEntry();
		entry.setPhonetic(getField(fields, 3));
		entry.setAudioKey(getField(fields, 4));
		entry.setLanguage(getField(fields, 5));
		if (entry.hasMedia()) {
			List items = new ArrayList();
			items.add(entry);
			detail.setItems(items);
		}
		return detail;
	}

	private static String getField(String[] fields, int index) {
		if (index >= fields.length || StringTool.isEmpty(fields[index])) {
			return null;
		}
		return fields[index];
	}
}
