/*
 * Sorts a task list with ServerComparator, pads it by repeating its leading entries when it is
 * shorter than DownloadManager.maxThreads, then copies out at most maxThreads entries. The input
 * list itself is both sorted and padded in place, so callers see it change.
 */
package cn.telleto.android.digitize.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSortTrimmer {
	/**
	 * 对列表进行排序和裁剪工具类
	 * @param target 要裁剪的目标列表
	 * @return 指定线程数的任务列表
	 */
	public static List sortAndTrim(List target) {
		//建立服务器比较器
		Comparator comparator=new ServerComparator();
		//排序
		Collections.sort(target,comparator);		
		//得到要处理的任务数量
		int count=DownloadManager.maxThreads;
		if(target.size()<=count){
			//如果目标list长度小于最大worker的长度，需要填充第二轮的
			int length=target.size();
			// With maxThreads 5, a 2-entry list doubles to 4; a 3-entry list gets 3*2-5 = 1 copy,
			// giving 4; either way the result holds 4 tasks.
			if(target.size()*2<=count){
				//两轮线程加起来还少，达不到最大线程数的效果，要复制全部子节点
				for(int i=0;i<length;i++){
					target.add(target.get(i));
				}
			}else if(target.size()*2>count){
				//两轮线程加起来就够用,复制必要数量的子节点
				int end=target.size()*2-count;//取出多余的线程数，即需要重复的子节点的数量
				for(int i=0;i<end;i++){
					target.add(target.get(i));
				}
			}
		}
		
		//取出指定数量的线程任务
		count=target.size()<=count?target.size():count;
		//裁剪目标任务列表，取出指定的任务数
		List tasks=new ArrayList();
		// Copying into a new ArrayList means the returned list holds at most maxThreads tasks and
		// is a different object from target.
		for(int i=0;i<count;i++){
			tasks.add(target.get(i));
		}		
		return tasks;
	}	
}
