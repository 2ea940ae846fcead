package cn.telleto.android.digitize.download;

import java.util.ArrayList;

/*离线词库列表项（cikulist.xml中的一个item）*/
public class DownloadItem {
	public int id;
	public String packId;
	public String version;
	public String size;
	public String summary;
	// 完整文件的下载地址，也是下载进度广播里的url
	public String durl;
	// durl中的文件名（不含扩展名）和扩展名（.dict或.audio）
	public String name;
	public String type;
	// 同name和type，FileUtils用它们拼本地文件名
	public String packageName;
	public String extension;
	// 碎片描述文件(dsd)的地址列表
	public ArrayList<String> urls;
	// 用户开始下载时选用的dsd地址，重试时选用的dsd地址
	public String url;
	public String currentUrl;
	// 在适配器里查找进度条等用的键
	public String key;
	// 0未下载 1下载中 3已暂停 5已删除 7已下载未安装 9已安装
	public String status = "0";
	public int progress;

	public void setPackId(String packId) {
		this.packId = packId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public void setName(String name) {
		this.name = name;
		this.packageName = name;
	}

	public void setType(String type) {
		this.type = type;
		this.extension = type;
	}
}
