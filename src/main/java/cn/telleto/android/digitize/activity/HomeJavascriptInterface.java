/*
 * Receives the messages that the pie chart page's script sends through the WebView bridge and
 * applies them to WordPlanBriefActivity. Each message is "type:payload". A "setsize" message
 * stores the drawn pie's measurements in the activity and posts message 0 to its handler. An
 * "onclick" message opens the word list for the tapped familiarity level.
 */
package cn.telleto.android.digitize.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.telleto.android.digitize.util.Logger;

public class HomeJavascriptInterface {

	public HomeJavascriptInterface(WordPlanBriefActivity activity) {
		this.activity = activity;
	}

	final WordPlanBriefActivity activity;

	@JavascriptInterface
	public void ToDo(String url) {
		Logger.debug("WordPlanBriefActivity", "url: " + url);
		// Only the first ':' splits type from payload, and pos > 0 drops messages that have no ':'
		// or an empty type.
		int pos = url.indexOf(':');
		if (pos > 0) {
			String type = url.substring(0, pos);
			// 饼图尺寸，格式为"长半轴|短半轴"
			if ("setsize".equals(type)) {
				String size = url.substring(pos + 1);
				// The payload must hold a '|'; without one, indexOf returns -1, substring throws,
				// and nothing in this branch catches it.
				String majorAxis = size.substring(0, size.indexOf('|'));
				String minorAxis = size.substring(size.indexOf('|') + 1);

				if (majorAxis.indexOf('.') > 0) {
					majorAxis = majorAxis.substring(0,
							majorAxis.indexOf('.'));
				}
				if (minorAxis.indexOf('.') > 0) {
					minorAxis = minorAxis.substring(0,
							minorAxis.indexOf('.'));
				}

				// Fractions are cut, not rounded: "120.7|60.2" gives 120 and 60, so pieWidth = 246
				// and pieMinorAxis = 120 + pieYHeight.
				activity.pieWidth = Integer.parseInt(majorAxis) * 2 + 6;
				activity.pieMinorAxis = Integer.parseInt(minorAxis) * 2 + activity.pieYHeight;

				activity.handler.sendEmptyMessage(0);
			}
			// 点击饼图扇形，打开对应记熟程度的单词列表
			if ("onclick".equals(type)) {
				String raw = url.substring(pos + 1);
				int familiar = 1;
				try {
					familiar = Integer.valueOf(raw);
					// The level is 1-based while familiarCounts is 0-based. A non-numeric payload,
					// an index outside the list or a null list throws and is logged by the catch
					// below.
					int value = (Integer) activity.familiarCounts.get(familiar - 1);
					if (value == 0) {
						return;
					}

					final Intent intent = new Intent();
					intent.setClass(activity,
							WordProgressFamiliarActivity.class);
					intent.putExtra("familiar", familiar);
					
					activity.startActivity(intent);
				} catch (Exception e) {
					Logger.error("WordPlanBriefActivity", e);
				}
			}
		}
	}
}
