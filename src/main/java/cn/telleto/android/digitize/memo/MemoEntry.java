package cn.telleto.android.digitize.memo;

import cn.telleto.android.digitize.util.StringTool;

public class MemoEntry {
	private String text = null;
	private String audioUrl = null;
	private String imageUrl = null;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public boolean hasMedia() {
		return !StringTool.isEmpty(this.audioUrl) || !StringTool.isEmpty(this.imageUrl);
	}
}
