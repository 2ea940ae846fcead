package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

/**
 * 一条例句或短语：原文、译文、出处和发音码，kind为语种（z中文，u英文）
 */
public class ExampleInfo {
	public String kind = null;
	public String source = null;
	public String translation = null;
	public String src = null;
	public String audioKey = null;

	public boolean isValid() {
		return !StringTool.isEmpty(this.source);
	}
}
