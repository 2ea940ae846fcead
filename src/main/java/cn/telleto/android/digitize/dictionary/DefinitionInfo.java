package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

/**
 * 一条释义：音标、全称、词性、出处、释义文字及其中的图
 */
public class DefinitionInfo {
	public String sound = null;
	public String full = null;
	public String pos = null;
	public String src = null;
	public String definition = null;
	public List images = null;

	public boolean hasContent() {
		return !StringTool.isEmpty(this.sound) ||
				!StringTool.isEmpty(this.full) ||
				!StringTool.isEmpty(this.pos) ||
				!StringTool.isEmpty(this.src) ||
				!StringTool.isEmpty(this.definition) ||
				!StringTool.isEmptyList(this.images);
	}
}
