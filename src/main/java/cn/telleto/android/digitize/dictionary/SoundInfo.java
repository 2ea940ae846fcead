/*
 * Holds a pronunciation's text, audio file and audio key; isComplete is true only when all three
 * are non-empty.
 */
package cn.telleto.android.digitize.dictionary;

import cn.telleto.android.digitize.util.StringTool;

public class SoundInfo {
	public String text = null;
	public String audioFile = null;
	public String audioKey = null;
	
	public boolean isComplete() {
		return !(StringTool.isEmpty(this.text)) && 
				!(StringTool.isEmpty(this.audioFile)) &&
				!(StringTool.isEmpty(this.audioKey));
	}
}
