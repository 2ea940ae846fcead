/*
 * Orders MemoItem objects by a field chosen through sortField, either ascending or descending.
 * Fields 1 and 3 are parsed to long and compared as numbers, while fields 2 and 4 are compared as
 * strings ignoring case. For field 4, the choice between key and uwid, and whether to flip the
 * direction, is made once at construction, so every comparison within one sort stays consistent.
 */
package cn.telleto.android.digitize.cache;

import cn.telleto.android.digitize.memo.MemoItem;

import java.util.Comparator;
import java.util.Random;

public class MemoComparator implements Comparator {

	/**
	 * 1 is creation time, 2 is key, 3 is familiarity, and 4 is a random pick between key and uwid.
	 */
	public int sortField;

	public boolean descending;
	
	public Random random = null;
	
	/**
	 * 0 compares by key and 1 by uwid; this is read only when sortField is 4.
	 */
	public int randomBit = 0;

	public MemoComparator(int sortField, boolean descending) {
		super();
		this.sortField = sortField;
		this.descending = descending;
		random = new Random();
		// 随机排序：关键词或词元、升序或降序在构造时选定，同一次排序前后一致
		randomBit = random.nextInt(1000) % 2;
		if (sortField == 4 && random.nextInt(1000) % 2 == 0)
			this.descending = !descending;
	}

	public int compareByField(MemoItem memoItem1, MemoItem memoItem2) {

		String value1 = null;
		String value2 = null;

		// 1 比较创建时间
		// 2 以词元排序
		// 3 以最后打开时间比较
		// 4 关键词或者词元随机选择 升序/降序都体现出随机性
		switch (sortField) {
		
		case 1:
			value1 = memoItem1.getCreateTime() + "";
			value2 = memoItem2.getCreateTime() + "";
			break;

		case 2:
			value1 = memoItem1.getKey();
			value2 = memoItem2.getKey();
			break;

		case 3:
			value1 = memoItem1.getFamiliarity() + "";
			value2 = memoItem2.getFamiliarity() + "";
			break;

		case 4:

			if (randomBit == 0) {
				value1 = memoItem1.getKey();
				value2 = memoItem2.getKey();
			} else if (randomBit == 1) {
				value1 = memoItem1.getUwid();
				value2 = memoItem2.getUwid();
			}

			break;

	
		default:
			break;
		}

		// Comparing numbers for fields 1 and 3 avoids string order, in which "9" would sort after
		// "10".
		int c = (sortField == 1 || sortField == 3) ? Long.valueOf(value1).compareTo(Long.valueOf(value2)) : value1.compareToIgnoreCase(value2);
		
		if (descending) {
			if (c > 0) {
				return -1;
			} else if (c < 0) {
				return 1;
			}

		} else {
			if (c > 0) {
				return 1;
			} else if (c < 0) {
				return -1;
			}
		}
		return c;
	}

	@Override
	public int compare(Object raw1, Object raw2) {

		return compareByField((MemoItem) raw1, (MemoItem) raw2);
	}
}
