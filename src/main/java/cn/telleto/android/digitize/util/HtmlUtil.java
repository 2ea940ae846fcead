package cn.telleto.android.digitize.util;

import cn.telleto.android.digitize.dictionary.LookupResult;
import cn.telleto.android.digitize.dictionary.SoundInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 释义文本的Html处理：上下标、图、高亮
 * 文本中图写作<fig>图名</fig>，例句中的关键词写作<b>关键词</b>
 */
public class HtmlUtil {
	private static final String FIG_START = "<fig>";
	private static final String FIG_END = "</fig>";

	/**
	 * 上标内容缩小显示
	 */
	public static String wrapSuperscript(String val) {
		return wrapTag(val, "sup");
	}

	/**
	 * 斜体显示（词性）
	 */
	public static String italicize(String val) {
		return "<i>" + val + "</i>";
	}

	/**
	 * 下标内容缩小显示
	 */
	public static String wrapSubscript(String val) {
		return wrapTag(val, "sub");
	}

	private static String wrapTag(String val, String tag) {
		if (StringTool.isEmpty(val)) {
			return val;
		}
		return val.replace("<" + tag + ">", "<" + tag + "><small>")
				.replace("</" + tag + ">", "</small></" + tag + ">");
	}

	/**
	 * 文本中的图简写为[图]
	 */
	public static String abbreviateFigures(String val) {
		if (StringTool.isEmpty(val)) {
			return val;
		}
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int start;
		while ((start = val.indexOf(FIG_START, from)) >= 0) {
			int end = val.indexOf(FIG_END, start);
			if (end < 0) {
				break;
			}
			sb.append(val, from, start).append("[图]");
			from = end + FIG_END.length();
		}
		sb.append(val.substring(from));
		return sb.toString();
	}

	/**
	 * 例句关键词高亮
	 */
	public static String highlightKeyword(String text, String highlightColor, String normalColor) {
		return highlightKeyword(text, highlightColor, normalColor, true);
	}

	/**
	 * 例句关键词高亮
	 * @param bold 关键词是否保留加粗
	 */
	public static String highlightKeyword(String text, String highlightColor, String normalColor, boolean bold) {
		if (StringTool.isEmpty(text)) {
			return text;
		}
		String open = "<font color='" + highlightColor + "'>" + (bold ? "<b>" : "");
		String close = (bold ? "</b>" : "") + "</font>";
		String body = text.replace("<b>", open).replace("</b>", close);
		return "<font color='" + normalColor + "'>" + body + "</font>";
	}

	/**
	 * 文本中与查询词相同的部分高亮
	 * @param keyword 查询词
	 * @param text 文本
	 */
	public static String highlightMatch(String keyword, String text, String highlightColor, String normalColor) {
		if (StringTool.isEmpty(text)) {
			return text;
		}
		StringBuilder sb = new StringBuilder("<font color='" + normalColor + "'>");
		int from = 0;
		if (!StringTool.isEmpty(keyword)) {
			int index;
			while ((index = text.indexOf(keyword, from)) >= 0) {
				sb.append(text, from, index);
				sb.append("<font color='").append(highlightColor).append("'>").append(keyword).append("</font>");
				from = index + keyword.length();
			}
		}
		sb.append(text.substring(from)).append("</font>");
		return sb.toString();
	}

	/**
	 * 把释义按图拆成段：文字段success为false、message为文字；图段success为true、sound为图（按图名对应）。
	 * 文本中未引用的图依次附在最后。
	 * @param definition 释义
	 * @param figures 图（SoundInfo：text为latex，audioFile为地址，audioKey为图名）
	 * @return LookupResult列表
	 */
	public static List parseSegments(String definition, List figures) {
		List results = new ArrayList();
		List used = new ArrayList();
		String text = definition == null ? "" : definition;
		int from = 0;
		int start;
		while ((start = text.indexOf(FIG_START, from)) >= 0) {
			int end = text.indexOf(FIG_END, start);
			if (end < 0) {
				break;
			}
			addText(results, text.substring(from, start));
			String name = text.substring(start + FIG_START.length(), end);
			SoundInfo figure = findFigure(figures, name);
			if (figure != null) {
				addFigure(results, figure);
				used.add(figure);
			} else {
				addText(results, text.substring(start, end + FIG_END.length()));
			}
			from = end + FIG_END.length();
		}
		addText(results, text.substring(from));
		if (figures != null) {
			for (Object item : figures) {
				if (!used.contains(item)) {
					addFigure(results, (SoundInfo) item);
				}
			}
		}
		return results;
	}

	private static SoundInfo findFigure(List figures, String name) {
		if (figures != null) {
			for (Object item : figures) {
				SoundInfo figure = (SoundInfo) item;
				if (name.equals(figure.audioKey)) {
					return figure;
				}
			}
		}
		return null;
	}

	private static void addText(List results, String text) {
		if (!StringTool.isEmpty(text)) {
			LookupResult result = new LookupResult();
			result.success = false;
			result.message = text;
			results.add(result);
		}
	}

	private static void addFigure(List results, SoundInfo figure) {
		LookupResult result = new LookupResult();
		result.success = true;
		result.sound = figure;
		results.add(result);
	}
}
