/*
 * Shared colour and pixel-size constants for the dictionary views. Colours are parsed once from
 * hex strings into packed ARGB ints. Sizes are dp values converted to pixels for the screen
 * density when the class is first initialised.
 */
package cn.telleto.android.digitize.dictionary;

import android.graphics.Color;

import cn.telleto.android.digitize.app.DigitizeApplication;
import cn.telleto.android.digitize.util.DensityUtils;

public class DictionaryStyle {
	public final static int COLOR_TEXT_DARK				= Color.parseColor("#323232");
	public final static int COLOR_TEXT_LIGHT_GRAY		= Color.parseColor("#adadad");
	public final static int COLOR_CYAN					= Color.parseColor("#00b8dc");
	public final static int COLOR_GREEN					= Color.parseColor("#2e8c00");
	public final static int COLOR_WHITE					= Color.parseColor("#ffffff");
	public final static int COLOR_TEXT_GRAY 		= Color.parseColor("#434343");
	
	/**
	 * Each DP_n holds n dp in pixels, computed once at class load from the application context.
	 * That context must therefore be available before any of these fields is first read.
	 */
	public static final int DP_20 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 20);
	public static final int DP_16 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 16);
	public static final int DP_14 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 14);
	public static final int DP_12 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 12);
	public static final int DP_9 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 9);
	public static final int DP_6 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 6);
	public static final int DP_4 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 4);
	public static final int DP_58 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 58);
	/**
	 * DP_16_ALT and DP_14_ALT are built from the same dp inputs as DP_16 and DP_14, so they hold
	 * equal pixel values.
	 */
	public static final int DP_16_ALT = DensityUtils.dpToPx(DigitizeApplication.getContext(), 16);
	public static final int DP_14_ALT = DensityUtils.dpToPx(DigitizeApplication.getContext(), 14);
	public static final int DP_10 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 10);
	public static final int DP_7 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 7);
	public static final int DP_5 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 5);
	public static final int DP_3 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 3);
	public static final int DP_2 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 2);
	public static final int DP_1 = DensityUtils.dpToPx(DigitizeApplication.getContext(), 1);
}
