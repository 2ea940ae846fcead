package cn.telleto.android.digitize.download;

/*下载服务器（download.db的server_info表）*/
public class ServerInfo {
	// 服务器地址，以/结尾，碎片地址为url+file_name
	public String url;
	public String packId;
	// 正在用该服务器下载的线程数，出错时为负数
	public int inUse;
}
