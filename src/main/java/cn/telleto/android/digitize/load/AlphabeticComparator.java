/*
 * Orders MemoItems by key, ignoring case, ascending unless built with descending set. The raw
 * compare casts both arguments to MemoItem and delegates to compareWords.
 */
package cn.telleto.android.digitize.load;

import cn.telleto.android.digitize.memo.MemoItem;

import java.util.Comparator;

/**
 * 字母顺序比较器<br/>
 * <b>该比较器默认是升序的</b><br/>
 * 实现Comparator接口<br/>
 *
 */
public class AlphabeticComparator implements Comparator {

	private boolean descending = false;

	public AlphabeticComparator(boolean descending) {
		this.descending = descending;
	}

	public int compareWords(MemoItem m1, MemoItem m2) {
		if (m1 == null || m2 == null) {
			return 0;
		}
		if (m2.getKey() == null || m1.getKey() == null) {
			// A null key sorts before a non-null one in either direction, e.g. (null, "a") gives 0
			// - 1 = -1. Two null keys compare equal.
			return (m1.getKey() == null ? 0 : 1) - (m2.getKey() == null ? 0 : 1);
		}
		if (this.descending) {
			return m2.getKey().toLowerCase()
					.compareTo(m1.getKey().toLowerCase());
		} else {
			return m1.getKey().toLowerCase()
					.compareTo(m2.getKey().toLowerCase());
		}
	}

	@Override
	public int compare(Object object1, Object object2) {
		MemoItem m1 = (MemoItem) object1;
		MemoItem m2 = (MemoItem) object2;
		return compareWords(m1, m2);
	}

}
