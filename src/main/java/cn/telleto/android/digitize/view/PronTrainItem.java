package cn.telleto.android.digitize.view;

import java.util.List;

/**
 * 发音练习的一个分类（一页）：类型、名称，及其下各音的键值和音标
 */
public class PronTrainItem {
	private String type = null;
	private String title = null;
	private List<String> keys = null;
	private List<String> labels = null;

	public PronTrainItem() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public List<String> getLabels() {
		return labels;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}
}
