/*
 * Text helpers for dictionary entries and a pronunciation list. They remove markup tags, build
 * HTML that highlights the typed hint against a headword, and normalize sup, sub and figure markup
 * through HtmlUtil. They also read the pronunciation training index from assets into grouped
 * items. The methods hold no state, and buildHighlightedText passes its hint through cleanText
 * before any highlighting.
 */
package cn.telleto.android.digitize.util;

import android.content.Context;

import cn.telleto.android.digitize.view.PronTrainItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Html文本工具类
 */
public class HtmlTextUtils {
	/**
	 * 清除自定义标签
	 * @param val 原始字符串
	 * @return String
	 */
	public static String stripMarkup(String val) {
		// Null or empty input is returned unchanged; otherwise the sup, sub and fig tags and every
		// round bracket are removed, so a(b) becomes ab.
		if (!StringTool.isEmpty(val)) {
			val = val.replace("<sup>", "");
			val = val.replace("</sup>", "");
			
			val = val.replace("<sub>", "");
			val = val.replace("</sub>", "");
			
			val = val.replace("<fig>", "");
			val = val.replace("</fig>", "");
			
			val = val.replace("(", "");
			val = val.replace(")", "");
		}

		return val;
	}
	
	/**
	 * 返回包含高亮标签的字符串
	 * @param headword 词条
	 * @param inputHint 输入词提示
	 * @return
	 */
	public static String buildHighlightedText(final String headword, final String inputHint) {
		StringBuilder builder = new StringBuilder();
		// An empty hint gives an empty string even when the headword is set.
		if (StringTool.isEmpty(inputHint)) {
			return builder.toString();
		}
		
		boolean isEmpty = StringTool.isEmpty(headword);
		if (isEmpty) {
			return cleanText(inputHint);
		}
		
		// Only a headword that StringTool.isGbk accepts is highlighted; any other headword gets
		// the cleaned hint unchanged.
		if (StringTool.isGbk(headword)) {
			// 高亮匹配查询词，将匹配项加绿色
			String highLightedItem = HtmlUtil.highlightMatch(headword,
					cleanText(inputHint), "#2e8c00", "#323232");
			if (!StringTool.isEmpty(highLightedItem)) {
				builder.append(highLightedItem);
			}
		} else {
			builder.append(cleanText(inputHint));
		}
		
		return builder.toString();
	}
	
	/**
	 * 发音训练的分类列表，读自assets/resource/pron_trained/index.txt，
	 * 每行：类型、类型名称、键值、音标（以制表符分隔），同一类型的行连续排列
	 */
	public static List<PronTrainItem> getRelatedWords(Context context) {
		List<PronTrainItem> items = new ArrayList<PronTrainItem>();
		InputStream in = null;
		try {
			in = context.getAssets().open("resource/pron_trained/index.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			PronTrainItem item = null;
			List<String> keys = null;
			List<String> labels = null;
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				// Lines with fewer than four tab-separated columns are skipped.
				if (fields.length < 4) {
					continue;
				}
				// A new item starts whenever the type column changes, so rows must be grouped by
				// type: rows of types A, B, A yield three items, not two.
				if (item == null || !fields[0].equals(item.getType())) {
					item = new PronTrainItem();
					keys = new ArrayList<String>();
					labels = new ArrayList<String>();
					item.setType(fields[0]);
					item.setTitle(fields[1]);
					item.setKeys(keys);
					item.setLabels(labels);
					items.add(item);
				}
				keys.add(fields[2]);
				labels.add(fields[3]);
			}
		} catch (IOException e) {
			Logger.e("HtmlTextUtils", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.e("HtmlTextUtils", e);
				}
			}
		}
		return items;
	}
	
	/**
	 * 清除无效字符
	 * @param hanzi
	 * @return
	 */
	public static String cleanText(final String hanzi) {
		if (StringTool.isEmpty(hanzi)) {
			return "";
		}
		
		String val = hanzi;
		
		// 1.wrap上标元素
		val = HtmlUtil.wrapSuperscript(val);
		
		// 2.wrap下标元素
		val = HtmlUtil.wrapSubscript(val);
		
		// 3.格式化图
		val = HtmlUtil.abbreviateFigures(val);
		
		return val;
	}
}
