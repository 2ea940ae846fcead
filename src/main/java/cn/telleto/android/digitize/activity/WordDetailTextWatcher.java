package cn.telleto.android.digitize.activity;

import android.text.Editable;
import android.text.TextWatcher;

import cn.telleto.android.digitize.dictionary.DictionaryManager;

/**
 * 查词输入框的文字变化：有文字时语音按钮变为清空按钮并显示联想词，没有文字时显示查词历史
 */
class WordDetailTextWatcher implements TextWatcher {

	final WordDetailActivity activity;

	WordDetailTextWatcher(final WordDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		String text = s.toString().trim();
		if (s.length() == 0) {
			activity.voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
		} else {
			activity.voiceButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// 程序设置文字时不联想
		if (!activity.textWatchEnabled) {
			return;
		}
		if (text.length() == 0) {
			activity.showHistory();
		} else {
			activity.suggestionAdapter.setKeyword(text);
			activity.suggestionAdapter.setItems(DictionaryManager.getInstance().getSuggestions(text));
			activity.showSuggestion();
		}
	}
}
