package cn.telleto.android.digitize.util;

import android.content.Context;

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
		if (StringTool.isEmpty(inputHint)) {
			return builder.toString();
		}
		
		boolean isEmpty = StringTool.isEmpty(headword);
		if (isEmpty) {
			return inputHint;
		}
		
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
	
	public static List getRelatedWords(Context context) {
		return null;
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
