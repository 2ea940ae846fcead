/*
 * Sort choices for WordListUtil: key, level or familiarity, each reversible.
 */
package cn.telleto.android.digitize.load;

public enum SortOrder {
	SORT_BY_KEY, SORT_BY_KEY_DESC, SORT_BY_LEVEL, SORT_BY_LEVEL_DESC, SORT_BY_FAMILIAR, SORT_BY_FAMILIAR_DESC
}
