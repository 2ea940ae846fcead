/*
 * Holds an ordered array of five attribute ids taken from the app's generated R.attr resources.
 */
package cn.telleto.android.digitize;

import cn.telleto.android.digitize.kj_ecyx.R;

public final class AttrIds {
	public static final int[] attrIds = new int[] { R.attr.minWidthLand,
			R.attr.maxWidthLand, R.attr.minMarginLeftLand,
			R.attr.minMarginRightLand, R.attr.isFullWidth };
}
