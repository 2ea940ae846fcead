package cn.telleto.android.digitize.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtils {

	/**
	 * dp转px
	 */
	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
