package cn.telleto.android.digitize.download;

import java.util.ArrayList;

/*离线词库列表项（cikulist.xml中的item），也是下载的一个碎片*/
public class DownloadItem {

	private String fileId;
	public String  url;
	public long    fileLength;
	public String  packageName;
	public String  version;
	public String  durl;
	public String  dsdUrl;
	public String  extension;

	public int  sliceLength;
	public String packId;
	public String md5;
	public String fileMd5;
	public String crc;
	public boolean hasParam = true;
	public int finishedFlag = 0;

	public int serverPos;
	public String fileName;
	public int filePos;
	public int sliceId;
	public int completeSize;

	public int id;
	public String size;
	public String summary;
	// durl中的文件名（不含扩展名）和扩展名（.dict或.audio）
	public String name;
	public String type;
	public ArrayList<String> urls;
	// 重试时选用的dsd地址
	public String currentUrl;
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

	@Override
	public String toString() {
		return "DownloadItem [fileId=" + fileId + ", fileLength=" + fileLength
				+ ", package_=" + packageName + ", version=" + version
				+ ", durl=" + durl + ", extension=" + extension
				+ ", slice_length=" + sliceLength + ", server_ppos="
				+ serverPos + ", file_name=" + fileName + ", file_pos="
				+ filePos + ", compelete_size=" + completeSize + ", crc=" + crc
				+ ", md5=" + md5 + ", pack_id=" + packId + ", slice_id="
				+ sliceId + ", isHasParm=" + hasParam + ", is_finished="
				+ finishedFlag + ", filemd5=" + fileMd5 + ", dsdUrl=" + dsdUrl + "]";
	}
	
	
}
