/*
 * Orders MemoItems by level, ascending unless built with desc set. The raw compare casts both
 * arguments and delegates to compareLevels.
 */
package cn.telleto.android.digitize.load;

import cn.telleto.android.digitize.memo.MemoItem;

import java.util.Comparator;

/**
 * 掌握程度比较器<br/>
 * <b>该比较器默认是升序的</b><br/>
 * 实现Comparator接口<br/>
 */
public class LevelComparator implements Comparator {
	
	private boolean descending = false;
	
	public LevelComparator(boolean desc){
		this.descending = desc;
	}

	public int compareLevels(MemoItem m1, MemoItem m2) {
		if (m1 == null || m2 == null) {
			return 0;
		}
		if(descending){
			// Descending swaps the operands, so levels 2 and 5 give 5 - 2 = 3, putting 5 first.
			return m2.getLevel() - m1.getLevel();
		}
		else{
			return m1.getLevel() - m2.getLevel();
		}
	}

	@Override
	public int compare(Object object1, Object object2) {
		MemoItem m1 = (MemoItem) object1;
		MemoItem m2 = (MemoItem) object2;
		return compareLevels(m1, m2);
	}

}
