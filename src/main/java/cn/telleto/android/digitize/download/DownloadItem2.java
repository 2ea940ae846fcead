package cn.telleto.android.digitize.download;

public class DownloadItem2 {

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
