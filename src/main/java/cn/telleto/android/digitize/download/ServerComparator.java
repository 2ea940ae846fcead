package cn.telleto.android.digitize.download;

import java.util.Comparator;

/**
 * 下载服务器比较器<br/>
 * 正在使用的线程少的服务器排在前面，其余保持原来（按速度）的顺序
 */
public class ServerComparator implements Comparator {

	@Override
	public int compare(Object object1, Object object2) {
		ServerInfo s1 = (ServerInfo) object1;
		ServerInfo s2 = (ServerInfo) object2;
		return s1.inUse - s2.inUse;
	}

}
