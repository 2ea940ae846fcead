/*
 * Holds a section's title, subtitle and item list; hasContent is true when any one of the three is
 * non-empty.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

import java.util.List;

public class WordSection {
	public String title = null;
	public String subtitle = null;
	public List items = null;
	
	public boolean hasContent() {
		return !(StringTool.isEmpty(this.title)) ||
				!(StringTool.isEmpty(this.subtitle)) ||
				!StringTool.isEmptyList(this.items);
	}
}
